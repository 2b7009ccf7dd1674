/*
 * Re-decides on each broadcast which active event the notification light should show. onReceive
 * loads the default shared preferences into a static field, then walks a fixed sequence of event
 * types, each guarded by an active flag on LightManagerService. An event wins when its configured
 * priority is at least the shared currentPriority; it then raises currentPriority and calls
 * showLight. Message-style winners also call scheduleByEventType, which turns the time since that
 * event began into an elapsed value and passes it to scheduleAutoCancel. scheduleAutoCancel
 * replaces the one alarm and PendingIntent kept on LightManagerService with a one-shot broadcast
 * to AlternatingTimer4Receiver, and it reads the static preferences, so it only works after
 * onReceive has assigned them.
 */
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
 * Keeps no per-instance state. Apart from preferences, everything it reads or changes is a static
 * field of LightManagerService, so each broadcast builds on the priority, flags, alarm and
 * PendingIntent left by earlier broadcasts or by other code.
 */
public class AlternatingTimer3Receiver extends BroadcastReceiver {
	/**
	 * Static so the private helpers can read it without a parameter. It is reassigned at the start
	 * of every onReceive and is null before the first broadcast, so scheduleAutoCancel must only
	 * run from inside onReceive after that assignment.
	 */
	private static SharedPreferences preferences;
	
