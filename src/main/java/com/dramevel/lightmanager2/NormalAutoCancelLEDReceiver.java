/*
 * Turns off the LED flag for one notification type when its auto-cancel broadcast arrives, but
 * only in operating mode 0. The type comes from the `NotifType` int extra and selects one static
 * `typeNLedOn` flag in `LightManagerService`. A missing extra or an unlisted type resets all
 * notifications instead. In every mode-0 case, `refreshLedNotification` then rebuilds the LED from
 * the updated flags. Other modes ignore the broadcast.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class NormalAutoCancelLEDReceiver extends BroadcastReceiver
{
	/**
	 * Static and reassigned on every broadcast, so the catch block can read it.
	 */
	private static SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The mode is stored as a string preference and parsed here. A non-numeric value
			// throws `NumberFormatException`, which ends in the toast path below.
			int operatingMode = Integer.parseInt(preferences.getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue)));
			if (operatingMode == 0)
			{
				// Clear the LED flag of the notification type whose auto-cancel fired
				switch (intent.getIntExtra("NotifType", -1))
				{
				case 0:
					LightManagerService.type0LedOn = false;
					break;	
					
				case 1:
					LightManagerService.type1LedOn = false;
					break;	
					
				case 2:
					LightManagerService.type2LedOn = false;
					break;	
					
				case 3:
				// Types 3 and 4 share a case, so a broadcast for either one clears both flags.
				case 4:
					LightManagerService.type3LedOn = false;
					LightManagerService.type4LedOn = false;
					break;	
					
				case 5:
					LightManagerService.type5LedOn = false;
					break;	
					
				case 12:
					LightManagerService.type12LedOn = false;
					break;
					
				case 13:
					LightManagerService.type13LedOn = false;
					break;	
					
				case 14:
					LightManagerService.type14LedOn = false;
					break;
					
				case 15:
					LightManagerService.type15LedOn = false;
					break;
					
				case 16:
					LightManagerService.type16LedOn = false;
					break;
					
				case 17:
					LightManagerService.type17LedOn = false;
					break;	
					
				case 18:
					LightManagerService.type18LedOn = false;
					break;	
					
				case 20:
					LightManagerService.type20LedOn = false;
					break;
					
				case 21:
					LightManagerService.type21LedOn = false;
					break;	
					
				case 22:
					LightManagerService.type22LedOn = false;
					break;	
					
				case 23:
					LightManagerService.type23LedOn = false;
					break;
					
				case 24:
					LightManagerService.type24LedOn = false;
					break;	
					
				case 29:
					LightManagerService.type29LedOn = false;
					break;
					
				case 33:
					LightManagerService.type33LedOn = false;
					break;
					
				case 34:
					LightManagerService.type34LedOn = false;
					break;
					
				case 37:
					LightManagerService.type37LedOn = false;
					break;
					
				case 38:
					LightManagerService.type38LedOn = false;
					break;
					
				case 39:
					LightManagerService.type39LedOn = false;
					break;
					
				case 40:
					LightManagerService.type40LedOn = false;
					break;
					
				case 41:
					LightManagerService.type41LedOn = false;
					break;
					
				case 42:
					LightManagerService.type42LedOn = false;
					break;
					
				case 43:
					LightManagerService.type43LedOn = false;
					break;
					
				case 44:
					LightManagerService.type44LedOn = false;
					break;
					
				case 45:
					LightManagerService.type45LedOn = false;
					break;
					
				case 46:
					LightManagerService.type46LedOn = false;
					break;
					
				case 47:
					LightManagerService.type47LedOn = false;
					break;
					
				case 48:
					LightManagerService.type48LedOn = false;
					break;
					
				case 49:
					LightManagerService.type49LedOn = false;
					break;
					
				case 50:
					LightManagerService.type50LedOn = false;
					break;
					
				case 51:
					LightManagerService.type51LedOn = false;
					break;
					
				case 53:
					LightManagerService.type53LedOn = false;
					break;
					
				case 54:
					LightManagerService.type54LedOn = false;
					break;
					
				case 58:
					LightManagerService.type58LedOn = false;
					break;
					
				// A missing extra yields -1 and lands here, as does any number without its own
				// case, such as 6 or 19. Each of these resets every notification.
				default:
					LightManagerService.resetNotifications();
					break;
				}				
				// Runs after every branch, including the default, so the LED always reflects the
				// flags just changed.
				LightManagerService.refreshLedNotification();
			}
		}
		catch (Exception e)
		{ 
			// The message resource comes from the service's static context rather than the
			// receiver's context.
			if (preferences.getBoolean(LightManagerService.serviceContext.getString(R.string.show_toast_key), true))
				Toast.makeText(context, "NormalAutoCancelLEDReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
