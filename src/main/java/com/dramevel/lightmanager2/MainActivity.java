/*
 * Acts as the app's launcher. On creation it applies the stored language and theme, starts
 * LightManagerService unless the stored operating mode is "2", and puts a preference list of
 * sources into R.id.container. Each row replaces the container with that source's settings page
 * and adds it to the back stack. Pages reach back through the public static fields, which onCreate
 * must set before any page runs. Their permission results and contact-picker results return here:
 * a granted request code calls the requesting page's static next step, and a picked contact is
 * matched through CONTACT_PICKS and saved as a JSON entry through LightManagerService.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevel.lightmanager2.control.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The launcher: the home list of sources in R.id.container, each row opening its settings page,
 * and the operating-mode menu item.
 */
public class MainActivity extends AppCompatActivity
{
	/** The activity itself: pages build their dialogs on it. */
	public static Context appContext = null;
	/**
	 * The activity's fragment manager, set in onCreate; openPage, the back handling and the menu
	 * visibility all go through it, so pages can only open after onCreate has run.
	 */
	public static FragmentManager fragmentManager = null;
	/** No purchase exists that removes the ads, so the ads rows stay. */
	public static boolean adsRemoved = false;
	/** Contact, keyword or account and its notification type, handed to NotificationContactFragment. */
	public static String lastContactName = null;
	public static int lastContactType = -1;
	/** Package of the added application whose page is open. */
	public static String selectedPackage = null;
	/**
	 * Created in onCreateOptionsMenu, so it is null until the menu is built;
	 * SourcesFragment.onResume checks for null before showing it.
	 */
	public static MenuItem modeMenuItem = null;
	/** Back presses on the home list; the second one closes the app. */
	public static int backPressCount = 0;

