/*
 * Builds the no-signal light settings page from the nosignal XML and ties every control's enabled
 * state to the enable switch. onCreate reads saved values, fills summaries, handles the ad slot,
 * and wires listeners: the trigger entry opens dialog 2 in the host activity, and the invert
 * switch asks the service to re-evaluate the signal state and flags backup data as changed.
 * Preferences are then pruned by platform version and by the stored operating mode. onDestroyView
 * stops what the service started for that mode and re-evaluates the signal state once more. page,
 * ads, customColor, triggerScreen and prefs are static and belong to the instance that last ran
 * onCreate.
 */
package com.dramevel.lightmanager2;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.Toast;


public class NoSignalFragment extends PreferenceFragment {
	private static PreferenceScreen page = null;
	private static Preference ads = null;
	private SwitchPreference enable = null;
	private ListPreference flashRate = null;
	private ListPreference color = null;
	/**
	 * Static for setCustomColorEnabled; null until onCreate runs.
	 */
	private static CustomColorPickerPreference customColor = null;
	/**
	 * Static, assigned in onCreate; setControlsEnabled enables or disables it along with the other
	 * controls.
	 */
	private static PreferenceScreen triggerScreen = null;
	private SwitchPreference invert = null;
	private ListPreference priority = null;
	private CustomPreferenceScreen2 testScreen = null;
	private static SharedPreferences prefs = null;
	/**
	 * Captured in onCreate and read back in onDestroyView.
	 */
	private int mode = 0;
	private PreferenceCategory category = null;
	
	/**
	 * Requires onCreate to have run first, since customColor starts as null.
	 */
	public static void setCustomColorEnabled(boolean enabled) {
		customColor.setEnabled(enabled);
	}
	
	private void updateAdLayout() {
        // Get height in dp
        int heightDP = (int) ( Resources.getSystem().getDisplayMetrics().heightPixels / Resources.getSystem().getDisplayMetrics().density + 0.5);
        if (heightDP > 720) {
        	ads.setLayoutResource(R.layout.ad_dummy90);
        }
        else if (heightDP > 400) {
        	ads.setLayoutResource(R.layout.ad_dummy);
        }
        else {
        	ads.setLayoutResource(R.layout.ad_dummy32);
        }
	}
	
	private void setControlsEnabled(boolean enabled) {
		flashRate.setEnabled(enabled);
		color.setEnabled(enabled);
		// Only colour value 9 with the section enabled unlocks the custom picker; value 3, or any
		// value while disabled, locks it.
		if (Integer.parseInt(color.getValue()) == 9 && enabled) {
			setCustomColorEnabled(true);
		}
		else {
			setCustomColorEnabled(false);
		}
		triggerScreen.setEnabled(enabled);
		// Trigger and invert follow the switch like the colour and rate controls.
		invert.setEnabled(enabled);
		priority.setEnabled(enabled);
		testScreen.setEnabled(enabled);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.nosignal);
		getActivity().setTitle(R.string.nosignal_title);
		
		// Get prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Find preferences
		page = (PreferenceScreen) findPreference(getString(R.string.nosignal_page_key));
		ads = findPreference(getString(R.string.preference_ads));
		enable = (SwitchPreference) findPreference(getString(R.string.nosignal_enable_key));
		color = (ListPreference) findPreference(getString(R.string.nosignal_color_key));
		flashRate = (ListPreference) findPreference(getString(R.string.nosignal_flashrate_key));
		customColor = (CustomColorPickerPreference) findPreference(getString(R.string.nosignal_custom_color_key));
		triggerScreen = (PreferenceScreen) findPreference(getString(R.string.nosignal_trigger_key));
		invert = (SwitchPreference) findPreference(getString(R.string.nosignal_invert_key));
		priority = (ListPreference) findPreference(getString(R.string.nosignal_priority_key));
		testScreen = (CustomPreferenceScreen2) findPreference(getString(R.string.nosignal_test_key));
		category = (PreferenceCategory) findPreference(getString(R.string.nosignal_pc_key));

		// Removing the ad slot when ads are off; otherwise its layout is chosen from the screen
		// height.
		if (MainActivity.adsRemoved) {
			page.removePreference(ads);
		}
		else {
			updateAdLayout();
		}
		
		// Enable preferences onPreferenceChangeListener
		enable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enabled = false;
            	try {
                	// Any value other than the text true, in any case, counts as off.
                	enabled = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception e) {
        			if (prefs.getBoolean(getString(R.string.show_toast_key), true)) {
        				Toast.makeText(MainActivity.appContext, "NoSignalActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
        			}
                }
            	setControlsEnabled(enabled);
                // True accepts the change so the switch persists it.
                return true;
            }
        });
		
		// Get saved pref value
		final boolean enabled = prefs.getBoolean(getString(R.string.nosignal_enable_key), false);
		// setChecked does not call the change listener, so setControlsEnabled is called by hand a
		// few lines below.
		enable.setChecked(enabled);
		color.setSummary(color.getEntry());
		flashRate.setSummary(flashRate.getEntry());
		customColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new colour arrives as an int and is shown as upper-case hex.
				preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
				return true;
			}
		});
		final String customHex = prefs.getString(getString(R.string.nosignal_custom_color_key), getString(R.string.color_map_white_default));
		// A stored colour equal to the white default leaves the XML summary in place.
		if (!customHex.equalsIgnoreCase(getString(R.string.color_map_white_default))) {
			customColor.setSummary(customHex.toUpperCase());
		}
		triggerScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// removeDialog discards any cached dialog 2, so showDialog builds it afresh
				// instead of reusing stale content.
				getActivity().removeDialog(2);
				getActivity().showDialog(2);
	    		// Returning true marks the click as handled.
	    		return true;
			}
		});
		invert.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The service re-reads the signal state, then the backup service is told that the
				// backed-up data changed.
				LightManagerService.refreshSignalState();
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				return true;
			}
		});
		priority.setSummary(priority.getEntry());
		setControlsEnabled(enabled);
		
		// Priority is removed below API 23.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			category.removePreference(priority);
		}
		
		// Get selected mode number
		// Remove preferences if mode 3 is selected
		mode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
		// Mode 3 strips rate, colour, custom colour and priority, leaving the switch, trigger,
		// invert and test entries.
		if (mode == 3) {
			category.removePreference(flashRate);
			category.removePreference(color);
			category.removePreference(customColor);
			category.removePreference(priority);
		}
	}
	
	@Override
	public void onDestroyView() {		
		// Stop what was started for the current operating mode
		if (mode == 0) {
			// For mode 0 the cleanup is skipped entirely while the service has no notification
			// manager.
			if (LightManagerService.notificationManager != null) {
				LightManagerService.notificationManager.cancelAll();
				LightManagerService.refreshLedNotification();
			}
		}
		else if (mode == 1) {
			// Mode 1 stops the test and refreshes the LED with false.
			LightManagerService.stopTest();
			LightManagerService.refreshLed(false);
		}
		else if (mode == 3) {
			// Mode 3 stops the test and closes the screen-mode activity.
			LightManagerService.stopTest();
			ScreenModeActivity.closeScreenMode();
		}
		LightManagerService.keepFlags = false;
		// Unlike the other branches, this runs for every mode, after keepFlags is cleared.
		LightManagerService.refreshSignalState();
		
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		// Restores the page title whenever the fragment resumes, since onCreate sets it only once.
		getActivity().setTitle(R.string.nosignal_title);
		super.onResume();
	}
}
