/*
 * Shows and edits the LED notification settings of one entry: a contact, account, keyword, fixed
 * LED entry or charging slot, picked before this fragment opens through
 * MainActivity.lastContactName and lastContactType. onCreate uses the type number to choose which
 * JSON store LightManagerService loads, takes the entry's object from it into settingsJson, and
 * fills the enable switch, color list, flash-rate list, custom color picker, keyword editor,
 * delete entry and test entry from that object. Each change listener edits settingsJson in place
 * and writes it back with a switch over the type, so the type-to-store mapping has to match
 * between onCreate and the listeners. State is held in static fields that the listeners read when
 * they fire. onDestroyView stops or refreshes the LED test and clears the test targets that the
 * test entry set.
 */
package com.dramevel.lightmanager2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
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

import java.util.ArrayList;

import org.json.JSONObject;

// Fragment class to keep preferences of one contact, account or keyword
public class NotificationContactFragment extends PreferenceFragment {

	// Declare variables
	private static SharedPreferences preferences = null;
	
	/**
	 * Category whose title shows the source name and the entry name; the keyword and delete
	 * entries are removed from it when they do not apply to the type.
	 */
	private static PreferenceCategory titleCategory = null;
	
	/**
	 * Delete entry; onCreate keeps it, retitles it or removes it depending on the type and, for
	 * type 0, on whether the account is still on the device.
	 */
	private PreferenceScreen deletePreference;

	/**
	 * Keyword editor; shown only for keyword types and used to rename the entry.
	 */
	private static EditTextPreference keywordPreference;

	/**
	 * Custom color picker; static so that the static setCustomColorEnabled can reach it.
	 */
	private static CustomColorPickerPreference customColorPreference;
	
	/**
	 * Key of the edited entry inside keywordsJson (types 61 and 63 read and save under fixed keys
	 * instead and use this only for titles). A rename replaces it with the trimmed new keyword,
	 * and later saves, the delete and the test use the new value.
	 */
	private static String selectedName = null;   
	
	/**
	 * Used only for type 36: the settings object of MainActivity.selectedPackage from the
	 * added-application store. Its keyword sub-object becomes keywordsJson, and saves write this
	 * whole object back under the package name.
	 */
	private static JSONObject appSettingsJson = null;
	
	/**
	 * Whole store of entries for the current type, keyed by contact, account or keyword; the
	 * rename and delete paths change it and save it in full.
	 */
	private static JSONObject keywordsJson = null;

	/**
	 * The single entry being edited. Listeners change this object in place, so each later save
	 * carries every earlier change made on this screen.
	 */
	private static JSONObject settingsJson = null;

	/**
	 * Test entry; its click listener records the item to test and then forwards the click.
	 */
	private static CustomPreferenceScreen2 testPreference = null;
	
	/**
	 * Type number copied from MainActivity.lastContactType, -1 until onCreate runs; each switch in
	 * this class branches on it, and a value with no case in the onCreate switch loads no store.
	 */
	private static int notificationType = -1;

	/**
	 * Enable switch; its checked state mirrors json_enable, and setPreferencesEnabled follows it.
	 */
	private SwitchPreference enablePreference;
	
	/**
	 * Color list; its value is an index into color_entries, and value 9 is the one that turns the
	 * custom color picker on.
	 */
	private ListPreference colorPreference;
	
	/**
	 * Flash-rate list; its value is an index into flashrate_entries.
	 */
	private ListPreference flashRatePreference;
	
	/**
	 * Root screen; used only to drop the ad entry when ads are removed.
	 */
	private static PreferenceScreen pageScreen = null;
	
	/**
	 * Placeholder entry whose layout updateAdLayout picks by screen height.
	 */
	private static Preference adPreference = null; 
	// End declaration
	
	private static Context appContext = null;
	
	/**
	 * Enables or disables the custom color picker. It works only after onCreate has assigned
	 * customColorPreference; before that the static field is null.
	 */
	public static void setCustomColorEnabled(boolean isEnabled) {
		customColorPreference.setEnabled(isEnabled);
	}
	
	// Set preferences enabled/disabled
	private void setPreferencesEnabled(boolean isEnabled) {
		// The dependent entries follow the enable state, while the enable switch itself stays
		// active so the entry can be turned back on.
		flashRatePreference.setEnabled(isEnabled);
		colorPreference.setEnabled(isEnabled);
		// The picker needs both conditions. For example, color value "9" with isEnabled true
		// enables it; value "3", or any value with isEnabled false, disables it. getValue() is
		// parsed as an int, so the list must hold a numeric value.
		if (Integer.parseInt(colorPreference.getValue()) == 9 && isEnabled)
			setCustomColorEnabled(true);
		else
			setCustomColorEnabled(false);
		// The editor object is still set even for types where onCreate removed it from the
		// category; the call then only changes the detached object.
		keywordPreference.setEnabled(isEnabled);
		testPreference.setEnabled(isEnabled);
	} // End setPreferencesEnabled()
	
	/**
	 * Chooses one of three ad placeholder layouts from the device's screen height in dp.
	 */
	private void updateAdLayout() {
		DisplayMetrics mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
		// Converts pixels to dp, adding 0.5 before the int cast so the result rounds to nearest.
		// Example: 1920 px at density 3.0 gives 640.5, cast to 640, so ad_dummy is used; 2560 px
		// at 3.5 gives about 731.9, cast to 731, above 720, so ad_dummy90 is used.
		int intHeight = (int)(mDisplayMetrics.heightPixels / mDisplayMetrics.density + 0.5);
		// Heights above 720 dp use ad_dummy90, 401 to 720 dp ad_dummy, and 400 dp or less
		// ad_dummy32.
		if (intHeight > 720) {
			adPreference.setLayoutResource(R.layout.ad_dummy90);
		}
		else if (intHeight > 400) {
			adPreference.setLayoutResource(R.layout.ad_dummy);
		}
		else {
			adPreference.setLayoutResource(R.layout.ad_dummy32);
		}
	} // End updateAdLayout()
	
