/*
 * Handles the start of the sleep period. In mode 1 it resets the LEDs and then refreshes them. In
 * mode 3 it closes screen mode. In mode 0 it only refreshes the LED. Other modes skip straight to
 * rescheduling the sleep timer for the next cycle.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SleepTimerReceiver extends BroadcastReceiver
{
	private static SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent)
	{	
		try
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			int operatingMode = Integer.parseInt(preferences.getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue)));
			
			if (operatingMode == 1)
			{
				// The reset runs before the refresh, so mode 1 redraws from cleared LED state;
				// mode 0 refreshes without resetting.
				LightManagerService.resetLeds();
				LightManagerService.refreshLed(true);
			}
			else if (operatingMode == 3)
				ScreenModeActivity.closeScreenMode();
			else if (operatingMode == 0)
	 			LightManagerService.refreshLed(true);
			
			// Reached for every mode, so the schedule continues even when no branch matched.
			LightManagerService.scheduleSleepTimer(context);
		}
		catch (Exception e)
		{ 
			if (preferences.getBoolean(context.getString(R.string.show_toast_key), true))
				Toast.makeText(context, "SleepTimerReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
