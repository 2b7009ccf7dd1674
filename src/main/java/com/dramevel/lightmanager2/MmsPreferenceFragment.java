/*
 * Builds the MMS notification settings page from the mms XML resource and keeps its controls
 * consistent with the master switch, the stored operating mode and the Android version. onCreate
 * looks up every preference, caches several of them in static fields, wires change listeners and
 * then removes entries that do not apply to the current mode. The static fields let
 * addByContactPreferences, the colour toggles and the picker launchers be called from outside the
 * fragment, so onCreate must have run first. Contact entries come from a JSON preference and are
 * rebuilt on every resume; their clicks go through a shared permission check before opening the
 * contact picker or NotificationContactFragment.
 */
package com.dramevel.lightmanager2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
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

@SuppressWarnings("deprecation")
public class MmsPreferenceFragment extends PreferenceFragment {

	/**
	 * Static so the static helpers can reach the page; assigned in onCreate and left pointing at
	 * the last created instance's preferences.
	 */
	private static PreferenceCategory byContactCategory = null;
	private static PreferenceScreen screen = null;
	private static Preference adPreference = null;
	/**
	 * The hosting activity, used for permission checks, dialogs and starting the picker; null
	 * until the first onCreate.
	 */
	private static Activity activity = null;
	private static SharedPreferences prefs = null;
	private PreferenceCategory category;

	private SwitchPreference enablePreference;
	private ListPreference colorPreference, iconColorPreference, flashRatePreference, 
		filteringPreference, iconLocPreference, priorityPreference;
	private static CustomColorPickerPreference customColorPreference, iconCustomColorPreference;
	private CustomPreferenceScreen2 testPreference;
	/**
	 * Read in onCreate from the operating-mode preference and consulted again in onDestroyView to
	 * decide which test output to stop.
	 */
	private int operatingMode;

