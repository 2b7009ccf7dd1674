/*
 * Broadcast receiver that, if LightManagerService still reports no signal when the broadcast
 * arrives, sets the service's noSignalActive flag and refreshes the light straight away. With the
 * invert option on, the flag is set to false instead of true.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class NoSignalDelayReceiver extends BroadcastReceiver {

	public static SharedPreferences preferences;	
	
	@Override
	public void onReceive(Context context, Intent intent) {

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
        try{        	      	
        	if(LightManagerService.noSignal){             
        		if(preferences.getBoolean(context.getString(R.string.nosignal_invert_key), false)){
        			LightManagerService.noSignalActive = false;
                }else{
                	LightManagerService.noSignalActive = true;
                }       	        	     
        		// The light follows the flag at once.
        		LightManagerService.refreshLed(false);
            }    
        } catch (Exception e) {    
        	// Any exception is shown as a long toast unless the toast option has been switched
        	// off; the option is on by default.
        	if(preferences.getBoolean(context.getString(R.string.show_toast_key), true))
        		Toast.makeText(context, "NoSignalDelayReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
	}	
}
