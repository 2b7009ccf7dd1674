/*
 * Builds the LINE settings page from the line preference XML and wires up its controls. The enable
 * switch turns the flash rate, color, icon, priority, test and keyword entries on or off through
 * setControlsEnabled, and asks for notification access when it is missing. Static fields hold the
 * shared preferences and several preferences, so the static helpers (refreshKeywordList and the
 * custom-color setters) act on the page that onCreate last built and must not run before it. The
 * saved operating mode decides which entries are removed, and onDestroyView undoes the
 * notification, LED or screen-mode test for that mode. onResume re-checks the access warning and
 * rebuilds the keyword list from the stored JSON.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import com.dramevel.lightmanager2.control.DisplayUtils;


/**
 * This fragment shows the preferences for the LINE app
 */
public class LineSettingsFragment extends PreferenceFragment {

    /**
     * Static so the static helpers can reach them; each onCreate overwrites them with the newest
     * instance's objects.
     */
    private static SharedPreferences sharedPreferences;
    private static CustomColorPickerPreference customColorPreference;
    private static CustomColorPickerPreference iconCustomColorPreference;
    private static TextView notificationWarning = null;
    private static PreferenceCategory byKeywordCategory = null;
    private static PreferenceScreen pageScreen = null;
    private static Preference adPreference = null;
    /**
     * Instance fields, each filled by findPreference in onCreate after the XML is inflated.
     */
    private SwitchPreference enablePreference;
    private ListPreference colorPreference;
    private ListPreference iconColorPreference;
    private ListPreference flashRatePreference;
    private PreferenceCategory category;
    private ListPreference iconLocationPreference;
    private ListPreference priorityPreference;
    private CustomPreferenceScreen2 testPreference;
    /**
     * Parsed from the operating mode preference in onCreate and read again in onDestroyView, so
     * cleanup matches the mode the page was built for.
     */
    private int operatingMode;
    /**
     * Overlay added to the activity content in onCreate on 4.3 and above; it stays null below
     * that.
     */
    private LinearLayout warningLayout = null;

