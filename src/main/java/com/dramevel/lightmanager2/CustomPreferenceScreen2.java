/*
 * Starts a test of one notification type when this settings entry is tapped. onPreferenceClick
 * turns the preference key into a numeric test id, reads the operating mode and then takes one of
 * two paths. In mode 3 it asks for confirmation and then applyTestMode sets that event's fields in
 * LightManagerService and opens ScreenModeActivity. In any other mode executeLedTest drives the
 * LED through LightManagerService at once, and the dialog only informs. The context, the shared
 * preferences, the mode and a pending test id live in static fields, so every instance and both
 * static entry points share them. A constructor and a click must set those fields before
 * executeLedTest can use them.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Toast;

import java.util.Calendar;

/**
 * A Preference that is its own click listener; all test logic hangs off the click, and the rest of
 * the class supports it.
 */
public class CustomPreferenceScreen2 extends Preference implements Preference.OnPreferenceClickListener {
	
	/**
	 * Shared by every instance and by the static executeLedTest. It holds the context of whichever
	 * instance was last constructed or last clicked, because init and onPreferenceClick both
	 * overwrite it.
	 */
	private static Context activeContext = null;
	
	// Value of the operating mode preference, read on each click
	private static int operatingMode;
	
	// Test id used by the contact notification test preference
	private static int pendingTestId = -1;
	/**
	 * Default shared preferences, looked up in init from the constructing context. It is static so
	 * the static executeLedTest and its error handler can read the toast setting. It stays null
	 * until the first instance is built.
	 */
	private static SharedPreferences preferences;
	
	/**
	 * Constructor for use in code. It passes a null attribute set and then runs the same init as
	 * the other constructors, so an instance built this way also gets the click listener.
	 */
	public CustomPreferenceScreen2(Context context) {
		super(context, null);
		init(context,null);
	}