	/**
	 * Builds the screen for the entry chosen in MainActivity. It loads the preference layout,
	 * looks up each entry, loads the entry's JSON by type, then fills each entry and attaches the
	 * listeners that save changes. A failure inside the try stops the rest of the setup and shows
	 * a toast when the show-toast setting is on (default true), which leaves the later entries
	 * unfilled and without listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load preferences layout
		addPreferencesFromResource(R.xml.notification_contact);
		
		// Cached application context; the type 36 paths use it to read the name of the keyword
		// sub-object.
		appContext = getActivity().getApplicationContext();
		
		// The title starts as the raw entry name; the charging case below replaces it with a slot
		// label.
		getActivity().setTitle(MainActivity.lastContactName);
		
		// Get default preferences of the application
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Get preferences
		pageScreen = (PreferenceScreen) findPreference(getString(R.string.notification_contact_page_key));
		// These lookups and casts run before the try block. A type mismatch with the XML throws
		// out of onCreate instead of being toasted; a missing key only yields null, so any failure
		// comes later, inside the try.
		adPreference = findPreference(getString(R.string.preference_ads));
		// Each lookup uses a key string from resources, and each cast type must match the element
		// type declared for that key in notification_contact.
		enablePreference = (SwitchPreference) findPreference(getString(R.string.notification_contact_enable_key));
		colorPreference = (ListPreference) findPreference(getString(R.string.notification_contact_color_key));
		flashRatePreference = (ListPreference) findPreference(getString(R.string.notification_contact_flashrate_key));
		customColorPreference = (CustomColorPickerPreference) findPreference(getString(R.string.notification_contact_custom_color_key));
		keywordPreference = (EditTextPreference) findPreference(getString(R.string.notification_keyword_edit_title_key));
		deletePreference = (PreferenceScreen) findPreference(getString(R.string.notification_contact_delete_key));
		testPreference = (CustomPreferenceScreen2) findPreference(getString(R.string.notification_contact_test_key));
		titleCategory = (PreferenceCategory) findPreference(getString(R.string.notification_contact_key));
		// end get setting preferences
		
		try {
			// With ads removed the placeholder is taken off the page; otherwise only its layout is
			// sized.
			if (MainActivity.adsRemoved) {
				pageScreen.removePreference(adPreference);
			}
			else {
				updateAdLayout();
			}
			
			// selectedName and notificationType are copied from MainActivity's last selection; the
			// listeners below read these static fields when they fire, not when they are attached.
			selectedName = MainActivity.lastContactName;
			// Get notification type
			notificationType = MainActivity.lastContactType;
			// Init preferences
			switch (notificationType) {
			// Hangouts contact
			case 13:
				// Contact types keep the enable summaries from the layout and only get a title of
				// source name plus entry name; keyword, account, fixed LED and charging types also
				// replace the on and off summaries.
				titleCategory.setTitle(getString(R.string.gtalk_title) + " - " + selectedName);
				// Get contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact));
				break;
			// Hangouts keyword
			case 62:
				// Type 62 keywords read and write the same pref_hangouts_by_contact store as type
				// 13 contacts.
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_keyword_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_keyword_summaryoff));
				titleCategory.setTitle(getString(R.string.gtalk_title) + " - " + selectedName);
				// Get contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact));
				break;
			// Line keyword
			case 15:
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_keyword_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_keyword_summaryoff));
				titleCategory.setTitle(getString(R.string.line_title) + " - " + selectedName);
				// Get keyword setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_line_by_keyword));
				break;
			// Facebook keyword
			case 12:
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_keyword_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_keyword_summaryoff));
				titleCategory.setTitle(getString(R.string.facebook_title) + " - " + selectedName);
				// Get keyword setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword));
				break;
			// Messenger keyword
			case 29:
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_keyword_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_keyword_summaryoff));
				titleCategory.setTitle(getString(R.string.messenger_title) + " - " + selectedName);
				// Get contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword));
				break;
			// Messenger SMS LED
			case 63:
				// Type 63 is a single fixed entry; after the switch its settings are read under
				// messenger_sms_led_title_key instead of selectedName.
				enablePreference.setSummaryOn(getString(R.string.enable_notification_messenger_sms_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_messenger_sms_summaryoff));
				titleCategory.setTitle(getString(R.string.messenger_title) + " - " + selectedName);
				// Get contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_messenger_sms_led));
				break;
			// Twitter keyword
			case 18:
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_keyword_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_keyword_summaryoff));
				titleCategory.setTitle(getString(R.string.twitter_title) + " - " + selectedName);
				// Get keyword setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword));
				break;
			// Gmail account
			case 0:
				// Checks whether the saved account still exists among the device's Google
				// accounts, ignoring case. accountFound later decides whether the delete entry is
				// shown.
				// Get account manager
				AccountManager accountManager = AccountManager.get(MainActivity.appContext); 
				// Get all Google accounts
				Account[] allAccounts = accountManager.getAccountsByType("com.google");
				for (Account account: allAccounts) {   
					// Letter case is ignored, and the loop stops at the first match; with no
					// accounts of type com.google on the device accountFound stays false.
					if (selectedName.equalsIgnoreCase(account.name)) 
					{   
						accountFound = true;   
						break;   
					}   
				} // End for

				// Accounts use the by-account summaries for the enable switch.
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_account_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_account_summaryoff));

				titleCategory.setTitle(getString(R.string.gmail_title) + " - " + selectedName);
				// Settings are read from the by-account store whether or not the account still
				// exists on the device.
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_gmail_by_account));
				break;
			// Missed call contact
			case 2:
				titleCategory.setTitle(getString(R.string.misscall_title) + " - " + selectedName);
				// Get contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_misscall_by_contact));
				break;
			// SMS contact
			case 3:
				titleCategory.setTitle(getString(R.string.message_title) + " - " + selectedName);
				// Get contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_message_by_contact));
				break;
			// MMS contact
			case 4:
				titleCategory.setTitle(getString(R.string.mms_title) + " - " + selectedName);
				// Get contact MMS setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_mms_by_contact));
				break;
			// GO SMS Pro contact
			case 16:
				titleCategory.setTitle(getString(R.string.gosmspro_title) + " - " + selectedName);
				// Get GOSmsPro contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_gosmspro_by_contact));
				break;
			// Handcent contact
			case 17:
				titleCategory.setTitle(getString(R.string.handcentsms_title) + " - " + selectedName);
				// Get handcent contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_handcent_by_contact));
				break;
			// BBM keyword
			case 34:
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_keyword_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_keyword_summaryoff));
				titleCategory.setTitle(getString(R.string.bbm_title) + " - " + selectedName);
				// Get keyword setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword));
				break;
			// chomp SMS contact
			case 33:
				titleCategory.setTitle(getString(R.string.chompsms_title) + " - " + selectedName);
				// Get chompsms contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_chompsms_by_contact));
				break;
			// Textra SMS contact
			case 53:
				titleCategory.setTitle(getString(R.string.textrasms_title) + " - " + selectedName);
				// Get textra sms contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_textrasms_by_contact));
				break;
			// Verizon Messages contact
			case 54:
				titleCategory.setTitle(getString(R.string.verizonmessages_title) + " - " + selectedName);
				// Get verizon messages contact setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_verizonmessages_by_contact));
				break;
			// WhatsApp keyword
			case 14:
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_keyword_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_keyword_summaryoff));
				titleCategory.setTitle(getString(R.string.whatsapp_title) + " - " + selectedName);
				// Get keyword setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword));
				break;
			// WhatsApp group LED
			case 61:
				// Type 61 is a single fixed entry; after the switch its settings are read under
				// whatsapp_group_led_title_key.
				enablePreference.setSummaryOn(getString(R.string.enable_notification_whatsapp_group_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_whatsapp_group_summaryoff));
				titleCategory.setTitle(getString(R.string.whatsapp_title) + " - " + selectedName);
				// Get keyword setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_whatsapp_group_led));
				break;
			
			// Custom app	
			case 36:
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_keyword_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_keyword_summaryoff));
				// Type 36 titles use the package name, and its store is the added-application JSON
				// keyed by package.
				titleCategory.setTitle(MainActivity.selectedPackage + " - " + selectedName);
				// Get added application setting
				JSONObject addedApplicationSettings = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_added_application));
				// org.json's getJSONObject throws when the package key is missing or holds no
				// object, which ends setup through the outer catch.
				appSettingsJson = addedApplicationSettings.getJSONObject(MainActivity.selectedPackage);
				// keywordsJson is the keyword sub-object inside appSettingsJson; the listeners put
				// it back into appSettingsJson before each save.
				if (appSettingsJson != null)
					keywordsJson = appSettingsJson.getJSONObject(appContext.getString(R.string.json_app_keyword));
				break;
			// Charging battery
			case 7:
				enablePreference.setSummaryOn(getString(R.string.enable_notification_by_percentage_summaryon));
				enablePreference.setSummaryOff(getString(R.string.enable_notification_by_percentage_summaryoff));
				// Charging entries are slot keys; each known key maps to a display label used for
				// both the category title and the activity title, and an unmatched key keeps the
				// title set from the raw name.
				if (selectedName.equals(getString(R.string.charging_first_slot_key))) {
					titleCategory.setTitle(getString(R.string.chargingbattery_title) + " - " + getString(R.string.charging_first_slot));
					getActivity().setTitle(getString(R.string.charging_first_slot));
				}
				else if (selectedName.equals(getString(R.string.charging_second_slot_key))) {
					titleCategory.setTitle(getString(R.string.chargingbattery_title) + " - " + getString(R.string.charging_second_slot));
					getActivity().setTitle(getString(R.string.charging_second_slot));
				}
				else if (selectedName.equals(getString(R.string.charging_third_slot_key))) {
					titleCategory.setTitle(getString(R.string.chargingbattery_title) + " - " + getString(R.string.charging_third_slot));
					getActivity().setTitle(getString(R.string.charging_third_slot));
				}
				else if (selectedName.equals(getString(R.string.charging_fourth_slot_key))) {
					titleCategory.setTitle(getString(R.string.chargingbattery_title) + " - " + getString(R.string.charging_fourth_slot));
				getActivity().setTitle(getString(R.string.charging_fourth_slot));
				}
				// Get charging setting
				keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_charging_by_percentage));
				break;
			}
			// Get setting
			if (notificationType == 61)
				settingsJson = keywordsJson.getJSONObject(getString(R.string.whatsapp_group_led_title_key));
			else if (notificationType == 63)
				settingsJson = keywordsJson.getJSONObject(getString(R.string.messenger_sms_led_title_key));
			else
				settingsJson = keywordsJson.getJSONObject(selectedName);
			
			// Is enabled
			boolean isEnabled = (settingsJson.getInt(getString(R.string.json_enable)) == 0) ? false : true;
			// The stored enable value is read with getInt, which also converts the "1" and "0"
			// strings that the enable listener writes; any non-zero value counts as enabled.
			enablePreference.setChecked(isEnabled);
			enablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				// Saves a change of the switch. newValue is read through its string form, so
				// "true" maps to "1" and anything else to "0". The dependent entries follow the
				// new state even if the save throws, and MainActivity.notifyBackupDataChanged is
				// called afterwards.
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Declared outside the try so that setPreferencesEnabled below still gets the
					// parsed value after a failed save.
					boolean isEnabled = false;
					try {
						isEnabled = Boolean.parseBoolean(String.valueOf(newValue));
						// Add enable property
						if (isEnabled)
							settingsJson.put(getString(R.string.json_enable), "1");
						else {
							settingsJson.put(getString(R.string.json_enable), "0");
							// Turning type 61 off also shows an info dialog with one OK button
							// that only dismisses it; the value is saved either way.
							if (notificationType == 61) {
								AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
								alertDialog.setMessage(MainActivity.appContext.getString(R.string.whatsapp_disable_group_led_message));
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialog, int which) {
									    dialog.dismiss();
									  }
									});
								alertDialog.show();
							}
						}

						// Writes the edited entry back to the store chosen by type: types 61 and
						// 63 use their fixed keys, type 36 rebuilds the package object, and the
						// other listed types use selectedName. The same switch appears in the
						// color, flash-rate and custom color listeners, so a new type needs a case
						// in each, matching the store onCreate loaded.
						switch (notificationType) {
						case 0:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_gmail_by_account), selectedName, settingsJson);
							break;
						case 13:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), selectedName, settingsJson);
							break;
						case 62:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), selectedName, settingsJson);
							break;
						case 15:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_line_by_keyword), selectedName, settingsJson);
							break;
						case 12:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword), selectedName, settingsJson);
							break;
						case 29:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword), selectedName, settingsJson);
							break;
						case 63:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_sms_led), getString(R.string.messenger_sms_led_title_key), settingsJson);
							break;
						case 18:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword), selectedName, settingsJson);
							break;
						case 2:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_misscall_by_contact), selectedName, settingsJson);
							break;
						case 3:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_message_by_contact), selectedName, settingsJson);
							break;
						case 4:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_mms_by_contact), selectedName, settingsJson);
							break;
						case 16:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_gosmspro_by_contact), selectedName, settingsJson);
							break;
						case 17:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_handcent_by_contact), selectedName, settingsJson);
							break;
						case 34:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword), selectedName, settingsJson);
							break;
						case 33:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_chompsms_by_contact), selectedName, settingsJson);
							break;
						case 53:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_textrasms_by_contact), selectedName, settingsJson);
							break;
						case 54:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_verizonmessages_by_contact), selectedName, settingsJson);
							break;
						case 14:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword), selectedName, settingsJson);
							break;
						case 61:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_group_led), getString(R.string.whatsapp_group_led_title_key), settingsJson);
							break;
						case 7:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_charging_by_percentage), selectedName, settingsJson);
							break;
						// Custom app
						case 36:
							// The entry goes back into the keyword object, that object into the
							// package object, and the package object is saved under the package
							// name.
							keywordsJson.put(selectedName, settingsJson);
							appSettingsJson.put(appContext.getString(R.string.json_app_keyword), keywordsJson);
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), MainActivity.selectedPackage, appSettingsJson);
							break;
						}
					}
					catch (Exception e) {
						// Errors show as a toast only while the show-toast setting is on, default
						// true.
						if (preferences.getBoolean(getString(R.string.show_toast_key),  true)) {
							Toast.makeText(MainActivity.appContext, "NotificationContactActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					// Set all preferences enabled / disabled
					setPreferencesEnabled(isEnabled);
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					// Returning true lets the switch take the new value.
					return true;
				} // End function onPreferenceChange()
			}); // End set OnPreferenceChangeListener enabled check box
			
			
			// ============Start color preference init==============
			String[] colorEntries = getResources().getStringArray(R.array.color_entries);
			// Copies the color names into a list so that the stored index can look up the summary
			// text.
			ArrayList<String> entries = new ArrayList<String>();
			for (int i = 0; i < colorEntries.length; i++) {
				entries.add(i, colorEntries[i]);
			}
			
			// Load state
			int nNotificationColorIndex = settingsJson.getInt(getString(R.string.json_color));
			// The stored color value is used as an index into color_entries; an index past the end
			// throws and ends setup through the outer catch.
			colorPreference.setSummary(entries.get(nNotificationColorIndex));
			// setValueIndex makes the list show the stored index as its selected entry.
			colorPreference.setValueIndex(nNotificationColorIndex);
			// ============End color preference init==============

			// ===========Start setOnPreferenceChangeListener for colorPreference
			colorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				// Stores the picked list value, an index string such as "9", under json_color and
				// saves the entry by type; onCreate reads it back with getInt, which converts the
				// string.
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						// Save setting
						settingsJson.put(getString(R.string.json_color), String.valueOf(newValue));
						switch (notificationType) {
						case 0:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_gmail_by_account), selectedName, settingsJson);
							break;
						case 13:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), selectedName, settingsJson);
							break;
						case 62:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), selectedName, settingsJson);
							break;
						case 15:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_line_by_keyword), selectedName, settingsJson);
							break;
						case 12:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword), selectedName, settingsJson);
							break;
						case 29:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword), selectedName, settingsJson);
							break;
						case 63:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_sms_led), getString(R.string.messenger_sms_led_title_key), settingsJson);
							break;
						case 18:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword), selectedName, settingsJson);
							break;
						case 2:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_misscall_by_contact), selectedName, settingsJson);
							break;
						case 3:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_message_by_contact), selectedName, settingsJson);
							break;
						case 4:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_mms_by_contact), selectedName, settingsJson);
							break;
						case 16:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_gosmspro_by_contact), selectedName, settingsJson);
							break;
						case 17:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_handcent_by_contact), selectedName, settingsJson);
							break;
						case 34:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword), selectedName, settingsJson);
							break;
						case 33:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_chompsms_by_contact), selectedName, settingsJson);
							break;
						case 53:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_textrasms_by_contact), selectedName, settingsJson);
							break;
						case 54:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_verizonmessages_by_contact), selectedName, settingsJson);
							break;
						case 14:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword), selectedName, settingsJson);
							break;
						case 61:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_group_led), getString(R.string.whatsapp_group_led_title_key), settingsJson);
							break;
							// Custom app
						case 36:
							keywordsJson.put(selectedName, settingsJson);
							appSettingsJson.put(appContext.getString(R.string.json_app_keyword), keywordsJson);
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), MainActivity.selectedPackage, appSettingsJson);
							break;
						case 7:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_charging_by_percentage), selectedName, settingsJson);
							break;
						}
					}
					catch (Exception e) {
						if (preferences.getBoolean(getString(R.string.show_toast_key),  true)) {
							Toast.makeText(MainActivity.appContext, "NotificationContactActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					return true;
				} 
			}); // End set OnPreferenceChangeListener used for color
			// ===========End setOnPreferenceChangeListener for colorPreference
			
			
			// ========Start flashRatePreference init value ==============
			String []flashRateEntries = getResources().getStringArray(R.array.flashrate_entries);
			// Same index lookup as the color list, this time over flashrate_entries.
			ArrayList<String> flashRates = new ArrayList<String>();
			for (int i = 0; i < flashRateEntries.length; i++) {
				flashRates.add(i, flashRateEntries[i]);
			}
			// Fill summary
			int nNotificationFlashRateIndex = settingsJson.getInt(getString(R.string.json_flash_rate));
			// An index past the end of flashrate_entries throws and ends setup through the outer
			// catch.
			flashRatePreference.setSummary(flashRates.get(nNotificationFlashRateIndex));
			flashRatePreference.setValueIndex(nNotificationFlashRateIndex);
			// ===========End flashRatePreference init value ==============			
			
			// ===========Start setOnPreferenceChangeListener for flashRatePreference
			flashRatePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				// Stores the picked flash-rate value as a string under json_flash_rate and saves
				// the entry by type, like the color listener.
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						settingsJson.put(getString(R.string.json_flash_rate), String.valueOf(newValue));
						switch (notificationType) {
						case 0:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_gmail_by_account), selectedName, settingsJson);
							break;
						case 13:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), selectedName, settingsJson);
							break;
						case 62:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), selectedName, settingsJson);
							break;
						case 15:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_line_by_keyword), selectedName, settingsJson);
							break;
						case 12:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword), selectedName, settingsJson);
							break;
						case 29:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword), selectedName, settingsJson);
							break;
						case 63:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_sms_led), getString(R.string.messenger_sms_led_title_key), settingsJson);
							break;
						case 18:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword), selectedName, settingsJson);
							break;
						case 2:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_misscall_by_contact), selectedName, settingsJson);
							break;
						case 3:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_message_by_contact), selectedName, settingsJson);
							break;
						case 4:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_mms_by_contact), selectedName, settingsJson);
							break;
						case 16:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_gosmspro_by_contact), selectedName, settingsJson);
							break;
						case 17:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_handcent_by_contact), selectedName, settingsJson);
							break;
						case 34:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword), selectedName, settingsJson);
							break;
						case 33:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_chompsms_by_contact), selectedName, settingsJson);
							break;
						case 53:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_textrasms_by_contact), selectedName, settingsJson);
							break;
						case 54:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_verizonmessages_by_contact), selectedName, settingsJson);
							break;
						case 14:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword), selectedName, settingsJson);
							break;
						case 61:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_group_led), getString(R.string.whatsapp_group_led_title_key), settingsJson);
							break;
						// Custom app
						case 36:
							keywordsJson.put(selectedName, settingsJson);
							appSettingsJson.put(appContext.getString(R.string.json_app_keyword), keywordsJson);
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), MainActivity.selectedPackage, appSettingsJson);
							break;
						case 7:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_charging_by_percentage), selectedName, settingsJson);
							break;
						}
					}
					catch (Exception e) {
						if (preferences.getBoolean(getString(R.string.show_toast_key),  true)) {
							Toast.makeText(MainActivity.appContext, "NotificationContactActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				return true;
				}
			}); // End set OnPreferenceChangeListener used for flashRatePreference
			// ===========End setOnPreferenceChangeListener for flashRatePreference 
			
			// ==========Start custom color preference init ===============
			String notificationCustomColor = settingsJson.getString( getString(R.string.json_hex_code)).toUpperCase();
			// The stored hex code is shown upper-cased in the summary; the picker also gets the
			// entry name as its title text, the type for its title color, and the hex code as its
			// starting color.
			customColorPreference.setSummary(notificationCustomColor);
			// Set title
			customColorPreference.setTitleText(selectedName);
			// Set color
			customColorPreference.setTitleColor(notificationType);
			// ==========End custom color ===============
			customColorPreference.setColorFromHex(notificationCustomColor);
			
			// ===========Start setOnPreferenceChangeListener for customColorPreference
			customColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				// Saves a new custom color: the picked value becomes a hex string, is stored under
				// json_hex_code, and is saved by type. The summary changes only when the whole try
				// succeeds, since setSummary is its last step.
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						// newValue is the picked color as an Integer, read here through its
						// string form. It is converted to a hex string before storing, and the
						// summary shows that string upper-cased.
						int nColor = Integer.valueOf(String.valueOf(newValue));
						String strHex = CustomColorPickerPreference.convertToHexString(nColor);
						settingsJson.put(getString(R.string.json_hex_code), strHex);
						switch (notificationType) {
						case 0:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_gmail_by_account), selectedName, settingsJson);
							break;
						case 13:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), selectedName, settingsJson);
							break;
						case 62:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), selectedName, settingsJson);
							break;
						case 15:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_line_by_keyword), selectedName, settingsJson);
							break;
						case 12:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword), selectedName, settingsJson);
							break;
						case 29:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword), selectedName, settingsJson);
							break;
						case 63:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_sms_led), getString(R.string.messenger_sms_led_title_key), settingsJson);
							break;
						case 18:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword), selectedName, settingsJson);
							break;
						
						case 2:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_misscall_by_contact), selectedName, settingsJson);
							break;
						case 3:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_message_by_contact), selectedName, settingsJson);
							break;
						case 4:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_mms_by_contact), selectedName, settingsJson);
							break;
						case 16:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_gosmspro_by_contact), selectedName, settingsJson);
							break;
						case 17:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_handcent_by_contact), selectedName, settingsJson);
							break;
						case 34:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword), selectedName, settingsJson);
							break;
						case 33:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_chompsms_by_contact), selectedName, settingsJson);
							break;
						case 53:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_textrasms_by_contact), selectedName, settingsJson);
							break;
						case 54:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_verizonmessages_by_contact), selectedName, settingsJson);
							break;
						case 14:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword), selectedName, settingsJson);
							break;
						case 61:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_group_led), getString(R.string.whatsapp_group_led_title_key), settingsJson);
							break;
						// Custom app
						case 36:
							keywordsJson.put(selectedName, settingsJson);
							appSettingsJson.put(appContext.getString(R.string.json_app_keyword), keywordsJson);
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), MainActivity.selectedPackage, appSettingsJson);
							break;
						case 7:
							LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_charging_by_percentage), selectedName, settingsJson);
							break;
						}
						preference.setSummary(strHex.toUpperCase());
					}
					catch (Exception e) {
						if (preferences.getBoolean(getString(R.string.show_toast_key),  true)) {
							Toast.makeText(MainActivity.appContext, "NotificationContactActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				return true;
				}
			}); // End set OnPreferenceChangeListener used for custom color

			
			// ===================Start contact or keyword preference init
			// Keyword based types: WhatsApp, Messenger, Facebook, Line, BBM, Hangouts, Twitter, custom app
			if ((notificationType == 14) || (notificationType == 29) || 
					(notificationType == 12) || (notificationType == 15) ||
					(notificationType == 34) || (notificationType == 62) ||
					(notificationType == 18) || (notificationType == 36)) {
				// Keyword types show the current keyword as both editable text and summary; for
				// every other type the editor is removed from the category.
				keywordPreference.setText(selectedName);
				keywordPreference.setSummary(selectedName);
			}
			else
				titleCategory.removePreference(keywordPreference);
			
			// When the edit dialog opens, puts the cursor after the last character of the current
			// text.
			keywordPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					EditTextPreference etp = (EditTextPreference) preference;
					etp.getEditText().setSelection(etp.getText().length());
					return true;
				}
			});
			
			// Renames the entry to the trimmed new text. A key that already exists is refused with
			// a toast; otherwise the text is checked against per-type rules, the entry's four
			// settings are copied under the new key, the old key is removed, the list for the type
			// is refreshed, and selectedName moves to the new key.
			keywordPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						// Works as an existence test: if an object is found under the trimmed
						// text, the keyword already exists and only the toast runs; if the lookup
						// throws, the catch below treats the text as a new keyword. Keys are
						// case-sensitive, so "Boss" counts as new even when "boss" exists.
						keywordsJson.getJSONObject(newValue.toString().trim());
						Toast.makeText(MainActivity.appContext, MainActivity.appContext.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
					}
					catch (Exception e) {
						// Each refusal below shows a dialog and returns true without changing the
						// JSON, the summary or selectedName.
						try {
							// An empty keyword is allowed only for a custom app
							if (((notificationType == 14) || (notificationType == 29) || 
									(notificationType == 12) || (notificationType == 15) ||
									(notificationType == 34) || (notificationType == 62) || 
									(notificationType == 18)) && (
									newValue.toString().trim().length() == 0)) {
									// Empty text is refused for the keyword types other than 36; a
									// type 36 entry may have an empty keyword, which the test
									// listener turns into "@".
									AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
									alertDialog.setMessage(MainActivity.appContext.getString(R.string.keyword_empty_alert_message));
									alertDialog.setButton(MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog, int which) {
										  }
									});
									alertDialog.show();
									return true;
							}
							else if ((notificationType == 14) || (notificationType == 36)) {
								// Types 14 and 36 refuse any text containing "@", for example
								// "a@b". Because this branch comes after the empty check, an empty
								// type 14 keyword is already caught above.
								if (newValue.toString().trim().contains("@")) {
									AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
									alertDialog.setMessage(MainActivity.appContext.getString(R.string.contain_alias_alert_message));
									alertDialog.setButton(MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog, int which) {
										  }
									});
									alertDialog.show();
									return true;
								}
							}
							else if ((notificationType == 29) && (newValue.toString().trim().equals("@SMS"))) {
								// Type 29 refuses exactly "@SMS"; the match is case-sensitive, so
								// "@sms" is accepted.
								AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
								alertDialog.setMessage(MainActivity.appContext.getString(R.string.contain_alias_sms_alert_message));
								alertDialog.setButton(MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialog, int which) {
									  }
								});
								alertDialog.show();
								return true;
							}
							// From here the new name is accepted: the summary, the activity title
							// and the category title switch to it before any store is changed.
							keywordPreference.setSummary(newValue.toString().trim());
							getActivity().setTitle(newValue.toString().trim());
							// Set title
							if (notificationType == 14) {
								titleCategory.setTitle(getString(R.string.whatsapp_title) + " - " + newValue.toString().trim());
							}
							else if (notificationType == 29) {
								titleCategory.setTitle(getString(R.string.messenger_title) + " - " + newValue.toString().trim());
							}
							else if (notificationType == 12) {
								titleCategory.setTitle(getString(R.string.facebook_title) + " - " + newValue.toString().trim());
							}
							else if (notificationType == 15) {
								titleCategory.setTitle(getString(R.string.line_title) + " - " + newValue.toString().trim());
							}
							else if (notificationType == 34) {
								titleCategory.setTitle(getString(R.string.bbm_title) + " - " + newValue.toString().trim());
							}
							else if (notificationType == 18) {
								titleCategory.setTitle(getString(R.string.twitter_title) + " - " + newValue.toString().trim());
							}
							else if (notificationType == 36) {
								titleCategory.setTitle(MainActivity.selectedPackage + " - " + newValue.toString().trim());
							}
							else if (notificationType == 62) {
								titleCategory.setTitle(getString(R.string.gtalk_title) + " - " + newValue.toString().trim());
							}
							
							// Copy settings for the new keyword
							JSONObject json = new JSONObject();
							// Copies the four settings of the current entry into a new object;
							// getInt turns the "1", "0" and index strings the listeners may have
							// written into numbers in the copy.
							json.put(MainActivity.appContext.getString(R.string.json_enable), settingsJson.getInt(getString(R.string.json_enable)));
							json.put(MainActivity.appContext.getString(R.string.json_flash_rate), settingsJson.getInt(getString(R.string.json_flash_rate)));
							json.put(MainActivity.appContext.getString(R.string.json_color), settingsJson.getInt(getString(R.string.json_color)));
							json.put(MainActivity.appContext.getString(R.string.json_hex_code), settingsJson.getString(getString(R.string.json_hex_code)));
							
							// Save to pref_whatsapp_by_keyword
							if (notificationType == 14) {
								// Writes the new keyword entry, reloads the whole store so the
								// copy held here includes it, removes the old key and saves the
								// store back. Example: renaming "boss" to " Boss " trims to "Boss"
								// and leaves one entry "Boss" with the old settings. The other
								// keyword types below follow the same order.
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword), newValue.toString().trim(), json);
								// Reload keywordsJson
								keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword));
								keywordsJson.remove(selectedName);
								// Save keywords
								LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword), keywordsJson);
								// Refresh keywords
								WhatsAppFragment.refreshKeywords();
							}
							else if (notificationType == 29) {
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword), newValue.toString().trim(), json);
								// Reload keywordsJson
								keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword));
								keywordsJson.remove(selectedName);
								// Save keywords
								LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword), keywordsJson);
								// Refresh keywords
								MessengerSettingsFragment.refreshKeywordList();
							}
							else if (notificationType == 12) {
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword), newValue.toString().trim(), json);
								// Reload keywordsJson
								keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword));
								keywordsJson.remove(selectedName);
								// Save keywords
								LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword), keywordsJson);
								// Refresh keywords
								FacebookSettingsFragment.refreshKeywordPreferences();
							}
							else if (notificationType == 15) {
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_line_by_keyword), newValue.toString().trim(), json);
								// Reload keywordsJson
								keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_line_by_keyword));
								keywordsJson.remove(selectedName);
								// Save keywords
								LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_line_by_keyword), keywordsJson);
								// Refresh keywords
								LineSettingsFragment.refreshKeywordList();
							}
							else if (notificationType == 34) {
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword), newValue.toString().trim(), json);
								// Reload keywordsJson
								keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword));
								keywordsJson.remove(selectedName);
								// Save keywords
								LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword), keywordsJson);
								// Refresh keywords
								BbmSettingsFragment.refreshKeywordList();
							}
							else if (notificationType == 18) {
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword), newValue.toString().trim(), json);
								// Reload keywordsJson
								keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword));
								keywordsJson.remove(selectedName);
								// Save keywords
								LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword), keywordsJson);
								// Refresh keywords
								TwitterSettingsFragment.populateKeywordPreferences();
							}
							// Custom app, refresh keywords
							else if (notificationType == 36) {
								// Add new keyword
								keywordsJson.put(newValue.toString().trim(), json);
								// Type 36 adds the new keyword to keywordsJson and saves the
								// package object, then removes the old key from the same keyword
								// object and saves the package object again.
								appSettingsJson.put(appContext.getString(R.string.json_app_keyword), keywordsJson);
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), MainActivity.selectedPackage, appSettingsJson);
								
								// Reload keywordsJson
								keywordsJson = appSettingsJson.getJSONObject(appContext.getString(R.string.json_app_keyword));
								// Remove key
								keywordsJson.remove(selectedName);
								// Put keywords back into application settings
								appSettingsJson.put(appContext.getString(R.string.json_app_keyword), keywordsJson);
								// Save application settings
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), MainActivity.selectedPackage, appSettingsJson);
								// Refresh keywords
								ApplicationPreferenceFragment.refreshKeywords();
							}
							else if (notificationType == 62) {
								// Type 62 keywords are renamed inside the shared
								// pref_hangouts_by_contact store.
								LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), newValue.toString().trim(), json);
								// Reload keywordsJson
								keywordsJson = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact));
								keywordsJson.remove(selectedName);
								// Save keywords
								LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), keywordsJson);
								// Refresh keywords
								GTalkFragment.updateKeywordList();
							}

							// Later saves, the delete and the test use the new key. settingsJson
							// is not replaced, so the listeners keep editing the same object and
							// save it under the new name.
							selectedName = newValue.toString().trim();
							// Set title for customColorPreference
							customColorPreference.setTitleText(selectedName);
							MainActivity.notifyBackupDataChanged(MainActivity.appContext);
						}
						catch (Exception ex) {
							// Errors in the rename show as a toast only while the show-toast
							// setting is on.
							if (preferences.getBoolean(MainActivity.appContext.getString(R.string.show_toast_key),  true)) {
								Toast.makeText(MainActivity.appContext, "NotificationContactActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					}
					// Returns true in every path, so the EditTextPreference keeps the typed text.
					return true;
				}
			});
			
			// For type 0 the delete entry is removed while the account is still on the device and
			// otherwise retitled as an account delete; keyword types get keyword delete texts;
			// types 7, 61 and 63 lose it; the remaining contact types keep the texts from the
			// layout.
			if (notificationType == 0) {
				// If account found
				if (accountFound)
					titleCategory.removePreference(deletePreference);
				else {
					deletePreference.setTitle(getString(R.string.notification_account_delete_title));
					deletePreference.setSummary(getString(R.string.notification_account_delete_summary));
				}
			}
			else if ((notificationType == 14) || (notificationType == 62) 
					|| (notificationType == 29) || (notificationType == 12) 
					|| (notificationType == 15) || (notificationType == 18) 
					|| (notificationType == 34) || (notificationType == 36)) { 
				deletePreference.setTitle(getString(R.string.notification_keyword_delete_title));
				deletePreference.setSummary(getString(R.string.notification_keyword_delete_summary));
			}
			else if ((notificationType == 7) || (notificationType == 63) ||
					(notificationType == 61))
				titleCategory.removePreference(deletePreference);
			// Deletes the entry: removes selectedName from keywordsJson, saves the whole store for
			// the type, refreshes that type's list, clears the picker's title text, and pops back
			// to the previous screen.
			deletePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Remove from keywords
					keywordsJson.remove(selectedName);
					// Captured while the fragment is still attached; the add-contact clicks run
					// later, after popBackStack below has taken this fragment off the screen.
					final Activity hostActivity = getActivity();
					// A new add-contact entry that the contact list fragments receive, each with a
					// click listener that opens the contact picker.
					Preference addContactPreference = new Preference(MainActivity.appContext);
					addContactPreference.setTitle(MainActivity.appContext.getString(R.string.add_contact_title));
					addContactPreference.setSummary(MainActivity.appContext.getString(R.string.add_contact_summary));
						
					switch (notificationType) {
					case 0:
						// Type 0 saves the account store and then refreshes the account list.
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_gmail_by_account), keywordsJson);
						// Refresh accounts
						GmailSettingsFragment.refreshAccounts();
						break;
					case 13:
						// Type 13 saves the shared store without refreshing a list.
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), keywordsJson);
						break;
					case 62:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_hangouts_by_contact), keywordsJson);
						// Refresh keywords
						GTalkFragment.updateKeywordList();
						break;
					case 15:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_line_by_keyword), keywordsJson);
						// Refresh keywords
						LineSettingsFragment.refreshKeywordList();
						break;
					case 12:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_facebook_by_keyword), keywordsJson);
						// Refresh keywords
						FacebookSettingsFragment.refreshKeywordPreferences();
						break;
					case 29:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_messenger_by_keyword), keywordsJson);
						// Refresh keywords
						MessengerSettingsFragment.refreshKeywordList();
						break;
					// Types 63, 61 and 7 have no delete entry on the screen, so their cases save
					// nothing.
					case 63:
						break;
					case 18:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_twitter_by_keyword), keywordsJson);
						// Refresh keywords
						TwitterSettingsFragment.populateKeywordPreferences();
						break;
					case 2:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_misscall_by_contact), keywordsJson);
						// Each contact type attaches a picker click with its own request code: 88
						// here for missed calls, 89 for type 3, 90 for type 4, 92 for type 16, 95
						// for type 17, 93 for type 33, 94 for type 53 and 96 for type 54. The code
						// comes back with the result to hostActivity's onActivityResult.
						addContactPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								// ACTION_PICK with the phone content type lets the user pick a
								// phone entry from the contacts.
								Intent intent = new Intent(Intent.ACTION_PICK,
										Uri.parse("content://contacts"));
								intent.setType("vnd.android.cursor.dir/phone_v2");  
								hostActivity.startActivityForResult(intent, 88);
								return true;
							}
						});
						// Update contacts
						MissCallFragment.populateContactList(addContactPreference);
						break;
					case 3:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_message_by_contact), keywordsJson);
						addContactPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										Uri.parse("content://contacts"));
								intent.setType("vnd.android.cursor.dir/phone_v2");  
								hostActivity.startActivityForResult(intent, 89);
								return true;
							}
						});
						// Update contacts
						MessagePreferenceFragment.populateContacts(addContactPreference);
						break;
					case 4:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_mms_by_contact), keywordsJson);
						addContactPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										Uri.parse("content://contacts"));
								intent.setType("vnd.android.cursor.dir/phone_v2");  
								hostActivity.startActivityForResult(intent, 90);
								return true;
							}
						});
						// Update contacts
						MmsPreferenceFragment.addByContactPreferences(addContactPreference);
						break;
					case 16:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_gosmspro_by_contact), keywordsJson);
						addContactPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										Uri.parse("content://contacts"));
								intent.setType("vnd.android.cursor.dir/phone_v2");  
								hostActivity.startActivityForResult(intent, 92);
								return true;
							}
						});
						// Update contacts
						GosmsProContactNotifier.populateContacts(addContactPreference);
						break;
					case 17:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_handcent_by_contact), keywordsJson);
						addContactPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										Uri.parse("content://contacts"));
								intent.setType("vnd.android.cursor.dir/phone_v2");  
								hostActivity.startActivityForResult(intent, 95);
								return true;
							}
						});
						// Update contacts
						HandcentSmsSettingsFragment.addContactPreferences(addContactPreference);
						break;
					case 34:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_bbm_by_keyword), keywordsJson);
						// Refresh keywords
						BbmSettingsFragment.refreshKeywordList();
						break;
					case 33:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_chompsms_by_contact), keywordsJson);
						addContactPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										Uri.parse("content://contacts"));
								intent.setType("vnd.android.cursor.dir/phone_v2");  
								hostActivity.startActivityForResult(intent, 93);
								return true;
							}
						});
						// Update contacts
						ChompSmsSettingsFragment.addContactPreferences(addContactPreference);
						break;
					case 53:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_textrasms_by_contact), keywordsJson);
						addContactPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										Uri.parse("content://contacts"));
								intent.setType("vnd.android.cursor.dir/phone_v2");
								hostActivity.startActivityForResult(intent, 94);
								return true;
							}
						});
						// Update contacts
						TextraSmsSettingsFragment.populateContacts(addContactPreference);
						break;
					case 54:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_verizonmessages_by_contact), keywordsJson);
						addContactPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										Uri.parse("content://contacts"));
								intent.setType("vnd.android.cursor.dir/phone_v2");
								hostActivity.startActivityForResult(intent, 96);
								return true;
							}
						});
						// Update contacts
						VerizonMessagesFragment.populateContacts(addContactPreference);
						break;
					case 14:
						LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_whatsapp_by_keyword), keywordsJson);
						// Refresh keywords
						WhatsAppFragment.refreshKeywords();
						break;
					case 61:
						break;
					// Custom app
					case 36:
						// Puts the trimmed keyword object back into the package object; a failed
						// put shows a toast, and the save and refresh below still run.
						try {
							appSettingsJson.put(appContext.getString(R.string.json_app_keyword), keywordsJson);
						} catch (Exception e) {
							if (preferences.getBoolean(getString(R.string.show_toast_key),  true)) {
								Toast.makeText(MainActivity.appContext, "NotificationContactActivity psRemoveFromList.onPreferenceClick() - " + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
						// Saves the package object under the package name and refreshes the type
						// 36 keyword list.
						LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), MainActivity.selectedPackage, appSettingsJson);
						ApplicationPreferenceFragment.refreshKeywords();
						break;
					case 7:
						break;
					}
					// Clears the picker's title text now that the entry is gone.
					customColorPreference.setTitleText("");
					
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					// Back to previous screen
					MainActivity.fragmentManager.popBackStack();
					// Returns true after navigating back, which marks the click as handled.
					return true;
				}
			});
			// Test notification
			testPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				// Records the item to test in LightManagerService's test fields by type, then
				// marks the type as pending on CustomPreferenceScreen2 and forwards the click.
				// Keywords of types 12, 15, 18, 34 and 36 are stored lower-cased; the other names
				// keep their case.
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Set the item to test
					switch (notificationType) {
					case 0:
						LightManagerService.testGmailAccount = selectedName;
						break;
					case 13:
						LightManagerService.testHangoutsContact = selectedName;
						break;
					case 62:
						LightManagerService.testHangoutsContact = selectedName;
						break;
					case 15:
						LightManagerService.testLineKeyword = selectedName.toLowerCase();
						break;
					case 12:
						LightManagerService.testFacebookKeyword = selectedName.toLowerCase();
						break;
					case 29:
						LightManagerService.testMessengerKeyword = selectedName;
						break;
					case 63:
						// Fixed test keys: "@SMS" for type 63 here, and "@" for type 61 below and
						// for an empty type 36 keyword.
						LightManagerService.testMessengerKeyword = "@SMS";
						break;
					case 18:
						LightManagerService.testTwitterKeyword = selectedName.toLowerCase();
						break;
					case 2:
						LightManagerService.testMissedCallContact = selectedName;
						// The missed-call test names the contact and leaves the number empty.
						LightManagerService.testMissedCallNumber = "";
						break;
					case 3:
						LightManagerService.testMessageContact = selectedName;
						break;
					case 4:
						LightManagerService.testMmsContact = selectedName;
						break;
					case 16:
						LightManagerService.testGoSmsProContact = selectedName;
						break;
					case 17:
						LightManagerService.testHandcentContact = selectedName;
						break;
					case 34:
						LightManagerService.testBbmKeyword = selectedName.toLowerCase();
						break;
					case 33:
						LightManagerService.testChompSmsContact = selectedName;
						break;
					case 53:
						LightManagerService.testTextraSmsContact = selectedName;
						break;
					case 54:
						LightManagerService.testVerizonMessagesContact = selectedName;
						break;
					case 14:
						LightManagerService.testWhatsAppKeyword = selectedName;
						break;
					case 61:
						LightManagerService.testWhatsAppKeyword = "@";
						break;
					// Custom app
					case 36:
						LightManagerService.testTargetName1 = MainActivity.selectedPackage;
						// An empty type 36 keyword, allowed by the rename rules, is tested as "@";
						// the package name goes into testTargetName1.
						if (selectedName.toLowerCase().length() == 0)
							LightManagerService.testAppKeyword = "@";
						else
							LightManagerService.testAppKeyword = selectedName.toLowerCase();
						break;
					case 7:
						LightManagerService.testChargingSlot = selectedName;
					}
					// Set first so that the pending type is already in place when the forwarded
					// click runs.
					CustomPreferenceScreen2.setPendingTestId(notificationType);
					// Forwards the click to the test screen's own onPreferenceClick with the same
					// preference.
					testPreference.onPreferenceClick(preference);
					return true;
				}
			});
			
			// Set enabled/disabled to preferences
			setPreferencesEnabled(isEnabled);
			// ===================End contact or keyword preference init
			
		}
		catch (Exception e) {
			// The outer catch covers every setup step inside the try; a failure shows a toast only
			// while the show-toast setting is on.
			if (preferences.getBoolean(getString(R.string.show_toast_key),  true)) {
				Toast.makeText(MainActivity.appContext, "NotificationContactActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	} // End onCreate()
	
	/**
	 * Instance field, false at construction; only the type 0 case of onCreate sets it, and the
	 * delete-entry setup reads it.
	 */
	private boolean accountFound = false;