    /**
     * @brief	Refresh the keyword list.
     */
    public static void refreshKeywordList(){

        /** Android 4.2 and below */
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below 4.3 the keyword section is dropped from the page instead of being built.
            pageScreen.removePreference(byKeywordCategory);
        }
        /** Android 4.3 and above */
        else{

            // Clearing first lets this run on every onResume without duplicating entries; the
            // add-keyword entry is added before the keywords, so it stays first.
            byKeywordCategory.removeAll();

            KeywordEditTextPreference textPreference = new KeywordEditTextPreference(MainActivity.appContext);
            textPreference.setKey(MainActivity.appContext.getString(R.string.line_add_keyword_key));
            textPreference.setDialogTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            textPreference.setTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            textPreference.setSummary(MainActivity.appContext.getString(R.string.whatsapp_add_keyword_summary));
            byKeywordCategory.addPreference(textPreference);

            JSONObject keywordObj;
            // When nothing is stored this is null and only the add-keyword entry is shown.
            keywordObj = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_line_by_keyword));

            if (keywordObj != null) {

                //sort keyword list according to alphabetical order
                SortedMap<String, String> keywordMap = new TreeMap<String, String>();
                // Each JSON key is a keyword. The TreeMap uses it as both key and value, so
                // values() comes out in natural String order: for example "bus", "Zoo", "apple"
                // become "Zoo", "apple", "bus", because uppercase letters sort before lowercase.
                Iterator<?> keys = keywordObj.keys();

                while(keys.hasNext()) {

                    final String key = keys.next().toString();
                    final String keywordContactName = key;

                    keywordMap.put(keywordContactName, key);
                }

                for (String name : new LinkedList<String>(keywordMap.values())) {

                    final String keyword = name;

                    // One screen per keyword; all of them share the same key, so only the captured
                    // keyword tells their clicks apart.
                    CustomPreferenceScreen ps = new CustomPreferenceScreen(MainActivity.appContext);
                    ps.setTitle(name);
                    ps.setKey(MainActivity.appContext.getString(R.string.line_by_keyword_ps_key));

                    ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference){

                            // Hands the keyword and type 15 to NotificationContactFragment through
                            // MainActivity's static fields, then swaps that fragment into the
                            // container on the back stack, so Back returns here.
                            MainActivity.lastContactName = keyword;
                            MainActivity.lastContactType = 15;
                            final FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
                            ft.replace(R.id.container, new NotificationContactFragment());
                            ft.addToBackStack("null");
                            ft.commit();
                            return true;
                        }
                    });

                    byKeywordCategory.addPreference(ps);
                }
            }
        }

    }

    /**
     * @brief	Set whether to enable the custom color setting
     * @param	enabled: Whether to enable the custom color setting
     */
    public static void setCustomColorEnabled(boolean enabled){

        // customColorPreference is only assigned in onCreate, so this must be called after a page
        // has been created.
        customColorPreference.setEnabled(enabled);

    }

    /**
     * @brief	Set whether to enable the custom color setting of icon
     * @param	enabled: Whether to enable the custom color setting of icon
     */
    public static void setIconCustomColorEnabled(boolean enabled){

        iconCustomColorPreference.setEnabled(enabled);

    }

    /**
     * @brief	Update an ad layout
     */
    private void updateAdLayout(){

        // Takes the full screen height in dp, rounded: 1920 px at density 3.0 gives 640, which
        // picks ad_dummy. Above 720 picks ad_dummy90, and 400 or less picks ad_dummy32.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dip = (int)(displayMetrics.heightPixels / displayMetrics.density + 0.5);

        if (dip > 720) {
            adPreference.setLayoutResource(R.layout.ad_dummy90);
        }
        else if (dip > 400) {
            adPreference.setLayoutResource(R.layout.ad_dummy);
        }
        else {
            adPreference.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    /**
     * @brief	Set preferences to be either enabled or disabled
     * @param	enabled: Whether to enable the setting controls
     */
    private void setControlsEnabled(boolean enabled){

        // Turning the switch off disables every control. A custom color picker is enabled only
        // when the switch is on and its list is set to 9: on with color "9" enables the picker,
        // while off leaves it disabled whatever the list says.
        flashRatePreference.setEnabled(enabled);
        colorPreference.setEnabled(enabled);
        iconColorPreference.setEnabled(enabled);

        /** Value 9 selects the custom color */
        if (Integer.parseInt(colorPreference.getValue()) == 9 && enabled == true) {
            setCustomColorEnabled(true);
        }
        else {
            setCustomColorEnabled(false);
        }

        if (Integer.parseInt(iconColorPreference.getValue()) == 9 && enabled == true) {
            setIconCustomColorEnabled(true);
        }
        else {
            setIconCustomColorEnabled(false);
        }

        iconLocationPreference.setEnabled(enabled);
        priorityPreference.setEnabled(enabled);
        testPreference.setEnabled(enabled);
        // Disabling the category also disables the keyword entries inside it.
        byKeywordCategory.setEnabled(enabled);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Must come before the findPreference lookups below, which only find keys present in the
        // inflated XML.
        addPreferencesFromResource(R.xml.line);

        getActivity().setTitle(R.string.line_title);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pageScreen = (PreferenceScreen)findPreference(getString(R.string.line_page_key));
        adPreference = findPreference(getString(R.string.preference_ads));
        category = (PreferenceCategory)findPreference(getString(R.string.line_pc_key));
        enablePreference = (SwitchPreference)findPreference(getString(R.string.line_enable_key));
        colorPreference = (ListPreference)findPreference(getString(R.string.line_color_key));
        iconColorPreference = (ListPreference)findPreference(getString(R.string.line_icon_color_key));
        flashRatePreference = (ListPreference)findPreference(getString(R.string.line_flashrate_key));
        customColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.line_custom_color_key));
        iconCustomColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.line_icon_custom_color_key));
        iconLocationPreference = (ListPreference)findPreference(getString(R.string.line_iconloc_key));
        priorityPreference = (ListPreference)findPreference(getString(R.string.line_priority_key));
        testPreference = (CustomPreferenceScreen2)findPreference(getString(R.string.line_test_key));
        byKeywordCategory = (PreferenceCategory)findPreference(getString(R.string.line_by_keyword_key));

        // With ads removed the ad entry is taken off the page; otherwise its layout is sized to
        // the screen height.
        if (MainActivity.adsRemoved == true) {
            pageScreen.removePreference(adPreference);
        }
        else {
            updateAdLayout();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            /** notificationWarning is a textview shown over the preference screen while notification access is
             * missing. It is hidden in onDestroyView() and updated again in onResume().
             */

            notificationWarning = new TextView(MainActivity.appContext);
            notificationWarning.setText(getString(R.string.notification_access_required));
            notificationWarning.setTextColor(Color.WHITE);
            notificationWarning.setPadding(3, 3, 3, 3);
            notificationWarning.setBackgroundColor(Color.RED);

            LinearLayout linearLayout = new LinearLayout(MainActivity.appContext);
            linearLayout.addView(notificationWarning);
            linearLayout.setGravity(Gravity.RIGHT | Gravity.TOP);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            // Top padding equal to the action bar height keeps the warning below the bar; the
            // layout fills the content view and its gravity pins the text to the top right.
            linearLayout.setPadding(0, ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar().getHeight(), 0, 0);
            // Added to the activity rather than to the fragment's view, which is why onDestroy has
            // to remove it.
            getActivity().addContentView(linearLayout, layoutParams);
            warningLayout = linearLayout;

            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == false) {
                notificationWarning.setVisibility(View.VISIBLE);
            }
            else {
                notificationWarning.setVisibility(View.INVISIBLE);
            }
        }

        // Defaults to off when nothing is stored. setChecked does not invoke the change listener,
        // so the initial state is applied by the explicit setControlsEnabled call further down.
        final boolean enabled = sharedPreferences.getBoolean(getString(R.string.line_enable_key), false);
        enablePreference.setChecked(enabled);
        enablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Boolean checked = false;

                try {
                    // parseBoolean yields true only for "true" in any letter case, so any other
                    // value leaves the controls disabled.
                    checked =  Boolean.parseBoolean(String.valueOf(newValue));
                }
                catch (Exception e) {

                    if (sharedPreferences.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext, "LineActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                /** Notification access dialog */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && checked.equals(true) && LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == false) {
                    AlertDialog dialog = new AlertDialog.Builder(MainActivity.appContext).create();
                    dialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            startActivityForResult(intent, 0);
                        }
                    });
                    dialog.show();
                }

                setControlsEnabled(checked);

                // Reports the settings change to the backup system after each toggle.
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);

                // Returning true lets the new switch value be saved.
                return true;
            }
        });

        colorPreference.setSummary(colorPreference.getEntry());
        iconColorPreference.setSummary(iconColorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());

        customColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The picked color arrives as an integer and is shown as uppercase hex.
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });

        iconCustomColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });

        // The summary is replaced only when the stored color differs from the default string,
        // ignoring case; a stored default keeps the summary from the XML.
        String customColor = sharedPreferences.getString(getString(R.string.line_custom_color_key), getString(R.string.line_custom_color_code));
        if (customColor.equalsIgnoreCase(getString(R.string.line_custom_color_code)) == false) {
            customColorPreference.setSummary(customColor.toUpperCase());
        }

        customColor = sharedPreferences.getString(getString(R.string.line_icon_custom_color_key), getString(R.string.color_map_white_default));
        if (customColor.equalsIgnoreCase(getString(R.string.color_map_white_default)) == false) {
            iconCustomColorPreference.setSummary(customColor.toUpperCase());
        }

        iconLocationPreference.setSummary(iconLocationPreference.getEntry());
        priorityPreference.setSummary(priorityPreference.getEntry());

        // Applies the stored switch state to the other controls once, on creation.
        setControlsEnabled(enabled);

        operatingMode = Integer.parseInt(sharedPreferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

        // Icon location and icon color entries are kept only in mode 3 with notification access
        // granted; otherwise all three are removed.
        if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == false || operatingMode != 3) {
            category.removePreference(iconLocationPreference);
            category.removePreference(iconColorPreference);
            category.removePreference(iconCustomColorPreference);
        }

        /** Priority is only offered from Android M */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            category.removePreference(priorityPreference);
        }

        /** Operating mode 3 drops the flash rate, color and keyword options */
        if (operatingMode == 3) {
            category.removePreference(flashRatePreference);
            category.removePreference(colorPreference);
            category.removePreference(customColorPreference);
            // In mode 3 the test entry describes the screen mode test instead.
            testPreference.setSummary(getString(R.string.test_screen_mode_summary));

            pageScreen.removePreference(byKeywordCategory);
        }
        else {
            // The keyword list is built only outside mode 3.
            refreshKeywordList();
        }
    }

    @Override
    public void onDestroyView(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Hides the access warning while this page's view is gone; onResume shows it again if
            // access is still missing.
            notificationWarning.setVisibility(View.INVISIBLE);
        }

        /** Clean up for the current operating mode */
        if (operatingMode == 0) {
            // Mode 0 clears every notification and re-posts the LED notification, but only when
            // the service's notification manager exists. Modes 1 and 3 stop the running test. Any
            // other mode only resets keepFlags.
            if (LightManagerService.notificationManager != null) {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        }
        else if (operatingMode == 1) {
            LightManagerService.stopTest();
            LightManagerService.refreshLed(false);
        }
        else if (operatingMode == 3) {
            LightManagerService.stopTest();
            ScreenModeActivity.closeScreenMode();
        }

        // Reset for every mode before the view is torn down.
        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // The overlay belongs to the activity, so it is taken off when this fragment goes away.
        DisplayUtils.removeFromParent(warningLayout);
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Sets the title again, since another fragment may have changed it while this one was on
        // the back stack.
        getActivity().setTitle(R.string.line_title);

        // Access may have been granted in system settings in the meantime, so the warning is
        // re-checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == false) {
                notificationWarning.setVisibility(View.VISIBLE);
            }
            else {
                notificationWarning.setVisibility(View.INVISIBLE);
            }
        }

        // Rebuilds the keyword entries from the stored JSON, so keywords added or removed while
        // away appear.
        refreshKeywordList();

        super.onResume();
    }
}
