/*
 * Builds a settings screen for one notification source: an on/off switch plus color, icon color,
 * flash rate, icon location, priority and test entries. onCreate looks up each entry from the XML,
 * attaches listeners, and greys out the dependent entries through setPrefsEnabled. It then removes
 * entries that do not apply to the current operating mode, platform level or notification-access
 * state. On API 18 and later a red banner is pinned to the activity content and shown while
 * notification-listener access is missing; onResume re-checks it. Leaving the view runs per-mode
 * cleanup in onDestroyView.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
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
import com.dramevel.lightmanager2.control.DisplayUtils;


public class GoogleNowSettingsFragment extends PreferenceFragment {

    /**
     * Default shared preferences, reassigned by every onCreate; the switch listener also reads the
     * toast flag from it.
     */
    private static SharedPreferences prefs;
    private SwitchPreference enablePref;
    private ListPreference colorPref;
    private ListPreference iconColorPref;
    /**
     * The two pickers are static so the static setters can reach them; each onCreate overwrites
     * them, so the setters act on the most recently created instance.
     */
    private static CustomColorPickerPreference customColorPref;
    private static CustomColorPickerPreference iconCustomColorPref;
    private ListPreference flashRatePref;
    private ListPreference iconLocPref;
    private ListPreference priorityPref;
    private PreferenceCategory category;
    private CustomPreferenceScreen2 testPref;
    private SwitchPreference allowRecreatePref;
    /**
     * Parsed from the stored operating mode in onCreate. onDestroyView branches on 0, 1 or 3 to
     * pick its cleanup, and onCreate uses it to prune entries.
     */
    private int operatingMode;
    /**
     * Static and shared by onCreate, onResume and onDestroyView. It stays null below API 18, which
     * is why every use sits behind the same SDK check.
     */
    private static TextView noticeView = null;
    private static PreferenceScreen screen = null;
    private static Preference adPref = null;
    /**
     * Keeps the banner wrapper so onDestroy can take it out of the activity content again; it
     * stays null below API 18.
     */
    private LinearLayout noticeLayout = null;

    public static void setCustomColorEnabled(boolean bEnabled){
        customColorPref.setEnabled(bEnabled);
    }

    /**
     * Chooses an ad placeholder from the screen height in dp, rounded to nearest. For example,
     * 1920 px at density 3.0 gives 640 dp, which is above 400, so it gets ad_dummy. 2560 px at
     * density 3.5 gives 731 dp and gets ad_dummy90. It reads the system display metrics rather
     * than the activity's.
     */
    private void applyAdLayout() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int dpHeight = (int) (metrics.heightPixels / metrics.density + 0.5);
        if (dpHeight > 720) {
            adPref.setLayoutResource(R.layout.ad_dummy90);
        } else if (dpHeight > 400) {
            adPref.setLayoutResource(R.layout.ad_dummy);
        } else {
            adPref.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    public static void setIconCustomColorEnabled(boolean bEnabled){
        iconCustomColorPref.setEnabled(bEnabled);
    }

    /**
     * Applies one enabled state to every dependent entry. Each custom picker also needs its list
     * to hold 9, so with the switch on and colorPref at another value the picker stays disabled.
     * Both lists must hold values that parse as integers. It is called from onCreate with the
     * stored switch value and from the switch listener with each new value.
     */
    private void setPrefsEnabled(boolean bEnabled){
        flashRatePref.setEnabled(bEnabled);
        colorPref.setEnabled(bEnabled);
        iconColorPref.setEnabled(bEnabled);
        // list value 9 turns on the matching custom color picker
        if(Integer.parseInt(colorPref.getValue()) == 9 && bEnabled == true){
            setCustomColorEnabled(true);
        }else{
            setCustomColorEnabled(false);
        }
        if(Integer.parseInt(iconColorPref.getValue()) == 9 && bEnabled == true){
            setIconCustomColorEnabled(true);
        }else{
            setIconCustomColorEnabled(false);
        }
        allowRecreatePref.setEnabled(bEnabled);
        iconLocPref.setEnabled(bEnabled);
        priorityPref.setEnabled(bEnabled);
        testPref.setEnabled(bEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML has to be inflated first, because every findPreference lookup below reads from
        // it.
        addPreferencesFromResource(R.xml.googlenow);
        getActivity().setTitle(R.string.googlenow_title);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        screen = (PreferenceScreen) findPreference(getString(R.string.googlenow_page_key));
        adPref = findPreference(getString(R.string.preference_ads));
        category = (PreferenceCategory) findPreference(getString(R.string.googlenow_pc_key));
        enablePref = (SwitchPreference) findPreference(getString(R.string.googlenow_enable_key));
        colorPref = (ListPreference) findPreference(getString(R.string.googlenow_color_key));
        iconColorPref = (ListPreference) findPreference(getString(R.string.googlenow_icon_color_key));
        customColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.googlenow_custom_color_key));
        iconCustomColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.googlenow_icon_custom_color_key));
        flashRatePref = (ListPreference) findPreference(getString(R.string.googlenow_flashrate_key));
        allowRecreatePref = (SwitchPreference) findPreference(getString(R.string.googlenow_allow_recreate_key));
        iconLocPref = (ListPreference) findPreference(getString(R.string.googlenow_iconloc_key));
        priorityPref = (ListPreference) findPreference(getString(R.string.googlenow_priority_key));
        testPref = (CustomPreferenceScreen2) findPreference(getString(R.string.googlenow_test_key));

        // With ads removed the placeholder is dropped from the screen; otherwise its layout is
        // sized for the display.
        if (MainActivity.adsRemoved) {
            screen.removePreference(adPref);
        } else {
            applyAdLayout();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
 /* Notification Listener Service Access Check */
            noticeView = new TextView(MainActivity.appContext);
            noticeView.setText(getString(R.string.notification_access_required));
            noticeView.setTextColor(Color.WHITE);
            noticeView.setPadding(3, 3, 3, 3);
            noticeView.setBackgroundColor(Color.RED);

            LinearLayout layout = new LinearLayout(MainActivity.appContext);
            noticeLayout = layout;
            layout.addView(noticeView);
            layout.setGravity(Gravity.TOP | Gravity.RIGHT);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The banner goes into the activity's content, not this fragment's view. Top padding
            // of one action bar height keeps it below the action bar. Because it outlives the
            // fragment view, onDestroyView hides it and onDestroy removes it.
            layout.setPadding(0, ((AppCompatActivity) this.getActivity()).getSupportActionBar()
                            .getHeight(), 0,
                    0);

            getActivity().addContentView(layout, params);

            // Sets the banner's initial state. onResume repeats this check, so the banner updates
            // after the user returns from system settings.
            if(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == true){
                noticeView.setVisibility(View.INVISIBLE);
            }else{
                noticeView.setVisibility(View.VISIBLE);
            }
        }

        // Missing values read as off. The same value drives the setPrefsEnabled call near the end
        // of onCreate.
        boolean enabled = prefs.getBoolean(getString(R.string.googlenow_enable_key), false);
        enablePref.setChecked(enabled);
        enablePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean bEnabled = false;
                try{
                    bEnabled = Boolean.parseBoolean(String.valueOf(newValue));
                }
                catch(Exception ex){
                    if (prefs.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext, "GoogleNowActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if(bEnabled == true && LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == false){
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                        alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Started from the fragment with request code 0. When the user
                                // comes back, onResume refreshes the banner.
                                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                startActivityForResult(intent, 0);
                            }
                        });
                        alertDialog.show();
                    }
                }

                setPrefsEnabled(bEnabled);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });

        // Each list summary is set from its current entry once, when the screen is built.
        colorPref.setSummary(colorPref.getEntry());
        iconColorPref.setSummary(iconColorPref.getEntry());
        flashRatePref.setSummary(flashRatePref.getEntry());

        // Expects newValue to be a decimal integer string. The summary shows convertToHexString's
        // output in upper case, and returning true lets the new color be stored. The icon picker
        // below does the same.
        customColorPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                Integer color = Integer.valueOf(String.valueOf(newValue));
                String colorString = CustomColorPickerPreference.convertToHexString(color);
                preference.setSummary(colorString.toUpperCase());
                return true;
            }
        });

        iconCustomColorPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                Integer color = Integer.valueOf(String.valueOf(newValue));
                String colorString = CustomColorPickerPreference.convertToHexString(color);
                preference.setSummary(colorString.toUpperCase());
                return true;
            }
        });

        // A stored color equal to the white default, compared without case, leaves the XML summary
        // in place. Any other stored value is shown in upper case.
        String colorString = prefs.getString(getString(R.string.googlenow_custom_color_key), getString(R.string.color_map_white_default));
        if(!colorString.equalsIgnoreCase(getString(R.string.color_map_white_default))){
            customColorPref.setSummary(colorString.toUpperCase());
        }

        colorString = prefs.getString(getString(R.string.googlenow_icon_custom_color_key), getString(R.string.color_map_white_default));
        if(!colorString.equalsIgnoreCase(getString(R.string.color_map_white_default))){
            iconCustomColorPref.setSummary(colorString.toUpperCase());
        }

        allowRecreatePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {
                if(allowRecreatePref.isChecked() == true){
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                    alertDialog.setMessage(MainActivity.appContext.getString(R.string.googlenow_allow_recreate_message));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.show();
                }

                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });

        iconLocPref.setSummary(iconLocPref.getEntry());
        priorityPref.setSummary(priorityPref.getEntry());

        // This runs before the removals below, so entries that are later detached have already
        // received their enabled state.
        setPrefsEnabled(enabled);

        operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

        // The icon location and icon color entries stay only when access is granted and the mode
        // is 3. For example, mode 0 with access granted still removes all three.
        if(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == false || operatingMode != 3){
            category.removePreference(iconLocPref);
            category.removePreference(iconColorPref);
            category.removePreference(iconCustomColorPref);
        }

        // The recreate switch stays only in mode 0 on API 18 or later, where it is enabled to
        // match the main switch; otherwise it is removed.
        if(Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue))) == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            allowRecreatePref.setEnabled(enabled);
        }else{
            category.removePreference(allowRecreatePref);
        }

        // The priority entry is kept only from API 23 on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            category.removePreference(priorityPref);
        }

        // Mode 3 keeps none of the flash, color or recreate entries, and the test entry gets the
        // screen-mode summary.
        if(operatingMode == 3){
            category.removePreference(flashRatePref);
            category.removePreference(colorPref);
            category.removePreference(customColorPref);
            category.removePreference(allowRecreatePref);
            testPref.setSummary(getString(R.string.test_screen_mode_summary));
        }
    }

    /**
     * Undoes the output started for the current mode and clears keepFlags, so nothing keeps
     * running after the screen is left.
     */
    @Override
    public void onDestroyView() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            noticeView.setVisibility(View.INVISIBLE);

        // Mode 0 cleanup runs only once the service's notificationManager exists. Any mode other
        // than 0, 1 or 3 goes straight to clearing keepFlags.
        if (operatingMode == 0) {
            if (LightManagerService.notificationManager != null) {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        } else if (operatingMode == 1) {
            LightManagerService.stopTest();
            LightManagerService.refreshLed(false);
        } else if (operatingMode == 3) {
            LightManagerService.stopTest();
            ScreenModeActivity.closeScreenMode();
        }

        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DisplayUtils.removeFromParent(noticeLayout);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The title is set again on every resume. The banner follows the current access state, so
        // granting access in system settings hides it on return.
        getActivity().setTitle(R.string.googlenow_title);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == true)
                noticeView.setVisibility(View.INVISIBLE);
            else
                noticeView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
}