	/** Key and title of each home row, in the order of CustomPreferenceScreen.onBindView. */
	private static final int[][] SOURCE_ROWS = {
		{R.string.misscall_key, R.string.misscall_title}, {R.string.message_key, R.string.message_title},
		{R.string.mms_key, R.string.mms_title}, {R.string.gmail_key, R.string.gmail_title},
		{R.string.reminder_key, R.string.reminder_title}, {R.string.gtalk_key, R.string.gtalk_title},
		{R.string.googlenow_key, R.string.googlenow_title}, {R.string.email_key, R.string.email_title},
		{R.string.facebook_key, R.string.facebook_title}, {R.string.messenger_key, R.string.messenger_title},
		{R.string.twitter_key, R.string.twitter_title}, {R.string.whatsapp_key, R.string.whatsapp_title},
		{R.string.bbm_key, R.string.bbm_title}, {R.string.line_key, R.string.line_title},
		{R.string.gosmspro_key, R.string.gosmspro_title}, {R.string.handcentsms_key, R.string.handcentsms_title},
		{R.string.chompsms_key, R.string.chompsms_title}, {R.string.textrasms_key, R.string.textrasms_title},
		{R.string.verizonmessages_key, R.string.verizonmessages_title}, {R.string.lowbattery_key, R.string.lowbattery_title},
		{R.string.chargingbattery_key, R.string.chargingbattery_title}, {R.string.chargedbattery_key, R.string.chargedbattery_title},
		{R.string.nosignal_key, R.string.nosignal_title}, {R.string.no3g_key, R.string.no3g_title},
		{R.string.nowifi_key, R.string.nowifi_title}, {R.string.roaming_key, R.string.roaming_title},
		{R.string.airplane_mode_on_key, R.string.airplane_mode_on_title}, {R.string.silent_mode_on_key, R.string.silent_mode_on_title},
		{R.string.vibration_mode_on_key, R.string.vibration_mode_on_title}, {R.string.ringer_mode_on_key, R.string.ringer_mode_on_title},
		{R.string.mobile_data_on_key, R.string.mobile_data_on_title}, {R.string.wifi_on_key, R.string.wifi_on_title},
		{R.string.wifi_hotspot_on_key, R.string.wifi_hotspot_on_title}, {R.string.gps_on_key, R.string.gps_on_title},
		{R.string.nfc_on_key, R.string.nfc_on_title}, {R.string.bluetooth_on_key, R.string.bluetooth_on_title}};
	/** The page each row of SOURCE_ROWS opens. */
	private static final Class<?>[] SOURCE_PAGES = {MissCallFragment.class, MessagePreferenceFragment.class, MmsPreferenceFragment.class,
		GmailSettingsFragment.class, ReminderFragment.class, GTalkFragment.class, GoogleNowSettingsFragment.class, EmailSettingsFragment.class,
		FacebookSettingsFragment.class, MessengerSettingsFragment.class, TwitterSettingsFragment.class, WhatsAppFragment.class,
		BbmSettingsFragment.class, LineSettingsFragment.class, GosmsProContactNotifier.class, HandcentSmsSettingsFragment.class,
		ChompSmsSettingsFragment.class, TextraSmsSettingsFragment.class, VerizonMessagesFragment.class, LowBatterySettingsFragment.class,
		ChargingBatteryFragment.class, ChargedBatteryFragment.class, NoSignalFragment.class, No3gFragment.class, NoWifiFragment.class,
		RoamingFragment.class, AirplaneModeOnFragment.class, SilentModeOnFragment.class, VibrationModeOnFragment.class,
		RingerModeOnFragment.class, MobileDataOnFragment.class, WifiOnFragment.class, WifiHotspotOnFragment.class, GpsOnFragment.class,
		NfcOnFragment.class, BluetoothOnSettingsFragment.class};
	/** Where a picked contact is stored, by the request code its page started the picker with: stored entries, source, colour. */
	private static final Object[][] CONTACT_PICKS = {
		{88, R.string.pref_misscall_by_contact, "misscall", R.string.color_map_green_default},
		{89, R.string.pref_message_by_contact, "message", R.string.color_map_orange_default},
		{90, R.string.pref_mms_by_contact, "mms", R.string.color_map_yellow_default},
		{92, R.string.pref_gosmspro_by_contact, "gosmspro", R.string.color_map_orange_default},
		{93, R.string.pref_chompsms_by_contact, "chompsms", R.string.color_map_orange_default},
		{94, R.string.pref_textrasms_by_contact, "textrasms", R.string.color_map_orange_default},
		{95, R.string.pref_handcent_by_contact, "handcentsms", R.string.color_map_orange_default},
		{96, R.string.pref_verizonmessages_by_contact, "verizonmessages", R.string.color_map_orange_default}};
	/** At most this many applications can be added: the service has twenty slots. */
	private static final int MAX_APPLICATIONS = 20;

	/**
	 * The home list last created, registered in SourcesFragment.onCreate; refreshPreferenceScreens
	 * rebuilds it only while it is added, and otherwise onResume rebuilds it when the user comes
	 * back.
	 */
	private static SourcesFragment sourcesFragment = null;

