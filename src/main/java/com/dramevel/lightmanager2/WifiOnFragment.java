/*
 * Builds the Wi-Fi-on settings page from the wifi_on preference resource, finds each row by its
 * string key, and wires the rows so the enable switch turns the other controls on or off through
 * setControlsEnabled. onCreate must run before setControlsEnabled or setCustomColorEnabled,
 * because both read the fields it fills. It shows the current entries as summaries, then removes
 * or sizes the ads row and hides rows by API level and operating mode. onDestroyView uses the
 * operating mode read in onCreate to stop the service's test or notifications, then clears
 * keepFlags.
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
 * Settings page for the Wi-Fi-on light. The custom colour picker is static so
 * setCustomColorEnabled works without an instance; it holds the picker from the most recent
 * onCreate.
 */
public class WifiOnFragment extends PreferenceFragment {

    private SwitchPreference  enablePreference;
    private ListPreference colorPreference;
    private static CustomColorPickerPreference customColorPreference;
    private ListPreference flashRatePreference;
    private SwitchPreference invertPreference;
    private ListPreference priorityPreference;
    private CustomPreferenceScreen2 testPreference;
    private int operatingMode;
    private PreferenceCategory category;
    private static SharedPreferences preferences;
    private static PreferenceScreen screen = null;
    private static Preference adsPreference = null;

    public static void setCustomColorEnabled(boolean enabled) {
        customColorPreference.setEnabled(enabled);
    }

    /**
     * Chooses the ad placeholder layout from the display height in dp, taken from the system
     * display metrics. For example, 1920 px at density 3.0 gives 640 dp, which is over 400 but not
     * over 720, so ad_dummy is used.
     */
    private void updateAdLayout() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds a positive height to the nearest dp.
        int dpHeight = (int) (dm.heightPixels / dm.density + 0.5);

        if (dpHeight > 720) {
            adsPreference.setLayoutResource(R.layout.ad_dummy90);
        } else if (dpHeight > 400) {
            adsPreference.setLayoutResource(R.layout.ad_dummy);
        } else {
            adsPreference.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    /**
     * Applies one enabled state to every dependent row, but never to the enable switch itself.
     */
    private void setControlsEnabled(boolean enabled) {
        flashRatePreference.setEnabled(enabled);
        colorPreference.setEnabled(enabled);
        // The custom colour picker needs two things: the page is enabled and the stored colour
        // value parses to 9. A value of "9" with enabled false leaves the picker off.
        if(Integer.parseInt(colorPreference.getValue()) == 9 && enabled) {
            setCustomColorEnabled(true);
        } else {
            setCustomColorEnabled(false);
        }
        invertPreference.setEnabled(enabled);
        priorityPreference.setEnabled(enabled);
        testPreference.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wifi_on);

        getActivity().setTitle(R.string.wifi_on_title);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        screen = (PreferenceScreen) findPreference(getString(R.string.wifi_on_page_key));
        adsPreference =  findPreference(getString(R.string.preference_ads));
        enablePreference = (SwitchPreference)findPreference(getString(R.string.wifi_on_enable_key));
        colorPreference  = (ListPreference)findPreference(getString(R.string.wifi_on_color_key));
        flashRatePreference  = (ListPreference)findPreference(getString(R.string.wifi_on_flashrate_key));
        customColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.wifi_on_custom_color_key));
        invertPreference = (SwitchPreference)findPreference(getString(R.string.wifi_on_invert_key));
        priorityPreference  = (ListPreference)findPreference(getString(R.string.wifi_on_priority_key));
        testPreference = (CustomPreferenceScreen2)findPreference(getString(R.string.wifi_on_test_key));
        category = (PreferenceCategory)findPreference(getString(R.string.wifi_on_pc_key));

        // adsPreference must be non-null here, because updateAdLayout sets its layout directly.
        if (MainActivity.adsRemoved) {
            screen.removePreference(adsPreference);
        } else {
            updateAdLayout();
        }

        // Returning true lets the new switch value be stored. The dependent rows follow that value
        // at once. If parsing fails, enabled stays false and a toast is shown unless the
        // show_toast setting is off (it is on by default).
        enablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                Boolean enabled = false;
                try {
                    enabled = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception ex) {
                    if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                        Toast.makeText(MainActivity.appContext, "WifiOnActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                setControlsEnabled(enabled);
                return true;
            }
        });

        // setChecked does not call the change listener, so the stored state is pushed to the
        // dependent rows explicitly further down.
        boolean enabled = preferences.getBoolean(getString(R.string.wifi_on_enable_key), false);
        enablePreference.setChecked(enabled);

        colorPreference.setSummary(colorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());
        customColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                // The new value is read as an int through its string form, then shown as
                // upper-case hex in the summary.
                p.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)).intValue()).toUpperCase());
                return true;
            }
        });
        // The summary shows the stored hex only when it differs from the cyan default, ignoring
        // case.
        String previousColor = preferences.getString(getString(R.string.wifi_on_custom_color_key), getString(R.string.color_map_cyan_default));
        if (!previousColor.equalsIgnoreCase(getString(R.string.color_map_cyan_default))) {
            customColorPreference.setSummary(previousColor.toUpperCase());
        }
        invertPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Toggling invert makes the service re-evaluate the signal state and marks backup
                // data as changed. Returning true reports the click as handled.
                LightManagerService.refreshSignalState();
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });
        priorityPreference.setSummary(priorityPreference.getEntry());
        // Runs after the listeners and summaries are in place, so the rows start out matching the
        // stored switch state.
        setControlsEnabled(enabled);

        // Below API 23 the priority row is not offered.
        if(Build.VERSION.SDK_INT < 23){
            category.removePreference(priorityPreference);
        }

        // The mode is stored as a string and parsed here. It is kept in a field because
        // onDestroyView depends on it.
        operatingMode = Integer.parseInt(preferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

        // In mode 3 only the enable, invert and test rows stay in the category.
        if(operatingMode == 3) {
            category.removePreference(flashRatePreference);
            category.removePreference(colorPreference);
            category.removePreference(customColorPreference);
            category.removePreference(priorityPreference);
        }
    }

    /**
     * Stops whatever test this page could have started, per mode, and clears keepFlags before
     * the view goes.
     */
    @Override
    public void onDestroyView() {
        // Modes other than 0, 1 and 3 stop nothing; they only clear keepFlags.
        if(operatingMode == 0) {
            if (LightManagerService.notificationManager != null) {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        } else if(operatingMode == 1) {
            LightManagerService.stopTest();
            LightManagerService.refreshLed(false);
        } else if(operatingMode == 3) {
            LightManagerService.stopTest();
            ScreenModeActivity.closeScreenMode();
        }
        // Cleared in every mode, before the view is torn down.
        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Setting the title on each resume puts this page's title back when it returns to the
        // front.
        getActivity().setTitle(R.string.wifi_on_title);
        super.onResume();
    }
}
