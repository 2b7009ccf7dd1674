/*
 * Builds the message notification settings page from an XML resource and adapts it to the stored
 * operating mode, the SDK level and whether notification access is enabled. onCreate looks up
 * every preference and stores it in fields, several of them static, so the static helpers
 * (populateContacts, pickContact, openSubFragment, the custom color setters) only work after
 * onCreate has run. The master switch feeds setControlsEnabled, which turns dependent controls on
 * or off and enables a custom color picker only when its list holds value 9. A per-contact section
 * is rebuilt from a JSON preference on each resume; its entries check the contacts and SMS
 * permissions before picking a contact or opening NotificationContactFragment. onDestroyView stops
 * test output for the current mode.
 */
package com.dramevel.lightmanager2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;


public class MessagePreferenceFragment extends PreferenceFragment {
   	/**
   	 * Parsed from a string preference in onCreate; mode 3 hides the LED color and filtering
   	 * controls and the contact section, and onDestroyView branches on values 0, 1 and 3.
   	 */
   	private int operatingMode;
	private SwitchPreference enablePreference;
	private ListPreference colorPreference, 
 						   iconColorPreference, 
						   iconLocationPreference,
						   filteringPreference,
						   priorityPreference,
						   flashRatePreference;
	
	private PreferenceCategory category;
	/**
	 * Static and replaced on every onCreate, so populateContacts always fills the category of the
	 * most recently created instance.
	 */
	private static PreferenceCategory byContactCategory = null;

	private static PreferenceScreen pageScreen = null;
	private static Preference adsPreference = null;
	/**
	 * Read by pickContact and by the permission checks in click listeners, including ones built in
	 * the static populateContacts.
	 */
	private static Activity activity = null;

