/*
 * Drives the light service end to end under Robolectric: each test writes preferences, starts
 * LightManagerService in a chosen operating mode, then feeds it notifications, broadcasts or
 * alarms and checks the posted LED notifications and the service's static flags and slots.
 * Notifications arrive through a real LMNotificationListenerService built in setUp, and alarms are
 * delivered by hand through fireAlarms. The service keeps its state in static fields, so setUp has
 * to clear them before each test. Preferences must be written before startService or before the
 * event that reads them, because each test expects them to be in effect by then.
 */
package com.dramevel.lightmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.nfc.NfcAdapter;
import android.provider.ContactsContract;
import android.os.BatteryManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LightManagerServiceTest
{
	private Application app;
	private SharedPreferences prefs;
	private LMNotificationListenerService listener;

	/**
	 * Runs before every test. Notification flags and keepFlags are static, so without the reset a
	 * source left active by one test would light in the next.
	 */
	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		LightManagerService.resetNotifications();
		LightManagerService.keepFlags = false;
		listener = Robolectric.buildService(LMNotificationListenerService.class).create().get();
	}

	/**
	 * The mode is committed synchronously before create, so the service finds it on its first
	 * read; the controller is returned for tests that need it, though none here goes past create.
	 */
	private ServiceController<LightManagerService> startService(int mode)
	{
		prefs.edit().putString(app.getString(R.string.operating_mode_key), String.valueOf(mode)).commit();
		return Robolectric.buildService(LightManagerService.class).create();
	}

	/**
	 * Builds a posted notification with id 1, no tag and the same package as both posting and
	 * owning package; only the package and the title vary, and the title is what the filtering and
	 * group tests match on.
	 */
	static StatusBarNotification notification(String packageName, String title)
	{
		Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "test").setSmallIcon(R.drawable.icon_white)
				.setContentTitle(title).setContentText("Hello").build();
		return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
	}

	/**
	 * Returns null when nothing with that id is posted, which is how the removal tests check that
	 * a light went out.
	 */
	private Notification led(int id)
	{
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Sends every alarm set for the receiver to it, as the alarm manager would. */
	static void fireAlarms(Class<?> receiver) throws Exception
	{
		// Matches alarms by the receiver class of the intent saved in each pending intent, so an
		// alarm for another receiver is left alone. A repeating alarm is sent once per call, which
		// lets a test step the rotation one turn at a time; idling the main looper delivers the
		// broadcasts before the caller asserts.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				alarm.operation.send();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void postedGmailLightsItsColourAndRemovalClearsIt()
	{
		startService(0);
		StatusBarNotification gmail = notification("com.google.android.gm", "Inbox");

		listener.onNotificationPosted(gmail);
		assertTrue(LightManagerService.gmailActive);
		// Gmail's default colour is pink (index 5) from the colour mapping.
		assertEquals(0xFFFF00FF, led(8904).ledARGB);

		listener.onNotificationRemoved(gmail);
		assertFalse(LightManagerService.gmailActive);
		assertNull(led(8904));
	}

	@Test
	public void alternatingLightTakesTurnsBetweenEqualPriorities() throws Exception
	{
		// Mode 1 is the one whose light is checked on notification 8916 as sources take turns.
		startService(1);
		listener.onNotificationPosted(notification("com.google.android.gm", "Inbox"));
		listener.onNotificationPosted(notification("com.android.phone", "Missed call"));

		// The priority walk shows the last of the equal sources first, then the rotation takes turns.
		fireAlarms(AlternatingTimer3Receiver.class);
		assertEquals(0xFFFF00FF, led(8916).ledARGB);
		fireAlarms(AlternatingTimerReceiver.class);
		assertEquals(0xFF00FF00, led(8916).ledARGB);
		fireAlarms(AlternatingTimerReceiver.class);
		assertEquals(0xFFFF00FF, led(8916).ledARGB);

		// The twentieth added application, in the last position, keeps its turn.
		for (int i = 1; i <= 20; i++)
			LightManagerService.saveJsonPreferenceEntry(app, app.getString(R.string.pref_added_application), "com.example.app" + i, new JSONObject()
					.put(app.getString(R.string.json_enable), 1).put(app.getString(R.string.json_color), 9).put(app.getString(R.string.json_hex_code), "654321"));
		// Twenty apps fill every slot that getApplicationIndex can return, so com.example.app20
		// gets slot 20. After the missed call is removed only Gmail and app20 are active;
		// whichever colour shows first, the next alarm must show the other, with hex 654321 read
		// as 0xFF654321.
		LightManagerService.refreshApplications(app);
		listener.onNotificationRemoved(notification("com.android.phone", "Missed call"));
		listener.onNotificationPosted(notification("com.example.app20", "Note"));
		fireAlarms(AlternatingTimerReceiver.class);
		int first = led(8916).ledARGB;
		fireAlarms(AlternatingTimerReceiver.class);
		assertEquals(first == 0xFFFF00FF ? 0xFF654321 : 0xFFFF00FF, led(8916).ledARGB);
	}

	@Test
	public void higherPriorityHoldsTheAlternatingLight() throws Exception
	{
		// A priority of 700 on missed calls, set before start, makes the missed call beat Gmail,
		// so both the first pick and the next rotation keep it.
		prefs.edit().putString(app.getString(R.string.misscall_priority_key), "700").commit();
		startService(1);
		listener.onNotificationPosted(notification("com.android.phone", "Missed call"));
		listener.onNotificationPosted(notification("com.google.android.gm", "Inbox"));

		fireAlarms(AlternatingTimer3Receiver.class);
		assertEquals(0xFF00FF00, led(8916).ledARGB);
		fireAlarms(AlternatingTimerReceiver.class);
		assertEquals(0xFF00FF00, led(8916).ledARGB);
	}

	@Test
	public void screenModeOpensWithTheSourceIconAndCount()
	{
		// Mode 3 opens ScreenModeActivity in place of an LED, so the assertions read the next
		// started activity and the icon slots.
		startService(3);
		listener.onNotificationPosted(notification("com.google.android.gm", "Inbox"));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenModeActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<ScreenModeActivity> first = Robolectric.buildActivity(ScreenModeActivity.class, started).setup();
		// Gmail's icon location is the third slot.
		assertNotNull(LightManagerService.slotIcon3);
		assertEquals(1, LightManagerService.slotCount3);

		// A relaunch that opens before the old screen is destroyed stays the screen in use.
		ActivityController<ScreenModeActivity> second = Robolectric.buildActivity(ScreenModeActivity.class, started).setup();
		first.destroy();
		assertEquals(second.get(), ScreenModeActivity.activityInstance);
		second.destroy();
	}

	@Test
	public void addedApplicationLightsItsOwnColour() throws Exception
	{
		// Colour 9 means custom, so hex 123456 becomes 0xFF123456; the entry is saved before the
		// service starts so it is registered when created.
		JSONObject app1 = new JSONObject().put(app.getString(R.string.json_app_name), "Example").put(app.getString(R.string.json_enable), 1)
				.put(app.getString(R.string.json_color), 9).put(app.getString(R.string.json_hex_code), "123456").put(app.getString(R.string.json_flash_rate), 2);
		LightManagerService.saveJsonPreferenceEntry(app, app.getString(R.string.pref_added_application), "com.example.chat", app1);
		startService(0);

		listener.onNotificationPosted(notification("com.example.chat", "Hi"));
		assertTrue(LightManagerService.addedApp1Active);
		assertEquals(0xFF123456, led(8918).ledARGB);
	}

	@Test
	public void lowBatteryRaisesItsLightUntilCharged()
	{
		startService(0);
		// Level 10 of scale 100 is 10%, expected to count as low; the second broadcast raises it
		// to 60%, expected to clear the flag and the light. Sticky broadcasts stay available to a
		// receiver registered later.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100);
		app.sendStickyBroadcast(battery);
		ShadowLooper.idleMainLooper();
		assertTrue(LightManagerService.lowBatteryActive);
		assertNotNull(led(9006));

		app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 60));
		ShadowLooper.idleMainLooper();
		assertFalse(LightManagerService.lowBatteryActive);
		assertNull(led(9006));
	}

	@Test
	public void nothingLightsInTheSleepPeriodAndPendingSourcesLightAfter() throws Exception
	{
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Puts now inside the sleep window: at 10:00 the minute is 600, the start is (600 + 1380)
		// % 1440 = 540, 09:00, and the stop is 660, 11:00. The modulo keeps both in a day when the
		// window crosses midnight.
		prefs.edit().putBoolean(app.getString(R.string.custom_time_sleeptime_pref_tag), true)
				.putInt(app.getString(R.string.starttime_pref_tag), (minute + 1380) % 1440)
				.putInt(app.getString(R.string.stoptime_pref_tag), (minute + 60) % 1440).commit();
		// Low battery is the exception, so Gmail stays active but dark while the battery light
		// still posts.
		prefs.edit().putString(app.getString(R.string.sleep_exception_key), app.getString(R.string.lowbattery_key)).commit();
		startService(0);
		listener.onNotificationPosted(notification("com.google.android.gm", "Inbox"));
		assertTrue(LightManagerService.gmailActive);
		assertNull(led(8904));
		// A phone state among the exceptions still lights.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
		ShadowLooper.idleMainLooper();
		assertNotNull(led(9006));

		// Moves the stop to one minute before now, 599 or 09:59 in the example, so the window is
		// over when the end receiver runs and the pending Gmail light is expected to post.
		prefs.edit().putInt(app.getString(R.string.stoptime_pref_tag), (minute + 1439) % 1440).commit();
		app.sendBroadcast(new Intent(app, SleepTimerEndReceiver.class));
		ShadowLooper.idleMainLooper();
		assertNotNull(led(8904));
	}

	@Test
	public void sleepTimesNeverEditedAreThoseThePageShows()
	{
		// Only the switch is set; no start or stop time is written, so the alarms must carry the
		// defaults the sleep page shows.
		prefs.edit().putBoolean(app.getString(R.string.custom_time_sleeptime_pref_tag), true).commit();
		startService(0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		String hours = "";
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(alarm.triggerAtTime);
			// Dropping Receiver from the class name leaves a prefix shared by SleepTimerReceiver
			// and SleepTimerEndReceiver, so both are collected as name and hour pairs.
			if (receiver.startsWith(SleepTimerReceiver.class.getName().replace("Receiver", "")))
				hours += receiver.substring(receiver.lastIndexOf('.') + 1) + " " + time.get(Calendar.HOUR_OF_DAY) + ";";
		}
		// The collected string is the failure message, so a wrong hour shows every alarm found.
		assertTrue(hours, hours.contains("SleepTimerReceiver 23;") && hours.contains("SleepTimerEndReceiver 7;"));
	}

	@Test
	public void bootStartsTheServiceUnlessTheModeIsOff()
	{
		// Each pass takes the next started service from the queue, so a start left from one mode
		// cannot count for the next; only mode 2 expects no start.
		for (int mode = 0; mode <= 3; mode++)
		{
			prefs.edit().putString(app.getString(R.string.operating_mode_key), String.valueOf(mode)).commit();
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(mode != 2, started != null && LightManagerService.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void chargingLightsByTheSlotOfTheBatteryLevel() throws Exception
	{
		// Only the second slot is configured; a level of 40 of 100 on AC is expected to fall in
		// it, and colour 4 is expected as 0xFF0000FF, as in the Messenger and test row cases.
		LightManagerService.saveJsonPreferenceEntry(app, app.getString(R.string.pref_charging_by_percentage), app.getString(R.string.charging_second_slot_key),
				new JSONObject().put(app.getString(R.string.json_enable), "1").put(app.getString(R.string.json_color), "4").put(app.getString(R.string.json_flash_rate), "0"));
		startService(0);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		ShadowLooper.idleMainLooper();
		assertEquals(0xFF0000FF, led(9007).ledARGB);
	}

	@Test
	public void pictureMessageShowsInTheMessageSlotAndItsRemovalClearsIt()
	{
		// Icon location 0 is expected to map to the first slot, slotIcon1 and slotIntent1.
		prefs.edit().putString(app.getString(R.string.message_iconloc_key), "0").commit();
		startService(3);
		StatusBarNotification mms = notification("com.android.mms", "Alice");
		// A picture in the extras makes this a picture message; its removal is checked on
		// mmsActive.
		mms.getNotification().extras.putParcelable(Notification.EXTRA_PICTURE, android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
		listener.onNotificationPosted(mms);
		ActivityController<ScreenModeActivity> screen = Robolectric.buildActivity(ScreenModeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertNotNull(LightManagerService.slotIcon1);
		assertEquals(mms.getNotification().contentIntent, LightManagerService.slotIntent1);

		listener.onNotificationRemoved(mms);
		assertFalse(LightManagerService.mmsActive);
		screen.destroy();
	}

	@Test
	public void groupMessagesAndMessengerSmsLightByTheirOwnEntries() throws Exception
	{
		prefs.edit().putBoolean(app.getString(R.string.whatsapp_enable_key), true).putBoolean(app.getString(R.string.messenger_enable_key), true).commit();
		// The WhatsApp group entry is disabled, so a group-style title must leave WhatsApp
		// inactive even though WhatsApp itself is on.
		LightManagerService.saveJsonPreferenceEntry(app, app.getString(R.string.pref_whatsapp_group_led), app.getString(R.string.whatsapp_group_led_title_key),
				new JSONObject().put(app.getString(R.string.json_enable), 0));
		LightManagerService.saveJsonPreferenceEntry(app, app.getString(R.string.pref_messenger_sms_led), app.getString(R.string.messenger_sms_led_title_key),
				new JSONObject().put(app.getString(R.string.json_enable), 1).put(app.getString(R.string.json_color), 4));
		startService(0);

		listener.onNotificationPosted(notification("com.whatsapp", "Bob @ Family"));
		assertFalse(LightManagerService.whatsappActive);
		listener.onNotificationPosted(notification("com.facebook.orca", "@SMS Bob"));
		assertEquals(0xFF0000FF, led(8917).ledARGB);
	}

	@Test
	public void messageFilteringLightsOnlyTheChosenSenders()
	{
		// Registers the contacts provider under the contacts authority before start; with
		// filtering set to 1 a bare number must not light and a sender named Alice must.
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(SettingsPagesTest.Contacts.class).create(info);
		prefs.edit().putString(app.getString(R.string.message_filtering_key), "1").commit();
		startService(0);

		listener.onNotificationPosted(notification("com.android.mms", "+1 555 0100"));
		assertFalse(LightManagerService.smsActive);
		listener.onNotificationPosted(notification("com.android.mms", "Alice"));
		assertTrue(LightManagerService.smsActive);
	}

	@Test
	public void nfcTakesItsTurnInTheAlternatingLight() throws Exception
	{
		// The feature, an enabled adapter and the preference together make nfcOnActive true at
		// start with no notification; the first alarm starts the rotation and the second gives NFC
		// its turn.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		prefs.edit().putBoolean(app.getString(R.string.nfc_on_enable_key), true).commit();
		startService(1);

		assertTrue(LightManagerService.nfcOnActive);
		fireAlarms(AlternatingTimer3Receiver.class);
		fireAlarms(AlternatingTimerReceiver.class);
		// NFC on's default colour is pink.
		assertEquals(0xFFFF00FF, led(8916).ledARGB);
	}

	@Test
	public void unlockingTurnsASeenLedOffInModeZero()
	{
		// With the unlock option on, a user-present broadcast is expected to cancel a light
		// already posted in mode 0.
		prefs.edit().putBoolean(app.getString(R.string.cancel_led_after_unlock_key), true).commit();
		startService(0);
		listener.onNotificationPosted(notification("com.google.android.gm", "Inbox"));
		assertNotNull(led(8904));

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertNull(led(8904));
	}

	@Test
	public void recreatedEmailCopyShowsTheTitle()
	{
		prefs.edit().putBoolean(app.getString(R.string.email_enable_key), true).putBoolean(app.getString(R.string.email_allow_recreate_key), true).commit();
		startService(0);
		listener.onNotificationPosted(notification("com.android.email", "Invoice"));
		// The service recreates the email copy on this refresh, and its text is expected to hold
		// the original title.
		LightManagerService.refreshPendingNotifications();
		assertEquals("Invoice", led(7002).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void testRowLightsTheTestLight()
	{
		startService(0);
		// The colour is written after start, so the test light must read it at click time, not at
		// service creation.
		prefs.edit().putString(app.getString(R.string.misscall_color_key), "4").commit();
		CustomPreferenceScreen2 testRow = new CustomPreferenceScreen2(app);
		testRow.setKey(app.getString(R.string.misscall_test_key));

		testRow.onPreferenceClick(testRow);
		assertEquals(0xFF0000FF, led(8902).ledARGB);
	}
}
