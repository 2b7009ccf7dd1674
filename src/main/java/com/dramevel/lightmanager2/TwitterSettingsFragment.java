/*
 * Builds and manages the settings screen for Twitter notification lighting. onCreate inflates the
 * preferences, looks each one up, wires change listeners, and removes items based on operating
 * mode, SDK level and notification-access state. A red warning banner is attached to the activity
 * whenever notification access is missing. setControlsEnabled gates every dependent control on the
 * enable switch, and the custom colour pickers follow their list's value. Several fields are
 * static so static methods can rebuild the keyword list or toggle the colour pickers without an
 * instance. Those methods therefore depend on onCreate having run first.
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
import android.support.v7.app.AppCompatActivity;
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

public class TwitterSettingsFragment extends PreferenceFragment {
    private SwitchPreference enablePreference;

    private ListPreference colorPreference;
    /**
     * Static, so each onCreate overwrites it with the newest instance's picker;
     * setCustomColorEnabled reads it from static context.
     */
    private static CustomColorPickerPreference customColorPreference;

    private ListPreference iconColorPreference;
    private static CustomColorPickerPreference iconCustomColorPreference;

    private ListPreference iconLocationPreference;
    private ListPreference flashRatePreference;

    private ListPreference priorityPreference;

    private CustomPreferenceScreen2 testScreenPreference;
    /**
     * Assigned in onCreate and read by the anonymous listeners; stays null until the first
     * onCreate.
     */
    private static SharedPreferences sharedPreferences;

    private PreferenceCategory twitterCategory;

    /**
     * Static so onResume and onDestroyView of any instance reach the banner; it is only created on
     * API 18 and above.
     */
    private static TextView notificationWarningView = null;
    /**
     * Keeps the banner's wrapper so onDestroy can detach it from the activity content view; it
     * stays null below API 18.
     */
    private LinearLayout warningLayout = null;

    /**
     * Parsed from preferences in onCreate. Modes 0, 1 and 3 each choose what onDestroyView stops,
     * and 3 also changes which preferences stay on screen.
     */
    private int operatingMode;

    /**
     * Static because populateKeywordPreferences is static and rebuilds this category's children.
     */
    private static PreferenceCategory byKeywordCategory = null;

    private static PreferenceScreen pageScreen = null;
    private static Preference adsPreference = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be inflated before any findPreference lookup below, otherwise every lookup
        // returns null.
        addPreferencesFromResource(R.xml.twitter);

        getActivity().setTitle(R.string.twitter_title);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        pageScreen = (PreferenceScreen) findPreference(getString(R.string.twitter_page_key));
        adsPreference = findPreference(getString(R.string.preference_ads));

        twitterCategory = (PreferenceCategory) findPreference(getString(R.string.twitter_pc_key));
        enablePreference             = (SwitchPreference) findPreference(getString(R.string.twitter_enable_key));
        colorPreference              = (ListPreference) findPreference(getString(R.string.twitter_color_key));
        iconColorPreference          = (ListPreference) findPreference(getString(R.string.twitter_icon_color_key));
        flashRatePreference          = (ListPreference) findPreference(getString(R.string.twitter_flashrate_key));
        customColorPreference        = (CustomColorPickerPreference) findPreference(getString(R.string.twitter_custom_color_key));
        iconCustomColorPreference    = (CustomColorPickerPreference) findPreference(getString(R.string.twitter_icon_custom_color_key));
        iconLocationPreference       = (ListPreference) findPreference(getString(R.string.twitter_iconloc_key));
        priorityPreference           = (ListPreference) findPreference(getString(R.string.twitter_priority_key));
        testScreenPreference         = (CustomPreferenceScreen2) findPreference(getString(R.string.twitter_test_key));
        byKeywordCategory            = (PreferenceCategory) findPreference(getString(R.string.twitter_by_keyword_key));

        // When ads are removed, the ad row is dropped entirely; otherwise its layout is sized to
        // the screen height.
        if (MainActivity.adsRemoved) {
            pageScreen.removePreference(adsPreference);
        } else {
            updateAdLayout();
        }

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            // The warning is attached to the activity's content view rather than to this
            // fragment's list, so it outlives the fragment's view; it is hidden in onDestroyView and
            // removed in onDestroy.
            notificationWarningView = new TextView(MainActivity.appContext);
            notificationWarningView.setText(getString(R.string.notification_access_required));
            notificationWarningView.setTextColor(Color.WHITE);
            notificationWarningView.setPadding(3,3,3,3);
            notificationWarningView.setBackgroundColor(Color.RED);

            LinearLayout linearLayout = new LinearLayout(MainActivity.appContext);
            linearLayout.addView(notificationWarningView);
            linearLayout.setGravity(Gravity.TOP | Gravity.RIGHT);

            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Top padding equal to the action bar height pushes the banner below the bar instead
            // of under it.
            linearLayout.setPadding(0, ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight(), 0, 0);

            getActivity().addContentView(linearLayout, linearLayoutParam);
            warningLayout = linearLayout;

            // Initial visibility reflects current access; onResume repeats this check so the
            // banner updates after returning from system settings.
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                notificationWarningView.setVisibility(View.INVISIBLE);
            } else {
                notificationWarningView.setVisibility(View.VISIBLE);
            }
        }

        // The stored switch state defaults to false, so on first run every dependent control
        // starts disabled.
        final boolean controlsEnabled = sharedPreferences.getBoolean(getString(R.string.twitter_enable_key), false);
        enablePreference.setChecked(controlsEnabled);
        enablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Boolean value = false;

                try {
                    value = Boolean.parseBoolean(String.valueOf(o));
                } catch (Exception e) {
                    if (sharedPreferences.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext, "TwitterActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }


                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    // The dialog is only offered when the switch is turned on and access is
                    // missing. The change is accepted either way, because the listener returns
                    // true regardless of the button pressed.
                    if (value && !LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                        alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system notification-listener settings page; the result
                                // is not read here, and onResume re-checks access when the user
                                // comes back.
                                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                startActivityForResult(intent, 0);
                            }
                        });

                        alertDialog.show();
                    }
                }

                // Dependent controls follow the new value immediately, before the preference
                // framework persists it.
                setControlsEnabled(value);

                // Every accepted toggle signals the backup service that preference data changed.
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);

                return true;
            }
        });

        // Summaries show the currently selected entry label rather than the raw stored value.
        colorPreference.setSummary(colorPreference.getEntry());
        iconColorPreference.setSummary(iconColorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());

        customColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is turned into a string and parsed as an integer, so a non-numeric
                // value throws NumberFormatException; a valid integer is shown as an uppercase hex
                // string.
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });

        iconCustomColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });

        String customColorSummary = sharedPreferences.getString(getString(R.string.twitter_custom_color_key), getString(R.string.color_map_cyan_default));
        String defaultCustomColorSummary = getString(R.string.color_map_cyan_default);

        // The summary is only replaced when the stored colour differs from the cyan default,
        // ignoring case; otherwise the summary from the XML stays.
        if (!customColorSummary.equalsIgnoreCase(defaultCustomColorSummary)) {
            customColorPreference.setSummary(customColorSummary.toUpperCase());
        }

        String iconCustomColorSummary = sharedPreferences.getString(getString(R.string.twitter_icon_custom_color_key), getString(R.string.color_map_white_default));
        String defaultIconCustomColorSummary = getString(R.string.color_map_white_default);

        if (!iconCustomColorSummary.equalsIgnoreCase(defaultIconCustomColorSummary)) {
            iconCustomColorPreference.setSummary(iconCustomColorSummary.toUpperCase());
        }

        iconLocationPreference.setSummary(iconLocationPreference.getEntry());
        priorityPreference.setSummary(priorityPreference.getEntry());

        // Applied after the summaries are set, so the colour pickers' enabled state matches both
        // the switch and their list values on first display.
        setControlsEnabled(controlsEnabled);

        // The mode is stored as a string and parsed here; a non-numeric stored value would throw.
        operatingMode = Integer.parseInt(sharedPreferences.getString(getResources().getString(R.string.operating_mode_key), getResources().getString(R.string.operating_mode_defaultvalue)));

        // Icon location and icon colour settings survive only when notification access is granted
        // and the mode is 3; failing either condition removes all three.
        if (!(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) || !(operatingMode == 3)) {
            twitterCategory.removePreference(iconLocationPreference);
            twitterCategory.removePreference(iconColorPreference);
            twitterCategory.removePreference(iconCustomColorPreference);
        }

        // Priority is offered only on API 23 and above.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            twitterCategory.removePreference(priorityPreference);
        }

        // Mode 3 drops the LED flash-rate and colour settings and the keyword category, and
        // changes the test summary. Any other mode builds the keyword entries instead.
        if (operatingMode == 3) {
            twitterCategory.removePreference(flashRatePreference);
            twitterCategory.removePreference(colorPreference);
            twitterCategory.removePreference(customColorPreference);

            testScreenPreference.setSummary(getString(R.string.test_screen_mode_summary));

            pageScreen.removePreference(byKeywordCategory);
        } else {
            populateKeywordPreferences();
        }
    }

    @Override
    public void onResume() {
        getActivity().setTitle(R.string.twitter_title);

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            // Re-evaluated on every resume, so granting access in system settings hides the banner
            // on return.
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                notificationWarningView.setVisibility(View.INVISIBLE);
            } else {
                notificationWarningView.setVisibility(View.VISIBLE);
            }
        }

        // Rebuilt on each resume so keywords added or removed on another screen appear here.
        populateKeywordPreferences();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            // The banner lives on the activity, not on this fragment's view, so it must be hidden
            // explicitly or it stays over the next screen.
            notificationWarningView.setVisibility(View.INVISIBLE);
        }

        // Stop whatever the current operating mode may still be showing
        if (operatingMode == 0){
            // Mode 0: clears all notifications this service posted, then lets it repost the LED
            // notification.
            if (LightManagerService.notificationManager != null) {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        } else if (operatingMode == 1) {
            // Mode 1 stops a running test and refreshes the LED; mode 3 stops the test and closes
            // the screen-mode activity.
            LightManagerService.stopTest();
            LightManagerService.refreshLed(false);
        } else if (operatingMode == 3) {
            LightManagerService.stopTest();
            ScreenModeActivity.closeScreenMode();
        }
        // Reset for every mode, after the per-mode cleanup.
        LightManagerService.keepFlags = false;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Detaches the banner wrapper that onCreate added to the activity content view.
        DisplayUtils.removeFromParent(warningLayout);
        super.onDestroy();
    }

    /**
     * Static and uses the static screen and category fields, so onCreate must have assigned them
     * first.
     */
    public static void populateKeywordPreferences () {
        // On API 17 and lower, the keyword category is removed from the page and nothing is
        // rebuilt.
        if (Build.VERSION.SDK_INT <= 17)
            pageScreen.removePreference(byKeywordCategory);
        else {
            // Clearing first keeps repeated calls, such as onCreate then onResume, from
            // duplicating entries.
            byKeywordCategory.removeAll();

            // ADD KEYWORD PREFERENCE
            final KeywordEditTextPreference keywordPreference = new KeywordEditTextPreference(MainActivity.appContext);
            // The entry that adds a new keyword always comes first, ahead of the existing
            // keywords.
            keywordPreference.setKey(MainActivity.appContext.getString(R.string.twitter_add_keyword_key));
            keywordPreference.setDialogTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            keywordPreference.setTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            keywordPreference.setSummary(MainActivity.appContext.getString(R.string.whatsapp_add_keyword_summary));
            byKeywordCategory.addPreference(keywordPreference);

            // KEYWORD PREFERENCE SCREENS
            final JSONObject keywordsObject = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_twitter_by_keyword));
            // A null JSON result leaves only the add-keyword entry in the category.
            if (keywordsObject != null) {
                // A TreeMap orders keywords by natural String order, which is case-sensitive:
                // "Zed" sorts before "apple". Key and value are both the keyword.
                SortedMap<String, String> sortedMap = new TreeMap<String, String>();

                Iterator iterator = keywordsObject.keys();
                while (iterator.hasNext()) {
                    String keyword = iterator.next().toString();
                    sortedMap.put(keyword, keyword);
                }

                for (final String keyword : new LinkedList<String>(sortedMap.values())) {
                    CustomPreferenceScreen keywordScreen = new CustomPreferenceScreen(MainActivity.appContext);
                    keywordScreen.setTitle(keyword);
                    // Every keyword screen gets the same key, so each one is identified by its
                    // title, not its key.
                    keywordScreen.setKey(MainActivity.appContext.getString(R.string.twitter_by_keyword_ps_key));

                    keywordScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Stores the keyword and type 18 in MainActivity's static fields, then
                            // swaps the container to the contact screen. The transaction goes on
                            // the back stack so Back returns here.
                            MainActivity.lastContactName = keyword;
                            MainActivity.lastContactType = 18;

                            FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container, new NotificationContactFragment());
                            fragmentTransaction.addToBackStack("null");
                            fragmentTransaction.commit();

                            return true;
                        }
                    });

                    byKeywordCategory.addPreference(keywordScreen);
                }
            }
        }
    }

    /**
     * Static and uses the static picker field, so calling it before any onCreate has run throws
     * NullPointerException.
     */
    public static void setCustomColorEnabled(boolean value) {
        customColorPreference.setEnabled(value);
    }

    public static void setIconCustomColorEnabled(boolean value) {
        iconCustomColorPreference.setEnabled(value);
    }

    private void updateAdLayout() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Converts pixels to dp and rounds to nearest. Example: 1920 px at density 3.0 gives
        // 640.5, truncated to 640, which is above 400 and below 720, so ad_dummy is chosen.
        int dpHeight = (int)(dm.heightPixels / dm.density + 0.5);

        if (dpHeight > 720)
            adsPreference.setLayoutResource(R.layout.ad_dummy90);
        else if (dpHeight > 400)
            adsPreference.setLayoutResource(R.layout.ad_dummy);
        else
            adsPreference.setLayoutResource(R.layout.ad_dummy32);
    }

    /**
     * Toggles each dependent control. The custom pickers are enabled only when the switch is on
     * and their list is set to 9.
     */
    private void setControlsEnabled(boolean value) {
        flashRatePreference.setEnabled(value);

        colorPreference.setEnabled(value);
        iconColorPreference.setEnabled(value);

        // Value 9 selects the custom color entry
        if (Integer.parseInt(colorPreference.getValue()) == 9 && value)
            setCustomColorEnabled(true);
        else
            setCustomColorEnabled(false);

        if (Integer.parseInt(iconColorPreference.getValue()) == 9 && value)
            setIconCustomColorEnabled(true);
        else
            setIconCustomColorEnabled(false);

        iconLocationPreference.setEnabled(value);
        priorityPreference.setEnabled(value);

        testScreenPreference.setEnabled(value);

        // Disabling the category greys out every keyword entry and the add-keyword entry together.
        byKeywordCategory.setEnabled(value);
    }
}
