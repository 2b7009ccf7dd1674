/*
 * List preference that updates its summary on each dialog close and, for the message filtering
 * key, restarts LightManagerService through the shared static intent, then tells the main activity
 * that backed-up data changed.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPreference3 extends ListPreference {
	private Context context;
    
    public CustomListPreference3(Context context) {
        super(context);
        this.context = context;
    }
    
    public CustomListPreference3(Context context, AttributeSet attrs) {        
        super(context, attrs);        
        this.context = context;
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);   
        setSummary(getEntry());
        
        if(getKey() != null && getKey().equals(context.getString(R.string.message_filtering_key))){
            if(LightManagerService.serviceIntent != null){
                context.stopService(LightManagerService.serviceIntent);
            }
            
            // Any running service is stopped through the old static intent before a fresh intent
            // is stored and started. Because positiveResult is not checked, this restart also
            // happens when the dialog is cancelled.
            LightManagerService.serviceIntent = new Intent(context, LightManagerService.class);
            context.startService(LightManagerService.serviceIntent);
        }
        
        MainActivity.notifyBackupDataChanged(context);
    }
}
