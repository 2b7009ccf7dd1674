package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The launcher: the home list of sources in R.id.container, each row opening its settings page,
 * and the operating-mode menu item.
 */
public class MainActivity extends AppCompatActivity
{
	/** The activity itself: pages build their dialogs on it. */
	public static Context appContext = null;
	public static FragmentManager fragmentManager = null;
	/** No purchase exists that removes the ads, so the ads rows stay. */
	public static boolean adsRemoved = false;
	/** Contact, keyword or account and its notification type, handed to NotificationContactFragment. */
	public static String lastContactName = null;
	public static int lastContactType = -1;
	/** Package of the added application whose page is open. */
	public static String selectedPackage = null;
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
	/** The page each row of SOURCE_ROWS opens; null where the page is not in the build yet. */
	private static final Class<?>[] SOURCE_PAGES = new Class<?>[SOURCE_ROWS.length];

	private static SourcesFragment sourcesFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = this;
		fragmentManager = getFragmentManager();
		setContentView(R.layout.activity_main);
		startLightService(PreferenceManager.getDefaultSharedPreferences(this));
		if (savedInstanceState == null)
			fragmentManager.beginTransaction().replace(R.id.container, new SourcesFragment()).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		modeMenuItem = menu.add(R.string.operating_mode_title);
		modeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		modeMenuItem.setVisible(fragmentManager.getBackStackEntryCount() == 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item != modeMenuItem)
			return super.onOptionsItemSelected(item);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int mode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
		new AlertDialog.Builder(this).setTitle(R.string.operating_mode_title)
				.setSingleChoiceItems(R.array.operating_mode_entries, mode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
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
		prefs.edit().putString(getString(R.string.operating_mode_key), String.valueOf(mode)).commit();
		notifyBackupDataChanged(this);
		if (LightManagerService.serviceIntent != null)
			stopService(LightManagerService.serviceIntent);
		LightManagerService.serviceIntent = null;
		startLightService(prefs);
		refreshPreferenceScreens();
	}

	/** Starts the service, as after a boot, in every mode but off (2). */
	private void startLightService(SharedPreferences prefs)
	{
		if (!prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)).equals("2"))
		{
			LightManagerService.serviceIntent = new Intent(this, LightManagerService.class);
			startService(LightManagerService.serviceIntent);
		}
	}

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

	/** Tells the backup manager that the settings changed, so MyBackupAgent backs them up. */
	public static void notifyBackupDataChanged(Context context)
	{
		new BackupManager(context).dataChanged();
	}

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
		if (sourcesFragment != null && sourcesFragment.isAdded())
			sourcesFragment.buildRows();
	}

	/** Opens a settings page over the home list. */
	private static void openPage(Fragment page)
	{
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
			setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
		}

		@Override
		public void onResume()
		{
			super.onResume();
			getActivity().setTitle(R.string.app_name);
			backPressCount = 0;
			if (modeMenuItem != null)
				modeMenuItem.setVisible(true);
			buildRows();
		}

		void buildRows()
		{
			PreferenceScreen screen = getPreferenceScreen();
			screen.removeAll();
			for (int i = 0; i < SOURCE_ROWS.length; i++)
			{
				final Class<?> page = SOURCE_PAGES[i];
				addRow(screen, getString(SOURCE_ROWS[i][0]), getString(SOURCE_ROWS[i][1]), null, new Runnable() {
					@Override
					public void run()
					{
						if (page != null)
							openPage(newPage(page));
					}
				});
			}
			JSONObject apps = LightManagerService.getJsonPreference(getActivity(), getString(R.string.pref_added_application));
			if (apps != null)
				for (Iterator<String> it = apps.keys(); it.hasNext();)
				{
					final String packageName = it.next();
					JSONObject app = apps.optJSONObject(packageName);
					String name = app == null ? packageName : app.optString(getString(R.string.json_app_name), packageName);
					addRow(screen, getString(R.string.application_key), name, packageName, new Runnable() {
						@Override
						public void run()
						{
							selectedPackage = packageName;
						}
					});
				}
			Preference advanced = new Preference(getActivity());
			advanced.setTitle(R.string.advancedsettings_title);
			screen.addPreference(advanced);
		}

		private void addRow(PreferenceScreen screen, String key, String title, String summary, final Runnable open)
		{
			CustomPreferenceScreen row = new CustomPreferenceScreen(getActivity());
			row.setKey(key);
			row.setTitle(title);
			row.setSummary(summary);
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
