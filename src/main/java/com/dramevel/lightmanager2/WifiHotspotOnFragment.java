/*
 * Builds a settings page from R.xml.wifi_hotspot_on, with an enable switch, LED color and flash
 * rate lists, a custom color picker, an invert switch, a priority list and a test entry. onCreate
 * looks up the preferences, sets their summaries and listeners, applies the saved enable state
 * through setControlsEnabled, and then removes what the API level or the stored operating mode
 * cannot use. The picker, root screen, ad entry and prefs are static, so setCustomColorEnabled
 * acts on the page created most recently. onDestroyView resets the light service according to the
 * operating mode that onCreate read.
 */
package com.dramevel.lightmanager2;

import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.util.DisplayMetrics;
import android.widget.Toast;


public class WifiHotspotOnFragment extends PreferenceFragment {
    /**
     * Set in onCreate and read again in onDestroyView.
     */
    private int operatingMode;

    private SwitchPreference enablePreference;
    private ListPreference colorPreference;
    private ListPreference flashRatePreference;
    private static CustomColorPickerPreference customColorPreference;
    private SwitchPreference invertPreference;
    private ListPreference priorityPreference;
    private CustomPreferenceScreen2 testPreference;
    private PreferenceCategory category;
    private static PreferenceScreen rootScreen = null;
    private static Preference adPreference = null;
    private static SharedPreferences prefs;

    /**
     * Works through the static field, so it needs onCreate to have run at least once.
     */
    public static void setCustomColorEnabled(boolean enabled) {
        customColorPreference.setEnabled(enabled);
    }

    private void updateAdLayout() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // The height in dp is rounded to the nearest integer: 1280 px at density 2.0 gives 640 dp
        // and the middle layout, and only heights above 720 dp get the largest layout.
        int screenHeightDp = (int) (dm.heightPixels / dm.density + 0.5);
        if(screenHeightDp > 720) {
            adPreference.setLayoutResource(R.layout.ad_dummy90);
        } else if(screenHeightDp > 400) {
            adPreference.setLayoutResource(R.layout.ad_dummy);
        } else {
            adPreference.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    /**
     * Every dependent control follows the master switch, including controls that onCreate later
     * removes from the category.
     */
    private void setControlsEnabled(boolean enabled) {
        flashRatePreference.setEnabled(enabled);
        colorPreference.setEnabled(enabled);
        // The picker is enabled only when the switch is on and the color value parses to 9; with a
        // value of "2", it stays disabled even while the page is enabled.
        if (Integer.parseInt(colorPreference.getValue()) == 9 && enabled) {
            setCustomColorEnabled(true);
        } else {
            setCustomColorEnabled(false);
        }
        invertPreference.setEnabled(enabled);
        priorityPreference.setEnabled(enabled);
        testPreference.setEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wifi_hotspot_on);
        getActivity().setTitle(R.string.wifi_hotspot_on_title);
        // The preferences are held in a static field because the enable listener reads the toast
        // setting from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootScreen = (PreferenceScreen)findPreference(getString(R.string.wifi_hotspot_on_page_key));
        adPreference = findPreference(getString(R.string.preference_ads));
        enablePreference = (SwitchPreference)findPreference(getString(R.string.wifi_hotspot_on_enable_key));
        colorPreference = (ListPreference)findPreference(getString(R.string.wifi_hotspot_on_color_key));
        flashRatePreference = (ListPreference)findPreference(getString(R.string.wifi_hotspot_on_flashrate_key));
        customColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.wifi_hotspot_on_custom_color_key));
        invertPreference = (SwitchPreference)findPreference(getString(R.string.wifi_hotspot_on_invert_key));
        priorityPreference = (ListPreference)findPreference(getString(R.string.wifi_hotspot_on_priority_key));
        testPreference = (CustomPreferenceScreen2)findPreference(getString(R.string.wifi_hotspot_on_test_key));
        category = (PreferenceCategory)findPreference(getString(R.string.wifi_hotspot_on_pc_key));

        // With ads removed, the ad entry leaves the root screen; otherwise its layout is chosen by
        // screen height.
        if(MainActivity.adsRemoved) {
            rootScreen.removePreference(adPreference);
        } else {
            updateAdLayout();
        }

        final boolean enabled = prefs.getBoolean(getString(R.string.wifi_hotspot_on_enable_key), false);
        // With nothing stored, the switch starts off.
        enablePreference.setChecked(enabled);
        enablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the string "true", in any letter case, turns the controls on; any other
                // value, including null, leaves them off.
                Boolean enabled = false;
                try {
                    enabled = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception ex) {
                    if (prefs.getBoolean(getString(R.string.show_toast_key), true)) Toast.makeText(MainActivity.appContext, "WifiHotspotOnActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Returning true afterwards lets the switch store the new value.
                setControlsEnabled(enabled);
                return true;
            }
        });

        colorPreference.setSummary(colorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());

        OnPreferenceChangeListener colorPickerListener = new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The picked value is parsed as an Integer and shown as upper-case hex; a value
                // that does not parse throws NumberFormatException.
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        };
        customColorPreference.setOnPreferenceChangeListener(colorPickerListener);
        String customColorValue = prefs.getString(getString(R.string.wifi_hotspot_on_custom_color_key), getString(R.string.color_map_yellow_default));
        // A stored color is shown only when it differs from the default, ignoring case; otherwise
        // the summary from the XML remains.
        if (!customColorValue.equalsIgnoreCase(getString(R.string.color_map_yellow_default))) {
            customColorPreference.setSummary(customColorValue.toUpperCase());
        }

        invertPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // After each click on the invert switch, the service re-evaluates the signal state
                // and a backup of the changed settings is requested.
                LightManagerService.refreshSignalState();
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });

        priorityPreference.setSummary(priorityPreference.getEntry());

        // This runs before any removal, so removed controls still get a matching enabled state.
        setControlsEnabled(enabled);

        // Priority is removed below API 23.
        if(Build.VERSION.SDK_INT < 23) category.removePreference(priorityPreference);

        // remove unsupported settings
        operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
        // In operating mode 3, the LED and priority controls are removed. On API 23 and above,
        // this is the step that removes priority; below 23 it is already gone.
        if (operatingMode == 3) {
            category.removePreference(flashRatePreference);
            category.removePreference(colorPreference);
            category.removePreference(customColorPreference);
            category.removePreference(priorityPreference);
        }
    }

    @Override
    public void onDestroyView() {
        // Mode 0 clears notifications and refreshes the LED notification, but only when the
        // notification manager exists. Mode 1 stops the test and refreshes the LED with false.
        // Mode 3 stops the test and closes screen mode.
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
        // keepFlags is cleared in every mode, including modes with no branch above.
        LightManagerService.keepFlags = false;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Resuming only restores the title, because the back stack can return to this page after
        // another page has changed it.
        getActivity().setTitle(R.string.wifi_hotspot_on_title);
        super.onResume();
    }
}
