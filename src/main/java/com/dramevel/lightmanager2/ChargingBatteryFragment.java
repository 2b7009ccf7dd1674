/*
 * Builds a settings page from R.xml.chargingbattery with the same switch, colour, ad and mode
 * handling as ChargedBatteryFragment, and adds a list of battery-percentage slots. The slots live
 * as one JSON object in shared preferences, one entry per slot key. refreshPercentageSlots seeds
 * four default slots the first time that object is missing. It then lists the slots in key order,
 * and each entry opens NotificationContactFragment. The slot key and type 7 travel to that
 * fragment through static fields on MainActivity, set just before the fragment transaction. The
 * list is built in onCreate unless the operating mode is 3, and rebuilt on every onResume, so
 * changes made on the slot page appear when the user comes back.
 */
package com.dramevel.lightmanager2;

import android.app.FragmentTransaction;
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

import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;


@SuppressWarnings("deprecation")
public class ChargingBatteryFragment extends PreferenceFragment {
	/**
	 * Static so refreshPercentageSlots and setControlsEnabled share the category from the latest
	 * onCreate; it must be assigned before either runs.
	 */
	private static PreferenceCategory percentageCategory = null;
	private static PreferenceScreen pageScreen = null;
	private SwitchPreference enablePreference;
	private ListPreference colorPreference;
	private ListPreference flashRatePreference;
	private static CustomColorPickerPreference customColorPreference;
	private ListPreference priorityPreference;
	private CustomPreferenceScreen2 testPreference;
	private static SharedPreferences prefs;
	private int operatingMode;
	private static Preference adsPreference = null;
	private PreferenceCategory category;

	public static void setCustomColorEnabled(boolean enabled) {
		customColorPreference.setEnabled(enabled);
	}
	
