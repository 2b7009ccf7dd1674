/*
 * Builds a settings page from R.xml.chargedbattery and ties its controls to one enable switch.
 * onCreate looks up each preference by its string-resource key, drops the ad placeholder or sizes
 * it to the screen, and installs change listeners. It then seeds summaries from stored values and
 * hides controls by API level and operating mode. The operating mode read in onCreate is kept so
 * that onDestroyView can stop tests or refresh the LED through LightManagerService in the matching
 * way. The prefs, the page screen, the ad entry and the custom colour picker are static, so they
 * hold whatever the most recent onCreate assigned.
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


@SuppressWarnings("deprecation")
public class ChargedBatteryFragment extends PreferenceFragment {
	private static PreferenceScreen pageScreen = null;
	private SwitchPreference enablePreference;
	private ListPreference colorPreference;
	private ListPreference flashRatePreference;
	private ListPreference thresholdPreference;
	/**
	 * Static so the static setCustomColorEnabled can reach it; it stays null until onCreate runs.
	 */
	private static CustomColorPickerPreference customColorPreference;
	private ListPreference priorityPreference;
	private CustomPreferenceScreen2 testPreference;
	private static SharedPreferences prefs;
	private int operatingMode;
	private static Preference adsPreference = null;
	private PreferenceCategory category;

	/**
	 * Acts on the picker from the latest onCreate; calling this before any onCreate throws
	 * NullPointerException.
	 */
	public static void setCustomColorEnabled(boolean enabled) {
		customColorPreference.setEnabled(enabled);
	}

	// Picks the ad placeholder layout from the screen height in dp
	private void updateAdLayout() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Converts the screen height to dp, rounded to nearest. For example, 1920 px at density
		// 3.0 gives 640 dp, which is above 400 and not above 720, so it selects the middle layout
		// (ad_dummy).
		int height = (int)((metrics.heightPixels / metrics.density) + 0.5);
		if(height > 720) {
			adsPreference.setLayoutResource(R.layout.ad_dummy90);
		} else if (height > 400) {
			adsPreference.setLayoutResource(R.layout.ad_dummy);
		} else {
			adsPreference.setLayoutResource(R.layout.ad_dummy32);
		}
	}

	/**
	 * Switches every dependent control together. The custom colour picker turns on only when
	 * enable is true and the colour list value parses to 9: value "9" with enable true turns it
	 * on, and value "3" turns it off. The list value must be a numeric string, or parseInt throws.
	 */
	private void setControlsEnabled(boolean enable) {
		flashRatePreference.setEnabled(enable);
		thresholdPreference.setEnabled(enable);
		colorPreference.setEnabled(enable);
		if ((Integer.parseInt(colorPreference.getValue()) == 9) && enable) {
			setCustomColorEnabled(true);
		} else {
			setCustomColorEnabled(false);
		}
		priorityPreference.setEnabled(enable);
		testPreference.setEnabled(enable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences must be inflated before the findPreference lookups below, or every lookup
		// returns null.
		addPreferencesFromResource(R.xml.chargedbattery);
		getActivity().setTitle(R.string.chargedbattery_title);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		pageScreen = (PreferenceScreen) findPreference(getString(R.string.chargedbattery_page_key));
		adsPreference = findPreference(getString(R.string.preference_ads));
		enablePreference = (SwitchPreference) findPreference(getString(R.string.chargedbattery_enable_key));
		colorPreference = (ListPreference) findPreference(getString(R.string.chargedbattery_color_key));
		flashRatePreference = (ListPreference) findPreference(getString(R.string.chargedbattery_flashrate_key));
		thresholdPreference = (ListPreference) findPreference(getString(R.string.chargedbattery_threshold_key));
		customColorPreference = (CustomColorPickerPreference) findPreference(getString(R.string.chargedbattery_custom_color_key));
		priorityPreference = (ListPreference) findPreference(getString(R.string.chargedbattery_priority_key));
		testPreference = (CustomPreferenceScreen2) findPreference(getString(R.string.chargedbattery_test_key));
		category = (PreferenceCategory) findPreference(getString(R.string.chargedbattery_pc_key));
		
		// With ads removed the placeholder entry leaves the page; otherwise its layout is picked
		// from the screen height.
		if(MainActivity.adsRemoved)
			pageScreen.removePreference(adsPreference);
		else
			updateAdLayout();

		// Returning true lets the switch store the new value. Any exception while reading it
		// leaves enable false, and the toast appears only while the show-toast setting is true,
		// which is the default.
		enablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference,
					final Object newValue) {
				Boolean enable = false;
				try {
					enable = Boolean.parseBoolean(String.valueOf(newValue));
				} catch (Exception e) {
					if (prefs.getBoolean(getString(R.string.show_toast_key), true))
						Toast.makeText(MainActivity.appContext, "ChargedBatteryActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				setControlsEnabled(enable);
				return true;
			}
		});

		// A switch state that was never saved counts as on, and the switch is set to match.
		boolean current = prefs.getBoolean(
				getString(R.string.chargedbattery_enable_key), true);
		enablePreference.setChecked(current);

		// Set summary to be the user-description for the selected value
		colorPreference.setSummary(colorPreference.getEntry());
		flashRatePreference.setSummary(flashRatePreference.getEntry());
		thresholdPreference.setSummary(thresholdPreference.getEntry());

		// Shows the picked colour as uppercase hex; newValue is read through its string form as an
		// integer, so a non-numeric value throws NumberFormatException.
		customColorPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						preference.setSummary(CustomColorPickerPreference
								.convertToHexString(Integer
										.valueOf(String.valueOf(newValue))).toUpperCase());
						return true;
					}
				});

		String customColor = prefs.getString(
				getString(R.string.chargedbattery_custom_color_key), getString(R.string.color_map_green_default));
		// A stored colour replaces the summary only when it differs, ignoring case, from the green
		// default, so the default keeps the summary set in the XML.
		if (!customColor.equalsIgnoreCase(getString(R.string.color_map_green_default)))
			customColorPreference.setSummary(customColor.toUpperCase());

		priorityPreference.setSummary(priorityPreference.getEntry());

		// Runs after the summaries and listeners are in place, so the first enabled state matches
		// the stored switch.
		setControlsEnabled(current);

		// The priority setting is kept only on API 23 and above.
		if (Build.VERSION.SDK_INT < 23) {
			category.removePreference(priorityPreference);
		}
		// The mode is stored as a string and parsed here. Mode 3 removes colour, flash rate,
		// custom colour and priority, which leaves threshold and test on the page.
		operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
		if (operatingMode == 3) {
			category.removePreference(flashRatePreference);
			category.removePreference(colorPreference);
			category.removePreference(customColorPreference);
			category.removePreference(priorityPreference);
		}
	}

	@Override
	public void onDestroyView() {
		// Mode 0 clears every notification and reposts the LED notification, but only once the
		// service has a manager. Modes 1 and 3 stop any test, then either refresh the LED or close
		// screen mode. Other modes skip to clearing keepFlags, which happens in every mode.
		if(operatingMode == 0) {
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
		// Sets the title again each time the page returns to the front.
		getActivity().setTitle(R.string.chargedbattery_title);
		super.onResume();
	}
}