	/**
	 * The language, theme and static fields are all set before super.onCreate, so fragments
	 * restored by super.onCreate can already use appContext and fragmentManager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The language and theme of the Advanced page apply before anything is shown.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// "system" keeps the device locale; any other stored value is used as a language code.
		String language = prefs.getString(getString(R.string.language_key), "system");
		if (!language.equals("system"))
		{
			Configuration configuration = getResources().getConfiguration();
			// A stored code such as "fr" becomes new Locale("fr") and replaces the resources'
			// configuration, so every getString afterwards returns that language.
			configuration.setLocale(new Locale(language));
			getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		}
		// Only "0" selects the dark theme; the default "1" and any other value keep the manifest
		// theme. setTheme has to run before setContentView to take effect.
		if (prefs.getString(getString(R.string.theme_key), "1").equals("0"))
			setTheme(R.style.AppThemeDark);
		appContext = this;
		fragmentManager = getFragmentManager();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs on every creation, so the service is started again after a rotation or restart
		// unless the mode is off.
		startLightService(prefs);
		// Only on first creation; after a configuration change the restored back stack is kept,
		// and adding a home list again would stack a second one.
		if (savedInstanceState == null)
			fragmentManager.beginTransaction().replace(R.id.container, new SourcesFragment()).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Added in code rather than from a menu resource, and shown only when no page is on the
		// back stack, that is, on the home list.
		modeMenuItem = menu.add(R.string.operating_mode_title);
		modeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		modeMenuItem.setVisible(fragmentManager.getBackStackEntryCount() == 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every other item falls through to the default handling.
		if (item != modeMenuItem)
			return super.onOptionsItemSelected(item);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The mode is stored as a string holding the index into operating_mode_entries, so the
		// parsed value also serves as the checked row.
		int mode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
		new AlertDialog.Builder(this).setTitle(R.string.operating_mode_title)
				.setSingleChoiceItems(R.array.operating_mode_entries, mode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// One tap both closes the dialog and applies the mode.
						dialog.dismiss();
						setOperatingMode(prefs, which);
					}
				}).show();
		return true;
	}

	/**
	 * Stores the mode and stops the service, starting it again with the new mode unless the mode
	 * is 2 (off).
	 */
	private void setOperatingMode(SharedPreferences prefs, int mode)
	{
		// commit writes synchronously, so the startLightService call below already reads the new
		// mode.
		prefs.edit().putString(getString(R.string.operating_mode_key), String.valueOf(mode)).commit();
		notifyBackupDataChanged(this);
		// The running service is stopped and the intent cleared; in mode 2 startLightService
		// leaves it null, so a later mode change does not try to stop a service that was never
		// started.
		if (LightManagerService.serviceIntent != null)
			stopService(LightManagerService.serviceIntent);
		LightManagerService.serviceIntent = null;
		startLightService(prefs);
		refreshPreferenceScreens();
	}

