/*
 * On each broadcast, redraws the screen-mode icons. When the current minute is a multiple of 3, it
 * also moves the screen-mode display to reduce burn-in. Both calls go to static methods on
 * `ScreenModeActivity`.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Calendar;

public class ScreenModeReceiver extends BroadcastReceiver 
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
			ScreenModeActivity.refreshIcons();

			Calendar cal = Calendar.getInstance();
			int minute = cal.get(Calendar.MINUTE);

			// True for minutes 0, 3, … 57, which is 20 times an hour. For example, 10:09 shifts
			// the display and 10:10 does not.
			if (minute % 3 == 0)
				ScreenModeActivity.shiftForBurnIn();
		}
		catch (Exception e)
		{
			if (preferences.getBoolean(context.getString(R.string.show_toast_key), true))
				Toast.makeText(context, "ScreenModeReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
