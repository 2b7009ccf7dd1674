/*
 * Dialog preference that edits a time of day with a TimePicker. It stores the time as a
 * zero-padded "HH:mm" string; for the start and stop time keys it also stores minutes since
 * midnight under separate tags and asks LightManagerService to update its schedule.
 * onSetInitialValue loads hour and minute, onCreateDialogView builds the picker, onBindDialogView
 * fills it, and onDialogClosed reads it back.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class CustomTimePreference extends DialogPreference {
	/*
	 * This is a custom TimePicker preference class.
	 */

    private int hour = 0;
    private int minute = 0;
    private TimePicker timePicker = null;
    private Context context;
    
    public CustomTimePreference(Context context) {
        super(context, null);
        this.context = context;
    }
    
    public CustomTimePreference(Context context, AttributeSet attrs) {        
        super(context, attrs);        
        this.context = context;
        
    }
    
    public CustomTimePreference(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    	this.context = context;
    }
    
    /**
     * Parses the text before the first colon, so "07:05" gives 7; a non-numeric part throws
     * NumberFormatException.
     */
    public static int parseHour(String value) {
        return Integer.parseInt(value.split(":")[0]);
    }
    
    /**
     * Parses the text after the first colon, so "07:05" gives 5; a value without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int parseMinute(String value) {
        return Integer.parseInt(value.split(":")[1]);
    }
    
    /**
     * onCreateDialogView runs before this, so timePicker is already set. The picker shows the last
     * loaded or confirmed hour and minute.
     */
    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
    
    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        return (timePicker);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        
        if (positiveResult){
            timePicker.clearFocus();
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
            // Minutes since midnight: 7:05 gives 7*60+5 = 425, and 23:59 gives 1439.
            int totalMinutes = (hour * 60) + minute;
            // Pads each part to two digits, so 7:05 becomes "07:05", the form that parseHour and
            // parseMinute read back.
            String time = (hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour)) + ":" + (minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute));  
            setSummary(time);
            
            if(getKey() != null && getKey().equals(context.getString(R.string.starttime_key))){
                pref.edit().putInt(context.getString(R.string.starttime_pref_tag), totalMinutes).commit();
                LightManagerService.updateSchedule();
            }else if(getKey() != null && getKey().equals(context.getString(R.string.stoptime_key))){
                pref.edit().putInt(context.getString(R.string.stoptime_pref_tag), totalMinutes).commit();
                LightManagerService.updateSchedule();
            }
            
            // The string is persisted only if no change listener rejects it. The minute count
            // above has already been committed either way.
            if (callChangeListener(time)) {   
            	persistString(time);
            }
            
            MainActivity.notifyBackupDataChanged(context);
        }
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String time = null;
        
        if (restoreValue) {
            if (defaultValue == null) {
                time = getPersistedString("00:00"); //default value, i.e. 12:00 AM
                
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            // Without restore, the XML default is used as it is, so it must be present and must
            // contain a colon with numbers on both sides.
            time = defaultValue.toString();
        }
        
        hour = parseHour(time);
        minute = parseMinute(time);
        setSummary(time);
    }
    
}
