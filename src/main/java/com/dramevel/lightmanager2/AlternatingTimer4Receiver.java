package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Auto-cancel of the alternating light (mode 1), armed by AlternatingTimer3Receiver: once the
 * chosen time has passed, the tracked notifications are reset and the light is updated.
 */
public class AlternatingTimer4Receiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		try
		{
			if (Integer.parseInt(preferences.getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue))) == 1)
			{
				LightManagerService.resetNotifications();
				LightManagerService.refreshLed(false);
			}
		}
		catch (Exception e)
		{
			if (preferences.getBoolean(context.getString(R.string.show_toast_key), true))
				Toast.makeText(context, "AlternatingTimer4Receiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