	/**
	 * Constructor Android uses when the preference is inflated from a preferences XML file. The
	 * attributes supply the key that onPreferenceClick later compares against the test keys.
	 */
	public CustomPreferenceScreen2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * defStyle is handed to Preference unchanged; setup is otherwise the same as in the other two
	 * constructors.
	 */
	public CustomPreferenceScreen2(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context, attrs);
	}
	
	/**
	 * Stores the id that the contact notification test preference runs on its next click.
	 * onPreferenceClick reads the value but does not clear it, so it stays in effect for later
	 * clicks until set again. While it is still -1, that preference matches no case in either
	 * switch.
	 */
	public static void setPendingTestId(int testId){
		pendingTestId = testId;
	}

	/**
	 * Shared setup for all constructors.
	 */
	private void init(Context context, AttributeSet attrs) {
		// Overwrites the shared context. With several instances on screen, the most recently built
		// one wins until a click resets it to the clicked preference's own context.
		activeContext = context;
		// Also static and replaced by each new instance. onPreferenceClick does not look it up
		// again, so clicks use the preferences fetched here.
		preferences = PreferenceManager.getDefaultSharedPreferences(activeContext);
		// The preference listens to its own clicks. If another listener were set on it later,
		// onPreferenceClick would no longer run and no test would start from this entry.
		setOnPreferenceClickListener(this);
	}
	
	/**
	 * Screen-mode test, run only after the user presses OK in the mode-3 dialog of
	 * onPreferenceClick. It resets the service's screen mode, starts a test, marks the one event
	 * named by testId as active with a placeholder icon, and then opens ScreenModeActivity. Unlike
	 * executeLedTest, it neither sets currentTestId nor calls any LED method.
	 */
	private void applyTestMode(int testId){
		// The reset and the start call run before the switch assigns any field. They run for every
		// id, including one that matches no case.
		LightManagerService.resetScreenMode();
		
		LightManagerService.startTest();
		
		// Cases that take a count set it to 1 and build their icon from the generic white drawable
		// through ImageUtils.toBitmap. The remaining cases (battery, signal, network, ringer,
		// radios, airplane) set only the flag and an icon decoded from a dedicated drawable. An id
		// with no case, such as -1, changes no field here.
		switch(testId){
			case 0: // Gmail Notification Test
				LightManagerService.gmailActive = true;
				LightManagerService.gmailCount = 1;
				LightManagerService.gmailIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 1: // Email Notification Test
				LightManagerService.emailActive = true;
				LightManagerService.emailCount = 1;
				LightManagerService.emailIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 2:// Missed Call Notification Test
				LightManagerService.missedCallActive = true;
				LightManagerService.missedCallCount = 1;
				LightManagerService.missedCallIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 3: // SMS Notification Test
				LightManagerService.smsActive = true;
				// SMS and MMS write the same messageCount and messageIcon fields, so these two
				// tests differ only in which active flag they raise.
				LightManagerService.messageCount = 1;
				LightManagerService.messageIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 4: // MMS Notification Test
				LightManagerService.mmsActive = true;
				// Same shared count and icon as case 3; only the mms flag differs.
				LightManagerService.messageCount = 1;
				LightManagerService.messageIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 5: // Reminder & Voice Notification Test
				LightManagerService.reminderActive = true;
				LightManagerService.reminderCount = 1;
				LightManagerService.reminderIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 6: // Low Battery Notification Test
				LightManagerService.lowBatteryActive = true;
				// The three battery cases share batteryIcon and set no count; each picks its own
				// drawable.
				LightManagerService.batteryIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.low);
				
				break;
			case 7: // Charging Battery Notification Test
				LightManagerService.chargingBatteryActive = true;
				LightManagerService.batteryIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.charging);
				
				break;
			case 8: // Charged Battery Notification Test
				LightManagerService.chargedBatteryActive = true;
				LightManagerService.batteryIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.full);
				
				break;
			case 9: // No Telephony Signal Notification Test
				LightManagerService.noSignalActive = true;
				
				// Invert settings count as false when unset. Here an inverted setting shows the
				// yessignal image. The other invert-aware cases (25, 27, 31, 64, 65) instead show
				// their negative image when inverted.
				if(preferences.getBoolean(activeContext.getString(R.string.nosignal_invert_key), false)){
					LightManagerService.signalIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.yessignal);
				} else {
					LightManagerService.signalIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.nosignal);
				}
				
				break;
			case 10: // No 3G/4G Notification Test
				LightManagerService.no3gActive = true;
				LightManagerService.mobileNetworkIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.no3g);
				
				break;
			case 11: // No WiFi Notification Test
				LightManagerService.noWifiActive = true;
				LightManagerService.noWifiIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.nowifi);
				
				break;
			case 12: // Facebook Notification Test
				LightManagerService.facebookActive = true;
				LightManagerService.facebookCount = 1;
				LightManagerService.facebookIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 13: // Gtalk Notification Test
				LightManagerService.gtalkActive = true;
				LightManagerService.gtalkCount = 1;
				LightManagerService.gtalkIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 14: // WhatsApp Notification Test
				LightManagerService.whatsappActive = true;
				LightManagerService.whatsappCount = 1;
				LightManagerService.whatsappIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 15: // Line Notification Test
				LightManagerService.lineActive = true;
				LightManagerService.lineCount = 1;
				LightManagerService.lineIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 16: // Go SMS Pro Notification Test
				LightManagerService.goSmsProActive = true;
				LightManagerService.goSmsProCount = 1;
				LightManagerService.goSmsProIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 17: // Handcent SMS Notification Test
				LightManagerService.handcentSmsActive = true;
				LightManagerService.handcentSmsCount = 1;
				LightManagerService.handcentSmsIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 18: // Twitter Notification Test
				LightManagerService.twitterActive = true;
				LightManagerService.twitterCount = 1;
				LightManagerService.twitterIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 25: // WiFi On/Off Notification Test
				LightManagerService.wifiOnActive = true;
				
				// Inverted shows nowifi, otherwise wifi, which is the same pattern cases 27, 31,
				// 64 and 65 follow with their own drawables.
				if(preferences.getBoolean(activeContext.getString(R.string.wifi_on_invert_key), false)){
					LightManagerService.wifiOnIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.nowifi);
				} else {
					LightManagerService.wifiOnIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.wifi);
				}
				
				break;
			case 26: // Silent Mode On Notification Test
				LightManagerService.silentModeOnActive = true;
				// Silent (26), vibrate (32) and ringer (35) all write ringerModeIcon, so only the
				// drawable differs among them.
				LightManagerService.ringerModeIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.silent);
				
				break;
			case 27: // Mobile Data On/Off Notification Test
				LightManagerService.mobileDataOnActive = true;
				
				if(preferences.getBoolean(activeContext.getString(R.string.mobile_data_on_invert_key), false)){
					LightManagerService.mobileDataIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.nodata);
				} else {
					LightManagerService.mobileDataIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.data);
				}
				
				break;
			case 28: // Bluetooth On Notification Test
				LightManagerService.bluetoothOnActive = true;
				// Bluetooth has no invert setting, unlike WiFi, mobile data, hotspot, GPS and NFC,
				// so it always uses the same drawable.
				LightManagerService.bluetoothIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.bluetooth);
				
				break;
			case 29: // Messenger Notification Test
				LightManagerService.messengerActive = true;
				LightManagerService.messengerCount = 1;
				LightManagerService.messengerIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 31: // Wifi Hotspot On/Off Notification Test
				LightManagerService.wifiHotspotOnActive = true;
				
				if(preferences.getBoolean(activeContext.getString(R.string.wifi_hotspot_on_invert_key), false)){
					LightManagerService.wifiHotspotIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.nohotspot);
				} else {
					LightManagerService.wifiHotspotIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.hotspot);
				}
				
				break;
			case 32: // Vibrate Mode On Notification Test
				LightManagerService.vibrationModeOnActive = true;
				LightManagerService.ringerModeIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.vibrate);
				
				break;
			case 33: // ChompSMS Notification Test
				LightManagerService.chompSmsActive = true;
				LightManagerService.chompSmsCount = 1;
				LightManagerService.chompSmsIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 34: // BBM
				LightManagerService.bbmActive = true;
				LightManagerService.bbmCount = 1;
				LightManagerService.bbmIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));

				break;
			case 35: // Ringer Mode On Notification Test
				LightManagerService.ringerModeOnActive = true;
				LightManagerService.ringerModeIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.ringer);
				
				break;
			case 36: // Application Notification Test
				// Looks up the added-app slot for testTargetName1. Only results 1 to 20 have a
				// case in the switch that follows.
				int appSlot = com.dramevel.lightmanager2.control.ApplicationHelper.getApplicationIndex(activeContext, LightManagerService.testTargetName1);
				
				// Slot n sets addedAppNActive, additionalAppNCount and additionalAppNIcon. A
				// result outside 1 to 20 sets nothing, yet the outer case still ends normally and
				// the activity below is still launched.
				switch(appSlot){
				case 1: // Application1 Notification
					LightManagerService.addedApp1Active = true;
					LightManagerService.additionalApp1Count = 1;
					LightManagerService.additionalApp1Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 2: // Application2 Notification
					LightManagerService.addedApp2Active = true;
					LightManagerService.additionalApp2Count = 1;
					LightManagerService.additionalApp2Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 3: // Application3 Notification
					LightManagerService.addedApp3Active = true;
					LightManagerService.additionalApp3Count = 1;
					LightManagerService.additionalApp3Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 4: // Application4 Notification
					LightManagerService.addedApp4Active = true;
					LightManagerService.additionalApp4Count = 1;
					LightManagerService.additionalApp4Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 5: // Application5 Notification
					LightManagerService.addedApp5Active = true;
					LightManagerService.additionalApp5Count = 1;
					LightManagerService.additionalApp5Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 6: // Application6 Notification
					LightManagerService.addedApp6Active = true;
					LightManagerService.additionalApp6Count = 1;
					LightManagerService.additionalApp6Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 7: // Application7 Notification
					LightManagerService.addedApp7Active = true;
					LightManagerService.additionalApp7Count = 1;
					LightManagerService.additionalApp7Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 8: // Application8 Notification
					LightManagerService.addedApp8Active = true;
					LightManagerService.additionalApp8Count = 1;
					LightManagerService.additionalApp8Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 9: // Application9 Notification
					LightManagerService.addedApp9Active = true;
					LightManagerService.additionalApp9Count = 1;
					LightManagerService.additionalApp9Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 10: // Application10 Notification
					LightManagerService.addedApp10Active = true;
					LightManagerService.additionalApp10Count = 1;
					LightManagerService.additionalApp10Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 11: // Application11 Notification
					LightManagerService.addedApp11Active = true;
					LightManagerService.additionalApp11Count = 1;
					LightManagerService.additionalApp11Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 12: // Application12 Notification
					LightManagerService.addedApp12Active = true;
					LightManagerService.additionalApp12Count = 1;
					LightManagerService.additionalApp12Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 13: // Application13 Notification
					LightManagerService.addedApp13Active = true;
					LightManagerService.additionalApp13Count = 1;
					LightManagerService.additionalApp13Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 14: // Application14 Notification
					LightManagerService.addedApp14Active = true;
					LightManagerService.additionalApp14Count = 1;
					LightManagerService.additionalApp14Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 15: // Application15 Notification
					LightManagerService.addedApp15Active = true;
					LightManagerService.additionalApp15Count = 1;
					LightManagerService.additionalApp15Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 16: // Application16 Notification
					LightManagerService.addedApp16Active = true;
					LightManagerService.additionalApp16Count = 1;
					LightManagerService.additionalApp16Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 17: // Application17 Notification
					LightManagerService.addedApp17Active = true;
					LightManagerService.additionalApp17Count = 1;
					LightManagerService.additionalApp17Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 18: // Application18 Notification
					LightManagerService.addedApp18Active = true;
					LightManagerService.additionalApp18Count = 1;
					LightManagerService.additionalApp18Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 19: // Application19 Notification
					LightManagerService.addedApp19Active = true;
					LightManagerService.additionalApp19Count = 1;
					LightManagerService.additionalApp19Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				case 20:	 // Application20 Notification
					LightManagerService.addedApp20Active = true;
					LightManagerService.additionalApp20Count = 1;
					LightManagerService.additionalApp20Icon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
					break;
				}
				
				break;
			case 52: // Airplane Mode On Notification Test
				LightManagerService.airplaneModeOnActive = true;
				LightManagerService.airplaneModeIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.airplane);
				
				break;
			case 53: // Textra Notification Test
				LightManagerService.textraSmsActive = true;
				LightManagerService.textraSmsCount = 1;
				LightManagerService.textraSmsIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 54: // Verizon Messages Notification Test
				LightManagerService.verizonMessagesActive = true;
				LightManagerService.verizonMessagesCount = 1;
				LightManagerService.verizonMessagesIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 58: // Google Now Notification Test
				LightManagerService.googleNowActive = true;
				LightManagerService.googleNowCount = 1;
				LightManagerService.googleNowIcon = com.dramevel.lightmanager2.control.ImageUtils.toBitmap(ContextCompat.getDrawable(activeContext, R.drawable.icon_white));
				
				break;
			case 59: // Roaming Notification Test
				LightManagerService.roamingActive = true;
				// Roaming writes mobileNetworkIcon, the same field that case 10 sets.
				LightManagerService.mobileNetworkIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.roaming);
				
				break;
			case 64: // GPS On/Off Notification Test
				LightManagerService.gpsOnActive = true;
				
				if(preferences.getBoolean(activeContext.getString(R.string.gps_on_invert_key), false)){
					LightManagerService.gpsIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.nogps);
				} else {
					LightManagerService.gpsIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.gps);
				}
				
				break;
			case 65: // NFC On/Off Notification Test
				LightManagerService.nfcOnActive = true;
				
				if(preferences.getBoolean(activeContext.getString(R.string.nfc_on_invert_key), false)){
					LightManagerService.nfcIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.nonfc);
				} else {
					LightManagerService.nfcIcon = BitmapFactory.decodeResource(activeContext.getResources(), R.drawable.nfc);
				}
				
				break;
		}
		
		// Reached for every testId, matched or not, so the activity opens even when no flag was
		// raised above.
		Intent screenModeIntent = new Intent(activeContext, ScreenModeActivity.class);        	
    	// Android requires NEW_TASK when the starting context is not an Activity. With it set, the
    	// launch works from either kind of context.
    	screenModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// CLEAR_TOP together with SINGLE_TOP makes an existing ScreenModeActivity receive this
    	// intent through onNewIntent instead of being recreated. Any activities stacked above that
    	// instance are closed.
    	screenModeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	screenModeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// NO_HISTORY keeps the activity out of the back stack once the user leaves it, so pressing
    	// Back from a later screen does not return to it.
    	screenModeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	activeContext.startActivity(screenModeIntent);
	}
	
	/**
	 * LED test for one id. For each id with a case it records currentTestId and then, by
	 * operatingMode, either marks the event active and has the service register and light it (mode
	 * 1), or asks the service to light the LED directly. It reads the static operatingMode,
	 * preferences and activeContext, so an instance must exist first. Before any click,
	 * operatingMode is 0 and the direct path runs. Exceptions end in a toast, not a rethrow.
	 */
	public static void executeLedTest(int testId){
		
		try{
			// Set before the switch and never cleared here. An id with no case still leaves
			// keepFlags set without lighting anything.
			LightManagerService.startTest();
			
			// Ids 61, 62 and 63 have no cases of their own; they fall through into the cases for
			// 14, 13 and 29. An id with no case, including -1, passes through the switch with no
			// further call.
			switch(testId){
				case 0: // Gmail Notification Test
					// Set before the mode check, so both paths record it. It is the internal id,
					// which differs from testId for 36 and for the fall-through ids 61 to 63.
					LightManagerService.currentTestId = 0;
					
					// Mode 1 is the only value that takes the registered path; every other value
					// uses updateLedDirect. onPreferenceClick never calls this method in mode 3,
					// but another caller could.
					if(operatingMode == 1){
						// Checked before the flag is raised below, so the start time is stamped
						// only when the event was not already active, and repeating a test keeps
						// the earlier time. Raising the flag first would make this check always
						// fail.
						if(!LightManagerService.gmailActive){
							LightManagerService.gmailStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						// In every mode-1 case, resetLeds runs after the start-time check and
						// before the flag, the registration and the LED update.
						LightManagerService.resetLeds();
						
						LightManagerService.gmailActive = true;
						
						// The id passed here matches the one just stored in currentTestId. Every
						// case keeps currentTestId, registerNotification and updateLed in step.
						LightManagerService.registerNotification(0);
						LightManagerService.updateLed(0, true);
					} else {
						// The direct path raises no active flag and stamps no start time; only the
						// LED call with the id and two true arguments happens.
						LightManagerService.updateLedDirect(0, true, true);
					}
					
					break;
				case 1: // Email Notification Test
					LightManagerService.currentTestId = 1;
					
					if(operatingMode == 1){
						if(!LightManagerService.emailActive){
							LightManagerService.emailStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.emailActive = true;
						
						LightManagerService.registerNotification(1);
						LightManagerService.updateLed(1, true);
					} else {
						LightManagerService.updateLedDirect(1, true, true);
					}
					
					break;
				case 2:// Missed Call Notification Test
					LightManagerService.currentTestId = 2;
					
					if(operatingMode == 1){
						if(!LightManagerService.missedCallActive){
							LightManagerService.missedCallStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.missedCallActive = true;
						
						LightManagerService.registerNotification(2);
						LightManagerService.updateLed(2, true);
					} else {
						LightManagerService.updateLedDirect(2, true, true);
					}
					
					break;
				case 3: // SMS Notification Test
					LightManagerService.currentTestId = 3;
					
					if(operatingMode == 1){
						if(!LightManagerService.smsActive){
							LightManagerService.smsStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.smsActive = true;
						
						LightManagerService.registerNotification(3);
						LightManagerService.updateLed(3, true);
					} else {
						LightManagerService.updateLedDirect(3, true, true);
					}
					
					break;
				case 4: // MMS Notification Test
					LightManagerService.currentTestId = 4;
					
					if(operatingMode == 1){
						if(!LightManagerService.mmsActive){
							LightManagerService.mmsStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.mmsActive = true;
						
						LightManagerService.registerNotification(4);
						LightManagerService.updateLed(4, true);
					} else {
						LightManagerService.updateLedDirect(4, true, true);
					}
					
					break;
				case 5: // Reminder & Voice Notification Test
					LightManagerService.currentTestId = 5;
					
					if(operatingMode == 1){
						if(!LightManagerService.reminderActive){
							LightManagerService.reminderStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.reminderActive = true;
						
						LightManagerService.registerNotification(5);
						LightManagerService.updateLed(5, true);
					} else {
						LightManagerService.updateLedDirect(5, true, true);
					}
					
					break;
				case 6: // Low Battery Notification Test
					LightManagerService.currentTestId = 6;
					
					// The state-style cases (6 to 11, 25 to 28, 31, 32, 35, 52, 59, 64, 65) skip
					// the start-time stamp. They only reset, raise the flag, register and light.
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.lowBatteryActive = true;
						
						LightManagerService.registerNotification(6);
						LightManagerService.updateLed(6, true);
					} else {
						LightManagerService.updateLedDirect(6, true, true);
					}
					
					break;
				case 7: // Charging Battery Notification Test
					LightManagerService.currentTestId = 7;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.chargingBatteryActive = true;
						
						LightManagerService.registerNotification(7);
						LightManagerService.updateLed(7, true);
					} else {
						LightManagerService.updateLedDirect(7, true, true);
					}
					
					break;
				case 8: // Charged Battery Notification Test
					LightManagerService.currentTestId = 8;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.chargedBatteryActive = true;
						
						LightManagerService.registerNotification(8);
						LightManagerService.updateLed(8, true);
					} else {
						LightManagerService.updateLedDirect(8, true, true);
					}
					
					break;
				case 9: // No Telephony Signal Notification Test
					LightManagerService.currentTestId = 9;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.noSignalActive = true;
						
						LightManagerService.registerNotification(9);
						LightManagerService.updateLed(9, true);
					} else {
						LightManagerService.updateLedDirect(9, true, true);
					}
					
					break;
				case 10: // No 3G/4G Notification Test
					LightManagerService.currentTestId = 10;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.no3gActive = true;
						
						LightManagerService.registerNotification(10);
						LightManagerService.updateLed(10, true);
					} else {
						LightManagerService.updateLedDirect(10, true, true);
					}
					
					break;
				case 11: // No WiFi Notification Test
					LightManagerService.currentTestId = 11;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.noWifiActive = true;
						
						LightManagerService.registerNotification(11);
						LightManagerService.updateLed(11, true);
					} else {
						LightManagerService.updateLedDirect(11, true, true);
					}
					
					break;
				case 12: // Facebook Notification Test
					LightManagerService.currentTestId = 12;
					
					if(operatingMode == 1){
						if(!LightManagerService.facebookActive){
							LightManagerService.facebookStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.facebookActive = true;
						
						LightManagerService.registerNotification(12);
						LightManagerService.updateLed(12, true);
					} else {
						LightManagerService.updateLedDirect(12, true, true);
					}
					
					break;
				case 13: // Gtalk Notification Test
				// Id 62 shares this case, so it runs as the Gtalk test with internal id 13.
				case 62:
					LightManagerService.currentTestId = 13;
					
					if(operatingMode == 1){
						if(!LightManagerService.gtalkActive){
							LightManagerService.gtalkStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.gtalkActive = true;
						
						LightManagerService.registerNotification(13);
						LightManagerService.updateLed(13, true);
					} else {
						LightManagerService.updateLedDirect(13, true, true);
					}
					
					break;
				case 14: // WhatsApp Notification Test
				// Id 61 shares this case and runs as the WhatsApp test with internal id 14.
				case 61:
					LightManagerService.currentTestId = 14;
					
					if(operatingMode == 1){
						if(!LightManagerService.whatsappActive){
							LightManagerService.whatsappStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.whatsappActive = true;
						
						LightManagerService.registerNotification(14);
						LightManagerService.updateLed(14, true);
					} else {
						LightManagerService.updateLedDirect(14, true, true);
					}
					
					break;
				case 15: // Line Notification Test
					LightManagerService.currentTestId = 15;
					
					if(operatingMode == 1){
						if(!LightManagerService.lineActive){
							LightManagerService.lineStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.lineActive = true;
						
						LightManagerService.registerNotification(15);
						LightManagerService.updateLed(15, true);
					} else {
						LightManagerService.updateLedDirect(15, true, true);
					}
					
					break;
				case 16: // Go SMS Pro Notification Test
					LightManagerService.currentTestId = 16;
					
					if(operatingMode == 1){
						if(!LightManagerService.goSmsProActive){
							LightManagerService.goSmsProStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.goSmsProActive = true;
						
						LightManagerService.registerNotification(16);
						LightManagerService.updateLed(16, true);
					} else {
						LightManagerService.updateLedDirect(16, true, true);
					}
					
					break;
				case 17: // Handcent SMS Notification Test
					LightManagerService.currentTestId = 17;
					
					if(operatingMode == 1){
						if(!LightManagerService.handcentSmsActive){
							LightManagerService.handcentSmsStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.handcentSmsActive = true;
						
						LightManagerService.registerNotification(17);
						LightManagerService.updateLed(17, true);
					} else {
						LightManagerService.updateLedDirect(17, true, true);
					}
					
					break;
				case 18: // Twitter Notification Test
					LightManagerService.currentTestId = 18;
					
					if(operatingMode == 1){
						if(!LightManagerService.twitterActive){
							LightManagerService.twitterStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.twitterActive = true;
						
						LightManagerService.registerNotification(18);
						LightManagerService.updateLed(18, true);
					} else {
						LightManagerService.updateLedDirect(18, true, true);
					}
					
					break;
				case 25: // WiFi On/Off Notification Test
					LightManagerService.currentTestId = 25;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.wifiOnActive = true;
						
						LightManagerService.registerNotification(25);
						LightManagerService.updateLed(25, true);
					} else {
						LightManagerService.updateLedDirect(25, true, true);
					}
					
					break;
				case 26: // Silent Mode On Notification Test
					LightManagerService.currentTestId = 26;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.silentModeOnActive = true;
						
						LightManagerService.registerNotification(26);
						LightManagerService.updateLed(26, true);
					} else {
						LightManagerService.updateLedDirect(26, true, true);
					}
					
					break;
				case 27: // Mobile Data On/Off Notification Test
					LightManagerService.currentTestId = 27;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.mobileDataOnActive = true;
						
						LightManagerService.registerNotification(27);
						LightManagerService.updateLed(27, true);
					} else {
						LightManagerService.updateLedDirect(27, true, true);
					}
					
					break;
				case 28: // Bluetooth On Notification Test
					LightManagerService.currentTestId = 28;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.bluetoothOnActive = true;
						
						LightManagerService.registerNotification(28);
						LightManagerService.updateLed(28, true);
					} else {
						LightManagerService.updateLedDirect(28, true, true);
					}
					
					break;
				case 29: // Messenger Notification Test
				// Id 63 shares this case and runs as the Messenger test with internal id 29.
				case 63:
					LightManagerService.currentTestId = 29;
					
					if(operatingMode == 1){
						if(!LightManagerService.messengerActive){
							LightManagerService.messengerStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.messengerActive = true;
						
						LightManagerService.registerNotification(29);
						LightManagerService.updateLed(29, true);
					} else {
						LightManagerService.updateLedDirect(29, true, true);
					}
					
					break;
				case 31: // Wifi Hotspot On/Off Notification Test
					LightManagerService.currentTestId = 31;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.wifiHotspotOnActive = true;
						
						LightManagerService.registerNotification(31);
						LightManagerService.updateLed(31, true);
					} else {
						LightManagerService.updateLedDirect(31, true, true);
					}
					
					break;
				case 32: // Vibrate Mode On Notification Test
					LightManagerService.currentTestId = 32;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.vibrationModeOnActive = true;
						
						LightManagerService.registerNotification(32);
						LightManagerService.updateLed(32, true);
					} else {
						LightManagerService.updateLedDirect(32, true, true);
					}
					
					break;
				case 33: // ChompSMS Notification Test
					LightManagerService.currentTestId = 33;
					
					if(operatingMode == 1){
						if(!LightManagerService.chompSmsActive){
							LightManagerService.chompSmsStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.chompSmsActive = true;
						
						LightManagerService.registerNotification(33);
						LightManagerService.updateLed(33, true);
					} else {
						LightManagerService.updateLedDirect(33, true, true);
					}
					
					break;
				case 34: // BBM
					LightManagerService.currentTestId = 34;
					
					if(operatingMode == 1){
						if(!LightManagerService.bbmActive){
							LightManagerService.bbmStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.bbmActive = true;
						
						LightManagerService.registerNotification(34);
						LightManagerService.updateLed(34, true);
					} else {
						LightManagerService.updateLedDirect(34, true, true);
					}
					
					break;
				case 35: // Ringer Mode On Notification Test
					LightManagerService.currentTestId = 35;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.ringerModeOnActive = true;
						
						LightManagerService.registerNotification(35);
						LightManagerService.updateLed(35, true);
					} else {
						LightManagerService.updateLedDirect(35, true, true);
					}
					
					break;
				case 36: // Application Notification Test (runs as test 20)
					// Whatever slot the target app occupies, this path uses slot 1's flag and
					// start time with internal id 20. applyTestMode, by contrast, looks up the
					// real slot.
					LightManagerService.currentTestId = 20;
					
					if(operatingMode == 1){
						if(!LightManagerService.addedApp1Active){
							LightManagerService.application1StartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.addedApp1Active = true;
						
						LightManagerService.registerNotification(20);
						LightManagerService.updateLed(20, true);
					} else {
						LightManagerService.updateLedDirect(20, true, true);
					}
					
					break;
				case 52: // Airplane Mode On Notification Test
					LightManagerService.currentTestId = 52;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.airplaneModeOnActive = true;
						
						LightManagerService.registerNotification(52);
						LightManagerService.updateLed(52, true);
					} else {
						LightManagerService.updateLedDirect(52, true, true);
					}
					
					break;
				case 53: // Textra Notification Test
					LightManagerService.currentTestId = 53;
					
					if(operatingMode == 1){
						if(!LightManagerService.textraSmsActive){
							LightManagerService.textraSmsStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.textraSmsActive = true;
						
						LightManagerService.registerNotification(53);
						LightManagerService.updateLed(53, true);
					} else {
						LightManagerService.updateLedDirect(53, true, true);
					}
					
					break;
				case 54: // Verizon Messages Notification Test
					LightManagerService.currentTestId = 54;
					
					if(operatingMode == 1){
						if(!LightManagerService.verizonMessagesActive){
							LightManagerService.verizonMessagesStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.verizonMessagesActive = true;
						
						LightManagerService.registerNotification(54);
						LightManagerService.updateLed(54, true);
					} else {
						LightManagerService.updateLedDirect(54, true, true);
					}
					
					break;
				case 58: // Google Now Notification Test
					LightManagerService.currentTestId = 58;
					
					if(operatingMode == 1){
						if(!LightManagerService.googleNowActive){
							LightManagerService.googleNowStartTime.setTime(Calendar.getInstance().getTime());
						}
						
						LightManagerService.resetLeds();
						
						LightManagerService.googleNowActive = true;
						
						LightManagerService.registerNotification(58);
						LightManagerService.updateLed(58, true);
					} else {
						LightManagerService.updateLedDirect(58, true, true);
					}
					
					break;
				case 59: // Roaming Notification Test
					LightManagerService.currentTestId = 59;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.roamingActive = true;
						
						LightManagerService.registerNotification(59);
						LightManagerService.updateLed(59, true);
					} else {
						LightManagerService.updateLedDirect(59, true, true);
					}
					
					break;
				case 64: // GPS On/Off Notification Test
					LightManagerService.currentTestId = 64;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.gpsOnActive = true;
						
						LightManagerService.registerNotification(64);
						LightManagerService.updateLed(64, true);
					} else {
						LightManagerService.updateLedDirect(64, true, true);
					}
					
					break;
				case 65: // NFC On/Off Notification Test
					LightManagerService.currentTestId = 65;
					
					if(operatingMode == 1){
						LightManagerService.resetLeds();
						
						LightManagerService.nfcOnActive = true;
						
						LightManagerService.registerNotification(65);
						LightManagerService.updateLed(65, true);
					} else {
						LightManagerService.updateLedDirect(65, true, true);
					}
					
					break;
			}
		}catch(Exception e){
    		// The toast appears unless the show-toast setting has been turned off; an unset
    		// setting counts as on. The message carries only the exception text, and the method
    		// returns normally either way.
    		if(preferences.getBoolean(activeContext.getString(R.string.show_toast_key), true)){
        		Toast.makeText(activeContext, "CustomPreferenceScreen2 fnExecuteLEDTestingEach() - " + e.getMessage(), Toast.LENGTH_LONG).show();
        	}
		}
	}

	/**
	 * Runs on every tap. It refreshes the shared context, reads the operating mode, turns this
	 * preference's key into a test id, and empties that event's stored info text where the branch
	 * says so. It then shows a dialog. In mode 3 the test waits for the dialog's OK and runs
	 * applyTestMode; otherwise executeLedTest runs at once.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		try {
			// Points the shared context at this preference's own context before the helpers use
			// it. This undoes any overwrite made by a later-constructed instance.
			activeContext = getContext();
			
			// The mode is stored as a string and parsed on each click. A non-numeric value throws
			// NumberFormatException, which the catch below turns into a toast, and then no test
			// and no dialog happen.
			operatingMode = Integer.parseInt(preferences.getString(activeContext.getString(R.string.operating_mode_key), activeContext.getString(R.string.operating_mode_defaultvalue)));
			
			// Stays -1 when the key matches no test key. Neither switch has a case for -1, so such
			// a click only sets keepFlags or, in screen mode, resets and opens the
			// activity.
			int testID = -1;
			
			// Keys are compared in order and the first match wins. Each branch repeats the null
			// check, so a null key fails every branch. Messaging keys also empty that event's
			// stored info string or strings.
			if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.misscall_test_key))) {
				testID = 2;
				
				// Cleared here, before the dialog appears, so in screen mode the info is emptied
				// even if the user then cancels.
				LightManagerService.missedCallInfo = "";
				LightManagerService.missedCallDetail = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.message_test_key))) {
				LightManagerService.smsInfo = "";
				testID = 3;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.mms_test_key))) {
				testID = 4;
				
				LightManagerService.mmsInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.gmail_test_key))) {
				LightManagerService.gmailInfo = "";
				testID = 0;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.reminder_test_key))) {
				// Reminder, Google Now, email, application and every state key except charging
				// battery set only the id and leave their info fields untouched.
				testID = 5;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.gtalk_test_key))) {
				testID = 13;
				
				LightManagerService.gtalkInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.googlenow_test_key))) {
				testID = 58;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.email_test_key))) {
				testID = 1;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.facebook_test_key))) {
				testID = 12;
				
				LightManagerService.facebookInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.messenger_test_key))) {
				testID = 29;
				
				LightManagerService.messengerInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.twitter_test_key))) {
				testID = 18;
				
				LightManagerService.twitterInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.whatsapp_test_key))) {
				testID = 14;
				
				LightManagerService.whatsappInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.bbm_test_key))) {
				testID = 34;
				
				LightManagerService.bbmInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.line_test_key))) {
				testID = 15;
				
				LightManagerService.lineInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.gosmspro_test_key))) {
				testID = 16;
				
				LightManagerService.goSmsProInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.handcentsms_test_key))) {
				testID = 17;
				
				LightManagerService.handcentSmsInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.chompsms_test_key))) {
				testID = 33;
				
				LightManagerService.chompSmsInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.textrasms_test_key))) {
				testID = 53;
				
				LightManagerService.textraSmsInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.verizonmessages_test_key))) {
				testID = 54;
				
				LightManagerService.verizonMessagesInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.application_test_key))) {
				// The handling of 36 differs by path: applyTestMode looks up the app's slot, while
				// executeLedTest always uses slot 1 and internal id 20.
				testID = 36;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.lowbattery_test_key))) {
				testID = 6;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.chargingbattery_test_key))) {
				testID = 7;
				
				// Charging battery is the only state-style key that empties an info field.
				LightManagerService.chargingBatteryInfo = "";
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.chargedbattery_test_key))) {
				testID = 8;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.nosignal_test_key))) {
				testID = 9;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.no3g_test_key))) {
				testID = 10;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.nowifi_test_key))) {
				testID = 11;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.roaming_test_key))) {
				testID = 59;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.airplane_mode_on_test_key))) {
				testID = 52;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.silent_mode_on_test_key))) {
				testID = 26;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.vibration_mode_on_test_key))) {
				testID = 32;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.ringer_mode_on_test_key))) {
				testID = 35;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.mobile_data_on_test_key))) {
				testID = 27;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.wifi_on_test_key))) {
				testID = 25;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.wifi_hotspot_on_test_key))) {
				testID = 31;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.gps_on_test_key))) {
				testID = 64;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.nfc_on_test_key))) {
				testID = 65;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.bluetooth_on_test_key))) {
				testID = 28;
			} else if(this.getKey() != null && this.getKey().equals(activeContext.getString(R.string.notification_contact_test_key))) {
				// The id comes from setPendingTestId, so this one preference can run any test,
				// including 61 to 63. With no prior call it is -1, which matches no case in either
				// switch.
				testID = pendingTestId;
			}
			
			// Copied into a final local so the anonymous OK listener can capture it. The listener
			// therefore sees the id as it was at click time, even if pendingTestId changes before
			// OK is pressed.
			final int testId = testID;
			
			// Built from the shared context. Showing an AlertDialog needs a context with a window,
			// such as an Activity, and a failure there lands in the catch below.
			AlertDialog testDialog = new AlertDialog.Builder(activeContext).create();
			
			// Mode 3 defers the test until the user confirms, using the screen-mode alert text.
			if(operatingMode == 3){ // Screen mode
				testDialog.setMessage(activeContext.getString(R.string.test_screen_mode_alert_message));
				
				testDialog.setButton(AlertDialog.BUTTON_POSITIVE, activeContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before applyTestMode starts the screen-mode
						// activity.
						dialog.dismiss();
						
						// The listener calls the outer getKey(). getKey() is null only when no
						// test key matched (testId is then -1), in which case nothing is run.
						if(getKey() != null){
							applyTestMode(testId);
						}
					}
				});
				
				// Cancel only dismisses. Info strings emptied above stay empty, and no test field
				// changes.
				testDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activeContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				// Outside mode 3 the dialog has a single OK button that only closes it; the test
				// does not depend on it.
				testDialog.setMessage(activeContext.getString(R.string.test_alert_message));
				
				testDialog.setButton(AlertDialog.BUTTON_POSITIVE, activeContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				// The LED test runs here, before testDialog.show() below, so the LED reacts as the
				// dialog appears rather than after OK.
				if(getKey() != null){
					executeLedTest(testId);
				}
			}
			
			// Shown in both modes. In mode 3 nothing has run yet; in the other modes the test
			// already has.
			testDialog.show();
		} catch(Exception e) {
    		// Any failure above, including the mode parse or showing the dialog, becomes this
    		// toast unless the toast setting is off.
    		if(preferences.getBoolean(activeContext.getString(R.string.show_toast_key), true)){
				Toast.makeText(activeContext, "CustomPreferenceScreen2 onPreferenceClick() - " + e.getMessage(), Toast.LENGTH_LONG).show();
    		}
		}
		
		// false is returned on every path, including after an error, so the framework does not
		// treat the click as consumed by this listener.
		return false;
	}

}
