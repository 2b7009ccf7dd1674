/*
 * Handles the end of the sleep period. In modes 0 and 1 it refreshes the LED with `true`. In mode
 * 3 it clears the service's sleep flag and starts screen mode with argument 19. That start happens
 * only when a notification is pending and screen mode is not already active. Afterward the sleep
 * timer is scheduled again, whatever the mode.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SleepTimerEndReceiver extends BroadcastReceiver
{
	private static SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent)
	{	
		try
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			int operatingMode = Integer.parseInt(preferences.getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue)));
			switch (operatingMode)
			{
			case 1:
			case 0:
				LightManagerService.refreshLed(true);
				break;
				
			case 3:
				// The flag is cleared before the pending check, so the service no longer treats
				// the period as active.
				LightManagerService.inSleepPeriod = false;
				if (LightManagerService.hasPendingNotification(context))
					if (!LightManagerService.screenModeActive)
						LightManagerService.startScreenMode(context, 19);
				break;				
			}
			
			// Runs for every mode, so the next timer is always set. It is skipped only if an
			// exception is thrown above.
			LightManagerService.scheduleSleepTimer(context);
		}
		catch (Exception e)
		{ 
			if (preferences.getBoolean(context.getString(R.string.show_toast_key), true))
				Toast.makeText(context, "SleepTimerEndReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
