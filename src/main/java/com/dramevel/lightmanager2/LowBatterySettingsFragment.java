/*
 * Builds the low battery settings page from the lowbattery preference XML and wires up its
 * controls. The enable switch turns flash rate, threshold, color, priority and test on or off
 * through setControlsEnabled. Static fields hold the shared preferences, custom color picker, page
 * and ad entry, so setCustomColorEnabled works only after onCreate has run. The saved operating
 * mode decides which entries are removed, and onDestroyView undoes the notification, LED or
 * screen-mode test for that mode.
 */
package com.dramevel.lightmanager2;

import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.Toast;


/**
 * This fragment shows the preferences for the low battery notifier
 */
public class LowBatterySettingsFragment extends PreferenceFragment {

    /**
     * Static so setCustomColorEnabled and the listeners can reach them; each onCreate overwrites
     * them.
     */
    private static SharedPreferences sharedPreferences;
    private static CustomColorPickerPreference customColorPreference;
    private static PreferenceScreen pageScreen = null;
    private static Preference adPreference = null;
    private SwitchPreference enablePreference;
    private ListPreference colorPreference;
    private ListPreference flashRatePreference;
    private ListPreference thresholdPreference;
    private PreferenceCategory category;
    private ListPreference priorityPreference;
    private CustomPreferenceScreen2 testPreference;
    /**
     * Parsed in onCreate and read again in onDestroyView, so cleanup matches the mode the page was
     * built for.
     */
    private int operatingMode;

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
     * @brief	Update an ad layout
     */
    private void updateAdLayout(){

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Screen height in dp, rounded: 800 px at density 2.0 gives 400.5, cast to 400, which is
        // not above 400 and so picks ad_dummy32. Above 720 picks ad_dummy90; 401 to 720 picks
        // ad_dummy.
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

        // The threshold list is gated by the switch along with the other controls.
        flashRatePreference.setEnabled(enabled);
        thresholdPreference.setEnabled(enabled);
        colorPreference.setEnabled(enabled);

        /** Value 9 selects the custom color */
        if (Integer.parseInt(colorPreference.getValue()) == 9 && enabled == true) {
            setCustomColorEnabled(true);
        }
        else {
            setCustomColorEnabled(false);
        }

        priorityPreference.setEnabled(enabled);
        testPreference.setEnabled(enabled);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Must come before the findPreference lookups below, which only find keys present in the
        // inflated XML.
        addPreferencesFromResource(R.xml.lowbattery);

        getActivity().setTitle(R.string.lowbattery_title);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pageScreen = (PreferenceScreen)findPreference(getString(R.string.lowbattery_page_key));
        adPreference = findPreference(getString(R.string.preference_ads));
        enablePreference = (SwitchPreference)findPreference(getString(R.string.lowbattery_enable_key));
        colorPreference = (ListPreference)findPreference(getString(R.string.lowbattery_color_key));
        flashRatePreference = (ListPreference)findPreference(getString(R.string.lowbattery_flashrate_key));
        thresholdPreference = (ListPreference)findPreference(getString(R.string.lowbattery_threshold_key));
        customColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.lowbattery_custom_color_key));
        priorityPreference = (ListPreference)findPreference(getString(R.string.lowbattery_priority_key));
        testPreference = (CustomPreferenceScreen2)findPreference(getString(R.string.lowbattery_test_key));
        category = (PreferenceCategory)findPreference(getString(R.string.lowbattery_pc_key));

        if (MainActivity.adsRemoved == true) {
            pageScreen.removePreference(adPreference);
        }
        else {
            updateAdLayout();
        }

        // Reacts only to user changes; setChecked below does not invoke it, so the initial state
        // is applied by the explicit setControlsEnabled call.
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
                        Toast.makeText(MainActivity.appContext, "LowBatteryActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                setControlsEnabled(checked);
                // Returning true lets the new switch value be saved.
                return true;
            }
        });

        // Defaults to on when nothing is stored.
        final boolean enabled = sharedPreferences.getBoolean(getString(R.string.lowbattery_enable_key), true);
        enablePreference.setChecked(enabled);
        colorPreference.setSummary(colorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());
        thresholdPreference.setSummary(thresholdPreference.getEntry());

        customColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The picked color arrives as an integer and is shown as uppercase hex.
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });

        // The summary is replaced only when the stored color differs from the red default string,
        // ignoring case.
        String customColor = sharedPreferences.getString(getString(R.string.lowbattery_custom_color_key), getString(R.string.color_map_red_default));
        if (customColor.equalsIgnoreCase(getString(R.string.color_map_red_default)) == false) {
            customColorPreference.setSummary(customColor.toUpperCase());
        }

        priorityPreference.setSummary(priorityPreference.getEntry());
        setControlsEnabled(enabled);

        /** Priority is only offered from Android M */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Priority is removed below Android M.
            category.removePreference(priorityPreference);
        }

        // The operating mode is stored as a string and parsed to an int here.
        operatingMode = Integer.parseInt(sharedPreferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

        /** Operating mode 3 drops the flash rate, color and priority options */
        if (operatingMode == 3) {
            // Before Android M the priority entry is already gone, and removing it again changes
            // nothing.
            category.removePreference(flashRatePreference);
            category.removePreference(colorPreference);
            category.removePreference(customColorPreference);
            category.removePreference(priorityPreference);
        }
    }

    @Override
    public void onDestroyView(){

        /** Clean up for the current operating mode */
        if (operatingMode == 0) {
            // Mode 0 clears every notification and re-posts the LED notification when the
            // service's notification manager exists. Modes 1 and 3 stop the running test. Any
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
    public void onResume() {

        // Sets the title again, since another fragment may have changed it while this one was on
        // the back stack.
        getActivity().setTitle(R.string.lowbattery_title);
        super.onResume();
    }
}
