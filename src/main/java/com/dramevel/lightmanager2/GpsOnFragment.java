/*
 * Builds the settings page for the GPS-on light: it loads the page from XML, finds each preference
 * by key, shows stored choices as summaries, and lets the enable switch turn the dependent
 * controls on or off. The custom colour picker unlocks only when the switch is on and the colour
 * list holds 9. Options are removed below API 23 and in operating mode 3, and onDestroyView resets
 * LightManagerService state for the mode read in onCreate.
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


public class GpsOnFragment extends PreferenceFragment {
	private static PreferenceScreen pageScreen = null;
	private static Preference adPreference = null;
	private static SharedPreferences preferences;
	/**
	 * Static so that the static setCustomColorEnabled can reach it; it is null until onCreate
	 * runs.
	 */
	private static CustomColorPickerPreference customColorPreference;
	private SwitchPreference enablePreference;
	private ListPreference colorList;
	private ListPreference flashRateList;
	private SwitchPreference invertPreference;
	private CustomPreferenceScreen2 testScreen;
	private PreferenceCategory category;
	private int operatingMode;
	private ListPreference priorityList;
	
	public static void setCustomColorEnabled(boolean enabled)
	{
		customColorPreference.setEnabled(enabled);
	}
	
	/**
	 * Same size rule as the other pages: for example, 800 px at density 2.0 gives exactly 400 dp,
	 * which is not above 400 and so selects ad_dummy32.
	 */
	private void applyAdLayout()
	{
		// The screen height in dp picks the ad layout size
	    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
	    float density = dm.density;
	    int height = dm.heightPixels;
	    int heightDp = (int)((height / density) + 0.5);
	    
		if (heightDp > 720)
			adPreference.setLayoutResource(R.layout.ad_dummy90);
		else if (heightDp > 400)
			adPreference.setLayoutResource(R.layout.ad_dummy);
		else
			adPreference.setLayoutResource(R.layout.ad_dummy32);
	}
	
	/**
	 * The colour list value must be an integer string, or parsing throws NumberFormatException.
	 */
	private void setControlsEnabled(boolean enabled)
	{
		flashRateList.setEnabled(enabled);
		colorList.setEnabled(enabled);
		
		if ((Integer.parseInt(colorList.getValue()) == 9) && enabled) //Custom Color
			setCustomColorEnabled(true);
		else
			setCustomColorEnabled(false);
		
		invertPreference.setEnabled(enabled);
		
		priorityList.setEnabled(enabled);
		
		testScreen.setEnabled(enabled);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.gps_on);

		getActivity().setTitle(R.string.gps_on_title);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        pageScreen = (PreferenceScreen) findPreference(this.getString(R.string.gps_on_page_key));
        
        adPreference = findPreference(this.getString(R.string.preference_ads));
        
        enablePreference = (SwitchPreference) findPreference(this.getString(R.string.gps_on_enable_key));
        
        colorList = (ListPreference) findPreference(this.getString(R.string.gps_on_color_key));
        
        flashRateList = (ListPreference) findPreference(this.getString(R.string.gps_on_flashrate_key));
        
        customColorPreference = (CustomColorPickerPreference) findPreference(this.getString(R.string.gps_on_custom_color_key));
        
        invertPreference = (SwitchPreference) findPreference(this.getString(R.string.gps_on_invert_key));
        
        priorityList = (ListPreference) findPreference(this.getString(R.string.gps_on_priority_key));
        
        testScreen = (CustomPreferenceScreen2) findPreference(this.getString(R.string.gps_on_test_key));
        
        category = (PreferenceCategory) findPreference(this.getString(R.string.gps_on_pc_key));
        
        // If ads removed, remove the ad preference
    	if (MainActivity.adsRemoved)
    		pageScreen.removePreference(adPreference);
    	else
    		applyAdLayout();
        
        // The listener is attached before setChecked below; setChecked does not call change
        // listeners, so the startup state is applied by the setControlsEnabled call further down.
        enablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				Boolean enabled = false;
				
				try
				{
					// Only the text "true", ignoring case, enables the controls; any other value
					// disables them.
					enabled = Boolean.parseBoolean(String.valueOf(newValue));
				}
				catch (Exception e)
				{
					if (GpsOnFragment.preferences.getBoolean(GpsOnFragment.this.getString(R.string.show_toast_key), true))
						Toast.makeText(MainActivity.appContext, "GPSOnActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				GpsOnFragment.this.setControlsEnabled(enabled);
				
				return true;
			}
		});
        
        // Off by default at every API level.
        boolean enabled = preferences.getBoolean(this.getString(R.string.gps_on_enable_key), false);
        enablePreference.setChecked(enabled);
        
        colorList.setSummary(colorList.getEntry());
        
        flashRateList.setSummary(flashRateList.getEntry());
        
        customColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange (Preference preference, Object newValue) {
        		int color = Integer.valueOf(String.valueOf(newValue));
        		preference.setSummary(CustomColorPickerPreference.convertToHexString(color).toUpperCase());
                return true;
            }
        });
        // The summary is replaced only when the stored colour differs from the yellow default,
        // ignoring case.
        String colorString = preferences.getString(this.getString(R.string.gps_on_custom_color_key), this.getString(R.string.color_map_yellow_default));
        if (!colorString.equalsIgnoreCase(this.getString(R.string.color_map_yellow_default)))
        	customColorPreference.setSummary(colorString.toUpperCase());
        
        invertPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Asks the service to re-evaluate the signal state so the inverted setting takes
				// effect at once.
				LightManagerService.refreshSignalState();
				
				// Let the back up agent know something has changed
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				
				return true;
			}
        });
        
        priorityList.setSummary(priorityList.getEntry());
        
        // This runs before the removals, so it also sets controls that may be taken off the page
        // below.
        setControlsEnabled(enabled);
        
        // Remove notification priority below Android 6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
        	category.removePreference(priorityList);
		}
        
        // Operating mode 3 does not use these options, so remove them
        operatingMode = Integer.parseInt(preferences.getString(getString(R.string.operating_mode_key),getString(R.string.operating_mode_defaultvalue)));
    	if (operatingMode == 3)
    	{
    		category.removePreference(flashRateList);
    		category.removePreference(colorList);
    		category.removePreference(customColorPreference);
    		// In mode 3 the priority list is removed as well, even on API 23 and above.
    		category.removePreference(priorityList);
    	}
	}

	@Override
	public void onDestroyView() {
		
        // Clears the state that the current operating mode leaves behind. In mode 0, notifications
        // are cancelled and rebuilt only if the service's manager exists. Other modes only clear
        // LightManagerService.keepFlags.
        if (operatingMode == 3)
        {
        	// In mode 3, any running test is stopped and the screen-mode icons are refreshed.
        	LightManagerService.stopTest();
        	ScreenModeActivity.refreshIcons();
        }
        else if (operatingMode == 0)
        {
        	if (LightManagerService.notificationManager != null)
        	{
        		LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
        	}
        }
        else if (operatingMode == 1)
        {
        	// In mode 1, the test is stopped and the LED is refreshed with false.
        	LightManagerService.stopTest();
    		LightManagerService.refreshLed(false);
        }
		
		LightManagerService.keepFlags = false;
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		
		// Restores this page's title each time it comes back to the front.
		getActivity().setTitle(R.string.gps_on_title);
		
		super.onResume();
	}
}