	/**
	 * Starts the picker from the activity rather than the fragment, so the result for request code
	 * 90 is delivered to the activity's onActivityResult.
	 */
	public static void startContactPicker() {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		contactPickerIntent.setType("vnd.android.cursor.dir/contact");
		activity.startActivityForResult(contactPickerIntent, 90);
	}
	/**
	 * Clears the contact category and re-adds the given entry first, then one screen per contact
	 * name taken from the keys of the by-contact JSON preference. The keys pass through a TreeMap
	 * so the list comes out in case-sensitive natural String order; for example "bob", "Anna" and
	 * "Carl" are shown as Anna, Carl, bob. If the preference holds no JSON, only the given entry
	 * remains.
	 */
	public static void addByContactPreferences(Preference pref) {
		byContactCategory.removeAll();
		byContactCategory.addPreference(pref);
		JSONObject contactsJson = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_mms_by_contact));
		if (contactsJson != null) {
			SortedMap<String, String> map = new TreeMap<String, String>();
			Iterator<?> keys = contactsJson.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				map.put(key, key);
			}
			List<String> list = new LinkedList<String>(map.values());
			for (String name : list) {
				CustomPreferenceScreen contactScreen = new CustomPreferenceScreen(MainActivity.appContext);
				contactScreen.setTitle(name);

				final String title = name;
				// Every contact screen gets the same key; the contact is told apart only through
				// the captured title.
				contactScreen.setKey(MainActivity.appContext.getString(R.string.mms_by_contact_ps_key));
				contactScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The name and type are stored before the permission check, so they are
						// already set when the permission flow or the contact fragment continues.
						MainActivity.lastContactName = title;
						MainActivity.lastContactType = 4;
						// Both READ_CONTACTS and RECEIVE_MMS must be granted to go straight on. If
						// neither needs a rationale the request is made at once; if either does, a
						// dialog explains first and asks again only on OK.
						if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
								ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_MMS) == PackageManager.PERMISSION_GRANTED)) {
							openContactsFragment();
						} else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) &&
								!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_MMS)) {
							// Uses request code 11, unlike the 10 used by the add-contact entry.
							ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_MMS}, 11);
						} else {
							AlertDialog alert = new AlertDialog.Builder(activity).create();
							alert.setMessage(activity.getString(R.string.permission_check_contacts_sms));
							alert.setButton(android.content.DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new android.content.DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
									ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_MMS}, 11);
				                }
				            });
							alert.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                	// do nothing
				                }
				            });
							alert.show();
						}
						return true;
					}
				});
				byContactCategory.addPreference(contactScreen);
			}
		}
	}
	public static void setCustomColorEnabled(boolean enabled) {
		customColorPreference.setEnabled(enabled);
	}
	public static void openContactsFragment() {
		FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
		NotificationContactFragment fragment = new NotificationContactFragment();
		// Replaces the whole container, so this page's view is destroyed (and onDestroyView runs)
		// until the user comes back through the back stack.
		ft.replace(R.id.container, fragment);
		ft.addToBackStack("null");
		ft.commit();
	}
	public static void setIconCustomColorEnabled(boolean enabled) {
		iconCustomColorPreference.setEnabled(enabled);
	}
	/**
	 * Applies the master switch to every editable control. A custom colour picker is enabled only
	 * when the switch is on and its list value parses to 9; Integer.parseInt throws if the stored
	 * list value is missing or not numeric.
	 */
	private void setControlsEnabled(boolean enabled) {
		flashRatePreference.setEnabled(enabled);
		colorPreference.setEnabled(enabled);
		iconColorPreference.setEnabled(enabled);
		filteringPreference.setEnabled(enabled);
		if ((Integer.parseInt(colorPreference.getValue()) == 9) && enabled) {
			setCustomColorEnabled(true);
		} else {
			setCustomColorEnabled(false);
		}
		if ((Integer.parseInt(iconColorPreference.getValue()) == 9) && enabled) {
			setIconCustomColorEnabled(true);
		} else {
			setIconCustomColorEnabled(false);
		}
		iconLocPreference.setEnabled(enabled);
		priorityPreference.setEnabled(enabled);
		testPreference.setEnabled(enabled);
		// The whole contact category follows the switch, including the add-contact entry.
		byContactCategory.setEnabled(enabled);
	}
	/**
	 * Builds the entry that opens the contact picker, guarded by the same two-permission check
	 * used for contact screens.
	 */
	private Preference createAddContactPreference() {
		Preference addContactsPref = new Preference(MainActivity.appContext);
		addContactsPref.setTitle(getString(R.string.add_contact_title));
		addContactsPref.setSummary(getString(R.string.add_contact_summary));
		addContactsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_MMS) == PackageManager.PERMISSION_GRANTED)) {
					startContactPicker();
				} else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_MMS)) {
					// Request code 10 is used on both this direct path and the dialog's OK path.
					ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_MMS}, 10);
				} else {
					AlertDialog alert = new AlertDialog.Builder(activity).create();
					alert.setMessage(getString(R.string.permission_check_contacts_sms));
					alert.setButton(android.content.DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new android.content.DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
							ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_MMS}, 10);
		                }
		            });
					alert.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new android.content.DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	// do nothing
		                }
		            });
					alert.show();
				}
				return true;
			}
		});
		return addContactsPref;
	}
	private void updateAdLayout() {
		// Converts the physical screen height to dp and rounds it. For example, 1920 px at density
		// 3.0 gives 640 dp, which falls in the 401 to 720 band and picks ad_dummy; above 720 picks
		// ad_dummy90, and 400 or less picks ad_dummy32.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int dp = (int) ((dm.heightPixels / dm.density) + 0.5);
		if (dp > 720) adPreference.setLayoutResource(R.layout.ad_dummy90);
		else if (dp > 400) adPreference.setLayoutResource(R.layout.ad_dummy);
		else adPreference.setLayoutResource(R.layout.ad_dummy32);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mms);

		getActivity().setTitle(R.string.mms_title);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		activity = getActivity();

		// The casts assume the XML declares these keys with matching preference types; a mismatch
		// throws ClassCastException here.
		screen = (PreferenceScreen) findPreference(getString(R.string.mms_page_key));
		adPreference = findPreference(getString(R.string.preference_ads));
		category = (PreferenceCategory) findPreference(getString(R.string.mms_pc_key));
		enablePreference =  (SwitchPreference) findPreference(getString(R.string.mms_enable_key));
		colorPreference = (ListPreference) findPreference(getString(R.string.mms_color_key));
		iconColorPreference = (ListPreference) findPreference(getString(R.string.mms_icon_color_key));
		flashRatePreference = (ListPreference) findPreference(getString(R.string.mms_flashrate_key));
		customColorPreference = (CustomColorPickerPreference) findPreference(getString(R.string.mms_custom_color_key));
		iconCustomColorPreference = (CustomColorPickerPreference) findPreference(getString(R.string.mms_icon_custom_color_key));
		filteringPreference = (ListPreference) findPreference(getString(R.string.message_filtering_key));
		iconLocPreference = (ListPreference) findPreference(getString(R.string.message_iconloc_key));
		priorityPreference = (ListPreference) findPreference(getString(R.string.message_priority_key));
		testPreference = (CustomPreferenceScreen2) findPreference(getString(R.string.mms_test_key));
		byContactCategory = (PreferenceCategory) findPreference(getString(R.string.mms_by_contact_key));

		// With ads removed the ad entry is taken off the screen and its layout is never sized.
		if (MainActivity.adsRemoved) screen.removePreference(adPreference);
		else updateAdLayout();

		// Returning true lets the new switch state be saved. The controls are re-enabled from the
		// new value, and the backup service is told the data changed.
		enablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean value = false;
				try {
					// String.valueOf turns a null value into "null", which parses to false and so
					// disables the controls.
					value = Boolean.parseBoolean(String.valueOf(newValue));
				} catch (Exception e) {
					boolean show = prefs.getBoolean(getString(R.string.show_toast_key), true);
					if (show) {
						Toast.makeText(MainActivity.appContext, 
								"MMSActivity onCreate() - " + e.getMessage(), 
								Toast.LENGTH_LONG).show();
					}
				}
				setControlsEnabled(value);
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				return true;
			}

		});

		// Defaults to enabled when nothing is stored, matching the switch shown to the user.
		boolean mmsEnabled = prefs.getBoolean(getString(R.string.mms_enable_key), true);
		enablePreference.setChecked(mmsEnabled);
		colorPreference.setSummary(colorPreference.getEntry());
		iconColorPreference.setSummary(iconColorPreference.getEntry());
		flashRatePreference.setSummary(flashRatePreference.getEntry());
		customColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The picker's new value arrives as an integer colour in text form; it is shown as
				// upper-case hex. A non-integer value would throw NumberFormatException.
				String hex = CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)).intValue());
				preference.setSummary(hex.toUpperCase());
				return true;
			}
		});
		iconCustomColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String hex = CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)).intValue());
				preference.setSummary(hex.toUpperCase());
				return true;
			}
		});
		String color = prefs.getString(getString(R.string.mms_custom_color_key), 
				getString(R.string.color_map_yellow_default));
		// A stored colour replaces the XML summary only when it differs from the default, compared
		// without regard to case.
		if (!color.equalsIgnoreCase(getString(R.string.color_map_yellow_default)))
			customColorPreference.setSummary(color.toUpperCase());
		String iconColor = prefs.getString(getString(R.string.mms_icon_custom_color_key), 
				getString(R.string.color_map_white_default));
		if (!iconColor.equalsIgnoreCase(getString(R.string.color_map_white_default)))
			iconCustomColorPreference.setSummary(iconColor.toUpperCase());

		// The older entry arrays must be set before the summary is read, so that the summary shows
		// the label from the array actually in use.
		if (android.os.Build.VERSION.SDK_INT <= 17) {
			filteringPreference.setEntries(R.array.filtering_old_entries);
			filteringPreference.setEntryValues(R.array.filtering_old_entryvalues);
		}
		filteringPreference.setSummary(filteringPreference.getEntry());
		iconLocPreference.setSummary(iconLocPreference.getEntry());
		priorityPreference.setSummary(priorityPreference.getEntry());

		// Runs before the mode-based removals below; removed preferences still get an enabled
		// state but are no longer shown.
		setControlsEnabled(mmsEnabled);

		operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), 
				getString(R.string.operating_mode_defaultvalue)));

		// Icon location and icon colour settings stay only when notification access is on and the
		// mode is 3.
		if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || operatingMode != 3) {
			category.removePreference(iconLocPreference);
			category.removePreference(iconColorPreference);
			category.removePreference(iconCustomColorPreference);
		}

		if (android.os.Build.VERSION.SDK_INT < 23) category.removePreference(priorityPreference);

		// Mode 3 drops the flash, colour and filtering controls and the whole contact category, so
		// contact entries are built only in the other modes. In those modes filtering is also
		// removed on API 22 and above, leaving it visible only below 22.
		if (operatingMode == 3) {
			category.removePreference(flashRatePreference);
			category.removePreference(colorPreference);
			category.removePreference(customColorPreference);
			category.removePreference(filteringPreference);
			testPreference.setSummary(getString(R.string.test_screen_mode_summary));
			screen.removePreference(byContactCategory);
		} else {
			addByContactPreferences(createAddContactPreference());
			if (android.os.Build.VERSION.SDK_INT >= 22) category.removePreference(filteringPreference);
		}
	}
	/**
	 * Stops whatever test output the current mode produced when the page goes away; keepFlags is
	 * cleared in every mode.
	 */
	@Override
	public void onDestroyView() {
		// cancel active notifications and lights for the current operating mode
		if (operatingMode == 0) {
			// In mode 0 nothing is cancelled if the service has no notification manager yet.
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
		// Test output is stopped before the superclass tears the view down.
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		// After the contact fragment is popped off the back stack, onCreate does not run again, so
		// the title is set here and the contact list is rebuilt to include contacts added
		// meanwhile.
		getActivity().setTitle(R.string.mms_title);
		addByContactPreferences(createAddContactPreference());
		super.onResume();
	}
}
