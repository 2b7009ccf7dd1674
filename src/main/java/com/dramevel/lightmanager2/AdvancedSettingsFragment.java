/*
 * Builds the advanced settings screen from an XML resource, then wires each entry to its
 * behaviour: switches that only signal a backup change, permission checks before file access,
 * service restarts, and color preset writers. Which categories and entries stay visible depends on
 * the stored operating mode, the Android API level and the device maker or model. Static helpers
 * back up every shared preference as "key value" lines to a file on external storage, optionally
 * mirrored to the first secondary storage, and restore them after confirmation. The preference
 * references, the activity and prefs are static fields filled in onCreate, so every static helper
 * here assumes onCreate has already run at least once.
 */
package com.dramevel.lightmanager2;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class AdvancedSettingsFragment extends PreferenceFragment {

	/**
	 * Every preference reference below is static and assigned in onCreate, so the static helpers
	 * disableLogging, refreshSleepTimeEnabled and removeAdPreference act on whichever fragment
	 * instance last ran onCreate.
	 */
	private static SwitchPreference cancelLedAfterScreenOnPref;
	private static ListPreference alternatingIntervalPref, alternatingAutoCancelPref, normalAutoCancelPref,
			ledBrightnessPref, ledTurnOnTimePref, ledStaticPref, languagePref, themePref, screenModeTimeoutPref, datetimeSizePref, iconSizePref;
	private static SwitchPreference enablePocketModePref;
	/**
	 * Set by restoreSettings before its confirmation dialog is shown, so the dialog's OK handler,
	 * which runs later, reads from the same file that was found to exist.
	 */
	private static File backupFile;
	private static PreferenceScreen wakeScreenPref;
	private static SwitchPreference workaround511Pref;
	/**
	 * Default shared preferences, assigned in onCreate; backupSettings, appendBackupLine and
	 * restoreSettings all read it, so they need onCreate to have run first.
	 */
	public static SharedPreferences prefs;
	private static PreferenceScreen notificationAccessPref, batteryOptimizationPref, backupNowPref,
			restoreNowPref;
	private static CustomTimePreference startTimePref, stopTimePref;
	private static PreferenceScreen enableSleepingTimePref, sleepExceptionPref;
	private static EditTextPreference colorMapRedPref, colorMapOrangePref, colorMapYellowPref,
			colorMapGreenPref, colorMapBluePref, colorMapPinkPref, colorMapPurplePref, colorMapWhitePref,
			colorMapCyanPref;
	private static SwitchPreference startOnBootPref, showToastPref, enableLoggingPref;
	private static PreferenceScreen sendLogPref;
	private static SwitchPreference showScreenTimePref, showScreenDatePref, enableVolumeControlPref,
			cancelLedAfterUnlockPref;
	/**
	 * The screen and categories are kept so onCreate and removeAdPreference can detach child
	 * entries after inflation.
	 */
	private static PreferenceScreen advancedPrefScreen = null;
	private static PreferenceCategory alternatingLedCategory = null;
	private static PreferenceCategory screenModeCategory = null;
	private static PreferenceCategory ledFunctionCategory = null;
	private static PreferenceCategory colorMappingCategory = null;
	private static PreferenceCategory systemSettingCategory = null;
	/**
	 * Kept so the restore dialog's OK handler can copy the launch intent and finish the activity
	 * after the fragment's own callbacks are no longer at hand.
	 */
	private static Activity activity = null;
	private static Preference adPreference = null;
	private static PreferenceCategory batteryOptimizationCategory = null;

	/**
	 * Shows an indeterminate progress dialog, then, on an AsyncTask, deletes any old backup on
	 * primary and secondary storage and writes every preference through appendBackupLine. The task
	 * returns null on success or a message naming the failing stage, which onPostExecute shows as
	 * a toast; success gets a dialog instead. The delete must come first because appendBackupLine
	 * only appends, so a second backup would otherwise double every line.
	 */
	public static void backupSettings() {

		final ProgressDialog progressDialog = new ProgressDialog(MainActivity.appContext);
		progressDialog.setMessage(MainActivity.appContext.getString(R.string.backup_in_progress));
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		// The String result doubles as status: null means all lines were written, any other value
		// is the toast text.
		AsyncTask<Void, Void, String> backupTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// This local shadows the static backupFile field, so restoreSettings' choice of
				// file is not touched by a backup.
				File backupFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/LightManager2/backup.xml");
				if (backupFile.exists()) {
					if (!backupFile.delete()) {
						return "Internal Storage: " + MainActivity.appContext.getString(R.string.backup_fail_toast);
					}
				}

				// if secondary storage available, delete secondary storage backup file
				// as well
				if (findSecondaryStorage() != null) {
					backupFile = new File(findSecondaryStorage(), "/LightManager2/backup.xml");
					if (backupFile.exists()) {
						if (!backupFile.delete()) {
							return "Removable Storage: "
									+ MainActivity.appContext.getString(R.string.backup_fail_toast);
						}
					}
				}

				// Each entry becomes one line of the key, a single space and the value's toString,
				// e.g. key "a" holding true is written as "a true"; restoreSettings later splits
				// these lines on spaces.
				Iterator<? extends Map.Entry<String, ?>> iterator = prefs.getAll().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ?> entry = iterator.next();
					// The loop stops at the first line that fails, so the file keeps the lines
					// written up to that point.
					if (!appendBackupLine(entry.getKey() + " " + entry.getValue().toString())) {
						return "Looping: " + MainActivity.appContext.getString(R.string.backup_fail_toast);
					}
				}
				// Reaching here means every entry was appended on every storage that was present.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread, so the progress dialog is dismissed here
				// before either the toast or the success dialog appears.
				progressDialog.dismiss();
				if (result != null) {
					Toast.makeText(MainActivity.appContext, result, Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
					// The success message names only the primary storage path, even when a
					// secondary copy was also written.
					alertDialog
							.setMessage(MainActivity.appContext.getString(R.string.backup_success_to_toast) + "\n"
									+ Environment.getExternalStorageDirectory().getAbsolutePath()
									+ "/LightManager2/backup.xml");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
							MainActivity.appContext.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
				super.onPostExecute(result);
			}
		};
		backupTask.execute();
	}

	/**
	 * Removes the app cache directory and everything in it; any exception is swallowed, so
	 * restoreSettings carries on whether or not the cache could be removed.
	 */
	public static void clearCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteRecursive(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth first, children before their directory, because File.delete only removes empty
	 * directories. It returns false at the first child that cannot be deleted, leaving the
	 * remaining entries in place; a plain file is deleted directly.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();

			for (int i = 0; i < children.length; i++) {
				if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
					return false;
				}
			}
		}
		return fileOrDirectory.delete();
	}

	/**
	 * appendBackupLine runs on the backup task's thread, which has no looper, so its failure toast
	 * is posted to the main thread.
	 */
	private static void postAppendFailToast() {
		// A new Handler bound to the main looper is created per call, and the runnable is queued
		// there rather than run on the calling thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.appContext,
						"fnAppendText()" + MainActivity.appContext.getString(R.string.backup_fail_toast),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Appends one line to the primary backup file, creating the folder and file as needed, then
	 * appends the same line to a copy on the first secondary storage if one exists. It returns
	 * false when the primary file cannot be created or written, or when the secondary write fails;
	 * a failed secondary create is ignored. The file is opened and closed on every call, so a
	 * backup of N settings opens it N times, or 2N with secondary storage.
	 */
	public static boolean appendBackupLine(String text) {
		String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		(new File(SDCardPath + "/LightManager2/")).mkdirs();
		File backupFile = new File(SDCardPath + "/LightManager2/backup.xml");
		if (!backupFile.exists()) {
			try {
				// The boolean from createNewFile is not checked; only an IOException makes the
				// method return false.
				backupFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		// BufferedWriter for performance, true to set append to file flag
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(backupFile, true))) {
			buf.append(text);
			buf.newLine();
		} catch (IOException e) {
			// The toast is shown only when the show-toast setting is on, defaulting to true when
			// it was never stored.
			if (prefs.getBoolean(MainActivity.appContext.getString(R.string.show_toast_key), true)) {
				postAppendFailToast();
			}
			e.printStackTrace();
			return false;
		}

		// if have secondary storage, backup to secondary storage as well
		if (findSecondaryStorage() != null) {

			(new File(findSecondaryStorage(), "/LightManager2/")).mkdir();
			// Built by string concatenation of the directory's path, this names the same file that
			// the File(parent, child) form would.
			backupFile = new File(findSecondaryStorage() + "/LightManager2/backup.xml");
			if (!backupFile.exists()) {
				try {
					backupFile.createNewFile();
				} catch (IOException e) {
				}
			}

			// check again if secondary storage backup exist before proceed with it
			if ((new File(findSecondaryStorage() + "/LightManager2/backup.xml")).exists()) {
				// If the secondary file could not be created, writing it is skipped and the method
				// still returns true.
				// BufferedWriter for performance, true to set append to file flag
				try (BufferedWriter buf = new BufferedWriter(new FileWriter(backupFile, true))) {
					buf.append(text);
					buf.newLine();
				} catch (IOException e) {
					if (prefs.getBoolean(MainActivity.appContext.getString(R.string.show_toast_key), true)) {
						postAppendFailToast();
					}
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Looks for the backup on primary storage, else on secondary storage, and asks for
	 * confirmation before touching anything. On OK it clears all settings and the cache, replays
	 * the file line by line into prefs, schedules a relaunch of the activity, restarts or stops
	 * the service according to the restored operating mode, and ends the activity. Cancel only
	 * dismisses the dialog, and a missing file only shows a toast.
	 */
	public static void restoreSettings() {
		backupFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/LightManager2/backup.xml");

		// if internal backup file not found then search secondary storage backup
		if (!backupFile.exists()) {
			// When findSecondaryStorage returns null, File with a null parent treats the child
			// string as the whole path, so "/LightManager2/backup.xml" is checked at the
			// filesystem root.
			backupFile = new File(findSecondaryStorage(), "/LightManager2/backup.xml");
		}

		if (backupFile.exists()) {
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
			alertDialog.setMessage(MainActivity.appContext.getString(R.string.restore_alert_message));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					MainActivity.appContext.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							StringBuilder text = new StringBuilder();
							// The clear is committed before the file is opened, so keys absent
							// from the file end up unset and fall back to their defaults; from
							// this point any early return leaves the settings cleared.
							SharedPreferences.Editor sharedPrefEditor = prefs.edit();
							sharedPrefEditor.clear(); // Clear old settings
							sharedPrefEditor.commit();
							// clearCache runs on the main thread here, inside the click handler.
							clearCache(MainActivity.appContext);

							FileReader fileReader;
							try {
								fileReader = new FileReader(backupFile);
							} catch (FileNotFoundException e) {
								Toast.makeText(MainActivity.appContext,
										MainActivity.appContext.getString(R.string.restore_fail_toast),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								return;
							}
							BufferedReader br = new BufferedReader(fileReader);

							String line;
							try {
								while ((line = br.readLine()) != null) {
									// Splitting on one space turns "k x y" into ["k", "x", "y"]; a
									// line with no space gives one token and is skipped by the
									// length check below.
									String[] values = line.split(" ");
									if (values.length >= 2) {
										// The keys tested in this chain hold strings that may
										// contain spaces, so everything after the key and one
										// space is stored, e.g. "k x y" stores "x y". These tests
										// must stay ahead of the two-token branches further down,
										// which only handle single-word values.
										if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_misscall_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_message_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_mms_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_handcent_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_gosmspro_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_chompsms_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_textrasms_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_verizonmessages_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_gmail_by_account))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_gmail_by_label))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_hangouts_by_contact))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_whatsapp_by_keyword))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_messenger_by_keyword))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_facebook_by_keyword))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_line_by_keyword))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_bbm_by_keyword))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_twitter_by_keyword))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_whatsapp_group_led))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_messenger_sms_led))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0]
												.equals(MainActivity.appContext
														.getString(R.string.pref_added_application))) {
											prefs.edit()
													.putString(values[0],
															line.substring(values[0].length() + 1)).commit();
										} else if (values[0].equals(MainActivity.appContext
												.getString(R.string.alternating_smoothness_key))) {
											// These two keys are restored as ints, parsed from the
											// text after the key, e.g. "k 50" stores 50.
											prefs.edit()
													.putInt(values[0],
															Integer.parseInt(line.substring(values[0].length() + 1)))
													.commit();
										} else if (values[0].equals(MainActivity.appContext
												.getString(R.string.screen_brightness_key))) {
											prefs.edit()
													.putInt(values[0],
															Integer.parseInt(line.substring(values[0].length() + 1)))
													.commit();
										} else if (values.length == 2 && values[0].equals("drt_ts")) {
											continue;
										} else if (values.length == 2 && values[0].equals("drt")) {
											continue;
										} else if (values.length == 2 && values[1].equalsIgnoreCase("true")) {
											prefs.edit().putBoolean(values[0], true).commit();
										} else if (values.length == 2 && values[1].equalsIgnoreCase("false")) {
											prefs.edit().putBoolean(values[0], false).commit();
										} else if (values.length == 2 && (values[0].equals(MainActivity.appContext
												.getString(R.string.starttime_pref_tag))
												|| values[0].equals(MainActivity.appContext
														.getString(R.string.stoptime_pref_tag)))) {
											prefs.edit()
													.putInt(values[0],
															Integer.parseInt((values[1]))).commit();
										} else if (values.length == 2) {
											prefs.edit().putString(values[0], values[1]).commit();
										}
									}
								}
							} catch (IOException e) {
								// A read error returns before notifyBackupDataChanged and the
								// relaunch, keeping the keys written so far.
								if (prefs.getBoolean(
										MainActivity.appContext.getString(R.string.show_toast_key), true)) {
									Toast.makeText(
											MainActivity.appContext,
											MainActivity.appContext
													.getString(R.string.restore_fail_toast), Toast.LENGTH_SHORT)
											.show();
								}
								e.printStackTrace();
								return;
							}
							MainActivity.notifyBackupDataChanged(MainActivity.appContext);

							// restart activity to refresh settings and restart lightmanager
							Intent restartIntent = new Intent(activity.getIntent());
							PendingIntent intent = PendingIntent.getActivity(MainActivity.appContext, 0,
									restartIntent, activity.getIntent().getFlags());
							AlarmManager manager = (AlarmManager) (MainActivity.appContext)
									.getSystemService(Context.ALARM_SERVICE);
							manager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);

							// The service is restarted in modes 0 and 1 so it starts with the
							// restored settings. In mode 2 it is stopped, if it runs, and its intent
							// cleared.
							switch (Integer.parseInt(prefs.getString(MainActivity.appContext
									.getString(R.string.operating_mode_key), MainActivity.appContext
									.getString(R.string.operating_mode_defaultvalue)))) {
								case 0:
								case 1:
									if (LightManagerService.serviceIntent != null)
										MainActivity.appContext.stopService(LightManagerService.serviceIntent);
									LightManagerService.serviceIntent = new Intent(MainActivity.appContext,
											LightManagerService.class);
									MainActivity.appContext.startService(LightManagerService.serviceIntent);
									break;
								case 2:
									if (LightManagerService.serviceIntent != null)
										MainActivity.appContext.stopService(LightManagerService.serviceIntent);
									LightManagerService.serviceIntent = null;
									break;
								default:
									break;
							}

							// On API 18 and later only the activity is finished; below that the
							// whole process exits with status 2, and the pending alarm starts the
							// activity again in a new process.
							if (Build.VERSION.SDK_INT >= 18) {
								activity.finish();
							} else {
								System.exit(2);
							}
						}
					});

			// Set negative button for cancel dialog
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					MainActivity.appContext.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.show();
		} else {
			// No backup on either storage: only a failure toast, no dialog.
			Toast.makeText(MainActivity.appContext,
					MainActivity.appContext.getString(R.string.restore_fail_toast), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unchecks the logging switch; the switch preference stores the new value itself. Needs
	 * enableLoggingPref to have been set in onCreate.
	 */
	public static void disableLogging() {
		enableLoggingPref.setChecked(false);
	}

	/**
	 * Enables the start and stop time pickers only when the custom sleep time flag is stored as
	 * true, false when missing. The sleep exception entry follows
	 * LightManagerService.isSleepingTimeEnabled instead. onCreate calls this once after the three
	 * references are assigned.
	 */
	public static void refreshSleepTimeEnabled() {
		if (prefs.getBoolean(MainActivity.appContext.getString(R.string.custom_time_sleeptime_pref_tag), false)) {
			startTimePref.setEnabled(true);
			stopTimePref.setEnabled(true);
		} else {
			startTimePref.setEnabled(false);
			stopTimePref.setEnabled(false);
		}

		if (LightManagerService.isSleepingTimeEnabled()) {
			sleepExceptionPref.setEnabled(true);
		} else {
			sleepExceptionPref.setEnabled(false);
		}
	}

	public static void removeAdPreference() {
		// Both null checks let this run harmlessly before onCreate has filled the fields.
		if (advancedPrefScreen != null && adPreference != null) {
			advancedPrefScreen.removePreference(adPreference);
		}
	}

	/** Find first secondary storage if available **/
	private static File findSecondaryStorage() {
		final String rawExternalStorage = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(rawExternalStorage)) {
			final String[] rawSecondaryStorages = rawExternalStorage.split(":");
			for (String rawSecondaryStorage : rawSecondaryStorages) {
				File file = new File(rawSecondaryStorage);
				if (file.isDirectory()) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Picks the ad layout from the screen height in dp, taken from the system display metrics and
	 * rounded to the nearest integer by adding 0.5 before the cast. For example 1920 px at density
	 * 3.0 gives 640 dp, which is above 400 but not above 720, so the middle layout is chosen.
	 */
	private void setAdLayoutByHeight() {
		// get screen height in dp for devices ad layout
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int screenHeightDp = (int) (dm.heightPixels / dm.density + 0.5);

		if (screenHeightDp > 720) {
			adPreference.setLayoutResource(R.layout.ad_dummy90);
		} else if (screenHeightDp > 400) {
			adPreference.setLayoutResource(R.layout.ad_dummy);
		} else {
			adPreference.setLayoutResource(R.layout.ad_dummy32);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any findPreference call, which only finds entries that have been
		// inflated.
		addPreferencesFromResource(R.xml.advancedsettings);
		getActivity().setTitle(R.string.advancedsettings_title);
		advancedPrefScreen = (PreferenceScreen) findPreference(getString(R.string.advanced_settings_page_key));
		adPreference = findPreference(getString(R.string.preference_ads));

		try {
			// activity and prefs are set first because the listeners and the static helpers below
			// read them.
			activity = getActivity();
			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

			// remove ad preference if user not require to display ads
			if (MainActivity.adsRemoved) {
				// removeAdPreference relies on advancedPrefScreen and adPreference, both assigned
				// just above.
				removeAdPreference();
			} else {
				setAdLayoutByHeight();
			}

			startOnBootPref = (SwitchPreference) findPreference(getString(R.string.start_on_boot_key));
			// Several switches only call notifyBackupDataChanged on click; the switch value itself
			// is stored by the preference framework.
			startOnBootPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			systemSettingCategory = (PreferenceCategory) findPreference(getString(R.string.system_setting_key));
			batteryOptimizationCategory = (PreferenceCategory) findPreference(getString(R.string.battery_optimization_setting_key));
			
			// set up workaround preference for notification access on Samsung devices
			workaround511Pref = (SwitchPreference) findPreference(getString(R.string.workaround_511_key));
			workaround511Pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// The dialog appears only on API 22 or 23, when the switch has just been
					// turned on and notification access is not yet granted; OK opens the
					// notification listener settings.
					if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
							|| Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
							&& workaround511Pref.isChecked()
							&& !LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
						alertDialog
								.setMessage(MainActivity.appContext
										.getString(R.string.enable_notification_access_message));
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								MainActivity.appContext.getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								MainActivity.appContext.getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(
												"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
										startActivityForResult(intent, 0);
									}
								});
						alertDialog.show();
					}

					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});

			// hide this preference on non Samsung device, or Android version is not between
			// Lollipop MR1 and Marshmallow
			if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) ||
					!Build.MANUFACTURER.toLowerCase().contains("samsung")) {
				systemSettingCategory.removePreference(workaround511Pref);
			}
			
			showToastPref = (SwitchPreference) findPreference(getString(R.string.show_toast_key));
			showToastPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});

			enableLoggingPref = (SwitchPreference) findPreference(getString(R.string.enable_logging_key));
			enableLoggingPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// The permission flow runs only when logging is being switched on. Without the
					// storage permission and with no rationale to show, the permission is
					// requested at once with request code 3, which Android passes back with the
					// result; otherwise an explanation dialog comes first, and its Cancel unchecks
					// the switch again.
					if (enableLoggingPref.isChecked()) {
						if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								ActivityCompat.requestPermissions(getActivity(),
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3);
								return true;
							} else {
								// Show an expanation to the user *asynchronously* -- don't block
								// this thread waiting for the user's response! After the user
								// sees the explanation, try again to request the permission.
								AlertDialog alertDialog = new AlertDialog.Builder(activity)
										.create();
								alertDialog
										.setMessage(getString(R.string.permission_check_storage));
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												ActivityCompat.requestPermissions(getActivity(),
														new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3);
											}
										});
								alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												enableLoggingPref.setChecked(false);
											}
										});
								alertDialog.show();
							}
						}

					}
					// The backup change is signalled even while a permission request is still
					// pending.
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});

			sendLogPref = (PreferenceScreen) findPreference(getString(R.string.send_log_key));
			sendLogPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					try {

						// ACTION_SENDTO with a bare "mailto:" URI targets email apps; the log file
						// is attached as a file URI from external storage.
						final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.setData(Uri.parse("mailto:"));

						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
						emailIntent.putExtra(Intent.EXTRA_SUBJECT,
								"Log file of " + getString(R.string.app_name));
						emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
								+ Environment.getExternalStorageDirectory().getAbsolutePath()
								+ "/LightManager2/log.txt"));

						// resolveActivity returning null means no app can handle the intent, so a
						// toast is shown instead of starting an activity that would throw.
						if (emailIntent.resolveActivity(MainActivity.appContext.getPackageManager()) != null) {
							startActivity(emailIntent);
						} else {
							Toast.makeText(MainActivity.appContext,
									getString(R.string.send_log_no_email), Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						// Any other failure shows a toast only when the show-toast setting is on.
						if (prefs.getBoolean(getString(R.string.show_toast_key), true)) {
							Toast.makeText(MainActivity.appContext, getString(R.string.send_log_fail),
									Toast.LENGTH_LONG).show();
						}
					}
					return true;
				}
			});

			showScreenTimePref = (SwitchPreference) findPreference(getString(R.string.show_screen_time_key));
			showScreenTimePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});

			showScreenDatePref = (SwitchPreference) findPreference(getString(R.string.show_screen_date_key));
			showScreenDatePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});

			enableVolumeControlPref = (SwitchPreference) findPreference(getString(R.string.enable_volume_control_key));
			enableVolumeControlPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});

			cancelLedAfterUnlockPref = (SwitchPreference) findPreference(getString(R.string.cancel_led_after_unlock_key));
			cancelLedAfterUnlockPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			cancelLedAfterScreenOnPref = (SwitchPreference) findPreference(getString(R.string.cancel_led_after_screenon_key));
			cancelLedAfterScreenOnPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});

			alternatingIntervalPref = (ListPreference) findPreference(getString(R.string.alternating_interval_key));
			alternatingAutoCancelPref = (ListPreference) findPreference(getString(R.string.alternating_auto_cancel_key));
			normalAutoCancelPref = (ListPreference) findPreference(getString(R.string.normal_auto_cancel_key));
			ledBrightnessPref = (ListPreference) findPreference(getString(R.string.led_brightness_key));
			ledTurnOnTimePref = (ListPreference) findPreference(getString(R.string.led_turn_on_time_key));
			ledStaticPref = (ListPreference) findPreference(getString(R.string.led_static_key));
			// The LED style default is index 0, or 1 when the manufacturer contains "lge" and the
			// model does not contain "Nexus 4". The stored string is parsed and used directly as
			// an index into the list's entries.
			String ledStaticDefault = String.valueOf(0);
			// Change LED style default for LG device
			if (Build.MANUFACTURER.toLowerCase().contains("lge")
					&& !Build.MODEL.contains("Nexus 4")) {
				ledStaticDefault = String.valueOf(1);
			}
			ledStaticPref.setValueIndex(Integer.parseInt(prefs.getString(MainActivity.appContext
					.getString(R.string.led_static_key), ledStaticDefault)));
			languagePref = (ListPreference) findPreference(getString(R.string.language_key));
			themePref = (ListPreference) findPreference(getString(R.string.theme_key));
			alternatingLedCategory = (PreferenceCategory) findPreference(getString(R.string.alternating_led_setting_key));
			screenModeCategory = (PreferenceCategory) findPreference(getString(R.string.screen_mode_settings_key));
			ledFunctionCategory = (PreferenceCategory) findPreference(getString(R.string.led_function_key));
			colorMappingCategory = (PreferenceCategory) findPreference(getString(R.string.color_mapping_key));
			screenModeTimeoutPref = (ListPreference) findPreference(getString(R.string.screen_mode_timeout_key));
			datetimeSizePref = (ListPreference) findPreference(getString(R.string.datetime_size_key));
			iconSizePref = (ListPreference) findPreference(getString(R.string.icon_size_key));
			enablePocketModePref = (SwitchPreference) findPreference(getString(R.string.enable_pocket_mode_key));
			enablePocketModePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Stops the service through its stored intent if there is one, then starts it
					// again with a new intent that is kept in LightManagerService.serviceIntent.
					if (LightManagerService.serviceIntent != null)
						MainActivity.appContext.stopService(LightManagerService.serviceIntent);
					LightManagerService.serviceIntent = new Intent(MainActivity.appContext, LightManagerService.class);
					MainActivity.appContext.startService(LightManagerService.serviceIntent);
					MainActivity.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			wakeScreenPref = (PreferenceScreen) findPreference(getString(R.string.wake_screen_key));
			wakeScreenPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Swaps WakeScreenFragment into the container and adds the transaction to the
					// back stack under the name "null", a literal string, so Back returns here.
					FragmentTransaction transaction = MainActivity.fragmentManager.beginTransaction();
					transaction.replace(R.id.container, new WakeScreenFragment());
					transaction.addToBackStack("null");
					transaction.commit();

					return true;
				}
			});

			// Summaries show the current entry text and are set only here; the change listeners
			// below do not update them.
			alternatingIntervalPref.setSummary(alternatingIntervalPref.getEntry());
			alternatingAutoCancelPref.setSummary(alternatingAutoCancelPref.getEntry());
			// The two auto-cancel lists mirror each other: a change to either writes the same
			// value into the other. ListPreference.setValue does not call the change listener, so
			// the two listeners do not trigger each other in a loop.
			alternatingAutoCancelPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					normalAutoCancelPref.setValue((String) newValue);

					return true;
				}
			});

			normalAutoCancelPref.setSummary(normalAutoCancelPref.getEntry());
			normalAutoCancelPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					alternatingAutoCancelPref.setValue((String) newValue);

					return true;
				}
			});

			screenModeTimeoutPref.setSummary(screenModeTimeoutPref.getEntry());
			datetimeSizePref.setSummary(datetimeSizePref.getEntry());
			iconSizePref.setSummary(iconSizePref.getEntry());
			ledBrightnessPref.setSummary(ledBrightnessPref.getEntry());
			ledTurnOnTimePref.setSummary(ledTurnOnTimePref.getEntry());
			ledStaticPref.setSummary(ledStaticPref.getEntry());
			languagePref.setSummary(languagePref.getEntry());
			// A language or theme change finishes the activity and starts it again with the same
			// intent and no animation, so the screen is rebuilt.
			languagePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = getActivity().getIntent();

					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					getActivity().finish();
					startActivity(intent);
					return true;
				}
			});

			themePref.setSummary(themePref.getEntry());
			themePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = getActivity().getIntent();

					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					getActivity().finish();
					startActivity(intent);
					return true;
				}
			});

			// Mode 0 hides the alternating LED and screen mode categories; mode 1 hides screen
			// mode only; mode 2 disables start on boot and hides alternating LED, screen mode, LED
			// function and color mapping; mode 3 hides alternating LED, LED function and color
			// mapping. Any other value removes nothing.
			switch (Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key),
					getString(R.string.operating_mode_defaultvalue)))) {
				case 0:
					startOnBootPref.setEnabled(true);
					advancedPrefScreen.removePreference(alternatingLedCategory);
					advancedPrefScreen.removePreference(screenModeCategory);
					break;
				case 1:
					startOnBootPref.setEnabled(true);
					advancedPrefScreen.removePreference(screenModeCategory);
					break;
				case 2:
					startOnBootPref.setEnabled(false);
					advancedPrefScreen.removePreference(alternatingLedCategory);
					advancedPrefScreen.removePreference(screenModeCategory);
					advancedPrefScreen.removePreference(ledFunctionCategory);
					advancedPrefScreen.removePreference(colorMappingCategory);
					break;
				case 3:
					startOnBootPref.setEnabled(true);
					advancedPrefScreen.removePreference(alternatingLedCategory);
					advancedPrefScreen.removePreference(ledFunctionCategory);
					advancedPrefScreen.removePreference(colorMappingCategory);
					break;
				default:
					break;
			}

			// The normal auto-cancel list stays only on API 24 or later in mode 0; in other modes
			// it is removed from its category even when that category has already been detached.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
					|| Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key),
							getString(R.string.operating_mode_defaultvalue))) != 0) {
				ledFunctionCategory.removePreference(normalAutoCancelPref);
			}

			notificationAccessPref = (PreferenceScreen) findPreference(getString(R.string.notification_access_key));
			notificationAccessPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					startActivityForResult(intent, 0);
					return true;
				}
			});

			// The notification access entry is shown only on API 18 or later.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				systemSettingCategory.removePreference(notificationAccessPref);
			}

			// The battery optimization category is shown only on API 23 or later, and its entry is
			// looked up only in that case.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				advancedPrefScreen.removePreference(batteryOptimizationCategory);
			} else {
				batteryOptimizationPref = (PreferenceScreen) findPreference(getString(R.string.battery_optimization_key));
				OnPreferenceClickListener ignoreBatteryOptimizationListener = new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						try {
							// Any failure to open the battery optimization settings is caught and
							// shown as a toast.
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(MainActivity.appContext,
									getString(R.string.battery_optimization_fail), Toast.LENGTH_LONG)
									.show();
						}
						return true;
					}
				};
				batteryOptimizationPref.setOnPreferenceClickListener(ignoreBatteryOptimizationListener);
			}

			backupNowPref = (PreferenceScreen) findPreference(getString(R.string.backup_now_key));
			// With the storage permission granted, backupSettings runs at once; otherwise the
			// permission is requested with request code 1, after an explanation dialog when a
			// rationale should be shown. The backup is not started here after a grant.
			backupNowPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							backupSettings();
						} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Show an expanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.
							AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
							alertDialog.setMessage(getString(R.string.permission_check_storage));
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ActivityCompat.requestPermissions(getActivity(),
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
										}
									});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
										}
									});
							alertDialog.show();
						} else {
							ActivityCompat.requestPermissions(getActivity(),
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
						}
					} catch (Exception e) {
						if (prefs.getBoolean(getString(R.string.show_toast_key), true)) {
							Toast.makeText(MainActivity.appContext, getString(R.string.backup_fail_toast),
									Toast.LENGTH_LONG).show();
						}
					}
					return true;
				}
			});

			restoreNowPref = (PreferenceScreen) findPreference(getString(R.string.restore_now_key));
			// Same permission flow as backup, but with request code 2; restoreSettings runs here
			// only when the permission is already granted.
			restoreNowPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						restoreSettings();
					} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						// Show an expanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
						alertDialog.setMessage(getString(R.string.permission_check_storage));
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(getActivity(),
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
									}
								});
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
									}
								});
						alertDialog.show();
					} else {
						ActivityCompat.requestPermissions(getActivity(),
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}
					return true;
				}
			});

			startTimePref = (CustomTimePreference) findPreference(getString(R.string.starttime_key));
			stopTimePref = (CustomTimePreference) findPreference(getString(R.string.stoptime_key));
			sleepExceptionPref = (PreferenceScreen) findPreference(getString(R.string.sleep_exception_key));
			// removeDialog before showDialog discards any dialog the activity keeps for that id,
			// so showDialog builds it fresh each time.
			OnPreferenceClickListener sleepExceptionListener = new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					getActivity().removeDialog(0);
					getActivity().showDialog(0);

					return true;
				}
			};
			sleepExceptionPref.setOnPreferenceClickListener(sleepExceptionListener);
			enableSleepingTimePref = (PreferenceScreen) findPreference(getString(R.string.enable_sleepingtime_key));
			// Needs startTimePref, stopTimePref and sleepExceptionPref, which are assigned just
			// above.
			refreshSleepTimeEnabled();
			OnPreferenceClickListener enableSleepingTimeListener = new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					getActivity().removeDialog(1);
					getActivity().showDialog(1);

					return true;
				}
			};
			enableSleepingTimePref.setOnPreferenceClickListener(enableSleepingTimeListener);

			// The color mapping entries are looked up and wired only in modes 0 and 1; in modes 2
			// and 3 their category was already removed, and the colorMap fields keep their earlier
			// values.
			if (Integer.parseInt(prefs.getString(MainActivity.appContext
					.getString(R.string.operating_mode_key), MainActivity.appContext
					.getString(R.string.operating_mode_defaultvalue))) == 0
					|| Integer.parseInt(prefs.getString(MainActivity.appContext
							.getString(R.string.operating_mode_key), MainActivity.appContext
							.getString(R.string.operating_mode_defaultvalue))) == 1) {
				colorMapRedPref = (EditTextPreference) findPreference(getString(R.string.color_map_red_key));

				// The summary shows the stored mapping text only when it is non-empty; otherwise
				// the summary from the XML stays.
				if (colorMapRedPref.getText() != null && colorMapRedPref.getText().length() != 0) {
					colorMapRedPref.setSummary(colorMapRedPref.getText());
				}

				colorMapOrangePref = (EditTextPreference) findPreference(getString(R.string.color_map_orange_key));

				if (colorMapOrangePref.getText() != null && colorMapOrangePref.getText().length() != 0) {
					colorMapOrangePref.setSummary(colorMapOrangePref.getText());
				}

				colorMapYellowPref = (EditTextPreference) findPreference(getString(R.string.color_map_yellow_key));

				if (colorMapYellowPref.getText() != null && colorMapYellowPref.getText().length() != 0) {
					colorMapYellowPref.setSummary(colorMapYellowPref.getText());
				}

				colorMapGreenPref = (EditTextPreference) findPreference(getString(R.string.color_map_green_key));

				if (colorMapGreenPref.getText() != null && colorMapGreenPref.getText().length() != 0) {
					colorMapGreenPref.setSummary(colorMapGreenPref.getText());
				}

				colorMapBluePref = (EditTextPreference) findPreference(getString(R.string.color_map_blue_key));

				if (colorMapBluePref.getText() != null && colorMapBluePref.getText().length() != 0) {
					colorMapBluePref.setSummary(colorMapBluePref.getText());
				}

				colorMapPinkPref = (EditTextPreference) findPreference(getString(R.string.color_map_pink_key));

				if (colorMapPinkPref.getText() != null && colorMapPinkPref.getText().length() != 0) {
					colorMapPinkPref.setSummary(colorMapPinkPref.getText());
				}

				colorMapPurplePref = (EditTextPreference) findPreference(getString(R.string.color_map_purple_key));

				if (colorMapPurplePref.getText() != null && colorMapPurplePref.getText().length() != 0) {
					colorMapPurplePref.setSummary(colorMapPurplePref.getText());
				}

				colorMapWhitePref = (EditTextPreference) findPreference(getString(R.string.color_map_white_key));

				if (colorMapWhitePref.getText() != null && colorMapWhitePref.getText().length() != 0) {
					colorMapWhitePref.setSummary(colorMapWhitePref.getText());
				}

				colorMapCyanPref = (EditTextPreference) findPreference(getString(R.string.color_map_cyan_key));

				if (colorMapCyanPref.getText() != null && colorMapCyanPref.getText().length() != 0) {
					colorMapCyanPref.setSummary(colorMapCyanPref.getText());
				}

				PreferenceScreen presetDefault = (PreferenceScreen) findPreference(getString(R.string.preset_default_key));
				// After confirmation, each of the nine color keys gets its default string, written
				// to prefs and mirrored into the preference's text and summary so the open screen
				// matches without a reload; the backup change is signalled at the end.
				OnPreferenceClickListener restorePresetListener = new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
						alertDialog.setMessage(MainActivity.appContext
								.getString(R.string.preset_alert_message));
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								MainActivity.appContext.getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								MainActivity.appContext.getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_red_key),
												MainActivity.appContext
														.getString(R.string.color_map_red_default)).commit();
										colorMapRedPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_red_default));
										colorMapRedPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_red_default));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_orange_key),
												MainActivity.appContext
														.getString(R.string.color_map_orange_default))
												.commit();
										colorMapOrangePref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_orange_default));
										colorMapOrangePref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_orange_default));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_yellow_key),
												MainActivity.appContext
														.getString(R.string.color_map_yellow_default))
												.commit();
										colorMapYellowPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_yellow_default));
										colorMapYellowPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_yellow_default));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_green_key),
												MainActivity.appContext
														.getString(R.string.color_map_green_default))
												.commit();
										colorMapGreenPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_green_default));
										colorMapGreenPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_green_default));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_blue_key),
												MainActivity.appContext
														.getString(R.string.color_map_blue_default)).commit();
										colorMapBluePref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_blue_default));
										colorMapBluePref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_blue_default));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_pink_key),
												MainActivity.appContext
														.getString(R.string.color_map_pink_default)).commit();
										colorMapPinkPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_pink_default));
										colorMapPinkPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_pink_default));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_purple_key),
												MainActivity.appContext
														.getString(R.string.color_map_purple_default)).commit();
										colorMapPurplePref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_purple_default));
										colorMapPurplePref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_purple_default));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_white_key),
												MainActivity.appContext
														.getString(R.string.color_map_white_default)).commit();
										colorMapWhitePref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_white_default));
										colorMapWhitePref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_white_default));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_cyan_key),
												MainActivity.appContext
														.getString(R.string.color_map_cyan_default)).commit();
										colorMapCyanPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_cyan_default));
										colorMapCyanPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_cyan_default));
										MainActivity.notifyBackupDataChanged(MainActivity.appContext);
									}
								});
						alertDialog.show();
						return true;
					}
				};
				presetDefault.setOnPreferenceClickListener(restorePresetListener);

				PreferenceScreen presetNote2 = (PreferenceScreen) findPreference(getString(R.string.preset_grey_note2_key));
				// Works like the default preset, but writes the "sgn2" string resources for the
				// nine colors.
				OnPreferenceClickListener note2Listener = new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
						alertDialog.setMessage(MainActivity.appContext
								.getString(R.string.preset_alert_message));
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								MainActivity.appContext.getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								MainActivity.appContext.getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_red_key),
												MainActivity.appContext
														.getString(R.string.color_map_red_sgn2)).commit();
										colorMapRedPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_red_sgn2));
										colorMapRedPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_red_sgn2));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_orange_key),
												MainActivity.appContext
														.getString(R.string.color_map_orange_sgn2)).commit();
										colorMapOrangePref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_orange_sgn2));
										colorMapOrangePref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_orange_sgn2));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_yellow_key),
												MainActivity.appContext
														.getString(R.string.color_map_yellow_sgn2)).commit();
										colorMapYellowPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_yellow_sgn2));
										colorMapYellowPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_yellow_sgn2));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_green_key),
												MainActivity.appContext
														.getString(R.string.color_map_green_sgn2)).commit();
										colorMapGreenPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_green_sgn2));
										colorMapGreenPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_green_sgn2));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_blue_key),
												MainActivity.appContext
														.getString(R.string.color_map_blue_sgn2)).commit();
										colorMapBluePref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_blue_sgn2));
										colorMapBluePref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_blue_sgn2));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_pink_key),
												MainActivity.appContext
														.getString(R.string.color_map_pink_sgn2)).commit();
										colorMapPinkPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_pink_sgn2));
										colorMapPinkPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_pink_sgn2));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_purple_key),
												MainActivity.appContext
														.getString(R.string.color_map_purple_sgn2)).commit();
										colorMapPurplePref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_purple_sgn2));
										colorMapPurplePref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_purple_sgn2));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_white_key),
												MainActivity.appContext
														.getString(R.string.color_map_white_sgn2)).commit();
										colorMapWhitePref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_white_sgn2));
										colorMapWhitePref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_white_sgn2));
										prefs.edit().putString(
												MainActivity.appContext
														.getString(R.string.color_map_cyan_key),
												MainActivity.appContext
														.getString(R.string.color_map_cyan_sgn2)).commit();
										colorMapCyanPref
												.setText(MainActivity.appContext
														.getString(R.string.color_map_cyan_sgn2));
										colorMapCyanPref.setSummary(MainActivity.appContext
												.getString(R.string.color_map_cyan_sgn2));
										MainActivity.notifyBackupDataChanged(MainActivity.appContext);
									}
								});
						alertDialog.show();
						return true;
					}
				};
				presetNote2.setOnPreferenceClickListener(note2Listener);

				/* note 2 preset preference screen only visible on these devices */
				if (!(Build.MODEL.contains("GT-N7100") | Build.MODEL.contains("GT-N7105")
						| Build.MODEL.contains("SGH-I317") | Build.MODEL.contains("SGH-T889"))) {
					colorMappingCategory.removePreference(presetNote2);
				}
			}
		} catch (Exception e) {
			// The toast text includes the exception message and is shown only when the show-toast
			// setting is on.
			if (prefs.getBoolean(getString(R.string.show_toast_key), true)) {
				Toast.makeText(MainActivity.appContext, "AdvancedSettingsActivity onCreate() - " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onResume() {
		MainActivity.backPressCount = 0;
		getActivity().setTitle(R.string.advancedsettings_title);
		MainActivity.modeMenuItem.setVisible(false);
		super.onResume();
	}
}
