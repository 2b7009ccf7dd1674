/*
 * Builds a settings page from an XML preference resource, looks up its controls by key, and keeps
 * them in step with the enable switch. setControlsEnabled turns the dependent controls on or off
 * and enables the custom color picker only while the color list is at value 9. onCreate also hides
 * the ad placeholder or sizes it to the screen. It then removes controls that don't apply to the
 * API level or to the operating mode read from preferences. onDestroyView undoes test output
 * according to that mode.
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


public class BluetoothOnSettingsFragment extends PreferenceFragment {
    private static SharedPreferences prefs;
    /**
     * Read in onCreate; mode 3 removes the color, flash-rate and priority controls, and
     * onDestroyView branches on it.
     */
    private int operatingMode;

    private SwitchPreference enablePref;
    private static PreferenceScreen pageScreen = null;
    private static Preference adsPref = null;
    private ListPreference colorPref;
    private ListPreference flashRatePref;
    private ListPreference priorityPref;
    /**
     * Static so the static setCustomColorEnabled can reach it; it holds the picker of the most
     * recently created instance.
     */
    private static CustomColorPickerPreference customColorPref;
    private CustomPreferenceScreen2 testPref;
    private PreferenceCategory category;


    /**
     * Must only be called after onCreate has assigned customColorPref.
     */
    public static void setCustomColorEnabled(boolean enabled) {
        customColorPref.setEnabled(enabled);
    }

    /**
     * Screen height in dp, rounded to the nearest unit: above 720 picks ad_dummy90, above 400
     * picks ad_dummy, and anything else picks ad_dummy32. For example, 800 px at density 2.0 gives
     * 400 dp, which is not above 400, so ad_dummy32 is used.
     */
    private void updateAdLayout() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int dpHeight = (int) (dm.heightPixels / dm.density + 0.5);

        if (dpHeight > 720) {
            adsPref.setLayoutResource(R.layout.ad_dummy90);
        } else if (dpHeight > 400) {
            adsPref.setLayoutResource(R.layout.ad_dummy);
        } else {
            adsPref.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    /**
     * The custom picker is enabled only when the switch is on and the color list value parses to
     * 9; the value must be numeric or parseInt throws.
     */
    private void setControlsEnabled(boolean enabled) {
        flashRatePref.setEnabled(enabled);
        colorPref.setEnabled(enabled);

        if (Integer.parseInt(colorPref.getValue()) == 9 && enabled) {
            setCustomColorEnabled(true);
        } else {
            setCustomColorEnabled(false);
        }

        priorityPref.setEnabled(enabled);
        testPref.setEnabled(enabled);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.bluetooth_on);

        getActivity().setTitle(R.string.bluetooth_on_title);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        pageScreen = (PreferenceScreen)findPreference(getString(R.string.bluetooth_on_page_key));
        adsPref = findPreference(getString(R.string.preference_ads));

        enablePref = (SwitchPreference) findPreference(getString(R.string.bluetooth_on_enable_key));
        colorPref = (ListPreference) findPreference(getString(R.string.bluetooth_on_color_key));
        flashRatePref = (ListPreference) findPreference(getString(R.string.bluetooth_on_flashrate_key));
        customColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.bluetooth_on_custom_color_key));

        priorityPref = (ListPreference) findPreference(getString(R.string.bluetooth_on_priority_key));
        testPref = (CustomPreferenceScreen2) findPreference(getString(R.string.bluetooth_on_test_key));
        category = (PreferenceCategory) findPreference(getString(R.string.bluetooth_on_pc_key));

        if(MainActivity.adsRemoved) {
            pageScreen.removePreference(adsPref);
        } else {
            updateAdLayout();
        }


        // The listener is set before setChecked below, but setChecked does not invoke change
        // listeners, so the controls get their state from the explicit setControlsEnabled call
        // later.
        enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enable = false;

                try {
                    // parseBoolean gives true only for "true" in any letter case; any other value
                    // disables the controls. Returning true lets the switch store the value.
                    enable = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception e) {
                    if(prefs.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext,
                                "BluetoothOnActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                setControlsEnabled(enable);

                return true;
            }
        });

        boolean enabled = prefs.getBoolean(getString(R.string.bluetooth_on_enable_key), false);
        enablePref.setChecked(enabled);

        colorPref.setSummary(colorPref.getEntry());
        flashRatePref.setSummary(flashRatePref.getEntry());

        customColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Shows the picked color as uppercase hex; the new value must be an integer
                // string.
                String color = CustomColorPickerPreference.convertToHexString(
                        Integer.valueOf(String.valueOf(newValue))).toUpperCase();
                preference.setSummary(color);
                return true;
            }
        });

        // The stored color replaces the summary only if it differs, ignoring case, from the blue
        // default.
        String customColor = prefs.getString(getString(R.string.bluetooth_on_custom_color_key), getString(R.string.color_map_blue_default));
        if (!customColor.equalsIgnoreCase(getString(R.string.color_map_blue_default))) {
            customColorPref.setSummary(customColor.toUpperCase());
        }


        priorityPref.setSummary(priorityPref.getEntry());

        // Runs before the removals below, so removed controls still hold the right enabled state.
        setControlsEnabled(enabled);

        // Priority is hidden below API 23. In mode 3 it is removed again below, where
        // removePreference just returns false if it is already gone.
        if (Build.VERSION.SDK_INT < 23) category.removePreference(priorityPref);

        operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key),
                getString(R.string.operating_mode_defaultvalue)));

        // Mode 3 hides the color, flash-rate and priority controls.
        if (operatingMode == 3) {
            category.removePreference(flashRatePref);
            category.removePreference(colorPref);
            category.removePreference(customColorPref);
            category.removePreference(priorityPref);
        }
    }


    /**
     * Clears leftover test output for the current mode. Mode 0 cancels the notifications and
     * reposts the LED ones, mode 1 ends the test and relights the alternating light, and mode 3
     * ends the test and closes screen mode.
     */
    @Override
    public void onDestroyView() {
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
    public void onResume() {
        // Resets the title, which another page shown in the same activity may have replaced.
        getActivity().setTitle(R.string.bluetooth_on_title);
        super.onResume();
    }
}