	private static SharedPreferences sharedPreferences;
 	private static  CustomColorPickerPreference customColorPreference, 
 												iconCustomColorPreference;
	private CustomPreferenceScreen2 testPreference;											

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.message);
		getActivity().setTitle(R.string.message_title);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		activity = getActivity();

		pageScreen = (PreferenceScreen)findPreference(getString(R.string.message_page_key));
		adsPreference = findPreference(getString(R.string.preference_ads));
		category = (PreferenceCategory)findPreference(getString(R.string.message_pc_key));
		enablePreference = (SwitchPreference)findPreference(getString(R.string.message_enable_key));	
		colorPreference = (ListPreference)findPreference(getString(R.string.message_color_key));
		iconColorPreference  = (ListPreference)findPreference(getString(R.string.message_icon_color_key));
		flashRatePreference = (ListPreference)findPreference(getString(R.string.message_flashrate_key));
		customColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.message_custom_color_key));
		iconCustomColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.message_icon_custom_color_key));
		filteringPreference  = (ListPreference)findPreference(getString(R.string.message_filtering_key));
		iconLocationPreference  = (ListPreference)findPreference(getString(R.string.message_iconloc_key));
		priorityPreference = (ListPreference)findPreference(getString(R.string.message_priority_key));
		testPreference = (CustomPreferenceScreen2)findPreference(getString(R.string.message_test_key));	
		byContactCategory = (PreferenceCategory)findPreference(getString(R.string.message_by_contact_key));

		if (MainActivity.adsRemoved)
			pageScreen.removePreference(adsPreference);
		else
			updateAdLayout();

		// Returning true lets the switch persist the new value after the dependent controls have
		// been updated and a backup change has been signalled.
		enablePreference.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener() {
				@Override
				    public boolean onPreferenceChange(Preference preference, Object newValue) {
						Boolean checkOn = false;

						try {
							// Boolean.parseBoolean yields true only for "true" in any case, so any
							// other value leaves checkOn false and disables the controls.
							checkOn = Boolean.parseBoolean(String.valueOf(newValue));

						}
						catch (Exception e) {
							if (sharedPreferences.getBoolean(getString(R.string.show_toast_key), true))
								Toast.makeText(MainActivity.appContext, "MessageActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();	
						}

						setControlsEnabled(checkOn);

						MainActivity.notifyBackupDataChanged(MainActivity.appContext);

						return true;
					}
		});

		// A missing key counts as enabled, matching the switch to the stored state before its
		// dependents are set.
		boolean messageEnabled = sharedPreferences.getBoolean(getString(R.string.message_enable_key), true);

		enablePreference.setChecked(messageEnabled);

		// Each summary shows the label of the selected entry; getEntry returns null when the
		// stored value matches no entry.
		colorPreference.setSummary(colorPreference.getEntry());
		iconColorPreference.setSummary(iconColorPreference.getEntry());
		flashRatePreference.setSummary(flashRatePreference.getEntry());

		customColorPreference.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener() {
				@Override
				    public boolean onPreferenceChange(Preference preference, Object newValue) {
						// newValue is the picked color as an integer in string form;
						// Integer.valueOf throws NumberFormatException if it is not numeric.
						preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)).intValue()).toUpperCase());
						return true;
					}
		});

		iconCustomColorPreference.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener() {
				@Override
				    public boolean onPreferenceChange(Preference preference, Object newValue) {
						preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)).intValue()).toUpperCase());
						return true;
					}
		});

		// The summary is replaced only when the stored color differs from the default, ignoring
		// case, so an untouched picker keeps its resource summary.
		String colorHexString = sharedPreferences.getString(getString(R.string.message_custom_color_key), 
 															getString(R.string.color_map_orange_default));
		if (!colorHexString.equalsIgnoreCase(getString(R.string.color_map_orange_default))) 
			customColorPreference.setSummary(colorHexString.toUpperCase());

		colorHexString = sharedPreferences.getString(getString(R.string.message_icon_custom_color_key), 
													 getString(R.string.color_map_white_default));
		if (!colorHexString.equalsIgnoreCase(getString(R.string.color_map_white_default))) 
			iconCustomColorPreference.setSummary(colorHexString.toUpperCase());
		
		// On API 17 and below the filtering list swaps in its older entries; this must precede the
		// setSummary call below so the summary is looked up in the right array.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			filteringPreference.setEntries(R.array.filtering_old_entries);		
			filteringPreference.setEntryValues(R.array.filtering_old_entryvalues);
		}	

		filteringPreference.setSummary(filteringPreference.getEntry());
		iconLocationPreference.setSummary(iconLocationPreference.getEntry());
		priorityPreference.setSummary(priorityPreference.getEntry());

		// setControlsEnabled parses the values of both color lists with Integer.parseInt, so each
		// must hold a numeric value or this throws.
		setControlsEnabled(messageEnabled);

		// Integer.parseInt throws if the stored mode string is not a number.
		operatingMode = Integer.parseInt(sharedPreferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

		// The icon location and icon color controls stay only when notification access is enabled
		// and the mode is 3.
		if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || operatingMode != 3) {
			category.removePreference(iconLocationPreference);
			category.removePreference(iconColorPreference);
			category.removePreference(iconCustomColorPreference);
		}

		// The priority control is kept only on API 23 and above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			category.removePreference(priorityPreference);
		}

		// Mode 3 drops the LED color, flash rate and filtering controls along with the contact
		// section; any other mode builds the contact list and drops filtering on API 22 and above.
		if (operatingMode == 3) {
			category.removePreference(flashRatePreference);
			category.removePreference(colorPreference);
			category.removePreference(customColorPreference);
			category.removePreference(filteringPreference);
			testPreference.setSummary(getString(R.string.test_screen_mode_summary));

			pageScreen.removePreference(byContactCategory);
		}
		else {
			Preference addContactPreference = createAddContactPreference();
			populateContacts(addContactPreference);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				category.removePreference(filteringPreference);
		}
	}

	// Picks the ad placeholder layout that fits the screen height in dp
	private void updateAdLayout() {
		// Uses the whole display's metrics. Example: 1920 px at density 3.0 gives 640 + 0.5,
		// truncated to 640 dp, which picks ad_dummy; above 720 dp picks ad_dummy90, and 400 dp or
		// less picks ad_dummy32.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

		int dpHeight = (int)(metrics.heightPixels / metrics.density + 0.5);

		if (dpHeight > 720)
			adsPreference.setLayoutResource(R.layout.ad_dummy90);
		else if (dpHeight > 400)
			adsPreference.setLayoutResource(R.layout.ad_dummy);
		else
			adsPreference.setLayoutResource(R.layout.ad_dummy32);			
	}


	/**
	 * Called with the switch state from onCreate and from the switch listener; every control is
	 * toggled even if it was removed from the page.
	 */
	private void setControlsEnabled(boolean enable) {
		flashRatePreference.setEnabled(enable);
		colorPreference.setEnabled(enable);
		iconColorPreference.setEnabled(enable);

		// A custom picker is enabled only when its list value is 9 and enable is true. Example:
		// value "9" with enable false still disables the picker.
		if (Integer.parseInt(colorPreference.getValue()) == 9 && enable) {
			MessagePreferenceFragment.setCustomColorEnabled(true);					
		}
		else {
			MessagePreferenceFragment.setCustomColorEnabled(false);
		}

		if (Integer.parseInt(iconColorPreference.getValue()) == 9 && enable) {
			MessagePreferenceFragment.setIconCustomColorEnabled(true);
		}
		else {
			MessagePreferenceFragment.setIconCustomColorEnabled(false);				
		}

		filteringPreference.setEnabled(enable);
		iconLocationPreference.setEnabled(enable);
		priorityPreference.setEnabled(enable);
		testPreference.setEnabled(enable);
		// Disabling the category also disables every contact entry added to it.
		byContactCategory.setEnabled(enable);
	}


	/**
	 * A new preference is built on each call because populateContacts clears the category,
	 * including the previous add-contact entry, before re-adding one.
	 */
	private Preference createAddContactPreference() {

		final Preference addContactPreference = new Preference(MainActivity.appContext);
		addContactPreference.setTitle(getString(R.string.add_contact_title));
		addContactPreference.setSummary(getString(R.string.add_contact_summary));
		
        addContactPreference.setOnPreferenceClickListener(
    		new Preference.OnPreferenceClickListener() {
        		@Override
					public boolean onPreferenceClick(Preference preference) {

	    			// Both permissions are required together; if either is missing, both are
	    			// requested with code 8, which sets this request apart from the per-contact
	    			// request code 9.
	    			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
	    				
		    			pickContact();    			
	    			}
	    			else {
	    				// The explanatory dialog is shown only when the system reports that a
	    				// rationale should be shown for at least one of the two permissions;
	    				// otherwise the request goes straight out.
	    				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)
	    					|| ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)) {
		    			
		    				final AlertDialog dialog = new AlertDialog.Builder(activity).create();

			    			dialog.setMessage(getString(R.string.permission_check_contacts_sms));

			    			dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
							    		 			 getString(android.R.string.ok), 
							    		 			 new DialogInterface.OnClickListener() {
							        					@Override
														public void onClick(final DialogInterface dialog, final int which) {
					        								ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 8);
										        		}										        	
									        		});

		         			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
	                 						 getString(android.R.string.cancel),
	                 						 new DialogInterface.OnClickListener() {
	                     						// Cancel does nothing beyond the dialog closing, so
	                     						// no permission request is made.
	                     						@Override
												public void onClick(final DialogInterface dialog, final int which) {
		                 						}
	                     					});

		         			dialog.show();							        		
				        } 
				        else {
    				        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS }, 8);
		    				    					
    					}   					            		
					}
	    			
	    			return true;  							
            	}
        	}
        );
        
        return addContactPreference;
	}
	
	/**
	 * Starts a contact picker whose result returns to the activity with request code 89; the
	 * static activity must already be set by onCreate.
	 */
	public static void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));

		intent.setType("vnd.android.cursor.dir/contact");

		activity.startActivityForResult(intent, 89);			
	}


	// Rebuilds the per-contact list: the "add contact" entry followed by the stored contacts in sorted order
	public static void populateContacts(Preference addContactPreference) {

		// Clearing first means each rebuild, on create and on every resume, shows each stored
		// contact once.
		byContactCategory.removeAll();

		byContactCategory.addPreference(addContactPreference);

	    // The keys of this JSON object are the contact names; when it is null only the add-contact
	    // entry remains.
	    JSONObject contactsList = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_message_by_contact));

	    if (contactsList != null) {
	    	// A TreeMap orders names by case-sensitive String order. Example: "bob", "Alice",
	    	// "Carl" become "Alice", "Carl", "bob".
	    	SortedMap<String, String> contactsMap = new TreeMap<>();

	    	Iterator keys = contactsList.keys();

	    	while(keys.hasNext()) {

	    		String key = keys.next().toString();

		    	contactsMap.put(key, key);
	    	}

	    	List<String> contactNames = new LinkedList<>(contactsMap.values());

	    	for (String name : contactNames) {
				final CustomPreferenceScreen contactPreferenceScreen = new CustomPreferenceScreen(MainActivity.appContext);

				// A final copy lets the click listener capture this loop's name.
				final String contactName = name;

				contactPreferenceScreen.setTitle(name);
				// Every contact entry gets the same key, so the entries are told apart only by
				// their titles and the captured names.
				contactPreferenceScreen.setKey(MainActivity.appContext.getString(R.string.message_by_contact_ps_key));

		        contactPreferenceScreen.setOnPreferenceClickListener(
		    		new Preference.OnPreferenceClickListener() {
		        		@Override
							public boolean onPreferenceClick(Preference preference) {

								// Set before the permission check, so these values hold this
								// contact whether the fragment opens now or the permission request
								// path is taken.
								MainActivity.lastContactName = contactName;
								MainActivity.lastContactType = 3;

				    			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
									&& ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
				    				
				    				openSubFragment();
				    			}
				    		    else {
				    				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)
				    					|| ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)) {
					    			
					    				final AlertDialog dialog = new AlertDialog.Builder(activity).create();

						    			dialog.setMessage(activity.getString(R.string.permission_check_contacts_sms));

						    			dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
										    		 			 activity.getString(android.R.string.ok), 
										    		 			 new DialogInterface.OnClickListener() {
										        					@Override
																	public void onClick(final DialogInterface dialog, final int which) {
												        				ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS }, 9);
													        		}										        	
												        		});

					         			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
			                 					activity.getString(android.R.string.cancel),
			                 					new DialogInterface.OnClickListener() {
			                     					@Override
													    public void onClick(final DialogInterface dialog, final int which) {
			                 						}
			                     				});

					         			dialog.show();							        		
							        } 
							        else {
				    			        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS }, 9);
					    				    					
				    				}   					            		
								}
				    			
								return true;  							
				            }
		        		}
						);

			    		byContactCategory.addPreference(contactPreferenceScreen);
			    	}
			    }

		    	
	    }

	/**
	 * Static so it can be called without an instance; it depends on customColorPreference having
	 * been set by onCreate.
	 */
	public static void setCustomColorEnabled(boolean enable) {
		customColorPreference.setEnabled(enable);
	}

	/**
	 * Replaces the container's content with NotificationContactFragment and adds the transaction
	 * to the back stack so Back returns to this page.
	 */
	public static void openSubFragment() {

    	FragmentManager manager;

    	FragmentTransaction transaction;
		
		manager = MainActivity.fragmentManager;

		transaction = manager.beginTransaction();

		transaction.replace(R.id.container, new NotificationContactFragment());
		
	 	// The back stack entry is named by the literal string "null", not by a null value.
	 	transaction.addToBackStack("null");

		transaction.commit();		
	}

	/**
	 * Like setCustomColorEnabled, this depends on the static picker that onCreate sets.
	 */
	public static void setIconCustomColorEnabled(boolean enable) {	
		iconCustomColorPreference.setEnabled(enable);
	}

	@Override
	public void onResume() {
		getActivity().setTitle(R.string.message_title);

		// Rebuilding on resume shows contacts added or changed while another screen was shown;
		// outside mode 3 the list is also built in onCreate, so the first display builds it twice.
		Preference addContactPreference = createAddContactPreference();

		populateContacts(addContactPreference);

		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Leaving the page stops any test output for the current mode. Modes other than 0, 1 and 3
		// only clear LightManagerService.keepFlags.
		if (operatingMode == 0) {
			// In mode 0 all notifications are cancelled and the LED notification is refreshed, but
			// only when the service's notification manager exists.
			if (LightManagerService.notificationManager != null) {
				LightManagerService.notificationManager.cancelAll();
				 
				LightManagerService.refreshLedNotification();
			}
		}
		else if (operatingMode == 1) {
			LightManagerService.stopTest();

			LightManagerService.refreshLed(false);
		}
		else if (operatingMode == 3) {
			LightManagerService.stopTest();

			ScreenModeActivity.closeScreenMode();			
		}

		// Reset for every mode, after any mode-specific stop.
		LightManagerService.keepFlags = false;

		super.onDestroyView();
	}
}