	/** Starts the service, as after a boot, in every mode but off (2). */
	private void startLightService(SharedPreferences prefs)
	{
		// The mode is compared as a string: "2" (off) starts nothing, and every other value starts
		// the service with a fresh intent kept in serviceIntent for a later stop.
		if (!prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)).equals("2"))
		{
			LightManagerService.serviceIntent = new Intent(this, LightManagerService.class);
			startService(LightManagerService.serviceIntent);
		}
	}

	/**
	 * On a page, back returns to the previous screen. On the home list, the first press shows a
	 * toast and the second closes the app; SourcesFragment.onResume resets the count, so presses
	 * separated by a visit to a page do not add up.
	 */
	@Override
	public void onBackPressed()
	{
		if (fragmentManager.getBackStackEntryCount() > 0)
			fragmentManager.popBackStack();
		else if (++backPressCount < 2)
			Toast.makeText(this, R.string.back_press_exit_toast, Toast.LENGTH_SHORT).show();
		else
			finish();
	}

	/**
	 * Lists the launchable applications, with a search field; the chosen one is stored with
	 * the settings its page, the service and the listener read, and its page opens.
	 */
	void showApplicationPicker()
	{
		// The full sorted list; the adapter receives a copy because ArrayAdapter.clear empties the
		// list it was given, and filtering must always start again from every application.
		final List<AppInfo> apps = new ArrayList<>();
		PackageManager packageManager = getPackageManager();
		// Launcher activities of every package except this app. A package with two launcher
		// activities shows twice, and addApplication keeps whichever entry was stored first.
		for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0))
			if (!info.activityInfo.packageName.equals(getPackageName()))
				apps.add(new AppInfo(info.loadLabel(packageManager).toString(), info.activityInfo.packageName,
						ImageUtils.toBitmap(info.loadIcon(packageManager))));
		// Case-insensitive name order, so "alpha" and "Beta" sort as a, b.
		Collections.sort(apps, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo a, AppInfo b)
			{
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		final ArrayAdapter<AppInfo> adapter = new ArrayAdapter<AppInfo>(this, android.R.layout.simple_list_item_1, new ArrayList<>(apps)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView row = (TextView) super.getView(position, convertView, parent);
				AppInfo app = getItem(position);
				row.setText(app.getName());
				Drawable icon = new BitmapDrawable(getResources(), app.getIcon());
				// The icon is 32 dp converted to pixels; for example, density 2.0 gives 64 px.
				// setCompoundDrawables draws with the bounds already set, so they must be set
				// first.
				int size = (int) (32 * getResources().getDisplayMetrics().density);
				icon.setBounds(0, 0, size, size);
				row.setCompoundDrawables(icon, null, null, null);
				return row;
			}
		};
		View layout = getLayoutInflater().inflate(R.layout.dialog_add_application, null);
		EditText search = (EditText) layout.findViewById(R.id.etSearchApplication);
		// Each text change rebuilds the adapter from apps with a case-insensitive substring match;
		// an empty search text matches every application, because contains("") is true.
		search.addTextChangedListener(new TextChangeWatcher(search, new TextChangeWatcher.TextChangeListener() {
			@Override
			public void onTextValueChanged(EditText view, String text)
			{
				adapter.clear();
				for (AppInfo app : apps)
					if (app.getName().toLowerCase().contains(text.toLowerCase()))
						adapter.add(app);
			}
		}));
		final CustomListView list = (CustomListView) layout.findViewById(R.id.lvApplications);
		list.setAdapter(adapter);
		// The dialog is created before the click listener so that the listener can dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.add_application_title).setView(layout).create();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dialog.dismiss();
				addApplication(adapter.getItem(position));
			}
		});
		dialog.show();
	}

	private void addApplication(AppInfo app)
	{
		// A new application starts enabled, with the default colour, flash rate and custom colour
		// code; the added time is stored as milliseconds in string form.
		JSONObject entry = new JSONObject();
		try
		{
			entry.put(getString(R.string.json_app_name), app.getName());
			entry.put(getString(R.string.json_added_time), String.valueOf(System.currentTimeMillis()));
			entry.put(getString(R.string.json_enable), "1");
			entry.put(getString(R.string.json_color), getString(R.string.application_color_defaultvalue));
			entry.put(getString(R.string.json_flash_rate), getString(R.string.application_flashrate_defaultvalue));
			entry.put(getString(R.string.json_hex_code), getString(R.string.application_custom_color_code));
		}
		catch (JSONException exception)
		{
			return;
		}
		// An application already stored keeps its settings; picking it again only opens its page.
		JSONObject stored = LightManagerService.getJsonPreference(this, getString(R.string.pref_added_application));
		if (stored == null || !stored.has(app.getPackageName()))
			LightManagerService.saveJsonPreferenceEntry(this, getString(R.string.pref_added_application), app.getPackageName(), entry);
		// Lets the service and the home list see the new entry before its page opens.
		LightManagerService.refreshApplications(this);
		notifyBackupDataChanged(this);
		openApplication(app.getPackageName());
	}

	/** A page asked for permissions: a grant runs the page's own next step. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Granted only when at least one result came back and all were granted; an empty result
		// array, as from a cancelled request, counts as denied.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
			granted &= result == PackageManager.PERMISSION_GRANTED;
		// Request code 3 has no next step: a denial turns logging off, and a grant does nothing
		// more here.
		if (requestCode == 3 && !granted)
			AdvancedSettingsFragment.disableLogging();
		if (!granted)
			return;
		// Each code belongs to one page and runs that page's static continuation; codes without a
		// case are ignored.
		switch (requestCode)
		{
			case 1: AdvancedSettingsFragment.backupSettings(); break;
			case 2: AdvancedSettingsFragment.restoreSettings(); break;
			case 4: GmailSettingsFragment.openAddAccountFragment(); break;
			case 6: MissCallFragment.launchContactPicker(); break;
			case 7: MissCallFragment.openContactsFragment(); break;
			case 8: MessagePreferenceFragment.pickContact(); break;
			case 9: MessagePreferenceFragment.openSubFragment(); break;
			case 10: MmsPreferenceFragment.startContactPicker(); break;
			case 11: MmsPreferenceFragment.openContactsFragment(); break;
			case 12: GosmsProContactNotifier.pickContact(); break;
			case 13: GosmsProContactNotifier.showContactListFragment(); break;
			case 14: HandcentSmsSettingsFragment.pickContact(); break;
			case 15: HandcentSmsSettingsFragment.openContactsFragment(); break;
			case 16: ChompSmsSettingsFragment.pickContact(); break;
			case 17: ChompSmsSettingsFragment.showContactListFragment(); break;
			case 18: TextraSmsSettingsFragment.pickContact(); break;
			case 19: TextraSmsSettingsFragment.openContactsFragment(); break;
			case 20: VerizonMessagesFragment.pickContact(); break;
			case 21: VerizonMessagesFragment.showFragment(); break;
		}
	}

	/** A page's contact picker returned: the contact is stored for its source, and the page lists it on resume. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Finds the row whose request code matches; any other request code leaves pick null and
		// returns below.
		Object[] pick = null;
		for (Object[] row : CONTACT_PICKS)
			if ((Integer) row[0] == requestCode)
				pick = row;
		// Cancelled picks, and results without a contact URI, store nothing.
		if (pick == null || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		String name = null;
		// Only the display name is read, and it becomes the key of the stored entry.
		Cursor cursor = getContentResolver().query(data.getData(), new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				name = cursor.getString(0);
			cursor.close();
		}
		JSONObject stored = LightManagerService.getJsonPreference(this, getString((Integer) pick[1]));
		// A contact without a name, or one already stored for this source, is skipped, so existing
		// settings are kept.
		if (name == null || stored != null && stored.has(name))
			return;
		String source = (String) pick[2];
		JSONObject entry = new JSONObject();
		try
		{
			entry.put(getString(R.string.json_enable), "1");
			// Picked contacts always start with flash rate "3", whatever the source's own default
			// is.
			entry.put(getString(R.string.json_flash_rate), "3");
			// The colour resource is found by a name built from the source; for example, "message"
			// looks up message_color_defaultvalue in this package's strings.
			entry.put(getString(R.string.json_color), getString(getResources().getIdentifier(source + "_color_defaultvalue", "string", getPackageName())));
			// The custom colour code comes from the fourth column of CONTACT_PICKS, which differs
			// per source.
			entry.put(getString(R.string.json_hex_code), getString((Integer) pick[3]));
		}
		catch (JSONException exception)
		{
			return;
		}
		LightManagerService.saveJsonPreferenceEntry(this, getString((Integer) pick[1]), name, entry);
		notifyBackupDataChanged(this);
	}

	/** Dialogs the pages ask for by id: 0 the sleep exceptions, 1 the sleep time, 2 the no-signal delay. */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Called for showDialog ids; the activity keeps a dialog made here and reuses it for the
		// same id, so the checked rows are computed when the dialog is first built.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (id == 0)
		{
			// Sources that still light in the sleep period, stored as their home-row keys.
			final String[] titles = new String[SOURCE_PAGES.length];
			final String[] keys = new String[titles.length];
			// Splitting an empty preference gives [""]; the click handler removes that empty item
			// before saving.
			final List<String> exceptions = new ArrayList<>(Arrays.asList(prefs.getString(getString(R.string.sleep_exception_key), "").split(",")));
			boolean[] checked = new boolean[titles.length];
			// Titles and keys share the index of SOURCE_ROWS, and the loop length comes from
			// SOURCE_PAGES, so both arrays must keep the same length.
			for (int i = 0; i < titles.length; i++)
			{
				titles[i] = getString(SOURCE_ROWS[i][1]);
				keys[i] = getString(SOURCE_ROWS[i][0]);
				checked[i] = exceptions.contains(keys[i]);
			}
			return new AlertDialog.Builder(this).setTitle(R.string.pref_title_sleep_exception)
					.setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked)
						{
							// Removing before adding keeps each key at most once, so repeated
							// toggles cannot store duplicates.
							exceptions.remove(keys[which]);
							if (isChecked)
								exceptions.add(keys[which]);
							// Without this, a first exception added to an empty list would save as
							// ",key".
							exceptions.remove("");
							prefs.edit().putString(getString(R.string.sleep_exception_key), TextUtils.join(",", exceptions)).commit();
							notifyBackupDataChanged(MainActivity.this);
						}
					}).setPositiveButton(android.R.string.ok, null).create();
		}
		if (id == 1)
			return new AlertDialog.Builder(this).setTitle(R.string.pref_title_enable_sleepingtime)
					.setSingleChoiceItems(R.array.sleep_time_entries, LightManagerService.isSleepingTimeEnabled() ? 1 : 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							prefs.edit().putBoolean(getString(R.string.custom_time_sleeptime_pref_tag), which == 1).commit();
							notifyBackupDataChanged(MainActivity.this);
							// The Advanced page redraws its switch, and the service recomputes its
							// schedule with the new setting.
							AdvancedSettingsFragment.refreshSleepTimeEnabled();
							LightManagerService.updateSchedule();
							dialog.dismiss();
						}
					}).create();
		if (id != 2)
			return super.onCreateDialog(id);
		final String[] values = getResources().getStringArray(R.array.nosignal_trigger_values);
		// The stored value's position in nosignal_trigger_values selects the row; a value missing
		// from the array gives -1, which checks no row.
		int checked = Arrays.asList(values).indexOf(prefs.getString(getString(R.string.nosignal_trigger_key), getString(R.string.nosignal_trigger_defaultvalue)));
		return new AlertDialog.Builder(this).setTitle(R.string.pref_title_nosignal_trigger)
				.setSingleChoiceItems(R.array.nosignal_trigger_entries, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The value is saved, not the shown entry; the entries and values arrays
						// pair by index.
						prefs.edit().putString(getString(R.string.nosignal_trigger_key), values[which]).commit();
						notifyBackupDataChanged(MainActivity.this);
						dialog.dismiss();
					}
				}).create();
	}

	/** Tells the backup manager that the settings changed, so MyBackupAgent backs them up. */
	public static void notifyBackupDataChanged(Context context)
	{
		// Every settings change in the app goes through here so that the backup manager schedules
		// a backup.
		new BackupManager(context).dataChanged();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
	 * to false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException exception)
		{
			return false;
		}
	}

	/** Rebuilds the home list, so that added or deleted applications and new colours show. */
	public static void refreshPreferenceScreens()
	{
		// The service's application list is refreshed even when the home list is not showing.
		LightManagerService.refreshApplications(appContext);
		if (sourcesFragment != null && sourcesFragment.isAdded())
			sourcesFragment.buildRows();
	}

	/** Opens the page of an added application. */
	private static void openApplication(String packageName)
	{
		// Set before the page is created, because ApplicationPreferenceFragment reads this field
		// to know which application to show.
		selectedPackage = packageName;
		openPage(new ApplicationPreferenceFragment());
	}

	/** Opens a settings page over the home list. */
	private static void openPage(Fragment page)
	{
		// Replacing the container while adding to the back stack means back returns to the home
		// list, whose onResume then rebuilds the rows.
		fragmentManager.beginTransaction().replace(R.id.container, page).addToBackStack("null").commit();
	}

	/** The home list: one colour-barred row per source, one per added application, and Advanced settings. */
	public static class SourcesFragment extends PreferenceFragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			sourcesFragment = this;
			// Starts as an empty screen; onResume fills it through buildRows.
			setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
		}

		@Override
		public void onResume()
		{
			super.onResume();
			getActivity().setTitle(R.string.app_name);
			// Back to the home list restarts the two-press exit.
			backPressCount = 0;
			if (modeMenuItem != null)
				modeMenuItem.setVisible(true);
			// Rebuilt on every resume so that changes made on a page, such as colours or added
			// applications, show on return.
			buildRows();
		}

		void buildRows()
		{
			PreferenceScreen screen = getPreferenceScreen();
			// Clearing first keeps refreshes from appending a second copy of every row.
			screen.removeAll();
			for (int i = 0; i < SOURCE_ROWS.length; i++)
			{
				// Each row captures its own page class, and every click makes a new instance of
				// it.
				final Class<?> page = SOURCE_PAGES[i];
				addRow(screen, getString(SOURCE_ROWS[i][0]), getString(SOURCE_ROWS[i][1]), null, new Runnable() {
					@Override
					public void run()
					{
						openPage(newPage(page));
					}
				});
				// The added applications follow the messaging sources, as in CustomPreferenceScreen.
				if (SOURCE_PAGES[i] == VerizonMessagesFragment.class)
					addApplicationRows(screen);
			}
			// Advanced settings is always the last row.
			Preference advanced = new Preference(getActivity());
			advanced.setTitle(R.string.advancedsettings_title);
			advanced.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					openPage(new AdvancedSettingsFragment());
					return true;
				}
			});
			screen.addPreference(advanced);
		}

		/** One row per added application (title its name, summary its package), then the row that adds one. */
		private void addApplicationRows(PreferenceScreen screen)
		{
			// Keyed by package name; each value holds the settings written by addApplication.
			JSONObject apps = LightManagerService.getJsonPreference(getActivity(), getString(R.string.pref_added_application));
			if (apps != null)
				for (Iterator<String> it = apps.keys(); it.hasNext();)
				{
					final String packageName = it.next();
					JSONObject app = apps.optJSONObject(packageName);
					// Falls back to the package name when the entry or its name is missing.
					String name = app == null ? packageName : app.optString(getString(R.string.json_app_name), packageName);
					// All application rows share one key, so the row is told apart by its package
					// name, passed as the summary.
					addRow(screen, getString(R.string.application_key), name, packageName, new Runnable() {
						@Override
						public void run()
						{
							openApplication(packageName);
						}
					});
				}
			Preference add = new Preference(getActivity());
			add.setTitle(R.string.add_application_title);
			// Adding is disabled once twenty applications exist; with no stored object it stays
			// enabled.
			add.setEnabled(apps == null || apps.length() < MAX_APPLICATIONS);
			add.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					((MainActivity) getActivity()).showApplicationPicker();
					return true;
				}
			});
			screen.addPreference(add);
		}

		/**
		 * Builds one clickable row that runs open on a click and reports the click as handled.
		 */
		private void addRow(PreferenceScreen screen, String key, String title, String summary, final Runnable open)
		{
			CustomPreferenceScreen row = new CustomPreferenceScreen(getActivity());
			row.setKey(key);
			row.setTitle(title);
			row.setSummary(summary);
			// Not persistent, so the rows never write preferences under the sources' keys.
			row.setPersistent(false);
			row.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					open.run();
					return true;
				}
			});
			screen.addPreference(row);
		}

		/**
		 * Each page needs a public no-argument constructor; a reflection failure becomes an
		 * unchecked IllegalStateException.
		 */
		private static Fragment newPage(Class<?> page)
		{
			try
			{
				return (Fragment) page.newInstance();
			}
			catch (ReflectiveOperationException exception)
			{
				throw new IllegalStateException(exception);
			}
		}
	}
}
