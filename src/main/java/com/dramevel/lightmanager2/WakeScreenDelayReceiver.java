/*
 * Wakes the screen briefly when the broadcast arrives. It acquires a dim wake lock with the
 * cause-wakeup flag, which turns the screen on instead of only holding it on. Any failure is
 * reported as a toast when the toast preference allows it.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class WakeScreenDelayReceiver extends BroadcastReceiver
{
	/**
	 * Assigned before the try block so that the catch block can always read it.
	 */
	public static SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		try
		{
			PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			@SuppressWarnings("deprecation") PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Light Manager Delayed Wake Screen");
			// The 500 ms timeout releases the lock automatically, so no matching `release()` call
			// is needed.
			wakeLock.acquire(500);
		}
		catch (Exception e)
		{ 
			if (preferences.getBoolean(context.getString(R.string.show_toast_key), true))
				Toast.makeText(context, "WakeScreenDelayReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
