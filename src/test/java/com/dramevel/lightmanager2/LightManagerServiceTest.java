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

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		LightManagerService.resetNotifications();
		LightManagerService.keepFlags = false;
		listener = Robolectric.buildService(LMNotificationListenerService.class).create().get();
	}

	private ServiceController<LightManagerService> startService(int mode)
	{
		prefs.edit().putString(app.getString(R.string.operating_mode_key), String.valueOf(mode)).commit();
		return Robolectric.buildService(LightManagerService.class).create();
	}

	static StatusBarNotification notification(String packageName, String title)
	{
		Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "test").setSmallIcon(R.drawable.icon_white)
				.setContentTitle(title).setContentText("Hello").build();
		return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
	}

	private Notification led(int id)
	{
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Sends every alarm set for the receiver to it, as the alarm manager would. */
	static void fireAlarms(Class<?> receiver) throws Exception
	{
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
	}

	@Test
	public void higherPriorityHoldsTheAlternatingLight() throws Exception
	{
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
		startService(3);
		listener.onNotificationPosted(notification("com.google.android.gm", "Inbox"));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenModeActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(ScreenModeActivity.class, started).setup();
		// Gmail's icon location is the third slot.
		assertNotNull(LightManagerService.slotIcon3);
		assertEquals(1, LightManagerService.slotCount3);
	}

	@Test
	public void addedApplicationLightsItsOwnColour() throws Exception
	{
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
		prefs.edit().putBoolean(app.getString(R.string.custom_time_sleeptime_pref_tag), true)
				.putInt(app.getString(R.string.starttime_pref_tag), (minute + 1380) % 1440)
				.putInt(app.getString(R.string.stoptime_pref_tag), (minute + 60) % 1440).commit();
		startService(0);
		listener.onNotificationPosted(notification("com.google.android.gm", "Inbox"));
		assertTrue(LightManagerService.gmailActive);
		assertNull(led(8904));

		prefs.edit().putInt(app.getString(R.string.stoptime_pref_tag), (minute + 1439) % 1440).commit();
		app.sendBroadcast(new Intent(app, SleepTimerEndReceiver.class));
		ShadowLooper.idleMainLooper();
		assertNotNull(led(8904));
	}

	@Test
	public void bootStartsTheServiceUnlessTheModeIsOff()
	{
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
	public void testRowLightsTheTestLight()
	{
		startService(0);
		prefs.edit().putString(app.getString(R.string.misscall_color_key), "4").commit();
		CustomPreferenceScreen2 testRow = new CustomPreferenceScreen2(app);
		testRow.setKey(app.getString(R.string.misscall_test_key));

		testRow.onPreferenceClick(testRow);
		assertEquals(0xFF0000FF, led(8902).ledARGB);
	}
}