	// Schedules the auto cancel alarm relative to the time the given event type was raised
	private void scheduleByEventType(Context context, int type) {
    	// Wall-clock time. Each case subtracts one event's stored start Calendar from it, giving
    	// milliseconds since that event began. For example, a start at 10:00:00 with now at
    	// 10:03:00 gives 180000.
    	Calendar now = Calendar.getInstance();

    	// These case numbers must match the numbers passed to showLight and scheduleByEventType in onReceive.
    	// Types with no case here, including the battery, network and mode events, fall to
    	// default. They schedule nothing and leave any existing alarm untouched.
    	switch (type) {
    	// Each case reads only its own start Calendar. If that field held null, getTimeInMillis
    	// would throw NullPointerException, which would end onReceive's pass in its catch block.
    	case 0: // gmail
    		// A start time later than now gives a negative timeDiff, and scheduleAutoCancel then
    		// waits longer than the configured period. For example, -60000 with the 5-minute
    		// setting gives 300000 + 60000 = 360000.
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.gmailStartTime.getTimeInMillis());
    		break;
    	case 1: // email
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.emailStartTime.getTimeInMillis());
    		break;
    	case 2: // missed call
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.missedCallStartTime.getTimeInMillis());
    		break;
    	case 3: // sms
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.smsStartTime.getTimeInMillis());
    		break;
    	case 4: // mms
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.mmsStartTime.getTimeInMillis());
    		break;
    	case 5: // reminder
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.reminderStartTime.getTimeInMillis());
    		break;
    	case 12: // facebook
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.facebookStartTime.getTimeInMillis());
    		break;
    	case 13: // gtalk
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.gtalkStartTime.getTimeInMillis());
    		break;
    	case 14: // whatsapp
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.whatsappStartTime.getTimeInMillis());
    		break;
    	case 15: // line
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.lineStartTime.getTimeInMillis());
    		break;
    	case 16: // GO SMS Pro
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.goSmsProStartTime.getTimeInMillis());
    		break;
    	case 17: // HandcentSMS
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.handcentSmsStartTime.getTimeInMillis());
    		break;
    	case 18: // twitter
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.twitterStartTime.getTimeInMillis());
    		break;
    	// Types 20 to 24 and 37 to 51 are the added-application slots. They map in order onto
    	// application1StartTime through application20StartTime, so type 20 uses slot 1, type 37
    	// uses slot 6 and type 51 uses slot 20.
    	case 20: // waze
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application1StartTime.getTimeInMillis());
    		break;
    	case 21: // snapchat
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application2StartTime.getTimeInMillis());
    		break;
    	case 22: // viber
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application3StartTime.getTimeInMillis());
    		break;
    	case 23: // kik
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application4StartTime.getTimeInMillis());
    		break;
    	case 24: // skype
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application5StartTime.getTimeInMillis());
    		break;
    	case 29: // messenger
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.messengerStartTime.getTimeInMillis());
    		break;
    	case 33: // chompSMS
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.chompSmsStartTime.getTimeInMillis());
    		break;
    	case 34: // bbm
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.bbmStartTime.getTimeInMillis());
    		break;
    	case 37: // Photomath
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application6StartTime.getTimeInMillis());
    		break;
    	case 38: // Inflight
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application7StartTime.getTimeInMillis());
    		break;
    	case 39: // News
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application8StartTime.getTimeInMillis());
    		break;
    	case 40: // Uber
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application9StartTime.getTimeInMillis());
    		break;
    	case 41: // Globe
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application10StartTime.getTimeInMillis());
    		break;
    	case 42: // Goibibo
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application11StartTime.getTimeInMillis());
    		break;
    	case 43: // Ola
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application12StartTime.getTimeInMillis());
    		break;
    	case 44: // Paytm
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application13StartTime.getTimeInMillis());
    		break;
    	case 45: // BeepTV
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application14StartTime.getTimeInMillis());
    		break;
    	case 46: // BOLTON
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application15StartTime.getTimeInMillis());
    		break;
    	case 47: // MAKEMYTRIP
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application16StartTime.getTimeInMillis());
    		break;
    	case 48: // PAYCOM
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application17StartTime.getTimeInMillis());
    		break;
    	case 49: // DEFTUBE
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application18StartTime.getTimeInMillis());
    		break;
    	case 50: // WATCHEVER
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application19StartTime.getTimeInMillis());
    		break;
    	case 51: // Azan
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.application20StartTime.getTimeInMillis());
    		break;
    	case 53: // Textra SMS
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.textraSmsStartTime.getTimeInMillis());
    		break;
    	case 54: // Verizon Messages
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.verizonMessagesStartTime.getTimeInMillis());
    		break;
    	case 58: // google now
    		scheduleAutoCancel(context, now.getTimeInMillis() - LightManagerService.googleNowStartTime.getTimeInMillis());
    		break;
    	default:
    		break;
    	}
    }

	/**
	 * Replaces the single auto-cancel alarm with one that fires when the configured period,
	 * counted from the event's start, runs out. timeDiff is the time already spent, so only the
	 * remainder is waited. If the period has already passed, the alarm is set for the current
	 * elapsed time. There is only one alarm slot, so each call discards whatever an earlier call
	 * scheduled, even one made for a different event type.
	 */
	private void scheduleAutoCancel(Context context, long timeDiff) {
		// Teardown runs before anything new is created. The old alarm is cancelled through the
		// stored AlarmManager using the stored PendingIntent, and only then are both statics
		// cleared. Reassigning the fields first would drop the only handle this code keeps for
		// cancelling that alarm.
		if (LightManagerService.autoCancelIntent != null) {
			if (LightManagerService.autoCancelAlarm != null ) {
				// AlarmManager.cancel matches alarms by the PendingIntent, so it must be called
				// while autoCancelIntent still holds the old one.
				LightManagerService.autoCancelAlarm.cancel(LightManagerService.autoCancelIntent);
				LightManagerService.autoCancelAlarm = null;
			}
			// The PendingIntent is cancelled even when no AlarmManager reference was kept, so no
			// earlier intent stays registered once a new one is made.
			LightManagerService.autoCancelIntent.cancel();
			LightManagerService.autoCancelIntent = null;
		}
	
		// Uses request code 0 and an explicit intent for AlternatingTimer4Receiver.
		// FLAG_CANCEL_CURRENT drops any matching PendingIntent still registered before a fresh one
		// is built. FLAG_ONE_SHOT lets it be sent only once, so each alarm delivers at most one
		// auto-cancel broadcast.
		LightManagerService.autoCancelIntent = PendingIntent.getBroadcast(context, 0, 
				new Intent(context, AlternatingTimer4Receiver.class), PendingIntent.FLAG_ONE_SHOT | 
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The manager is kept in a static so that the next call, possibly during a later
		// broadcast, can cancel this alarm.
		LightManagerService.autoCancelAlarm = (AlarmManager) context
    			.getSystemService(Context.ALARM_SERVICE);
		
		// The auto-cancel choice is stored as a string and parsed here. A non-numeric value throws
		// NumberFormatException, which reaches onReceive's catch after the new PendingIntent
		// exists but before any alarm is set. A value with no case here, such as 6, also sets no
		// alarm. Because the previous alarm was already cancelled above, no auto-cancel is pending
		// afterwards.
		switch( Integer.parseInt(
				preferences.getString(
						context.getString(R.string.alternating_auto_cancel_key), 
						context.getString(R.string.alternating_auto_cancel_defaultvalue)))) {
		// Each case compares its period in milliseconds with the elapsed time. For 300000 ms, an
		// event that started 120000 ms ago gives 300000 - 120000 = 180000, so the alarm fires
		// three minutes from now.
		case 0: // 5 mins
			if ((300000L - timeDiff) > 0) {
				// The remainder is added to SystemClock.elapsedRealtime(), and
				// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device when it fires.
				// timeDiff came from wall-clock Calendars, so a wall-clock change since the event
				// began shifts the delay.
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (300000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				// The period is already used up. For example, an event started 400000 ms ago gives
				// 300000 - 400000 = -100000, so the alarm is set for the current elapsed time and
				// fires right away. A zero remainder also lands here, because the test is strictly
				// greater than zero.
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// 600000 ms. An event started 240000 ms ago leaves 360000 ms, which is six minutes.
		case 1: // 10 mins
			if ((600000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (600000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// 1800000 ms. An event started 1500000 ms ago leaves 300000 ms.
		case 2: // 30 mins
			if ((1800000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (1800000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// 3600000 ms. An event started 3600000 ms ago leaves exactly zero and takes the immediate
		// branch.
		case 3: // 1 hour
			if ((3600000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (3600000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// 10800000 ms, with the same remainder-or-now rule as the shorter periods.
		case 4: // 3 hours
			if ((10800000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (10800000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// 18000000 ms, the longest period handled here.
		case 5: // 5 hours
			if ((18000000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (18000000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// Case 7 comes after 5, and 6 has no case. The stored value picks the period, not its
		// position in any list; here it is 1200000 ms.
		case 7: // 20 mins
			if ((1200000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (1200000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// 120000 ms, the shortest period. Any event older than two minutes makes the alarm fire at
		// once.
		case 8: // 2 mins
			if ((120000L - timeDiff) > 0) {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (120000L - timeDiff), LightManagerService.autoCancelIntent);
			} else {
				LightManagerService.autoCancelAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime(), LightManagerService.autoCancelIntent);
			}
			break;
		// Unrecognised values land here. The freshly created PendingIntent stays registered, but
		// no alarm will send it.
		default:
			break;
		}
	}
    
    /**
     * Reruns the whole priority contest on every broadcast. Each block reloads its priority, is
     * skipped unless its active flag is set, and takes over when its priority is greater than or
     * equal to currentPriority. Because the test is >=, a later block with the same priority
     * replaces an earlier winner, and showLight can be called several times in one pass, so the
     * order of the blocks settles ties. currentPriority is only kept or raised in this method,
     * never lowered.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
		// Any exception, whether from parsing a priority, reading a start time or scheduling,
		// skips every block after the failing one. Blocks already processed keep their effects on
		// currentPriority, the light and the alarm.
		try {
			// Overwritten by the first block before it is ever compared. The value 500 matters
			// only as the fallback the added-application blocks reset to.
			int lPriority = 500; // neutral

	        // Must run before any scheduleByEventType call, since scheduleAutoCancel reads this
	        // static instead of taking the preferences as a parameter.
	        preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// missed call
			lPriority = Integer.parseInt(preferences.getString(
				context.getString(R.string.misscall_priority_key),
				context.getString(R.string.priority_defaultvalue)));
			// The priority string is parsed before the active flag is checked. A non-numeric
			// stored value therefore aborts the pass even when this event is inactive.
			if (LightManagerService.missedCallActive) {
				// Example: with currentPriority at 500, a configured 600 passes and raises
				// currentPriority to 600. A later active block set to 600 still passes on the tie
				// and takes over, while one set to 550 is skipped.
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					// Every block passes keepFlags and true unchanged; only the type number
					// differs from block to block.
					LightManagerService.showLight(2, 
					        LightManagerService.keepFlags, true);
	        		// Scheduling follows showLight and runs only for a block that won. The alarm
	        		// therefore follows the start time of the latest message-style winner, and
	        		// each later winner in the same pass replaces it.
	        		scheduleByEventType(context, 2);
				}
			}
			// sms
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.message_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// The sms block runs after missed call, so at equal priority it takes over from a
			// missed call.
			if (LightManagerService.smsActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.showLight(3, 
			        		LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 3);
				}
			}
			// mms
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.message_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Reads the same message_priority_key as the sms block, so sms and mms always have
			// equal priority. When both are active, mms comes later and wins the tie.
			if (LightManagerService.mmsActive) {
        		if (lPriority >= LightManagerService.currentPriority) {
        			LightManagerService.currentPriority = lPriority;
        			LightManagerService.showLight(4, 
		        		LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 4);
        		}
			}
        	// gmail
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.gmail_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Type 0 runs fourth here. Block order, not type number, decides which tied event is
			// handled last.
			if (LightManagerService.gmailActive) {
        		if (lPriority >= LightManagerService.currentPriority) {
        			LightManagerService.currentPriority = lPriority;
        			LightManagerService.showLight(0, 
		        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(5, 
			        		LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 5);
				}
			}
        	// google now
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.googlenow_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Type 58 belongs to the message-style group and reschedules the alarm, even though
			// its number sits far from the others.
			if (LightManagerService.googleNowActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.showLight(58, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(1, 
			        		LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 1);
				}
			}
        	// facebook
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.facebook_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// The blocks from here to Verizon Messages follow the same pattern, each with its own
			// priority key, active flag and matching scheduleByEventType type.
			if (LightManagerService.facebookActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.showLight(12, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(29, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(18, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(13, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(14, 
			        		LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 14);
				}
			}
    		// bbm
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.bbm_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Type 34 runs before the types 15, 16 and 17 that follow, so it loses ties to them.
			if (LightManagerService.bbmActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.showLight(34, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(15, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(16, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(17, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(33, 
			        		LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 33);
				}
			}
        	// Textra SMS
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.textrasms_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Types 53 and 54 are the last message-style blocks read from string preferences.
			// After them come events that never reschedule the alarm.
			if (LightManagerService.textraSmsActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.showLight(53, 
			        		LightManagerService.keepFlags, true);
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
					LightManagerService.showLight(54, 
			        		LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 54);
				}
			}
        	// Low Battery
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.lowbattery_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// From here to roaming, the blocks call showLight without scheduleByEventType. If one
			// of them wins, the alarm set by an earlier winner in this pass, or left by an earlier
			// broadcast, stays in place.
			if (LightManagerService.lowBatteryActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(6, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// Charging Battery
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.chargingbattery_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Charging and charged have separate keys and flags, so both can be active at once,
			// and at equal priority the later charged block wins.
			if (LightManagerService.chargingBatteryActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(7, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// Charged Battery
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.chargedbattery_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.chargedBatteryActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(8, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// No Signal
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.nosignal_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// No Signal, No 3G and No WiFi use light types 9, 10 and 11 in that order.
			if (LightManagerService.noSignalActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(9, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// No 3G
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.no3g_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.no3gActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(10, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// No WiFi
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.nowifi_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.noWifiActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(11, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// Roaming
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.roaming_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.roamingActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		// Roaming uses type 59 and closes the string-priority system blocks before the
	        		// added applications.
	        		LightManagerService.showLight(59, 
	        				LightManagerService.keepFlags, true);
				}
			}

			// priorities of the added applications are stored as JSON, keyed by package
			JSONObject addedApps = LightManagerService.getJsonPreference(context,
					context.getString(R.string.pref_added_application));

			// waze
			lPriority = 500;
			// Added-application priorities come from one JSON preference keyed by package instead
			// of a string preference each. lPriority is reset to 500 before every slot so that one
			// slot's value never carries into the next. A null addedApps leaves the 500 fallback.
			if (addedApps != null) {
				try {
					// org.json's getJSONObject throws JSONException when the package key is
					// missing or not an object, and getInt throws it when the priority entry is
					// missing or not a number. Either case falls back to 500.
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp1Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					// Because of this catch, a malformed JSON entry only resets this slot's
					// priority and does not abort the pass, unlike a bad string priority.
					lPriority = 500;
				}
			}
			// The JSON lookup happens before the active flag is checked, so it runs even for
			// inactive slots. Only an active slot can win and reschedule.
			if (LightManagerService.addedApp1Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.showLight(20,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 20);
				}
			}
			// snapchat
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp2Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			// Slot 2 uses light type 21. Slots 1 to 5 map to types 20 to 24.
			if (LightManagerService.addedApp2Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	            	LightManagerService.showLight(21,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 21);
				}
			}
			// viber
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp3Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp3Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.showLight(22,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 22);
				}
			}
			// kik
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp4Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp4Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
					LightManagerService.showLight(23,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 23);
				}
			}
			// skype
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp5Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp5Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(24,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 24);
				}
			}
        	// Photomath
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp6Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			// The second run of slots, 6 to 20, uses light types 37 to 51. Slot 6 therefore shows
			// type 37 and schedules with application6StartTime.
			if (LightManagerService.addedApp6Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(37,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 37);
				}
			}
        	// Inflight
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp7Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp7Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(38,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 38);
				}
			}
        	// News
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp8Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp8Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(39,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 39);
				}
			}
        	// Uber
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp9Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp9Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(40,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 40);
				}
			}
        	// Globe
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp10Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp10Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(41,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 41);
				}
			}
        	// Goibibo
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp11Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp11Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(42,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 42);
				}
			}
        	// Ola
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp12Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp12Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(43,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 43);
				}
			}
        	// Paytm
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp13Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp13Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(44,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 44);
				}
			}
        	// BeepTV
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp14Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp14Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(45,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 45);
				}
			}
        	// BOLTON
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp15Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp15Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(46,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 46);
				}
			}
        	// MAKEMYTRIP
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp16Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp16Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(47,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 47);
				}
			}
        	// PAYCOM
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp17Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp17Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(48,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 48);
				}
			}
        	// DEFTUBE
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp18Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp18Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(49,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 49);
				}
			}
        	// WATCHEVER
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp19Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			if (LightManagerService.addedApp19Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(50,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 50);
				}
			}
        	// Azan
			lPriority = 500;
			if (addedApps != null) {
				try {
					JSONObject app = addedApps.getJSONObject(LightManagerService.addedApp20Package);
					if (app != null) {
						lPriority = app.getInt(context.getString(R.string.json_priority));
					}
				} catch (JSONException e) {
					lPriority = 500;
				}
			}
			// Slot 20 is the last added application. Its type 51 is the highest number handled by
			// scheduleByEventType's added-application cases.
			if (LightManagerService.addedApp20Active) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(51,
							LightManagerService.keepFlags, true);
	        		scheduleByEventType(context, 51);
				}
			}
        	// Airplane Mode On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.airplane_mode_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Priorities return to string preferences here. Like the battery and network blocks,
			// the mode and radio blocks from here on never reschedule the alarm.
			if (LightManagerService.airplaneModeOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(52, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// Silent Mode On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.silent_mode_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Silent, vibration and ringer mode use types 26, 32 and 35 with separate flags. If
			// more than one is active at equal priority, the last of them wins.
			if (LightManagerService.silentModeOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(26, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// Vibration Mode On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.vibration_mode_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.vibrationModeOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(32, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// Normal Mode On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.ringer_mode_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.ringerModeOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(35, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// Mobile Data On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.mobile_data_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			// Mobile data, WiFi and hotspot use types 27, 25 and 31. Their order here, not their
			// numbers, settles ties.
			if (LightManagerService.mobileDataOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(27, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// WiFi On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.wifi_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.wifiOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(25, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// WiFi Hotspot On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.wifi_hotspot_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.wifiHotspotOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(31, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// GPS On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.gps_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.gpsOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		// GPS and NFC use types 64 and 65, the highest type numbers passed to
	        		// showLight in this receiver.
	        		LightManagerService.showLight(64, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// NFC On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.nfc_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.nfcOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		LightManagerService.showLight(65, 
	        				LightManagerService.keepFlags, true);
				}
			}
        	// Bluetooth On
			lPriority = Integer.parseInt(preferences.getString(
					context.getString(R.string.bluetooth_on_priority_key),
					context.getString(R.string.priority_defaultvalue)));
			if (LightManagerService.bluetoothOnActive) {
				if (lPriority >= LightManagerService.currentPriority) {
					LightManagerService.currentPriority = lPriority;
	        		// Bluetooth is the last block. At equal priority it takes over from every
	        		// earlier active event in the pass.
	        		LightManagerService.showLight(28, 
	        				LightManagerService.keepFlags, true);
				}
			}
		} catch (Exception e) {
			// The toast preference key is resolved through LightManagerService.serviceContext
			// rather than the receiver's context. The preference defaults to true, so the error
			// text is shown unless the user has turned toasts off. The message names this receiver
			// and method before the exception text.
			if (preferences.getBoolean(LightManagerService.serviceContext.getString(R.string.show_toast_key), true)) {
				Toast.makeText(context, "AlternatingTimer3Receiver onReceive() - " + e.getMessage(),
						Toast.LENGTH_LONG)
						.show();
			}
		}
    }

}
