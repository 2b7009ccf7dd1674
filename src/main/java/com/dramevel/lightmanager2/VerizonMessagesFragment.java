/*
 * Builds a settings page from an XML preference resource and binds its switch, list and
 * color-picker controls to the default shared preferences. The master switch, the stored operating
 * mode and the platform level decide which controls stay enabled or are removed. Per-contact
 * entries are rebuilt from a stored JSON object, and each opens NotificationContactFragment
 * through MainActivity's fragment manager once both the contacts and SMS permissions are granted.
 * Several fields are static so the static helpers can reach the live page without an instance, and
 * they only hold values after onCreate has run. When the view is torn down, test output is stopped
 * according to the operating mode.
 */
package com.dramevel.lightmanager2;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import com.dramevel.lightmanager2.control.DisplayUtils;


public class VerizonMessagesFragment extends PreferenceFragment {

	private SwitchPreference enablePreference;
	/**
	 * Static, so every instance shares it and the most recent onCreate replaces it.
	 */
	private static SharedPreferences sharedPrefs;
	private static CustomColorPickerPreference customColorPreference;
	private ListPreference colorPreference, iconColorPreference, flashRatePreference, iconLocPreference, priorityPreference;
	private static CustomColorPickerPreference iconCustomColorPreference;
	private CustomPreferenceScreen2 testPreference;
	private int operatingMode;
	private LinearLayout warningLayout = null;
	private PreferenceCategory category;
	/**
	 * Static so populateContacts can rebuild this category; it is set in onCreate and is null
	 * before that.
	 */
	private static PreferenceCategory byContactCategory = null;
	/**
	 * Created only on API 18 and above, and onResume and onDestroyView touch it only under the
	 * same version check.
	 */
	private static TextView notificationWarning = null;
	private static PreferenceScreen screen = null;
	private static Preference adsPreference = null;
	/**
	 * Set in onCreate; the static helpers and the click listeners use it for permission checks,
	 * dialogs and starting the picker.
	 */
	private static Activity activity = null;

