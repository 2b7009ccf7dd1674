/*
 * Builds the reminder light settings page from the reminder XML, which adds an icon colour, icon
 * custom colour and icon location to the usual rate, colour, priority and test controls. onCreate
 * reads saved values, with the switch defaulting to on, enables the controls, fills summaries and
 * handles the ad slot. It also wires listeners so toggling the switch re-applies enabled state and
 * notifies backup. Icon entries survive only when notification access is on and the operating mode
 * is 3, and in mode 3 the LED colour and rate entries are removed instead. onDestroyView uses the
 * stored mode to stop what the service started. page, ads, both colour pickers and prefs are
 * static and track the last instance created.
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


public class ReminderFragment extends PreferenceFragment {
	private static PreferenceScreen page = null;
	private static Preference ads = null;
	private SwitchPreference enable = null;
	private ListPreference flashRate = null;
	private ListPreference color = null;
	private ListPreference iconColor = null;
	private ListPreference iconLocation = null;
	/**
	 * Static, reached by setCustomColorEnabled; null until onCreate.
	 */
	private static CustomColorPickerPreference customColor = null;
	/**
	 * Static, reached by setIconCustomColorEnabled; null until onCreate.
	 */
	private static CustomColorPickerPreference iconCustomColor = null;
	private ListPreference priority = null;
	private CustomPreferenceScreen2 testScreen = null;
	private static SharedPreferences prefs = null;
	/**
	 * Read in onCreate, where it also decides which entries stay, and reused in onDestroyView.
	 */
	private int mode = 0;
	private PreferenceCategory category = null;

	/**
	 * Requires onCreate to have assigned customColor first.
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

	/**
	 * Like setCustomColorEnabled, this needs onCreate to have run, since iconCustomColor starts
	 * null.
	 */
	public static void setIconCustomColorEnabled(boolean enabled) {
		iconCustomColor.setEnabled(enabled);
	}

	private void setControlsEnabled(boolean enabled) {
		flashRate.setEnabled(enabled);
		color.setEnabled(enabled);
		iconColor.setEnabled(enabled);
		// The LED picker and the icon picker are each unlocked only by their own list holding 9
		// while the section is enabled; both lists must hold numeric values for parseInt.
		if (Integer.parseInt(color.getValue()) == 9 && enabled) {
			setCustomColorEnabled(true);
		}
		else {
			setCustomColorEnabled(false);
		}
		if (Integer.parseInt(iconColor.getValue()) == 9 && enabled) {
			setIconCustomColorEnabled(true);
		}
		else {
			setIconCustomColorEnabled(false);
		}
		iconLocation.setEnabled(enabled);
		priority.setEnabled(enabled);
		testScreen.setEnabled(enabled);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.reminder);
		getActivity().setTitle(R.string.reminder_title);
		
		// Get prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Find preferences
		page = (PreferenceScreen) findPreference(getString(R.string.reminder_page_key));
		ads = findPreference(getString(R.string.preference_ads));
		// category is looked up before the others here, but nothing uses it until the pruning
		// steps at the end.
		category = (PreferenceCategory) findPreference(getString(R.string.reminder_pc_key));
		enable = (SwitchPreference) findPreference(getString(R.string.reminder_enable_key));
		color = (ListPreference) findPreference(getString(R.string.reminder_color_key));
		iconColor = (ListPreference) findPreference(getString(R.string.reminder_icon_color_key));
		flashRate = (ListPreference) findPreference(getString(R.string.reminder_flashrate_key));
		customColor = (CustomColorPickerPreference) findPreference(getString(R.string.reminder_custom_color_key));
		iconCustomColor = (CustomColorPickerPreference) findPreference(getString(R.string.reminder_icon_custom_color_key));
		iconLocation = (ListPreference) findPreference(getString(R.string.reminder_iconloc_key));
		priority = (ListPreference) findPreference(getString(R.string.reminder_priority_key));
		testScreen = (CustomPreferenceScreen2) findPreference(getString(R.string.reminder_test_key));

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
                	// Any value but the text true, in any case, turns the controls off.
                	enabled = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception e) {
        			if (prefs.getBoolean(getString(R.string.show_toast_key), true)) {
        				Toast.makeText(MainActivity.appContext, "ReminderActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
        			}
                }
            	
            	// Change controls enabled state
            	setControlsEnabled(enabled);
            	
            	// Every toggle tells the backup service that backed-up data changed.
            	MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                
                return true;
            }
        });
		
		// Get saved pref value
		final boolean enabled = prefs.getBoolean(getString(R.string.reminder_enable_key), true);
		// setChecked does not fire the listener, so setControlsEnabled runs right after to match
		// the stored state.
		enable.setChecked(enabled);
		setControlsEnabled(enabled);
		color.setSummary(color.getEntry());
		iconColor.setSummary(iconColor.getEntry());
		flashRate.setSummary(flashRate.getEntry());
		customColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
				return true;
			}
		});
		iconCustomColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Shows the chosen icon colour as upper-case hex, like the LED colour picker
				// above.
				preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
				return true;
			}
		});
		final String customHex = prefs.getString(getString(R.string.reminder_custom_color_key), getString(R.string.color_map_blue_default));
		// The LED colour summary changes only when the stored value differs from the blue default.
		if (!customHex.equalsIgnoreCase(getString(R.string.color_map_blue_default))) {
			customColor.setSummary(customHex.toUpperCase());
		}
		// Custom color for icon
		final String customIconHex = prefs.getString(getString(R.string.reminder_icon_custom_color_key), getString(R.string.color_map_white_default));
		// The icon colour summary changes only when the stored value differs from the white
		// default.
		if (!customIconHex.equalsIgnoreCase(getString(R.string.color_map_white_default))) {
			iconCustomColor.setSummary(customIconHex.toUpperCase());
		}
		iconLocation.setSummary(iconLocation.getEntry());
		priority.setSummary(priority.getEntry());
		
		// Remove icon preferences unless the icon is available and mode 3 is selected
		mode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
		// Icon entries are removed when notification access is off or the mode is anything but 3;
		// they stay only when both hold.
		if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || mode != 3) {
			category.removePreference(iconLocation);
			category.removePreference(iconColor);
			category.removePreference(iconCustomColor);
		}
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			// Priority is removed below API 23.
			category.removePreference(priority);
		}
		
		// Remove preferences if mode 3 is selected
		if (mode == 3) {
			// In mode 3 the LED rate and colour entries go, but unlike the other alert pages
			// priority is kept here and the test entry gets the screen-mode summary.
			category.removePreference(flashRate);
			category.removePreference(color);
			category.removePreference(customColor);
			testScreen.setSummary(getString(R.string.test_screen_mode_summary));
		}
	}

	@Override
	public void onDestroyView() {		
		// Stop what was started for the current operating mode
		if (mode == 0) {
			// Mode 0 cleanup happens only when the service's notification manager exists.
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
		// Cleared for every mode, even ones without a branch above.
		LightManagerService.keepFlags = false;
		
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		// Restores the reminder title whenever the fragment resumes.
		getActivity().setTitle(R.string.reminder_title);
		super.onResume();
	}
}