	// Creates the four default slots on first use, then lists one entry per stored slot
	private void refreshPercentageSlots() {
		// Clears the old entries first, so that building the list in onCreate and again in
		// onResume does not duplicate them.
		percentageCategory.removeAll();
		// Seeding happens only when the whole JSON preference is absent. Each slot gets enable
		// "0", flash rate "0", colour "0" and hex FF0000. If any put or save throws, the slots
		// after it are not written, and a toast appears only while the show-toast setting is true.
		if(prefs.getString(getString(R.string.pref_charging_by_percentage), null) == null) {
			try {
				JSONObject json = new JSONObject();
				json.put(MainActivity.appContext.getString(R.string.json_enable), "0");
				json.put(MainActivity.appContext.getString(R.string.json_flash_rate), "0");
				json.put(MainActivity.appContext.getString(R.string.json_color), "0");
				json.put(MainActivity.appContext.getString(R.string.json_hex_code), "FF0000");
				LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_charging_by_percentage), getString(R.string.charging_first_slot_key), json);

				json = new JSONObject();
				json.put(MainActivity.appContext.getString(R.string.json_enable), "0");
				json.put(MainActivity.appContext.getString(R.string.json_flash_rate), "0");
				json.put(MainActivity.appContext.getString(R.string.json_color), "0");
				json.put(MainActivity.appContext.getString(R.string.json_hex_code), "FF0000");
				LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_charging_by_percentage), getString(R.string.charging_second_slot_key), json);

				json = new JSONObject();
				json.put(MainActivity.appContext.getString(R.string.json_enable), "0");
				json.put(MainActivity.appContext.getString(R.string.json_flash_rate), "0");
				json.put(MainActivity.appContext.getString(R.string.json_color), "0");
				json.put(MainActivity.appContext.getString(R.string.json_hex_code), "FF0000");
				LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_charging_by_percentage), getString(R.string.charging_third_slot_key), json);

				json = new JSONObject();
				json.put(MainActivity.appContext.getString(R.string.json_enable), "0");
				json.put(MainActivity.appContext.getString(R.string.json_flash_rate), "0");
				json.put(MainActivity.appContext.getString(R.string.json_color), "0");
				json.put(MainActivity.appContext.getString(R.string.json_hex_code), "FF0000");
				LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_charging_by_percentage), getString(R.string.charging_fourth_slot_key), json);
			} catch(Exception e) {
				if (prefs.getBoolean(MainActivity.appContext.getString(R.string.show_toast_key), true))
					Toast.makeText(MainActivity.appContext, "ChargingBatteryActivity fnRefreshPercentageNotification() - " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
		// A null result leaves the category empty.
		JSONObject json = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_charging_by_percentage));
		if(json != null) {
			Iterator<?> iterator = json.keys();
			// The TreeMap sorts the keys in natural String order, so the list order follows the
			// key strings and not the JSONObject's iteration order.
			SortedMap<String, String> sortedMap = new TreeMap<String, String>();				
			while(iterator.hasNext()) {
				String key = iterator.next().toString();
				sortedMap.put(key, key);
			}
			LinkedList<String> linkedList = new LinkedList<String>(sortedMap.values());
			for(final String slotKey : linkedList) {
				// Only the four known slot keys get a title; any other stored key still gets an
				// entry, without a title.
				CustomPreferenceScreen customPreference = new CustomPreferenceScreen(MainActivity.appContext);
				if(slotKey.equals(getString(R.string.charging_first_slot_key)))
					customPreference.setTitle(getString(R.string.charging_first_slot));
				else if(slotKey.equals(getString(R.string.charging_second_slot_key)))
					customPreference.setTitle(getString(R.string.charging_second_slot));
				else if(slotKey.equals(getString(R.string.charging_third_slot_key)))
					customPreference.setTitle(getString(R.string.charging_third_slot));
				else if(slotKey.equals(getString(R.string.charging_fourth_slot_key)))
					customPreference.setTitle(getString(R.string.charging_fourth_slot));
				
				// Every entry gets the same key, so the key does not tell slots apart; the click
				// listener tells them apart through the slotKey it captured.
				customPreference.setKey(getString(R.string.charging_by_percentage_ps_key));
				customPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// These static fields are set before the new fragment is created. The
						// back-stack name is the literal string "null"; pressing back returns
						// here, where onResume rebuilds the list.
						MainActivity.lastContactName = slotKey;
						MainActivity.lastContactType = 7;
						FragmentTransaction transaction = MainActivity.fragmentManager.beginTransaction();
						transaction.replace(R.id.container, new NotificationContactFragment());
						transaction.addToBackStack("null");
						transaction.commit();
						return true;
					}
				});
				percentageCategory.addPreference(customPreference);
			}
		}
	}

	/**
	 * Works like the charged page's version, but it has no threshold control and it also turns the
	 * whole percentage category on or off. The colour list value must parse as an integer.
	 */
	private void setControlsEnabled(boolean enable) {
		flashRatePreference.setEnabled(enable);
		colorPreference.setEnabled(enable);
		if ((Integer.parseInt(colorPreference.getValue()) == 9) && enable) {
			setCustomColorEnabled(true);
		} else {
			setCustomColorEnabled(false);
		}
		priorityPreference.setEnabled(enable);
		testPreference.setEnabled(enable);
		percentageCategory.setEnabled(enable);
	}

	// Picks the ad placeholder layout from the screen height in dp
	private void updateAdLayout() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Rounds the height in dp to the nearest whole number: 800 px at density 2.0 gives 400 dp,
		// which is not above 400, so the smallest layout is chosen.
		int height = (int)((metrics.heightPixels / metrics.density) + 0.5);
		if(height > 720) {
			adsPreference.setLayoutResource(R.layout.ad_dummy90);
		} else if (height > 400) {
			adsPreference.setLayoutResource(R.layout.ad_dummy);
		} else {
			adsPreference.setLayoutResource(R.layout.ad_dummy32);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.chargingbattery);
		getActivity().setTitle(R.string.chargingbattery_title);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		pageScreen = (PreferenceScreen) findPreference(getString(R.string.chargingbattery_page_key));
		adsPreference = findPreference(getString(R.string.preference_ads));
		enablePreference = (SwitchPreference) findPreference(getString(R.string.chargingbattery_enable_key));
		colorPreference = (ListPreference) findPreference(getString(R.string.chargingbattery_color_key));
		flashRatePreference = (ListPreference) findPreference(getString(R.string.chargingbattery_flashrate_key));
		customColorPreference = (CustomColorPickerPreference) findPreference(getString(R.string.chargingbattery_custom_color_key));
		priorityPreference = (ListPreference) findPreference(getString(R.string.chargingbattery_priority_key));
		testPreference = (CustomPreferenceScreen2) findPreference(getString(R.string.chargingbattery_test_key));
		category = (PreferenceCategory) findPreference(getString(R.string.chargingbattery_pc_key));
		percentageCategory = (PreferenceCategory) findPreference(getString(R.string.charging_by_percentage_key));
		
		if(MainActivity.adsRemoved)
			pageScreen.removePreference(adsPreference);
		else
			updateAdLayout();

		// Returning true lets the switch store the new value; an exception leaves enable false and
		// disables every dependent control.
		enablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference,
					final Object newValue) {
				Boolean enable = false;
				try {
					enable = Boolean.parseBoolean(String.valueOf(newValue));
				} catch (Exception e) {
					if (prefs.getBoolean(getString(R.string.show_toast_key), true))
						Toast.makeText(MainActivity.appContext, "ChargingBatteryActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				setControlsEnabled(enable);
				return true;
			}
		});

		// A switch state that was never saved counts as on.
		boolean current = prefs.getBoolean(
				getString(R.string.chargingbattery_enable_key), true);
		enablePreference.setChecked(current);

		// Set summary to be the user-description for the selected value
		colorPreference.setSummary(colorPreference.getEntry());
		flashRatePreference.setSummary(flashRatePreference.getEntry());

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

		// Here the stored colour is compared with the red default, and a match keeps the summary
		// from the XML.
		String customColor = prefs.getString(
				getString(R.string.chargingbattery_custom_color_key), getString(R.string.color_map_red_default));
		if (!customColor.equalsIgnoreCase(getString(R.string.color_map_red_default)))
			customColorPreference.setSummary(customColor.toUpperCase());

		priorityPreference.setSummary(priorityPreference.getEntry());

		// Runs after percentageCategory is assigned, because this call also turns that category on
		// or off.
		setControlsEnabled(current);

		if (Build.VERSION.SDK_INT < 23) {
			category.removePreference(priorityPreference);
		}
		// Mode 3 removes the colour-related controls and takes the whole percentage category off
		// the page; every other mode builds the slot list.
		operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
		if (operatingMode == 3) {
			category.removePreference(flashRatePreference);
			category.removePreference(colorPreference);
			category.removePreference(customColorPreference);
			category.removePreference(priorityPreference);
			pageScreen.removePreference(percentageCategory);
		} else {
			refreshPercentageSlots();			
		}
	}

	@Override
	public void onDestroyView() {
		// Mode 0 clears every notification and reposts the LED notification, but only once the
		// service has a manager. Modes 1 and 3 stop any test, then either refresh the LED or close
		// screen mode. Every mode clears keepFlags before the view is torn down.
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
		getActivity().setTitle(R.string.chargingbattery_title);
		// Also runs on the first display right after onCreate. In mode 3 it fills a category that
		// is no longer on the page, so nothing new is shown.
		refreshPercentageSlots();			
		super.onResume();
	}
}
