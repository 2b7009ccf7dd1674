package com.dramevel.lightmanager2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On each broadcast this receiver walks every event type in a fixed order. It hands the
 * notification light to each active event whose priority is at least currentPriority, and the last
 * one to take over keeps the light. Built-in events read their priority from string preferences.
 * Added applications read it from a JSON preference keyed by package.
 */
public class AlternatingTimer3Receiver extends BroadcastReceiver {
	/**
	 * Static and reassigned at the start of every onReceive. scheduleAutoCancel reads it, so it
	 * must be assigned before any scheduling happens.
	 */
	private static SharedPreferences preferences;
	
	// Schedules the auto cancel alarm relative to the time the given event type was raised
	private void scheduleByEventType(Context context, int type) {
    	// timeDiff passed on below is now minus the stored time of the event, in milliseconds. For
    	// example, an event stored 120000 ms before now gives 120000. Each event time field must
    	// be set before its case runs. A null field throws, and onReceive stops in its catch.
    	Calendar curTimeC = Calendar.getInstance();
		curTimeC.setTime(Calendar.getInstance().getTime());

    	// These case numbers must match the numbers passed to setNotificationLight in onReceive.
    	// Types with no case here, including the battery, network and mode events, fall to
    	// default. They schedule nothing and leave any existing alarm untouched.
    	switch (type) {
    	case 0: // gmail
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.gmailTime.getTimeInMillis());
    		break;
    	case 1: // email
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.emailTime.getTimeInMillis());
    		break;
    	case 2: // missed call
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.missedCallTime.getTimeInMillis());
    		break;
    	case 3: // sms
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.smsTime.getTimeInMillis());
    		break;
    	case 4: // mms
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.mmsTime.getTimeInMillis());
    		break;
    	case 5: // reminder
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.reminderTime.getTimeInMillis());
    		break;
    	case 12: // facebook
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.facebookTime.getTimeInMillis());
    		break;
    	case 13: // gtalk
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.gtalkTime.getTimeInMillis());
    		break;
    	case 14: // whatsapp
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.whatsappTime.getTimeInMillis());
    		break;
    	case 15: // line
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.lineTime.getTimeInMillis());
    		break;
    	case 16: // GO SMS Pro
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.goSmsProTime.getTimeInMillis());
    		break;
    	case 17: // HandcentSMS
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.handcentSmsTime.getTimeInMillis());
    		break;
    	case 18: // twitter
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.twitterTime.getTimeInMillis());
    		break;
    	case 20: // waze
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.wazeTime.getTimeInMillis());
    		break;
    	case 21: // snapchat
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.snapchatTime.getTimeInMillis());
    		break;
    	case 22: // viber
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.viberTime.getTimeInMillis());
    		break;
    	case 23: // kik
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.kikTime.getTimeInMillis());
    		break;
    	case 24: // skype
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.skypeTime.getTimeInMillis());
    		break;
    	case 29: // messenger
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.messengerTime.getTimeInMillis());
    		break;
    	case 33: // chompSMS
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.chompSmsTime.getTimeInMillis());
    		break;
    	case 34: // bbm
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.bbmTime.getTimeInMillis());
    		break;
    	case 37: // Photomath
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.photomathTime.getTimeInMillis());
    		break;
    	case 38: // Inflight
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.inflightTime.getTimeInMillis());
    		break;
    	case 39: // News
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.newsTime.getTimeInMillis());
    		break;
    	case 40: // Uber
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.uberTime.getTimeInMillis());
    		break;
    	case 41: // Globe
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.globeTime.getTimeInMillis());
    		break;
    	case 42: // Goibibo
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.goibiboTime.getTimeInMillis());
    		break;
    	case 43: // Ola
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.olaTime.getTimeInMillis());
    		break;
    	case 44: // Paytm
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.paytmTime.getTimeInMillis());
    		break;
    	case 45: // BeepTV
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.beepTvTime.getTimeInMillis());
    		break;
    	case 46: // BOLTON
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.boltonTime.getTimeInMillis());
    		break;
    	case 47: // MAKEMYTRIP
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.makeMyTripTime.getTimeInMillis());
    		break;
    	case 48: // PAYCOM
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.paycomTime.getTimeInMillis());
    		break;
    	case 49: // DEFTUBE
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.deftubeTime.getTimeInMillis());
    		break;
    	case 50: // WATCHEVER
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.watcheverTime.getTimeInMillis());
    		break;
    	case 51: // Azan
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.azanTime.getTimeInMillis());
    		break;
    	case 53: // Textra SMS
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.textraSmsTime.getTimeInMillis());
    		break;
    	case 54: // Verizon Messages
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.verizonMessagesTime.getTimeInMillis());
    		break;
    	case 58: // google now
    		scheduleAutoCancel(context, curTimeC.getTimeInMillis() - LightManagerService.googleNowTime.getTimeInMillis());
    		break;
    	default:
    		break;
    	}
    }

	/**
	 * Replaces any pending auto cancel alarm with one that fires when the event, raised timeDiff
	 * ms ago, reaches the age chosen in the alternating auto cancel preference. It reads the
	 * static preferences field, so onReceive must assign that field before the first call.
	 */
	private void scheduleAutoCancel(Context context, long timeDiff) {
		// The old alarm and its PendingIntent are torn down before a new one is built. Without
		// this, a broadcast to AlternatingTimer4Receiver armed for a previous winner could still
		// fire on its old schedule.
		if (LightManagerService.autoCancelIntent != null) {
			if (LightManagerService.autoCancelAlarm != null ) {
				LightManagerService.autoCancelAlarm.cancel(LightManagerService.autoCancelIntent);
				LightManagerService.autoCancelAlarm = null;
			}
			// Cancelling the PendingIntent itself means nothing still holding a reference can send
			// it later.
			LightManagerService.autoCancelIntent.cancel();
			LightManagerService.autoCancelIntent = null;
		}
	
		Intent autoCancelIntent = new Intent(context, 
				AlternatingTimer4Receiver.class);
		// FLAG_CANCEL_CURRENT drops any matching PendingIntent still registered, and FLAG_ONE_SHOT
		// lets the new one be sent only once.
		LightManagerService.autoCancelIntent = PendingIntent.getBroadcast(context, 0, 
				autoCancelIntent, PendingIntent.FLAG_ONE_SHOT | 
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Fetched again on every call because the static field is nulled above whenever an older
		// alarm is cancelled.
		LightManagerService.autoCancelAlarm = (AlarmManager) context
    			.getSystemService(Context.ALARM_SERVICE);
		
		// A stored value that is not an integer throws NumberFormatException, which ends the whole
		// walk in onReceive's catch. A value with no case here, such as 6, arms nothing. The old
		// alarm was already cancelled above, so auto cancel is then off for this event.
		switch( Integer.parseInt(
				preferences.getString(
						context.getString(R.string.alternating_auto_cancel_key), 
						context.getString(R.string.alternating_auto_cancel_defaultvalue)))) {
		case 0: // 5 mins
			// The remaining delay is the chosen limit minus the age of the event. With the 5
			// minute setting (300000 ms) and an event raised 120000 ms ago, the alarm fires 180000
			// ms from now. Once the event is 300000 ms old or older, the else branch fires it at
			// once.
			if ((300000L - timeDiff) > 0) {
				// timeDiff comes from wall-clock Calendar times but is used only as a length added
				// to the elapsedRealtime base. A negative timeDiff, for an event time later than
				// now, makes the delay longer than the setting. ELAPSED_REALTIME_WAKEUP wakes the
				// device when the alarm is due.
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (300000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				// Past the limit, the trigger time is the current elapsed time, so the alarm is
				// due immediately rather than never.
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		case 1: // 10 mins
			if ((600000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (600000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		case 2: // 30 mins
			if ((1800000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (1800000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		case 3: // 1 hour
			if ((3600000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (3600000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		case 4: // 3 hours
			if ((10800000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (10800000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		case 5: // 5 hours
			if ((18000000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (18000000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// Cases are keyed by the stored value, not by duration order: 7 is 20 minutes (1200000 ms)
		// and 8 is 2 minutes. There is no case 6.
		case 7: // 20 mins
			if ((1200000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (1200000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		case 8: // 2 mins
			// With the 2 minute setting (120000 ms) and an event 30000 ms old, the alarm fires
			// 90000 ms from now.
			if ((120000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (120000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		default:
			break;
		}
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
		try {
			// Every block below replaces this value before comparing, so 500 here is never
			// compared itself.
			int lPriority = 500; // neutral

	        // Must come before the first scheduleByEventType call, since scheduleAutoCancel reads
	        // this field.
	        preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// missed call
			lPriority = Integer.parseInt(preferences.getString(
				context.getString(R.string.misscall_priority_key),
				context.getString(R.string.priority_defaultvalue)));
			// The priority above is parsed even when this event is inactive. A malformed stored
			// priority for any event, active or not, throws and ends the walk at that point. The
			// light then stays as the last winner before it left it.
			if (LightManagerService.missedCallActive) {
				// The test is >=, so at equal priority a later block in this walk takes over from
				// an earlier one. For example, with sms and gmail both at 500 and currentPriority
				// at or below 500, sms sets the light first and gmail then replaces it. The order
				// of the blocks therefore decides every tie.
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(2, 
					        LightManagerService.lightController, true);
	        		// Each event that takes over reschedules the auto cancel, and
	        		// scheduleAutoCancel first cancels the alarm already pending. Only the alarm
	        		// of the last notification event to take over in this walk stays armed.
	        		scheduleByEventType(context, 2);
				}
			}
			// sms
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.message_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.smsActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(3, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 3);
				}
			}
			// mms
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.message_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// mms reads the same message_priority_key as sms, so the two always share a priority.
			// When both are active and sms took over, mms, coming later, takes over as well.
			if (LightManagerService.mmsActive) {
        		if (lPriority >= LightManagerService.currentPriority) {
        			LightManagerService.currentPriority = lPriority;
        			LightManagerService.setNotificationLight(4, 
		        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 4);
        		}
			}
        	// gmail
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.gmail_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.gmailActive) {
        		if (lPriority >= LightManagerService.currentPriority) {
        			LightManagerService.currentPriority = lPriority;
        			LightManagerService.setNotificationLight(0, 
		        		LightManagerService.lightController, true);
        			scheduleByEventType(context, 0);
        		}
			}
        	// reminder
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.reminder_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.reminderActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(5, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 5);
				}
			}
        	// google now
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.googlenow_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.googleNowActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(58, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 58);
				}
			}
        	// email
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.email_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.emailActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(1, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 1);
				}
			}
        	// facebook
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.facebook_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.facebookActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(12, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 12);
				}
			}
			// messenger
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.messenger_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.messengerActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(29, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 29);
				}
			}
			// twitter
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.twitter_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.twitterActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(18, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 18);
				}
			}
        	// gtalk
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.gtalk_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.gtalkActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(13, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 13);
				}
			}
        	// whatsapp
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.whatsapp_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.whatsappActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(14, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 14);
				}
			}
    		// bbm
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.bbm_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.bbmActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(34, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 34);
				}
			}
        	// line
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.line_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.lineActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(15, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 15);
				}
			}
        	// GO SMS Pro
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.gosmspro_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.goSmsProActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(16, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 16);
				}
			}
        	// HandcentSMS
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.handcentsms_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.handcentSmsActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(17, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 17);
				}
			}
        	// chompSMS
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.chompsms_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.chompSmsActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(33, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 33);
				}
			}
        	// Textra SMS
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.textrasms_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.textraSmsActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(53, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 53);
				}
			}
        	// Verizon Messages
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.verizonmessages_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.verizonMessagesActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(54, 
			        		LightManagerService.lightController, true);
	        		scheduleByEventType(context, 54);
				}
			}
        	// Low Battery
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.lowbattery_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.lowBatteryActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		// Status events like this one set the light but never call
	        		// scheduleByEventType. Any auto cancel alarm armed earlier, in this walk or a
	        		// previous one, stays armed after this event takes the light, and it still
	        		// counts from the earlier event's time.
	        		LightManagerService.setNotificationLight(6, 
	        				LightManagerService.lightController, true);
				}
			}
        	// Charging Battery
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.chargingbattery_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.chargingBatteryActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(7, 
	        				LightManagerService.lightController, true);
				}
			}
        	// Charged Battery
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.chargedbattery_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.chargedBatteryActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(8, 
	        				LightManagerService.lightController, true);
				}
			}
        	// No Signal
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.nosignal_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.noSignalActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(9, 
	        				LightManagerService.lightController, true);
				}
			}
        	// No 3G
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.no3g_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.no3gActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(10, 
	        				LightManagerService.lightController, true);
				}
			}
        	// No WiFi
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.nowifi_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.noWifiActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(11, 
	        				LightManagerService.lightController, true);
				}
			}
        	// Roaming
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.roaming_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.roamingActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(59, 
	        				LightManagerService.lightController, true);
				}
			}

			// priorities of the added applications are stored as JSON, keyed by package
			JSONObject addedApps = LightManagerService.getJsonPreference(context,
					context.getString(R.string.pref_added_application));

			// waze
			lPriority = 500;
			// For added applications, each of these cases leaves the priority at 500: a null JSON
			// preference, a missing package entry, or a missing or non-numeric priority field.
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.wazePackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					// The fallback matches the 500 used when there is no JSON preference at all,
					// so a broken entry ranks like an app with no stored priority.
					lPriority = 500;
				}
			}
			// The same >= rule as the built-in events applies here. These blocks come after the
			// built-in notification events, so at equal priority an added application takes over
			// from them.
			if (LightManagerService.wazeActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(20,
							LightManagerService.lightController, true);
	        		// Added applications do reschedule the auto cancel, so their own event time
	        		// drives the alarm when one of them is the last to take over.
	        		scheduleByEventType(context, 20);
				}
			}
			// snapchat
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.snapchatPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.snapchatActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	            	LightManagerService.setNotificationLight(21,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 21);
				}
			}
			// viber
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.viberPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.viberActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(22,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 22);
				}
			}
			// kik
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.kikPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.kikActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.setNotificationLight(23,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 23);
				}
			}
			// skype
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.skypePackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.skypeActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(24,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 24);
				}
			}
        	// Photomath
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.photomathPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.photomathActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(37,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 37);
				}
			}
        	// Inflight
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.inflightPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.inflightActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(38,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 38);
				}
			}
        	// News
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.newsPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.newsActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(39,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 39);
				}
			}
        	// Uber
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.uberPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.uberActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(40,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 40);
				}
			}
        	// Globe
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.globePackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.globeActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(41,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 41);
				}
			}
        	// Goibibo
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.goibiboPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.goibiboActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(42,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 42);
				}
			}
        	// Ola
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.olaPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.olaActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(43,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 43);
				}
			}
        	// Paytm
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.paytmPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.paytmActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(44,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 44);
				}
			}
        	// BeepTV
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.beepTvPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.beepTvActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(45,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 45);
				}
			}
        	// BOLTON
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.boltonPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.boltonActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(46,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 46);
				}
			}
        	// MAKEMYTRIP
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.makeMyTripPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.makeMyTripActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(47,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 47);
				}
			}
        	// PAYCOM
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.paycomPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.paycomActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(48,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 48);
				}
			}
        	// DEFTUBE
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.deftubePackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.deftubeActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(49,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 49);
				}
			}
        	// WATCHEVER
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.watcheverPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.watcheverActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(50,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 50);
				}
			}
        	// Azan
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.azanPackage);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.azanActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(51,
							LightManagerService.lightController, true);
	        		scheduleByEventType(context, 51);
				}
			}
        	// Airplane Mode On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.airplane_mode_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// The mode and connectivity blocks come last, so at equal priority they take over from
			// every notification event above. Because they do not reschedule, the alarm of the
			// earlier winner is left running.
			if (LightManagerService.airplaneModeActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(52, 
	        				LightManagerService.lightController, true);
				}
			}
        	// Silent Mode On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.silent_mode_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.silentModeActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(26, 
	        				LightManagerService.lightController, true);
				}
			}
        	// Vibration Mode On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.vibration_mode_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.vibrationModeActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(32, 
	        				LightManagerService.lightController, true);
				}
			}
        	// Normal Mode On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.ringer_mode_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Only currentPriority is ever raised in this walk, never lowered. If it already
			// exceeds every active event's priority, nothing changes in this pass.
			if (LightManagerService.ringerModeActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(35, 
	        				LightManagerService.lightController, true);
				}
			}
        	// Mobile Data On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.mobile_data_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.mobileDataActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(27, 
	        				LightManagerService.lightController, true);
				}
			}
        	// WiFi On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.wifi_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.wifiActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(25, 
	        				LightManagerService.lightController, true);
				}
			}
        	// WiFi Hotspot On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.wifi_hotspot_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.wifiHotspotActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(31, 
	        				LightManagerService.lightController, true);
				}
			}
        	// GPS On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.gps_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.gpsActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(64, 
	        				LightManagerService.lightController, true);
				}
			}
        	// Bluetooth On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.bluetooth_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.bluetoothActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.setNotificationLight(28, 
	        				LightManagerService.lightController, true);
				}
			}
		} catch (Exception e) {
			// Any failure in the walk lands here. The light and currentPriority keep whatever the
			// blocks before the failure set, and the remaining blocks are skipped. The toast is
			// shown unless the show toast preference is turned off, and it is shown by default.
			if (preferences.getBoolean(LightManagerService.appContext.getString(R.string.show_toast_key), true)) {
				Toast.makeText(context, "AlternatingTimer3Receiver onReceive() - " + e.getMessage(),
						Toast.LENGTH_LONG)
						.show();
			}
		}
    }

}