	/**
	 * The picker is started on the host activity, so its result (request code 96) goes to the
	 * activity's onActivityResult, not to this fragment.
	 */
	public static void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				Uri.parse("content://contacts"));
		intent.setType("vnd.android.cursor.dir/contact");
		activity.startActivityForResult(intent, 96);
	}

	/**
	 * Rebuilds the per-contact category: the given entry goes first, then one entry for each
	 * top-level key of the JSON object stored under the by-contact key.
	 */
	public static void populateContacts(Preference pref) {

		// Clearing first stops repeated calls from onCreate and onResume from adding duplicate
		// entries.
		byContactCategory.removeAll();
		byContactCategory.addPreference(pref);

		JSONObject contactJSONobj = LightManagerService.getJsonPreference(
				MainActivity.appContext,
				MainActivity.appContext.getString(R.string.pref_verizonmessages_by_contact));

		// With no stored object, only the add-contact entry is left in the category.
		if (contactJSONobj != null) {

			// Get the JSON keys sorted by name
			SortedMap<String, String> names = new TreeMap<String, String>();
			@SuppressWarnings("unchecked")
			Iterator<String> iter = contactJSONobj.keys();
			while (iter.hasNext()) {
				String n = iter.next().toString();
				names.put(n, n);
			}
			LinkedList<String> sortedNames = new LinkedList<String>(
					names.values());

			for (final String contactName : sortedNames) {
				CustomPreferenceScreen ps = new CustomPreferenceScreen(
						MainActivity.appContext);
				ps.setTitle(contactName);
				// Every contact entry gets the same key, so the key does not identify a contact;
				// the name reaches the click handler through the captured contactName.
				ps.setKey(MainActivity.appContext
						.getString(R.string.verizonmessages_by_contact_ps_key));
				ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Set before the permission check, so they hold this contact whichever
						// branch runs below.
						MainActivity.lastContactName = contactName;
						MainActivity.lastContactType = 54;
	             		
						// Both permissions must be granted to open the contact page at once; if
						// either is missing, a rationale dialog or a direct request follows.
						if ((ContextCompat.checkSelfPermission(activity, permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) &&
	             			(ContextCompat.checkSelfPermission(activity, permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)){
	                			
							showFragment();
	             		}
						else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.RECEIVE_SMS)){
							AlertDialog alertDialog = new AlertDialog.Builder( activity ).create();
		             		alertDialog.setMessage(activity.getString(R.string.permission_check_contacts_sms));
		             		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		                     	public void onClick(DialogInterface dialog, int which) {
		                     		ActivityCompat.requestPermissions(activity, new String[]{permission.READ_CONTACTS,permission.RECEIVE_SMS} , 21);
		                     	}
		             		});
		             		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
		                     	public void onClick(DialogInterface dialog, int which) {}
		             		});
		             		alertDialog.show();
		             	}
						else{
							ActivityCompat.requestPermissions(activity, new String[]{permission.READ_CONTACTS,permission.RECEIVE_SMS} , 21);
						}
						
						// Returning true marks the click as handled in every branch, including the
						// one where only permissions were requested.
						return true;
					}
				});
				byContactCategory.addPreference(ps);
			}
		}
	}
	
	public static void setCustomColorEnabled(boolean enabled){
		customColorPreference.setEnabled(enabled);		
	}

	/**
	 * Replaces whatever is in R.id.container and adds the change to the back stack, so Back
	 * returns to this page.
	 */
	public static void showFragment() {
		FragmentTransaction transaction = MainActivity.fragmentManager
				.beginTransaction();
		transaction.replace(R.id.container, new NotificationContactFragment());
		transaction.addToBackStack("null");
		transaction.commit();
	}
	
	public static void setIconCustomColorEnabled(boolean enabled){
		iconCustomColorPreference.setEnabled(enabled);
	}

	/**
	 * The custom color pickers are enabled only when the switch is on and the matching list's
	 * value is 9. For example, enabled with color value "9" turns the picker on, value "3" turns
	 * it off, and disabled turns it off whatever the value. Both list values must hold numeric
	 * strings for parseInt to succeed.
	 */
	private void setControlsEnabled(boolean enabled){
		
		flashRatePreference.setEnabled(enabled);
		colorPreference.setEnabled(enabled);
		iconColorPreference.setEnabled(enabled);
		
		if (Integer.parseInt(colorPreference.getValue()) == 9 && enabled)
			setCustomColorEnabled(true);
		else
			setCustomColorEnabled(false);
		
		if (Integer.parseInt(iconColorPreference.getValue()) == 9 && enabled)
			setIconCustomColorEnabled(true);
		else
			setIconCustomColorEnabled(false);
	
		iconLocPreference.setEnabled(enabled);
		priorityPreference.setEnabled(enabled);
		testPreference.setEnabled(enabled);
		// Disabling the category also disables every contact entry inside it.
		byContactCategory.setEnabled(enabled);
	}
	
	/**
	 * Returns a new entry on each call, so populateContacts always receives a fresh one. Its click
	 * opens the contact picker when both permissions are held and otherwise requests them with
	 * code 20, which is distinct from the 21 used by contact entries.
	 */
	private Preference createAddContactPreference(){
		Preference pref = new Preference(MainActivity.appContext);
		pref.setTitle(getString(R.string.add_contact_title));
		pref.setSummary(getString(R.string.add_contact_summary));
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
             	
             	if ((ContextCompat.checkSelfPermission(activity, permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) &&
             			(ContextCompat.checkSelfPermission(activity, permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)){
                			
             		pickContact();
             	}
             	else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.RECEIVE_SMS)){
             		AlertDialog alertDialog = new AlertDialog.Builder( activity ).create();
             		alertDialog.setMessage(getString(R.string.permission_check_contacts_sms));
             		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                     	public void onClick(DialogInterface dialog, int which) {
                     		ActivityCompat.requestPermissions(activity, new String[]{permission.READ_CONTACTS,permission.RECEIVE_SMS} , 20);	
                     	}
             		});
             		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                     	public void onClick(DialogInterface dialog, int which) {}
             		});
             		alertDialog.show();
             	}
             	else
             		ActivityCompat.requestPermissions(activity, new String[]{permission.READ_CONTACTS,permission.RECEIVE_SMS} , 20);
				
				return true;
			}
		});
		
		return pref;
	}
	
	/**
	 * Picks an ad placeholder by screen height in dp, taken from system-wide metrics. For example,
	 * 2560 px at density 3.5 gives 731 dp, which selects ad_dummy90; 1920 px at density 3.0 gives
	 * 640 dp, which selects ad_dummy; anything up to 400 dp selects ad_dummy32.
	 */
	private void setAdLayout(){
		
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics(); 	
		// Adding 0.5 before the int cast rounds a positive value to the nearest whole dp.
		int dpHeight = (int) (metrics.heightPixels / metrics.density + 0.5);

		if (dpHeight > 720)
			adsPreference.setLayoutResource(R.layout.ad_dummy90);
		else if (dpHeight > 400)
			adsPreference.setLayoutResource(R.layout.ad_dummy);
		else
			adsPreference.setLayoutResource(R.layout.ad_dummy32);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before the findPreference calls, which only find preferences already inflated
		// from this resource.
		addPreferencesFromResource(R.xml.verizonmessages);	

		getActivity().setTitle(R.string.verizonmessages_title);

		sharedPrefs = android.preference.PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		activity = getActivity();
		
		screen = (PreferenceScreen) findPreference(getString(R.string.verizonmessages_page_key));
		adsPreference = findPreference(getString(R.string.preference_ads));
		category = (PreferenceCategory) findPreference(getString(R.string.verizonmessages_pc_key));
		enablePreference = (SwitchPreference) findPreference(getString(R.string.verizonmessages_enable_key));
		colorPreference = (ListPreference) findPreference(getString(R.string.verizonmessages_color_key));
		iconColorPreference = (ListPreference) findPreference(getString(R.string.verizonmessages_icon_color_key));
		flashRatePreference = (ListPreference) findPreference(getString(R.string.verizonmessages_flashrate_key));
		customColorPreference = (CustomColorPickerPreference) findPreference(getString(R.string.verizonmessages_custom_color_key));
		iconCustomColorPreference = (CustomColorPickerPreference) findPreference(getString(R.string.verizonmessages_icon_custom_color_key));
		iconLocPreference = (ListPreference) findPreference(getString(R.string.verizonmessages_iconloc_key));
		priorityPreference = (ListPreference) findPreference(getString(R.string.verizonmessages_priority_key));
		testPreference = (CustomPreferenceScreen2) findPreference(getString(R.string.verizonmessages_test_key));
		byContactCategory = (PreferenceCategory) findPreference(getString(R.string.verizonmessages_by_contact_key));

		// When ads are removed, the placeholder is dropped from the screen instead of being sized.
		if (MainActivity.adsRemoved)
			screen.removePreference(adsPreference);
		else
			setAdLayout();
		
		//Add an overlay layout with a notification access warning if needed.
		if (Build.VERSION.SDK_INT >= 18){
			// A red banner is shown while notification access is off; it is refreshed here and
			// again in onResume.
			notificationWarning = new TextView(MainActivity.appContext);
			notificationWarning.setText(getString(R.string.notification_access_required));
			notificationWarning.setTextColor(Color.WHITE);
			notificationWarning.setPadding(3, 3, 3, 3);
			notificationWarning.setBackgroundColor(Color.RED);
			
			LinearLayout layout = new LinearLayout(MainActivity.appContext);
			layout.addView(notificationWarning);
			layout.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.TOP);
			LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams	(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Top padding equal to the action bar height places the banner just under the bar.
			layout.setPadding(0, ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight(),	0, 0);
			// The overlay is added to the activity's content rather than the fragment's view, so
			// it outlives the view; warningLayout is kept so onDestroy can detach it.
			getActivity().addContentView(layout, paramsLinear);
			warningLayout = layout;
			
			if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
				notificationWarning.setVisibility(View.INVISIBLE);
			else
				notificationWarning.setVisibility(View.VISIBLE);
		}
    	
		// The switch defaults to off when the key has never been stored.
		boolean enabled = sharedPrefs.getBoolean(getString(R.string.verizonmessages_enable_key), false);
		enablePreference.setChecked(enabled);
		enablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean opt = false;
				try {
					opt = Boolean.parseBoolean(String.valueOf(newValue));
				} catch (Exception e) {
					if (sharedPrefs.getBoolean(getString(R.string.show_toast_key), true))
						Toast.makeText(MainActivity.appContext,
								"VerizonMessagesActivity onCreate() - "	+ e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				if (Build.VERSION.SDK_INT >= 18){
					// Turning the switch on without notification access offers a jump to the
					// listener settings. The change is still accepted and returned as true, so the
					// switch stays on even if the dialog is cancelled.
					if (opt && !LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)){
						AlertDialog alertDialog = new AlertDialog.Builder( MainActivity.appContext ).create();
						alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), 
								new DialogInterface.OnClickListener(){
	                     			public void onClick(DialogInterface dialog, int which){              
	                     				dialog.dismiss();
	                     			}
	             		});
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), 
								new DialogInterface.OnClickListener(){
	                     			public void onClick(DialogInterface dialog, int which){              
	                     				Intent intent = new Intent ("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
	                     				startActivityForResult(intent,0);
	                     			}
	             		});
						alertDialog.show();
					}
				}
				
				// The dependent controls follow the new value before the backup service is told
				// that data changed.
				setControlsEnabled(opt);
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);					
				return true;
			}
		});   
		
		colorPreference.setSummary(colorPreference.getEntry());
		iconColorPreference.setSummary(iconColorPreference.getEntry());
		flashRatePreference.setSummary(flashRatePreference.getEntry());
		
		customColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is parsed from its string form as an int color and shown as an
				// upper-case hex summary.
				preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());			
				return true;
			}
		});
		
		iconCustomColorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());			
				return true;
			}
		});
		
		// The summary is replaced only when the stored color differs, ignoring case, from the
		// default string; otherwise the summary from the XML stays.
		String customColor = sharedPrefs.getString(getString(R.string.verizonmessages_custom_color_key), getString(R.string.color_map_orange_default));
		if (!customColor.equalsIgnoreCase(getString(R.string.color_map_orange_default)))
			customColorPreference.setSummary(customColor.toUpperCase());	
		
		String iconCustomColor = sharedPrefs.getString(getString(R.string.verizonmessages_icon_custom_color_key), getString(R.string.color_map_white_default));
		if (!iconCustomColor.equalsIgnoreCase(getString(R.string.color_map_white_default)))
			iconCustomColorPreference.setSummary(iconCustomColor.toUpperCase());	
		
		iconLocPreference.setSummary(iconLocPreference.getEntry());
		priorityPreference.setSummary(priorityPreference.getEntry());
		// Runs after every control has been looked up, because it touches all of them.
		setControlsEnabled(enabled);
		
		// The mode is stored as a string and parsed here; a non-numeric value would throw
		// NumberFormatException.
		operatingMode = Integer.parseInt(sharedPrefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
		
		// The icon controls are kept only when notification access is on and the mode is 3; in
		// every other case all three are removed.
		if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || (operatingMode != 3)){
			category.removePreference(iconLocPreference);
			category.removePreference(iconColorPreference);
			category.removePreference(iconCustomColorPreference);
		}
		
		//Priority is Android M only.
		if (Build.VERSION.SDK_INT < 23)
			category.removePreference(priorityPreference);
		
		// Mode 3 drops the LED color and rate controls, replaces the test summary and removes the
		// per-contact category.
		if (operatingMode == 3){
			category.removePreference(flashRatePreference);
			category.removePreference(colorPreference);
			category.removePreference(customColorPreference);
			testPreference.setSummary(getString(R.string.test_screen_mode_summary));
			
			screen.removePreference(byContactCategory);
		}
		else { //For operating modes that support per contact notifications.
			// Per-contact entries are built only on API 18 and above; on older platforms the
			// category is removed.
			if (Build.VERSION.SDK_INT >= 18) 
				populateContacts(createAddContactPreference());
			else
				getPreferenceScreen().removePreference(byContactCategory);
		}
	}
	
	@Override
	public void onDestroyView(){
		
		// The banner lives on the activity, so it is hidden here or it would stay over the next
		// page.
		if (Build.VERSION.SDK_INT >= 18)
			notificationWarning.setVisibility(View.INVISIBLE);
		
		//Turn off..
		if (operatingMode == 0){
			// In mode 0 all notifications are cleared and the LED notification is refreshed, but
			// only if the service has created its manager.
			if (LightManagerService.notificationManager != null){
				LightManagerService.notificationManager.cancelAll();
				LightManagerService.refreshLedNotification();
			}
		}
		else if (operatingMode == 1){
			LightManagerService.stopTest();
			LightManagerService.refreshLed(false);
		}
		else if (operatingMode == 3){
			LightManagerService.stopTest();
			ScreenModeActivity.closeScreenMode();
		}
		
		// Cleared in every mode, after the mode-specific shutdown.
		LightManagerService.keepFlags = false;
		
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Removes the overlay added in onCreate from the activity's content.
		DisplayUtils.removeFromParent(warningLayout);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		getActivity().setTitle(R.string.verizonmessages_title);

		if (Build.VERSION.SDK_INT >= 18){
			if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
				notificationWarning.setVisibility(View.INVISIBLE);
			else
				notificationWarning.setVisibility(View.VISIBLE);
			
			// Rebuilding on every resume brings in contacts added while another page was shown,
			// with a fresh add-contact entry at the top.
			populateContacts(createAddContactPreference());
		}
		
		super.onResume();
	}
}
