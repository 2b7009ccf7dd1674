/*
 * Builds the airplane-mode-on settings page from its XML and keeps its controls in step with the
 * enable switch. onCreate fills the static and instance fields, hides the ad row or sizes it, and
 * hides rows that the Android version or operating mode can't use; setControlsEnabled then greys
 * or enables the controls whenever the switch changes. When the view goes away, onDestroyView
 * turns off whatever test light the current operating mode uses. setCustomColorEnabled reads a
 * static field that is null until onCreate has run.
 */
package com.dramevel.lightmanager2;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.DisplayMetrics;
import android.widget.Toast;


/**
 * Settings screen for the airplane-mode-on notification, with the same enable, color and test
 * controls as the other notification pages but no per-contact section.
 */
public class AirplaneModeOnFragment extends PreferenceFragment {

	private SwitchPreference enablePreference;
	private static SharedPreferences sharedPrefs;
	/**
	 * Static, so setCustomColorEnabled acts on the row of the most recently created page.
	 */
	private static CustomColorPickerPreference customColorPreference;
	private ListPreference colorPreference, flashRatePreference, priorityPreference;
	private CustomPreferenceScreen2 testPreference;
	private int operatingMode;
	private PreferenceCategory category;
	private static PreferenceScreen screen = null;
	private static Preference adsPreference = null;

	public static void setCustomColorEnabled(boolean enabled){
		customColorPreference.setEnabled(enabled);		
	}
	
	private void setAdLayout(){
		
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics(); 	
		// Screen height in dp, rounded to the nearest whole number: 1920 px at density 3.0 gives
		// 640 dp, which picks ad_dummy.
		int dpHeight = (int) (metrics.heightPixels / metrics.density + 0.5);

		if (dpHeight > 720)
			adsPreference.setLayoutResource(R.layout.ad_dummy90);
		else if (dpHeight > 400)
			adsPreference.setLayoutResource(R.layout.ad_dummy);
		else
			adsPreference.setLayoutResource(R.layout.ad_dummy32);
	}

	private void setControlsEnabled(boolean enabled){
		
		flashRatePreference.setEnabled(enabled);
		colorPreference.setEnabled(enabled);
		
		// Value 9 is the custom colour, the index for which LightManagerService reads the custom
		// hex. The custom row is enabled only when the page is on and the list is set to 9.
		// parseInt throws if the stored value is not numeric.
		if (Integer.parseInt(colorPreference.getValue()) == 9 && enabled)
			setCustomColorEnabled(true);
		else
			setCustomColorEnabled(false);
	
		priorityPreference.setEnabled(enabled);
		testPreference.setEnabled(enabled);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.airplane_mode_on);

		getActivity().setTitle(R.string.airplane_mode_on_title);

		sharedPrefs = android.preference.PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		screen = (PreferenceScreen) findPreference(getString(R.string.airplane_mode_on_page_key));
		adsPreference = findPreference(getString(R.string.preference_ads));
		enablePreference = (SwitchPreference) findPreference(getString(R.string.airplane_mode_on_enable_key));
		colorPreference = (ListPreference) findPreference(getString(R.string.airplane_mode_on_color_key));
		flashRatePreference = (ListPreference) findPreference(getString(R.string.airplane_mode_on_flashrate_key));
		customColorPreference = (CustomColorPickerPreference) findPreference(getString(R.string.airplane_mode_on_custom_color_key));
		priorityPreference = (ListPreference) findPreference(getString(R.string.airplane_mode_on_priority_key));
		testPreference = (CustomPreferenceScreen2) findPreference(getString(R.string.airplane_mode_on_test_key));
		category = (PreferenceCategory) findPreference(getString(R.string.airplane_mode_on_pc_key));
		
		if (MainActivity.adsRemoved)
			screen.removePreference(adsPreference);
		else
			setAdLayout();

		enablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean opt = false;
				try {
					// parseBoolean gives true only for the text "true", in any case; any other
					// value turns the controls off.
					opt = Boolean.parseBoolean(String.valueOf(newValue));
				} catch (Exception e) {
					if (sharedPrefs.getBoolean(getString(R.string.show_toast_key), true))
						Toast.makeText(MainActivity.appContext,
								"AirplaneModeOnActivity onCreate() - "	+ e.getMessage(), Toast.LENGTH_LONG).show();
				}

				setControlsEnabled(opt);							
				// Returning true lets the switch store the new value.
				return true;
			}
		});   
		
		// The stored value is read before setControlsEnabled below, so the controls open in the
		// state that matches the switch.
		boolean enabled = sharedPrefs.getBoolean(getString(R.string.airplane_mode_on_enable_key), false);
		enablePreference.setChecked(enabled);
		
		colorPreference.setSummary(colorPreference.getEntry());
		flashRatePreference.setSummary(flashRatePreference.getEntry());
		customColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The picker hands over the colour as an Integer; its RGB part becomes six hex
				// digits, so 0xFFFF8800 shows as "FF8800".
				preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());			
				return true;
			}
		});
		
		
		
		String customColor = sharedPrefs.getString(getString(R.string.airplane_mode_on_custom_color_key), getString(R.string.color_map_white_default));
		// A stored hex that equals the white default leaves the summary from the XML in place.
		if (!customColor.equalsIgnoreCase(getString(R.string.color_map_white_default)))
			customColorPreference.setSummary(customColor.toUpperCase());	
		
		priorityPreference.setSummary(priorityPreference.getEntry());
		setControlsEnabled(enabled);
		
		//Priority is Android M only.
		if (Build.VERSION.SDK_INT < 23)
			category.removePreference(priorityPreference);
		
		// The mode is stored as text. Mode 3 (screen mode) has no LED, so its colour, rate and
		// priority rows are dropped, leaving the switch and the test.
		operatingMode = Integer.parseInt(sharedPrefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
		
		if (operatingMode == 3){
			category.removePreference(flashRatePreference);
			category.removePreference(colorPreference);
			category.removePreference(customColorPreference);
			category.removePreference(priorityPreference);
		}		
	}
	
	@Override
	public void onDestroyView(){
		
		//Turn off..
		if (operatingMode == 0){
			if (LightManagerService.notificationManager != null){
				LightManagerService.notificationManager.cancelAll();
				LightManagerService.refreshLedNotification();
			}
		}
		else if (operatingMode == 1){
			// Mode 1: stopTest puts back the state saved when the test began, then the alternating
			// light restarts without resetting its position.
			LightManagerService.stopTest();
			LightManagerService.refreshLed(false);
		}
		else if (operatingMode == 3){
			LightManagerService.stopTest();
			ScreenModeActivity.closeScreenMode();
		}
		
		// Cleared in every mode, including 0 and 2, where stopTest is not called.
		LightManagerService.keepFlags = false;
		
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Set again on resume, because the activity title may have been changed while another page
		// was showing.
		getActivity().setTitle(R.string.airplane_mode_on_title);
		super.onResume();
	}
}
