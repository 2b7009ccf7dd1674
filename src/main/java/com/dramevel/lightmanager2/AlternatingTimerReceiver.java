/*
 * Moves a round-robin of light types forward by one step each time its alarm fires. It cancels any
 * pending one-shot timer alarm, schedules the next alternating alarm and takes a timed partial
 * wake lock. It then scans from the stored position and shows the first active source whose
 * priority is at least the current one. Its state is held in static fields of LightManagerService:
 * alarm handles, alternatingPosition, currentPriority, keepFlags and one active flag per source.
 * Each step advances the position before testing its source, so the next broadcast resumes just
 * after what was shown. Exceptions become a toast when the toast preference allows it.
 */
package com.dramevel.lightmanager2;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps nothing in instance fields. Everything that carries from one broadcast to the next lives
 * in the static prefs field here and in static fields of LightManagerService, so the receiver
 * object itself can be created anew for each broadcast without losing the rotation.
 */
public class AlternatingTimerReceiver extends BroadcastReceiver {

    /**
     * Overwritten at the start of every onReceive with the default SharedPreferences of the
     * receiving context. Because it is public and static, it stays reachable after the call
     * returns and holds whatever the most recent broadcast assigned.
     */
    public static SharedPreferences prefs;

    /**
     * Runs once per alarm firing, and the order of its steps matters. The timer cancel and the
     * rescheduling of the next tick come before the scan, so the next alarm is already set if the
     * scan throws later. The wake lock is taken before the scan, so the showLight and stopLight
     * calls run while the CPU is held awake.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Assigned outside the try block, so the catch handler at the bottom can always read the
        // toast preference from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // First holds the whole parsed added-application preference, then is narrowed to one
        // package's entry. Each added-app case reuses this same variable.
        JSONObject appSettings;
        // Left unassigned here. Each case writes it before comparing, so a value read for one slot
        // never leaks into the test for the next slot.
        int priority;

        // Any exception below ends this broadcast's work at the point where it occurred and
        // reaches the toast handler. One source is a NumberFormatException from a stored interval
        // or priority string that is not an integer. Steps that finished before the exception,
        // such as a cancelled timer or a cleared flag, stay in effect.
        try {
            // Any pending timer alarm is cancelled here. Once alternation is running, the only
            // alarm this receiver schedules is the alternating one.
            if (LightManagerService.timerPendingIntent != null) {
                if (LightManagerService.timerAlarmManager != null) {
                    // Removes the scheduled timer alarm from the system. The manager reference is
                    // then nulled, so a later broadcast does not try to cancel it again.
                    LightManagerService.timerAlarmManager.cancel(LightManagerService.timerPendingIntent);
                    LightManagerService.timerAlarmManager = null;
                }
                // PendingIntent.cancel also invalidates the intent itself, so it can no longer be
                // sent. This runs even when the alarm manager reference was already null.
                LightManagerService.timerPendingIntent.cancel();
                // Nulling the field makes the enclosing check fail on later broadcasts, so this
                // cleanup runs at most once for each timer that gets set.
                LightManagerService.timerPendingIntent = null;
            }

            // Stored as a string preference and parsed as whole seconds. The value feeds both the
            // next alarm (times 1000, for milliseconds) and the wake-lock timeout. A stored string
            // that is not an integer throws here, before any rescheduling, so in that case this
            // broadcast schedules no next tick.
            int alternating_interval = Integer.parseInt(prefs.getString(context.getString(R.string.alternating_interval_key), context.getString(R.string.alternating_interval_defaultvalue)));
            // Both handles must be non-null. If either is null, no next alarm is scheduled and
            // this broadcast is the last tick. Exact alarms fire only once, so each tick has to
            // set the following one.
            if (LightManagerService.alternatingAlarmManager != null && LightManagerService.alternatingPendingIntent != null) {
				// On API 23 and up, setExactAndAllowWhileIdle lets the alarm fire even while the
				// device is in Doze idle. ELAPSED_REALTIME_WAKEUP counts time since boot,
				// including deep sleep, and wakes the device when the alarm is due.
				if (Build.VERSION.SDK_INT >= 23) {
	                // With an interval of 5 the alarm is due 5000 ms from now. The multiplication
	                // is done in int before it is added to the long clock value, so it stays exact
	                // only for intervals up to 2147483 seconds.
	                LightManagerService.alternatingAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (alternating_interval * 1000), LightManagerService.alternatingPendingIntent);
				} else if (Build.VERSION.SDK_INT >= 19) {
	                // API 19 to 22 use setExact. Below API 19 neither branch runs, and no next
	                // alarm is set by this receiver.
	                LightManagerService.alternatingAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (alternating_interval * 1000), LightManagerService.alternatingPendingIntent);
				}
            }

            // A partial wake lock keeps the CPU running while the screen may stay off. A fresh
            // lock with the same tag is created on every broadcast.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Light Manager Wakelock 2");
            // Unlike the interval, this is read as an int preference, but its default comes from a
            // string resource that is parsed. A stored value of another type makes getInt throw
            // ClassCastException, which lands in the outer catch.
            int alternating_smoothness = prefs.getInt(context.getString(R.string.alternating_smoothness_key), Integer.parseInt(context.getString(R.string.alternating_smoothness_defaultvalue)));

            // The timeout in milliseconds is interval × 10 × smoothness; for example, 5 × 10 × 20
            // = 1000 ms. There is no release call in this receiver, so the lock ends by itself
            // when the timeout passes. The product is int arithmetic, like the alarm delay.
            wakeLock.acquire(alternating_interval * 10 * alternating_smoothness);

            // Moves on to the next active notification; wraps around to the first one at most once
            alternation:
            for (int i = 0; i < 2; i++) {
                // The second pass runs only when the first pass left the position at 1, which
                // happens when case 55 was reached and did not show a light. The scan
                // then restarts from case 1, so sources before the starting position still get a
                // turn in this tick. A first pass that began at position 1 and showed nothing
                // scans every case twice.
                if (i == 1 && LightManagerService.alternatingPosition != 1) {
                    // This break leaves the for loop itself. The plain breaks inside the cases
                    // only leave the switch.
                    break;
                }

                // Entering at the stored position, control falls through the following cases until
                // one slot is shown. Each case first sets the position to its successor, then
                // shows its own light only if the source is active and its priority is at least
                // currentPriority; otherwise it falls into the next case. Every showLight call is
                // followed by a break, so at most one light is shown per broadcast.
                switch (LightManagerService.alternatingPosition) {
                    // Position 1 shows type 2. Example: position 1, type 2 inactive, type 3 active
                    // with priority 500, currentPriority 300. Case 1 sets 2 and falls through;
                    // case 2 sets 3, raises currentPriority to 500 and shows type 3. The next
                    // broadcast starts at case 3.
                    case 1:
                        // The successor is set before the test, so the next broadcast moves on
                        // whether or not this slot ends up shown.
                        LightManagerService.alternatingPosition = 2;
                        // Each source has its own string preference, and all of them share one
                        // default resource. A malformed string throws and ends the scan at this
                        // slot.
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.misscall_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.missedCallActive) {
                            // Using >= lets sources of equal priority take turns, while a lower
                            // one is skipped and falls through. This receiver only raises or keeps
                            // currentPriority, never lowers it. So after a 700 slot is shown, a
                            // 500 slot is skipped on every later tick until currentPriority drops.
                            if (priority >= LightManagerService.currentPriority) {
                                // Recorded before showing, so later comparisons use the priority
                                // of the slot shown last.
                                LightManagerService.currentPriority = priority;
                                // The first argument is the light type, which differs from the
                                // position number. It must match the type passed to isTypeCleared
                                // in the same case.
                                LightManagerService.showLight(2, LightManagerService.keepFlags, true);
                                // Clearing is tested only after showLight. A slot for which
                                // isTypeCleared or isDismissed is already true is therefore still
                                // shown in this call before its flag is dropped.
                                if (LightManagerService.isTypeCleared(2) || LightManagerService.isDismissed()) {
                                    // With keepFlags true the active flag survives, so the slot
                                    // stays in the rotation even though it reports cleared.
                                    if (!LightManagerService.keepFlags) {
                                        // With the flag false, every later scan falls straight
                                        // through this case. The stopLight(false) call that
                                        // follows comes right after the showLight just made.
                                        LightManagerService.missedCallActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                // Leaves only the switch. The loop's next pass ends at once,
                                // because the position is now 2 and not 1.
                                break;
                            }
                        }
                    // Position 2 shows type 3 and hands on to position 3.
                    case 2:
                        LightManagerService.alternatingPosition = 3;
                        // Cases 2 and 3 read the same message_priority_key, so both slots always
                        // compare currentPriority against the same number.
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.message_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.smsActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(3, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(3) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.smsActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 3 shows type 4. It reuses case 2's key and currentPriority has not
                    // changed since then, so whenever case 2 fell through for low priority, this
                    // case fails the same test.
                    case 3:
                        LightManagerService.alternatingPosition = 4;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.message_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.mmsActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(4, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(4) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.mmsActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 4 shows type 0, the lowest type used here. Positions and types
                    // follow no shared numbering, so each pair has to be kept in step by hand.
                    case 4:
                        LightManagerService.alternatingPosition = 5;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.gmail_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.gmailActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                // Type 0 goes to showLight and to isTypeCleared alike. Editing one
                                // without the other would show one type but test another for
                                // clearing.
                                LightManagerService.showLight(0, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(0) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.gmailActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 5 shows type 5. It is the only position whose number equals its
                    // type.
                    case 5:
                        LightManagerService.alternatingPosition = 6;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.reminder_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.reminderActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(5, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(5) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.reminderActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 6 shows type 1, with its own priority key, so it can outrank or
                    // trail the slots before it independently.
                    case 6:
                        LightManagerService.alternatingPosition = 7;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.email_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.emailActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(1, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(1) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.emailActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 7 shows type 12. From here the type numbers jump around, so keep
                    // the showLight and isTypeCleared arguments identical within each case when
                    // editing.
                    case 7:
                        LightManagerService.alternatingPosition = 8;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.facebook_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.facebookActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(12, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(12) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.facebookActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 8 shows type 29 and passes on to 9.
                    case 8:
                        LightManagerService.alternatingPosition = 9;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.messenger_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.messengerActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(29, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(29) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.messengerActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 9 shows type 18 and passes on to 10.
                    case 9:
                        LightManagerService.alternatingPosition = 10;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.twitter_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.twitterActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(18, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(18) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.twitterActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 10 shows type 13 and passes on to 11.
                    case 10:
                        LightManagerService.alternatingPosition = 11;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.gtalk_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.gtalkActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(13, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(13) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.gtalkActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 11 shows type 58 and passes on to 12.
                    case 11:
                        LightManagerService.alternatingPosition = 12;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.googlenow_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.googleNowActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(58, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(58) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.googleNowActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 12 shows type 14 and passes on to 13.
                    case 12:
                        LightManagerService.alternatingPosition = 13;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.whatsapp_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.whatsappActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(14, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(14) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.whatsappActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 13 shows type 34 and passes on to 14.
                    case 13:
                        LightManagerService.alternatingPosition = 14;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.bbm_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.bbmActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(34, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(34) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.bbmActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 14 shows type 15 and passes on to 15.
                    case 14:
                        LightManagerService.alternatingPosition = 15;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.line_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.lineActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(15, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(15) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.lineActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 15 shows type 16 and passes on to 16.
                    case 15:
                        LightManagerService.alternatingPosition = 16;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.gosmspro_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.goSmsProActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(16, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(16) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.goSmsProActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 16 shows type 17 and passes on to 17.
                    case 16:
                        LightManagerService.alternatingPosition = 17;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.handcentsms_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.handcentSmsActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(17, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(17) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.handcentSmsActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 17 shows type 33 and passes on to 18.
                    case 17:
                        LightManagerService.alternatingPosition = 18;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.chompsms_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.chompSmsActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(33, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(33) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.chompSmsActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 18 shows type 53 and passes on to 19.
                    case 18:
                        LightManagerService.alternatingPosition = 19;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.textrasms_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.textraSmsActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(53, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(53) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.textraSmsActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 19 shows type 54. It is the last of the early slots that drop their
                    // flag when the type is cleared or dismissed.
                    case 19:
                        LightManagerService.alternatingPosition = 20;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.verizonmessages_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.verizonMessagesActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(54, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(54) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.verizonMessagesActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // From here through position 35, and at position 56, a different clearing rule
                    // applies. The flag is dropped only when isDismissed is true and isStateActive
                    // reports false for the same type; isTypeCleared is not consulted. Position 20
                    // shows type 6.
                    case 20:
                        LightManagerService.alternatingPosition = 21;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.lowbattery_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.lowBatteryActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                // Shown even when the slot is about to be dropped below, because
                                // the drop is decided only after this call.
                                LightManagerService.showLight(6, LightManagerService.keepFlags, true);
                                // For these slots only a dismissal can end the slot, and only once
                                // isStateActive is false.
                                if (LightManagerService.isDismissed()) {
                                    // Both conditions must hold. While isStateActive(6) is true,
                                    // or keepFlags is set, a dismissed slot stays active and
                                    // remains in the rotation.
                                    if (!LightManagerService.isStateActive(6) && !LightManagerService.keepFlags) {
                                        LightManagerService.lowBatteryActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 21 shows type 7 and follows the state-based rule.
                    case 21:
                        LightManagerService.alternatingPosition = 22;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.chargingbattery_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.chargingBatteryActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(7, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(7) && !LightManagerService.keepFlags) {
                                        LightManagerService.chargingBatteryActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 22 shows type 8. isStateActive receives the same type as showLight,
                    // and the two must agree.
                    case 22:
                        LightManagerService.alternatingPosition = 23;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.chargedbattery_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.chargedBatteryActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(8, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(8) && !LightManagerService.keepFlags) {
                                        LightManagerService.chargedBatteryActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 23 shows type 9 and passes on to 24.
                    case 23:
                        LightManagerService.alternatingPosition = 24;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.nosignal_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.noSignalActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(9, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(9) && !LightManagerService.keepFlags) {
                                        LightManagerService.noSignalActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 24 shows type 10 and passes on to 25.
                    case 24:
                        LightManagerService.alternatingPosition = 25;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.no3g_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.no3gActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(10, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(10) && !LightManagerService.keepFlags) {
                                        LightManagerService.no3gActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 25 shows type 11 and passes on to 26.
                    case 25:
                        LightManagerService.alternatingPosition = 26;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.nowifi_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.noWifiActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(11, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(11) && !LightManagerService.keepFlags) {
                                        LightManagerService.noWifiActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 26 shows type 59 and passes on to 27.
                    case 26:
                        LightManagerService.alternatingPosition = 27;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.roaming_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.roamingActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(59, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(59) && !LightManagerService.keepFlags) {
                                        LightManagerService.roamingActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 27 shows type 52 and passes on to 28.
                    case 27:
                        LightManagerService.alternatingPosition = 28;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.airplane_mode_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.airplaneModeOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(52, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(52) && !LightManagerService.keepFlags) {
                                        LightManagerService.airplaneModeOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 28 shows type 26 and passes on to 29.
                    case 28:
                        LightManagerService.alternatingPosition = 29;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.silent_mode_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.silentModeOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(26, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(26) && !LightManagerService.keepFlags) {
                                        LightManagerService.silentModeOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 29 shows type 32 and passes on to 30.
                    case 29:
                        LightManagerService.alternatingPosition = 30;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.vibration_mode_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.vibrationModeOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(32, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(32) && !LightManagerService.keepFlags) {
                                        LightManagerService.vibrationModeOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 30 shows type 35 and passes on to 31.
                    case 30:
                        LightManagerService.alternatingPosition = 31;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.ringer_mode_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.ringerModeOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(35, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(35) && !LightManagerService.keepFlags) {
                                        LightManagerService.ringerModeOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 31 shows type 27 and passes on to 32.
                    case 31:
                        LightManagerService.alternatingPosition = 32;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.mobile_data_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.mobileDataOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(27, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(27) && !LightManagerService.keepFlags) {
                                        LightManagerService.mobileDataOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 32 shows type 25 and passes on to 33.
                    case 32:
                        LightManagerService.alternatingPosition = 33;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.wifi_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.wifiOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(25, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(25) && !LightManagerService.keepFlags) {
                                        LightManagerService.wifiOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 33 shows type 31 and passes on to 34.
                    case 33:
                        LightManagerService.alternatingPosition = 34;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.wifi_hotspot_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.wifiHotspotOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(31, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(31) && !LightManagerService.keepFlags) {
                                        LightManagerService.wifiHotspotOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 34 shows type 64.
                    case 34:
                        // Sets 56 rather than 35, so the next broadcast enters at the case 56
                        // label, which sits directly below this case. Fall-through within one scan
                        // and resumption across broadcasts therefore visit the slots in the same
                        // order.
                        LightManagerService.alternatingPosition = 56;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.gps_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.gpsOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(64, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(64) && !LightManagerService.keepFlags) {
                                        LightManagerService.gpsOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 56 shows type 65; it comes between positions 34 and 35.
                    case 56:
                        // Sets 35, so after this slot the order continues with the case directly
                        // below, as if position 56 were a 34½.
                        LightManagerService.alternatingPosition = 35;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.nfc_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.nfcOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                // Type 65 is used only by this slot, in showLight and in
                                // isStateActive.
                                LightManagerService.showLight(65, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(65) && !LightManagerService.keepFlags) {
                                        LightManagerService.nfcOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 35 shows type 28. It is the last slot using the state-based
                    // clearing rule.
                    case 35:
                        LightManagerService.alternatingPosition = 36;
                        priority = Integer.parseInt(prefs.getString(context.getString(R.string.bluetooth_on_priority_key), context.getString(R.string.priority_defaultvalue)));
                        if (LightManagerService.bluetoothOnActive) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(28, LightManagerService.keepFlags, true);
                                if (LightManagerService.isDismissed()) {
                                    if (!LightManagerService.isStateActive(28) && !LightManagerService.keepFlags) {
                                        LightManagerService.bluetoothOnActive = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Positions 36 to 55 are twenty added-app slots. Each reads its priority from
                    // a JSON preference keyed by a package name instead of from its own string
                    // preference. Position 36 shows type 20.
                    case 36:
                        LightManagerService.alternatingPosition = 37;
                        try {
                            // The whole added-app preference is fetched again in each of these
                            // cases, and before the active check. Every added-app slot the scan
                            // passes does this lookup, even when the slot is inactive.
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                // org.json's getJSONObject throws JSONException when the package
                                // has no entry or the entry is not an object. So the catch below,
                                // not the null check, is what gives a missing app its default.
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp1Package);
                                // getInt also throws JSONException when the priority field is
                                // missing or not numeric, which leads to 500 as well.
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                // With no stored added-app preference at all, the slot also
                                // competes at 500.
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            // 500 is the fallback for an added app whose settings cannot be read.
                            // It is compared against currentPriority like any other value, so it
                            // loses to a current priority of 501 or more.
                            priority = 500;
                        }

                        if (LightManagerService.addedApp1Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(20, LightManagerService.keepFlags, true);
                                // Added-app slots use the same rule as the early notification
                                // slots: the flag is dropped when the type is cleared or the light
                                // is dismissed, unless keepFlags is set.
                                if (LightManagerService.isTypeCleared(20) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp1Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 37 shows type 21, with its priority taken from the entry for
                    // addedApp2Package.
                    case 37:
                        LightManagerService.alternatingPosition = 38;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp2Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp2Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(21, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(21) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp2Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 38 shows type 22, keyed by addedApp3Package.
                    case 38:
                        LightManagerService.alternatingPosition = 39;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp3Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp3Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(22, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(22) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp3Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 39 shows type 23, keyed by addedApp4Package.
                    case 39:
                        LightManagerService.alternatingPosition = 40;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp4Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp4Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(23, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(23) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp4Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 40 shows type 24. Added-app types run from 20 to 24 up to here,
                    // then jump to 37.
                    case 40:
                        LightManagerService.alternatingPosition = 41;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp5Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp5Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(24, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(24) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp5Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 41 shows type 37. From here each position adds one to the type,
                    // reaching 51 at position 55.
                    case 41:
                        LightManagerService.alternatingPosition = 42;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp6Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp6Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(37, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(37) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp6Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 42 shows type 38, keyed by addedApp7Package.
                    case 42:
                        LightManagerService.alternatingPosition = 43;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp7Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp7Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(38, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(38) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp7Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 43 shows type 39, keyed by addedApp8Package.
                    case 43:
                        LightManagerService.alternatingPosition = 44;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp8Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp8Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(39, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(39) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp8Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 44 shows type 40, keyed by addedApp9Package.
                    case 44:
                        LightManagerService.alternatingPosition = 45;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp9Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp9Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(40, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(40) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp9Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 45 shows type 41, keyed by addedApp10Package.
                    case 45:
                        LightManagerService.alternatingPosition = 46;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp10Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp10Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(41, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(41) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp10Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 46 shows type 42, keyed by addedApp11Package.
                    case 46:
                        LightManagerService.alternatingPosition = 47;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp11Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp11Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(42, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(42) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp11Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 47 shows type 43, keyed by addedApp12Package.
                    case 47:
                        LightManagerService.alternatingPosition = 48;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp12Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp12Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(43, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(43) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp12Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 48 shows type 44, keyed by addedApp13Package.
                    case 48:
                        LightManagerService.alternatingPosition = 49;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp13Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp13Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(44, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(44) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp13Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 49 shows type 45, keyed by addedApp14Package.
                    case 49:
                        LightManagerService.alternatingPosition = 50;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp14Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp14Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(45, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(45) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp14Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 50 shows type 46, keyed by addedApp15Package.
                    case 50:
                        LightManagerService.alternatingPosition = 51;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp15Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp15Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(46, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(46) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp15Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 51 shows type 47, keyed by addedApp16Package.
                    case 51:
                        LightManagerService.alternatingPosition = 52;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp16Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp16Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(47, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(47) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp16Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 52 shows type 48, keyed by addedApp17Package.
                    case 52:
                        LightManagerService.alternatingPosition = 53;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp17Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp17Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(48, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(48) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp17Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 53 shows type 49, keyed by addedApp18Package.
                    case 53:
                        LightManagerService.alternatingPosition = 54;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp18Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp18Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(49, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(49) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp18Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Position 54 shows type 50, keyed by addedApp19Package.
                    case 54:
                        LightManagerService.alternatingPosition = 55;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp19Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        if (LightManagerService.addedApp19Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(50, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(50) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp19Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                break;
                            }
                        }
                    // Last slot in the order, closing the cycle of 56 positions. It shows type 51,
                    // keyed by addedApp20Package.
                    case 55:
                        // Wraps to 1 before the test, just as every other case sets its successor
                        // first.
                        LightManagerService.alternatingPosition = 1;
                        try {
                            appSettings = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
                            if (appSettings != null) {
                                appSettings = appSettings.getJSONObject(LightManagerService.addedApp20Package);
                                priority = appSettings != null ? appSettings.getInt(context.getString(R.string.json_priority)) : 500;
                            } else {
                                priority = 500;
                            }
                        } catch (JSONException e) {
                            priority = 500;
                        }

                        // The position is already 1 at this point. When this slot shows its light,
                        // the loop is left at once so the second pass does not replace it within
                        // the same tick.
                        if (LightManagerService.addedApp20Active) {
                            if (priority >= LightManagerService.currentPriority) {
                                LightManagerService.currentPriority = priority;
                                LightManagerService.showLight(51, LightManagerService.keepFlags, true);
                                if (LightManagerService.isTypeCleared(51) || LightManagerService.isDismissed()) {
                                    if (!LightManagerService.keepFlags) {
                                        LightManagerService.addedApp20Active = false;
                                        LightManagerService.stopLight(false);
                                    }
                                }
                                // A plain break would leave only the switch; the label makes this
                                // break leave the for loop.
                                break alternation;
                            }
                        }
                        // Reached when the last slot is inactive or below currentPriority, leaving
                        // the position at 1. Example: position 54, apps 19 and 20 inactive, type 2
                        // active with enough priority. Cases 54 and 55 fall through to this break,
                        // then pass two shows type 2 and leaves the position at 2.
                        break;
                    // Only a stored position outside 1 to 56 reaches this, since the fall-through
                    // chain ends at case 55. Such a position shows nothing and stays unchanged, so
                    // this receiver never moves it back into range.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // The toast setting defaults to true when it has never been stored. prefs is readable
            // here because it was assigned before the try.
            if (prefs.getBoolean(context.getString(R.string.show_toast_key), true)) {
                // Shows the exception message with a fixed prefix. A null message prints as the
                // word null.
                Toast.makeText(context, "AlternatingTimerReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
