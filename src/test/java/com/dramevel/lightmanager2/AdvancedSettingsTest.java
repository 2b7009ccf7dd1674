package com.dramevel.lightmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest
{
	private MainActivity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		ShadowLooper.idleMainLooper();
	}

	private PreferenceFragment page()
	{
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
	}

	private void click(Preference preference)
	{
		preference.performClick(page().getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	private Preference find(int key)
	{
		return page().findPreference(activity.getString(key));
	}

	private void openAdvanced()
	{
		PreferenceScreen home = page().getPreferenceScreen();
		click(home.getPreference(home.getPreferenceCount() - 1));
	}

	private void confirm()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static TimePicker timePicker(View view)
	{
		if (view instanceof TimePicker)
			return (TimePicker) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (timePicker(((ViewGroup) view).getChildAt(i)) != null)
				return timePicker(((ViewGroup) view).getChildAt(i));
		return null;
	}

	private void setTime(int key, int minutes)
	{
		click(find(key));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = timePicker(dialog.getWindow().getDecorView());
		// A focused hour or minute field would put back, when the dialog closes, the time it opened with.
		for (View focused = picker.findFocus(); focused != null; focused = picker.findFocus())
		{
			focused.clearFocus();
			focused.setFocusable(false);
		}
		picker.setCurrentHour(minutes / 60);
		picker.setCurrentMinute(minutes % 60);
		confirm();

	}

	private boolean armed(Class<?> receiver)
	{
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return true;
		return false;
	}

	private static StatusBarNotification gmail()
	{
		Notification notification = new Notification.Builder(org.robolectric.RuntimeEnvironment.getApplication(), "test").setSmallIcon(R.drawable.icon_white).setContentTitle("Inbox").build();
		return new StatusBarNotification("com.google.android.gm", "com.google.android.gm", 1, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
	}

	@Test
	public void advancedShowsTheCategoriesOfTheMode()
	{
		openAdvanced();
		assertEquals(activity.getString(R.string.advancedsettings_title), activity.getTitle());
		assertNull(find(R.string.alternating_led_setting_key));
		assertNull(find(R.string.screen_mode_settings_key));
		assertNotNull(find(R.string.led_function_key));
		assertFalse(MainActivity.modeMenuItem.isVisible());
	}

	@Test
	public void restoreGivesBackTheBackedUpValues()
	{
		prefs.edit().putString(activity.getString(R.string.gmail_color_key), "4").putBoolean(activity.getString(R.string.facebook_enable_key), true)
				.putInt(activity.getString(R.string.alternating_smoothness_key), 40).commit();
		openAdvanced();
		click(find(R.string.backup_now_key));
		prefs.edit().clear().commit();

		click(find(R.string.restore_now_key));
		confirm();
		assertEquals("4", prefs.getString(activity.getString(R.string.gmail_color_key), null));
		assertTrue(prefs.getBoolean(activity.getString(R.string.facebook_enable_key), false));
		assertEquals(40, prefs.getInt(activity.getString(R.string.alternating_smoothness_key), 0));
	}

	@Test
	public void sleepTimesArmTheAlarmsAndNothingLightsInside()
	{
		Robolectric.buildService(LightManagerService.class).create();
		openAdvanced();
		click(find(R.string.enable_sleepingtime_key));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		setTime(R.string.starttime_key, (minute + 1380) % 1440);
		setTime(R.string.stoptime_key, (minute + 60) % 1440);
		assertTrue(armed(SleepTimerReceiver.class));
		assertTrue(armed(SleepTimerEndReceiver.class));

		Robolectric.buildService(LMNotificationListenerService.class).create().get().onNotificationPosted(gmail());
		assertTrue(LightManagerService.gmailActive);
		assertNull(shadowOf((NotificationManager) activity.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(8904));
	}

	@Test
	public void wakeScreenSwitchWakesTheScreenForItsSource() throws Exception
	{
		Robolectric.buildService(LightManagerService.class).create();
		openAdvanced();
		click(find(R.string.wake_screen_key));
		click(find(R.string.wake_screen_gmail_key));
		assertTrue(prefs.getBoolean(activity.getString(R.string.wake_screen_gmail_key), false));

		Robolectric.buildService(LMNotificationListenerService.class).create().get().onNotificationPosted(gmail());
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms())
			if (WakeScreenDelayReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
	}
}
