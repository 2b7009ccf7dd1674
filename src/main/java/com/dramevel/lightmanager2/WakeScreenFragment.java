/*
 * Builds the wake-screen settings list each time the fragment is created. It adds switches for
 * fixed notification sources, then switches for messaging apps whose packages are installed, then
 * one switch per app stored in a JSON preference, and finally an ad placeholder row. The fixed
 * switches carry keys, so the preference framework stores their on/off state in the default
 * SharedPreferences. The per-app switches have no key; when clicked, they write a "1" or "0" flag
 * into that app's JSON entry instead. Every click handler ends by calling
 * MainActivity.notifyBackupDataChanged. The static preferences and screen fields are set in
 * onCreate and read later by addAdsPreference and the click handlers.
 */
package com.dramevel.lightmanager2;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeScreenFragment extends PreferenceFragment {

	/**
	 * Static, so every instance shares it; it is reassigned on each onCreate and read by the
	 * per-app click handlers to decide whether to show error toasts.
	 */
	private static SharedPreferences preferences;
	/**
	 * Root screen that every switch and the ad row are appended to; it stays null until onCreate
	 * runs, so addAdsPreference must only be called after that.
	 */
	private static PreferenceScreen screen = null;

	/**
	 * Appends a non-clickable row whose layout is chosen by the display height in
	 * density-independent pixels, rounded to the nearest whole dp by adding 0.5 before the int
	 * cast. Example: 1920 px at density 3.0 gives 640.5, cast to 640, which is above 400 but not
	 * above 720, so ad_dummy is used; 2560 px at density 3.5 gives about 731, so ad_dummy90 is
	 * used.
	 */
	private void addAdsPreference() {
		Preference p = new Preference(MainActivity.appContext);
		p.setKey(getString(R.string.preference_ads));
		p.setSelectable(false);

		// System resources give the metrics of the whole display, not of this fragment's window.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		double dpHeight = dm.heightPixels / dm.density + 0.5;
		if ((int) dpHeight > 720) {
			p.setLayoutResource(R.layout.ad_dummy90);
		} else if ((int) dpHeight > 400) {
			p.setLayoutResource(R.layout.ad_dummy);
		} else {
			p.setLayoutResource(R.layout.ad_dummy32);
		}

		screen.addPreference(p);
	}

	/**
	 * The XML is inflated only so the screen can be found by key and then emptied. The visible
	 * order is therefore exactly the order of the addPreference calls below, ending with the ad
	 * row.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wake_screen);

		getActivity().setTitle(R.string.wake_screen_title);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		screen = (PreferenceScreen) findPreference(getString(R.string.wake_screen_ps));
		// Drops every child declared in the XML, so every row shown comes from the code below.
		screen.removeAll();

		// Default for switches whose value has never been stored: true only on API 23 when the
		// manufacturer string contains "samsung" in any case, false otherwise. It applies to the
		// built-in sources up to email and to the JSON fallback below; the third-party app
		// switches default to false.
		boolean defaultWakeScreenMessage = false;
		if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
				&& Build.MANUFACTURER.toLowerCase().contains("samsung"))
			defaultWakeScreenMessage = true;

		final SwitchPreference general = new SwitchPreference(
				MainActivity.appContext);
		general.setKey(getString(R.string.wake_screen_message_key));
		general.setTitle(getString(R.string.message_title));
		// Returning true marks the click as handled. The switch has already toggled and, being
		// keyed, persists its own state, so the handler only reports the change.
		general.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				return true;
			}
		});
		// Reads the stored value under the switch's own key with the device-specific default.
		// setChecked is only called for true, so otherwise the switch keeps its initial unchecked
		// state.
		if (preferences.getBoolean(
				getString(R.string.wake_screen_message_key),
				defaultWakeScreenMessage)) {
			general.setChecked(true);
		}

		final SwitchPreference mms = new SwitchPreference(
				MainActivity.appContext);
		mms.setKey(getString(R.string.wake_screen_mms_key));
		mms.setTitle(getString(R.string.mms_title));
		mms.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				return true;
			}
		});
		if (preferences.getBoolean(
				getString(R.string.wake_screen_mms_key),
				defaultWakeScreenMessage)) {
			mms.setChecked(true);
		}
		// From API 19 the default SMS package can be queried; when it is com.google.android.talk,
		// neither the message switch nor the MMS switch is shown.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			boolean isHangoutsDefaultSms = false;
			// A null default package makes equals throw; the empty catch absorbs that and any
			// other failure, leaving the flag false so both switches stay eligible.
			try {
				String defaultSmsApp = Telephony.Sms
						.getDefaultSmsPackage(MainActivity.appContext);
				if (defaultSmsApp.equals("com.google.android.talk")) {

					isHangoutsDefaultSms = true;
				}
			} catch (Exception e) {

			}

			if (!isHangoutsDefaultSms) {
				screen.addPreference(general);
				// The operating mode is stored as a string and parsed as an int, and mode 3 hides
				// the MMS switch. The stored value must be a decimal integer string, since a parse
				// failure here is not caught.
				if (Integer.parseInt(preferences.getString(
						getString(R.string.operating_mode_key),
						getString(R.string.operating_mode_defaultvalue))) != 3)
					screen.addPreference(mms);
			}
		} else {
			// Below API 19 there is no default-SMS query, so both switches are always added.
			screen.addPreference(general);
			screen.addPreference(mms);
		}

		final SwitchPreference gmail = new SwitchPreference(
				MainActivity.appContext);
		gmail.setKey(getString(R.string.wake_screen_gmail_key));
		gmail.setTitle(getString(R.string.gmail_title));
		gmail.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				return true;
			}
		});
		if (preferences.getBoolean(
				getString(R.string.wake_screen_gmail_key),
				defaultWakeScreenMessage)) {
			gmail.setChecked(true);
		}
		screen.addPreference(gmail);

		final SwitchPreference reminder = new SwitchPreference(
				MainActivity.appContext);
		reminder.setKey(getString(R.string.wake_screen_reminder_key));
		reminder.setTitle(getString(R.string.reminder_title));
		reminder.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				return true;
			}
		});
		if (preferences.getBoolean(
				getString(R.string.wake_screen_reminder_key),
				defaultWakeScreenMessage)) {
			reminder.setChecked(true);
		}
		screen.addPreference(reminder);

		final SwitchPreference gtalk = new SwitchPreference(
				MainActivity.appContext);
		gtalk.setKey(getString(R.string.wake_screen_gtalk_key));
		gtalk.setTitle(getString(R.string.gtalk_title));
		gtalk.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				MainActivity.notifyBackupDataChanged(MainActivity.appContext);
				return true;
			}
		});
		if (preferences.getBoolean(
				getString(R.string.wake_screen_gtalk_key),
				defaultWakeScreenMessage)) {
			gtalk.setChecked(true);
		}
		screen.addPreference(gtalk);

		// This switch is only offered from API 18 upward.
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			final SwitchPreference googlenow = new SwitchPreference(
					MainActivity.appContext);
			googlenow.setKey(getString(R.string.wake_screen_googlenow_key));
			googlenow.setTitle(getString(R.string.googlenow_title));
			googlenow
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							MainActivity
									.notifyBackupDataChanged(MainActivity.appContext);
							return true;
						}
					});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_googlenow_key),
					defaultWakeScreenMessage)) {
				googlenow.setChecked(true);
			}
			screen.addPreference(googlenow);
		}

		// The email switch appears if any one of the listed email packages is installed; the ||
		// chain stops checking at the first match.
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.android.email")
				|| MainActivity.isPackageInstalled(MainActivity.appContext,
						"com.samsung.android.email.ui")
				|| MainActivity.isPackageInstalled(MainActivity.appContext,
						"com.samsung.android.email.provider")
				|| MainActivity.isPackageInstalled(MainActivity.appContext,
						"com.google.android.email")
				|| MainActivity.isPackageInstalled(MainActivity.appContext,
						"com.lge.email")
				|| MainActivity.isPackageInstalled(MainActivity.appContext,
						"com.motorola.motoemail")
				|| MainActivity.isPackageInstalled(MainActivity.appContext,
						"com.sonymobile.email")) {

			final SwitchPreference email = new SwitchPreference(
					MainActivity.appContext);
			email.setKey(getString(R.string.wake_screen_email_key));
			email.setTitle(getString(R.string.email_title));
			email.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_email_key),
					defaultWakeScreenMessage)) {
				email.setChecked(true);
			}
			screen.addPreference(email);
		}
		// From here on, each third-party messaging app gets a switch only when its package is
		// installed, and its stored value defaults to false rather than to the device-specific
		// default.
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.facebook.katana")) {
			final SwitchPreference facebook = new SwitchPreference(
					MainActivity.appContext);
			facebook.setKey(getString(R.string.wake_screen_facebook_key));
			facebook.setTitle(getString(R.string.facebook_title));
			facebook.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_facebook_key), false)) {
				facebook.setChecked(true);
			}
			screen.addPreference(facebook);
		}
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.facebook.orca")) {
			final SwitchPreference messenger = new SwitchPreference(
					MainActivity.appContext);
			messenger.setKey(getString(R.string.wake_screen_messenger_key));
			messenger.setTitle(getString(R.string.messenger_title));
			messenger.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_messenger_key), false)) {
				messenger.setChecked(true);
			}
			screen.addPreference(messenger);
		}
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.twitter.android")) {
			final SwitchPreference twitter = new SwitchPreference(
					MainActivity.appContext);
			twitter.setKey(getString(R.string.wake_screen_twitter_key));
			twitter.setTitle(getString(R.string.twitter_title));
			twitter.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_twitter_key), false)) {
				twitter.setChecked(true);
			}
			screen.addPreference(twitter);
		}
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.whatsapp")) {
			final SwitchPreference whatsapp = new SwitchPreference(
					MainActivity.appContext);
			whatsapp.setKey(getString(R.string.wake_screen_whatsapp_key));
			whatsapp.setTitle(getString(R.string.whatsapp_title));
			whatsapp.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_whatsapp_key), false)) {
				whatsapp.setChecked(true);
			}
			screen.addPreference(whatsapp);
		}
		if (MainActivity
				.isPackageInstalled(MainActivity.appContext, "com.bbm")) {
			final SwitchPreference bbm = new SwitchPreference(
					MainActivity.appContext);
			bbm.setKey(getString(R.string.wake_screen_bbm_key));
			bbm.setTitle(getString(R.string.bbm_title));
			bbm.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(getString(R.string.wake_screen_bbm_key),
					false)) {
				bbm.setChecked(true);
			}
			screen.addPreference(bbm);
		}
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"jp.naver.line.android")) {
			final SwitchPreference line = new SwitchPreference(
					MainActivity.appContext);
			line.setKey(getString(R.string.wake_screen_line_key));
			line.setTitle(getString(R.string.line_title));
			line.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_line_key), false)) {
				line.setChecked(true);
			}
			screen.addPreference(line);
		}
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.jb.gosms")) {
			final SwitchPreference gosmspro = new SwitchPreference(
					MainActivity.appContext);
			gosmspro.setKey(getString(R.string.wake_screen_gosmspro_key));
			gosmspro.setTitle(getString(R.string.gosmspro_title));
			gosmspro.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_gosmspro_key), false)) {
				gosmspro.setChecked(true);
			}
			screen.addPreference(gosmspro);
		}
		// Either of the two package names enables the same switch with a single key.
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.handcent.nextsms")
				|| MainActivity.isPackageInstalled(MainActivity.appContext,
						"com.handcent.app.nextsms")) {
			final SwitchPreference handcent = new SwitchPreference(
					MainActivity.appContext);
			handcent.setKey(getString(R.string.wake_screen_handcentsms_key));
			handcent.setTitle(getString(R.string.handcentsms_title));
			handcent.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_handcentsms_key), false)) {
				handcent.setChecked(true);
			}
			screen.addPreference(handcent);
		}
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.p1.chompsms")) {
			final SwitchPreference chompsms = new SwitchPreference(
					MainActivity.appContext);
			chompsms.setKey(getString(R.string.wake_screen_chompsms_key));
			chompsms.setTitle(getString(R.string.chompsms_title));
			chompsms.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_chompsms_key), false)) {
				chompsms.setChecked(true);
			}
			screen.addPreference(chompsms);
		}
		if (MainActivity
				.isPackageInstalled(MainActivity.appContext, "com.textra")) {
			final SwitchPreference textra = new SwitchPreference(
					MainActivity.appContext);
			textra.setKey(getString(R.string.wake_screen_textrasms_key));
			textra.setTitle(getString(R.string.textrasms_title));
			textra.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_textrasms_key), false)) {
				textra.setChecked(true);
			}
			screen.addPreference(textra);
		}
		if (MainActivity.isPackageInstalled(MainActivity.appContext,
				"com.verizon.messaging.vzmsgs")) {
			final SwitchPreference verizonmessages = new SwitchPreference(
					MainActivity.appContext);
			verizonmessages.setKey(getString(R.string.wake_screen_verizonmessages_key));
			verizonmessages.setTitle(getString(R.string.verizonmessages_title));
			verizonmessages.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MainActivity
							.notifyBackupDataChanged(MainActivity.appContext);
					return true;
				}
			});
			if (preferences.getBoolean(
					getString(R.string.wake_screen_verizonmessages_key), false)) {
				verizonmessages.setChecked(true);
			}
			screen.addPreference(verizonmessages);
		}

		// Per-app entries come from a JSON object whose keys are package names. Each value holds
		// the app name, the time it was added as a numeric string, and an optional wake-screen
		// flag.
		try {
			JSONObject json = LightManagerService.getJsonPreference(
					MainActivity.appContext,
					getString(R.string.pref_added_application));

			// A null object means no apps are stored, so only the fixed switches and the ad row
			// appear.
			if (json != null) {
				ArrayList<ListItem> array = new ArrayList<ListItem>();
				Iterator<?> keys = json.keys();
				while (keys.hasNext()) {
					String packageName = keys.next().toString();
					// getJSONObject throws JSONException when a value is not an object. That jumps
					// to the outer catch before sorting, so no per-app switch is shown at all.
					JSONObject item = json.getJSONObject(packageName);

					if (item != null) {
						ListItem data = new ListItem();

						data.setTitle(item
								.getString(getString(R.string.json_app_name)));
						// The summary field carries the package name for the later lookup; it is
						// never set on the switch, so only the title is displayed.
						data.setSummary(packageName);
						data.setTimestamp(Long.parseLong(item
								.getString(getString(R.string.json_added_time))));

						try {
							// getInt also accepts the string "1" or "0" that the click handler
							// stores. A missing or non-numeric flag throws and falls back to the
							// device-specific default instead.
							int isactive = item.getInt(getString(R.string.json_wake_screen));
							if (isactive == 1) {
								data.setActive(true);
							} else {
								data.setActive(false);
							}
						} catch (Exception e) {
							data.setActive(defaultWakeScreenMessage);
						}
						array.add(data);
					}
				}

				// Sorts ascending by time added, so the oldest app is listed first. Comparing the
				// values, rather than subtracting them, avoids narrowing a long difference to an
				// int.
				Collections.sort(array, new Comparator<ListItem>() {
					@Override
					public int compare(ListItem item1, ListItem item2) {
						return item1.getTimestamp() < item2.getTimestamp() ? -1
								: item1.getTimestamp() > item2.getTimestamp() ? 1
										: 0;
					}

				});
				// These switches have no key, so the framework does not persist them; their state
				// lives only in each app's JSON entry.
				for (int i = 0; i < array.size(); i++) {
					final String packageName = array.get(i)
							.getSummary();

					final SwitchPreference itemPreference = new SwitchPreference(
							MainActivity.appContext);
					itemPreference.setTitle(array.get(i)
							.getTitle());
					itemPreference
							.setOnPreferenceClickListener(new OnPreferenceClickListener() {

								@Override
								public boolean onPreferenceClick(
										Preference preference) {
									// The stored JSON is read afresh on each click; the handler
									// changes that app's entry and saves it back under the package
									// name.
									try {
										JSONObject storedApps = LightManagerService
												.getJsonPreference(MainActivity.appContext,
														getString(R.string.pref_added_application));
										JSONObject appEntry = storedApps
												.getJSONObject(packageName);
										// The switch has toggled before this listener runs, so
										// isChecked() already gives the new state. Example:
										// turning a switch on stores "1", which getInt above reads
										// as 1, so the switch shows checked next time.
										if (itemPreference.isChecked()) {
											appEntry.put(
													getString(R.string.json_wake_screen),
													"1");
										} else {
											appEntry.put(
													getString(R.string.json_wake_screen),
													"0");
										}
										LightManagerService
												.saveJsonPreferenceEntry(MainActivity.appContext,
														getString(R.string.pref_added_application),
														packageName, appEntry);
									} catch (Exception e) {
										// Any failure, such as the stored object or entry being
										// absent, only shows a toast when the show-toast setting
										// is on (default true), and the change is not saved.
										if (preferences
												.getBoolean(
														getString(R.string.show_toast_key),
														true))
											Toast.makeText(
													MainActivity.appContext,
													"WakeScreenActivity onCreate() - "
															+ e.getMessage(),
													Toast.LENGTH_LONG).show();
									}
									// Runs whether or not the save succeeded.
									MainActivity
											.notifyBackupDataChanged(MainActivity.appContext);
									return true;
								}
							});

					if (array.get(i).isActive()) {
						itemPreference.setChecked(true);
					}
					screen.addPreference(itemPreference);
				}
			}
		} catch (JSONException ie) {
			// A JSONException while loading is reported the same way; switches added before the
			// failure stay on screen, and the ad row is still added after this.
			if (preferences.getBoolean(getString(R.string.show_toast_key),
					true))
				Toast.makeText(MainActivity.appContext,
						"WakeScreenActivity onCreate() - " + ie.getMessage(),
						Toast.LENGTH_LONG).show();
		}
		// add ADs dummy
		if (!MainActivity.adsRemoved)
			addAdsPreference();
	}
}