	/**
	 * Undoes the test state when the view goes away: stops or refreshes the LED by operating mode,
	 * resets keepFlags, and empties the test target fields.
	 */
	@Override
	public void onDestroyView() {
		// The operating mode is stored as a numeric string and read with a default; mode 1 stops
		// the test and refreshes the LED with false, and any other mode takes the notification
		// branch.
		if (Integer.parseInt(preferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue))) == 1)
		{
			LightManagerService.stopTest();
			LightManagerService.refreshLed(false);
		}
		else {
			if (LightManagerService.notificationManager != null)
			{
				// Cancels the notifications posted through the service's manager, then redraws the
				// LED notification; both are skipped when the manager is null.
				LightManagerService.notificationManager.cancelAll();
				LightManagerService.refreshLedNotification();
			}						
		}
		// Reset state
		LightManagerService.keepFlags = false;
		
		// Resets the test targets written by the test listener to empty strings.
		LightManagerService.testMissedCallContact = "";
		LightManagerService.testMissedCallNumber = "";
		LightManagerService.testMessageContact = "";
		LightManagerService.testMmsContact = "";
		LightManagerService.testHandcentContact = "";
		LightManagerService.testGoSmsProContact = "";
		LightManagerService.testChompSmsContact = "";
		LightManagerService.testTextraSmsContact = "";
		LightManagerService.testVerizonMessagesContact = "";
		LightManagerService.testGmailAccount = "";
		LightManagerService.testHangoutsContact = "";
		LightManagerService.testWhatsAppKeyword = "";
		LightManagerService.testMessengerKeyword = "";
		LightManagerService.testFacebookKeyword = "";
		LightManagerService.testLineKeyword = "";
		LightManagerService.testBbmKeyword = "";
		LightManagerService.testTwitterKeyword = "";
		LightManagerService.testAppKeyword = "";
		LightManagerService.testChargingSlot = "";
		
		// super.onDestroyView runs last, after the service state has been reset.
		super.onDestroyView();
	}
	
} // End of class
