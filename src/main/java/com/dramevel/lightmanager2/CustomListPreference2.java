/*
 * Extends the platform list preference so that closing its dialog does three things in order.
 * First the superclass stores the choice. Then the summary is set to the chosen entry's text.
 * Then, if the key matches one of a fixed set of color key string resources, a static setter on
 * the class tied to that key gets true for entry value 9 and false for any other value. Most
 * sources have a color key and an icon color key, which drive setCustomColorEnabled and
 * setIconCustomColorEnabled; the keys from the low battery one onward have only the first. Last,
 * the main activity is told that backed-up data changed, whether or not a key matched.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPreference2 extends ListPreference {
	/**
	 * Context from the constructor. It resolves the key string resources on each dialog close and
	 * is passed to MainActivity.notifyBackupDataChanged.
	 */
	private Context context;
    
    /**
     * Instance created from code, with no attributes, so the entries and entry values must be set
     * before the dialog opens; the platform list preference needs both to show it.
     */
    public CustomListPreference2(Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * Constructor used when the preference is inflated from XML, where the key, entries and entry
     * values come from attrs.
     */
    public CustomListPreference2(Context context, AttributeSet attrs) {        
        super(context, attrs);        
        this.context = context;
    }
    
    /**
     * Runs whenever the list dialog is dismissed, whether it was confirmed or cancelled.
     * positiveResult is not checked here, so everything below also runs on cancel; getValue() then
     * still holds the stored value, and the matching flag is set again to agree with it.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The superclass writes the clicked entry's value first, if the change listener accepts
        // it, so every getValue() below sees the new choice.
        super.onDialogClosed(positiveResult);   
        // getEntry() returns the label whose entry value equals the current value, or null when
        // the value is not among the entry values, which clears the summary.
        setSummary(getEntry());

        // Branches are tried from top to bottom, and only the first key match runs. getKey() is
        // null-checked in each branch, so a preference without a key skips the whole chain. Each
        // comparison is String.equals against the resource text, so if two resources had the same
        // text, the later branch could never run.
        if(getKey() != null && getKey().equals(context.getString(R.string.gmail_color_key))){
            // The stored value is parsed and compared with 9: "9" turns the flag on, and "3" or
            // "0" turn it off. A null or non-integer value makes Integer.parseInt throw
            // NumberFormatException, which leaves the method before the backup notification.
            if(Integer.parseInt(getValue()) == 9)
            	GmailSettingsFragment.setCustomColorEnabled(true);
            else
            	GmailSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.gmail_icon_color_key))){
            // Icon color keys use the same test but call the separate icon setter, so a class's
            // color and icon flags are independent: choosing 9 here leaves setCustomColorEnabled
            // untouched.
            if(Integer.parseInt(getValue()) == 9)
            	GmailSettingsFragment.setIconCustomColorEnabled(true);
            else
            	GmailSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.message_color_key))){
            // Every further pair repeats this shape for its own class. A new source needs both
            // else-if branches, with its key resources and its class, placed anywhere before the
            // closing brace of the chain.
            if(Integer.parseInt(getValue()) == 9)
            	MessagePreferenceFragment.setCustomColorEnabled(true);
            else
            	MessagePreferenceFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.message_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	MessagePreferenceFragment.setIconCustomColorEnabled(true);
            else
            	MessagePreferenceFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.mms_color_key))){
            // Each setter is static, so no instance of the target class is needed; the call is
            // made while this preference's own screen is open.
            if(Integer.parseInt(getValue()) == 9)
            	MmsPreferenceFragment.setCustomColorEnabled(true);
            else
            	MmsPreferenceFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.mms_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	MmsPreferenceFragment.setIconCustomColorEnabled(true);
            else
            	MmsPreferenceFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.misscall_color_key))){
            // The flag is recomputed from the stored value on every close rather than toggled, so
            // closing the dialog twice with the same value gives the same result.
            if(Integer.parseInt(getValue()) == 9)
            	MissCallFragment.setCustomColorEnabled(true);
            else
            	MissCallFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.misscall_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	MissCallFragment.setIconCustomColorEnabled(true);
            else
            	MissCallFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.email_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	EmailSettingsFragment.setCustomColorEnabled(true);
            else
            	EmailSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.email_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	EmailSettingsFragment.setIconCustomColorEnabled(true);
            else
            	EmailSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.reminder_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	ReminderFragment.setCustomColorEnabled(true);
            else
            	ReminderFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.reminder_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	ReminderFragment.setIconCustomColorEnabled(true);
            else
            	ReminderFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.googlenow_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	GoogleNowSettingsFragment.setCustomColorEnabled(true);
            else
            	GoogleNowSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.googlenow_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	GoogleNowSettingsFragment.setIconCustomColorEnabled(true);
            else
            	GoogleNowSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.facebook_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	FacebookSettingsFragment.setCustomColorEnabled(true);
            else
            	FacebookSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.facebook_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	FacebookSettingsFragment.setIconCustomColorEnabled(true);
            else
            	FacebookSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.messenger_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	MessengerSettingsFragment.setCustomColorEnabled(true);
            else
            	MessengerSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.messenger_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	MessengerSettingsFragment.setIconCustomColorEnabled(true);
            else
            	MessengerSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.twitter_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	TwitterSettingsFragment.setCustomColorEnabled(true);
            else
            	TwitterSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.twitter_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	TwitterSettingsFragment.setIconCustomColorEnabled(true);
            else
            	TwitterSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.gtalk_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	GTalkFragment.setCustomColorEnabled(true);
            else
            	GTalkFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.gtalk_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	GTalkFragment.setIconCustomColorEnabled(true);
            else
            	GTalkFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.whatsapp_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	WhatsAppFragment.setCustomColorEnabled(true);
            else
            	WhatsAppFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.whatsapp_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	WhatsAppFragment.setIconCustomColorEnabled(true);
            else
            	WhatsAppFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.bbm_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	BbmSettingsFragment.setCustomColorEnabled(true);
            else
            	BbmSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.bbm_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	BbmSettingsFragment.setIconCustomColorEnabled(true);
            else
            	BbmSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.line_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	LineSettingsFragment.setCustomColorEnabled(true);
            else
            	LineSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.line_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	LineSettingsFragment.setIconCustomColorEnabled(true);
            else
            	LineSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.gosmspro_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	GosmsProContactNotifier.setCustomColorEnabled(true);
            else
            	GosmsProContactNotifier.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.gosmspro_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	GosmsProContactNotifier.setIconCustomColorEnabled(true);
            else
            	GosmsProContactNotifier.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.handcentsms_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	HandcentSmsSettingsFragment.setCustomColorEnabled(true);
            else
            	HandcentSmsSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.handcentsms_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	HandcentSmsSettingsFragment.setIconCustomColorEnabled(true);
            else
            	HandcentSmsSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.chompsms_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	ChompSmsSettingsFragment.setCustomColorEnabled(true);
            else
            	ChompSmsSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.chompsms_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	ChompSmsSettingsFragment.setIconCustomColorEnabled(true);
            else
            	ChompSmsSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.textrasms_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	TextraSmsSettingsFragment.setCustomColorEnabled(true);
            else
            	TextraSmsSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.textrasms_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	TextraSmsSettingsFragment.setIconCustomColorEnabled(true);
            else
            	TextraSmsSettingsFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.verizonmessages_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	VerizonMessagesFragment.setCustomColorEnabled(true);
            else
            	VerizonMessagesFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.verizonmessages_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	VerizonMessagesFragment.setIconCustomColorEnabled(true);
            else
            	VerizonMessagesFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.application_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	ApplicationPreferenceFragment.setCustomColorEnabled(true);
            else
            	ApplicationPreferenceFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.application_icon_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	ApplicationPreferenceFragment.setIconCustomColorEnabled(true);
            else
            	ApplicationPreferenceFragment.setIconCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.lowbattery_color_key))){
            // From here to the end of the chain, each key has a single color branch and no icon
            // color branch, so only setCustomColorEnabled is called on these classes.
            if(Integer.parseInt(getValue()) == 9)
            	LowBatterySettingsFragment.setCustomColorEnabled(true);
            else
            	LowBatterySettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.chargingbattery_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	ChargingBatteryFragment.setCustomColorEnabled(true);
            else
            	ChargingBatteryFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.chargedbattery_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	ChargedBatteryFragment.setCustomColorEnabled(true);
            else
            	ChargedBatteryFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.nosignal_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	NoSignalFragment.setCustomColorEnabled(true);
            else
            	NoSignalFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.no3g_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	No3gFragment.setCustomColorEnabled(true);
            else
            	No3gFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.nowifi_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	NoWifiFragment.setCustomColorEnabled(true);
            else
            	NoWifiFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.roaming_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	RoamingFragment.setCustomColorEnabled(true);
            else
            	RoamingFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.airplane_mode_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	AirplaneModeOnFragment.setCustomColorEnabled(true);
            else
            	AirplaneModeOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.silent_mode_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	SilentModeOnFragment.setCustomColorEnabled(true);
            else
            	SilentModeOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.vibration_mode_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	VibrationModeOnFragment.setCustomColorEnabled(true);
            else
            	VibrationModeOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.ringer_mode_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	RingerModeOnFragment.setCustomColorEnabled(true);
            else
            	RingerModeOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.mobile_data_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	MobileDataOnFragment.setCustomColorEnabled(true);
            else
            	MobileDataOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.wifi_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	WifiOnFragment.setCustomColorEnabled(true);
            else
            	WifiOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.wifi_hotspot_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	WifiHotspotOnFragment.setCustomColorEnabled(true);
            else
            	WifiHotspotOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.gps_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	GpsOnFragment.setCustomColorEnabled(true);
            else
            	GpsOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.nfc_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	NfcOnFragment.setCustomColorEnabled(true);
            else
            	NfcOnFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.bluetooth_on_color_key))){
            if(Integer.parseInt(getValue()) == 9)
            	BluetoothOnSettingsFragment.setCustomColorEnabled(true);
            else
            	BluetoothOnSettingsFragment.setCustomColorEnabled(false);
        }else if(getKey() != null && getKey().equals(context.getString(R.string.notification_contact_color_key))){
            // Last branch. A key that no branch matches gets only the summary update above and the
            // backup notification below.
            if(Integer.parseInt(getValue()) == 9)
            	NotificationContactFragment.setCustomColorEnabled(true);
            else
            	NotificationContactFragment.setCustomColorEnabled(false);
        }
        
        // Reached on every close that did not throw, including cancels and unmatched keys, so the
        // main activity is notified even when the stored value did not change.
        MainActivity.notifyBackupDataChanged(context);
    }
}
