/*
 * Builds the silent-mode-on settings page from the silent_mode_on XML and keeps its controls in
 * line with the stored preferences. onCreate resolves each preference by key, removes or sizes the
 * ad slot, and sets the summaries. It registers listeners so the enable switch turns the color,
 * flash rate, priority and test controls on or off through setControlsEnabled, and so the custom
 * color picker shows its value as upper-case hex. The operating mode read at creation controls
 * both which entries are removed and which LightManagerService cleanup onDestroyView runs. prefs,
 * customColorPref, pageScreen and adsPref are static and hold the objects of the most recently
 * created instance.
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


public class SilentModeOnFragment extends PreferenceFragment
{
	private static SharedPreferences prefs;
	private SwitchPreference enablePref;
	private ListPreference colorPref;
	private ListPreference flashRatePref;
	private ListPreference priorityPref;
	/**
	 * Static so the static setCustomColorEnabled can reach it; it is only filled in by onCreate,
	 * so that method must not run earlier.
	 */
	private static CustomColorPickerPreference customColorPref;
	private CustomPreferenceScreen2 testPref;
	private static PreferenceScreen pageScreen = null;
	private static Preference adsPref = null;
	/**
	 * Captured in onCreate; onDestroyView relies on this value even if the stored mode changes
	 * while the page is open.
	 */
	private int operatingMode;
	private PreferenceCategory category;
	public static void setCustomColorEnabled(boolean enabled)
	{
		customColorPref.setEnabled(enabled);
	}
	private void adjustAdLayout()
	{
		// Metrics come from the system resources and describe the whole display.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// screen height in dp, rounded
		int height = (int) ((metrics.heightPixels/metrics.density)+0.5);
		// Example: 2400 px at density 3.0 is 800 dp, above 720, so ad_dummy90 is used; 401 to 720
		// dp gives ad_dummy, and 400 dp or less gives ad_dummy32.
		if (height > 720)
		{
			adsPref.setLayoutResource(R.layout.ad_dummy90);
		}
		else
		{
			if (height > 400)
			{
				adsPref.setLayoutResource(R.layout.ad_dummy);
			}
			else
			{
				adsPref.setLayoutResource(R.layout.ad_dummy32);
			}
		}
	}
	private void setControlsEnabled(boolean enabled)
	{
		flashRatePref.setEnabled(enabled);
		colorPref.setEnabled(enabled);
		// The color value must be parseable as an int. The custom picker is enabled only when it
		// equals 9 and the page is enabled; otherwise the picker is greyed out.
		int flashColor = Integer.parseInt(colorPref.getValue());
		if (flashColor == 9 && enabled)
		{
			this.setCustomColorEnabled(true);
		}
		else
		{
			this.setCustomColorEnabled(false);
		}
		priorityPref.setEnabled(enabled);
		testPref.setEnabled(enabled);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Loading the XML first is required for the findPreference calls below to find anything.
		addPreferencesFromResource(R.xml.silent_mode_on);
		this.getActivity().setTitle(R.string.silent_mode_on_title);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		pageScreen = (PreferenceScreen)findPreference(this.getString(R.string.silent_mode_on_page_key));
		adsPref = findPreference(this.getString(R.string.preference_ads));
		enablePref = (SwitchPreference)findPreference(this.getString(R.string.silent_mode_on_enable_key));
		colorPref = (ListPreference)findPreference(this.getString(R.string.silent_mode_on_color_key));
		flashRatePref = (ListPreference)findPreference(this.getString(R.string.silent_mode_on_flashrate_key));
		customColorPref = (CustomColorPickerPreference)findPreference(this.getString(R.string.silent_mode_on_custom_color_key));
		priorityPref = (ListPreference)findPreference(this.getString(R.string.silent_mode_on_priority_key));
		testPref = (CustomPreferenceScreen2)findPreference(this.getString(R.string.silent_mode_on_test_key));
		category = (PreferenceCategory)findPreference(this.getString(R.string.silent_mode_on_pc_key));
		// When ads are removed the slot is deleted from the page; otherwise its layout is chosen
		// by screen height.
		if (MainActivity.adsRemoved)
		{
			pageScreen.removePreference(adsPref);
		}
		else
		{
			this.adjustAdLayout();
		}
		enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Boolean enable = false;
				try
				{
					// Only the text "true", in any case, gives true; all other values, including
					// null rendered as "null", give false and disable the dependent controls.
					enable = Boolean.parseBoolean(String.valueOf(newValue));
				}
				catch (Exception ex)
				{
					if (prefs.getBoolean(SilentModeOnFragment.this.getString(R.string.show_toast_key), true))
					{
						Toast.makeText(MainActivity.appContext, "SilentModeOnActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				setControlsEnabled(enable);
				// Returning true accepts the change so the switch stores it.
				return true;
			}
		});
		// Off is the default when no value has been stored yet.
		boolean enable = prefs.getBoolean(this.getString(R.string.silent_mode_on_enable_key), false);
		enablePref.setChecked(enable);
		colorPref.setSummary(colorPref.getEntry());
		flashRatePref.setSummary(flashRatePref.getEntry());
		customColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The new color is expected as an int or numeric text, and is displayed as
				// upper-case hex.
				int colorValue = Integer.valueOf(String.valueOf(newValue)).intValue();
				preference.setSummary(CustomColorPickerPreference.convertToHexString(colorValue).toUpperCase());
				return true;
			}
		});
		String savedColor = prefs.getString(this.getString(R.string.silent_mode_on_custom_color_key), this.getString(R.string.color_map_white_default));
		// Only a stored color other than the white default, compared ignoring case, replaces the
		// summary.
		if (!savedColor.equalsIgnoreCase(this.getString(R.string.color_map_white_default)))
		{
			customColorPref.setSummary(savedColor.toUpperCase());
		}
		priorityPref.setSummary(priorityPref.getEntry());
		// Applied before any entry is removed below, so even hidden controls end up in the right
		// enabled state.
		this.setControlsEnabled(enable);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			category.removePreference(priorityPref);
		}
		operatingMode = Integer.parseInt(prefs.getString(this.getString(R.string.operating_mode_key), this.getString(R.string.operating_mode_defaultvalue)));
		// Mode 3 leaves only the switch and test entries; on versions below API 23 priorityPref is
		// already gone, so removing it again returns false.
		if (operatingMode == 3)
		{
			category.removePreference(flashRatePref);
			category.removePreference(colorPref);
			category.removePreference(customColorPref);
			category.removePreference(priorityPref);
		}
	}
	@Override
	public void onDestroyView()
	{
		// Stops only the lights tied to the current operating mode. For any other mode only
		// LightManagerService.keepFlags is reset.
		if (operatingMode == 0)
		{
			// Mode 0 is skipped entirely while the service's notification manager is unset.
			if (LightManagerService.notificationManager != null)
			{
				LightManagerService.notificationManager.cancelAll();
				LightManagerService.refreshLedNotification();
			}
		}
		else
		{
			if (operatingMode == 1)
			{
				LightManagerService.stopTest();
				LightManagerService.refreshLed(false);
			}
			else
			{
				if (operatingMode == 3)
				{
					LightManagerService.stopTest();
					ScreenModeActivity.closeScreenMode();
				}
			}
		}
		// Cleared in every mode after the mode-specific steps and before the superclass destroys
		// the view.
		LightManagerService.keepFlags = false;
		super.onDestroyView();
	}
	@Override
	public void onResume()
	{
		// Reset on each resume so the title is correct whenever this page is shown again.
		this.getActivity().setTitle(R.string.silent_mode_on_title);
		super.onResume();
	}
}
