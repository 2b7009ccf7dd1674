/*
 * Starts `LightManagerService` when the broadcast arrives, but only in operating modes 0, 1 or 3
 * and only while the start-on-boot preference is true (default true). The start intent is stored
 * in the service's static field so that other receivers can later stop that instance. There is no
 * try/catch, so a non-numeric mode string throws out of `onReceive`.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StartOnBootReceiver extends BroadcastReceiver
{
	private SharedPreferences preferences;
	/**
	 * Starts at -1 and is overwritten on every broadcast before it is read.
	 */
	private int operatingMode = -1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		operatingMode = Integer.parseInt(preferences.getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue)));
		switch (operatingMode)
		{
		case 3:
		case 1:
		case 0:
			if (preferences.getBoolean(context.getString(R.string.start_on_boot_key), true))
			{
				LightManagerService.serviceIntent = new Intent(context, LightManagerService.class);
				context.startService(LightManagerService.serviceIntent);
			}
			break;
		}		
	}
}
