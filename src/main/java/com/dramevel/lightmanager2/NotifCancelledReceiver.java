/*
 * Clears notification state when the broadcast arrives, choosing the action by operating mode. In
 * mode 0 it cancels every notification posted through the service's `NotificationManager`. In mode
 * 1 it resets the service's notification tracking and then refreshes the LED with `false`. Other
 * modes do nothing.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class NotifCancelledReceiver extends BroadcastReceiver
{
	/**
	 * Assigned at the start of each `onReceive` so the catch block can check the toast preference.
	 */
	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			int operatingMode = Integer.parseInt(preferences.getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue)));
			switch (operatingMode)
			{		
			case 0:
				LightManagerService.notificationManager.cancelAll();
				break;
				
			case 1:
				// The reset comes before the refresh, so the LED is recomputed from the cleared
				// state.
				LightManagerService.resetNotifications();
				LightManagerService.refreshLed(false);
				break;				
			}			
		}
		catch (Exception e)
		{ 
			if (preferences.getBoolean(context.getString(R.string.show_toast_key), true))
				Toast.makeText(context, "NotifCancelledReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
