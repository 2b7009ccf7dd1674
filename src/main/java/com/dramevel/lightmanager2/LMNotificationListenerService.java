package com.dramevel.lightmanager2;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets lint treat the whole class as running on API level 18, the level
 * NotificationListenerService needs. Calls from later levels, such as isInteractive,
 * FLAG_SUSPENDED and the LOLLIPOP, M and N comparisons, sit behind explicit Build.VERSION.SDK_INT
 * tests in the method bodies.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LMNotificationListenerService extends NotificationListenerService {

    private Handler handler;

    /**
     * Shared by both callbacks and by logMessage. Each callback reassigns it from the default
     * preferences before any other use, and logMessage reads it without loading it. logMessage may
     * therefore only be reached after one of the callbacks has made that assignment. Being static,
     * the field holds whatever the last callback assigned.
     */
    private static SharedPreferences sharedPreferences = null;

    /**
     * Routes a removed notification to the source it lit and clears that source's state. A
     * non-null, clearable notification passes three filters: the operating mode is not 2, the
     * package is not the system UI, and then own package is split from the rest. Own-package
     * removals are the recreated notifications with ids 7001 to 7009. All other packages go
     * through one long else-if chain by package name and then, separately, through the user-added
     * applications. Ongoing notifications are only logged. NumberFormatException from the mode or
     * icon-location preferences is not caught here, and JSONException is caught only around the
     * added-application loop.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        // A null notification makes the whole callback a no-op, and in that case sharedPreferences
        // is not reloaded either.
        if (notification != null) {
            // Reloaded on every removal, so a mode or enable switch changed in settings applies
            // from the next event. It must run before the first logMessage call below, which reads
            // this static field.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The mode is stored as a string and parsed here. A non-numeric value throws
            // NumberFormatException out of the callback, because no try block encloses this line.
            // Below, 1 takes the refreshLed branches, 3 the slot-icon branches and 2 skips all
            // handling. A value of 0, or any other value, takes the branches that cancel the app's
            // own notification ids.
            int operatingMode = Integer.parseInt(sharedPreferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
            // Clearable is tested before ongoing. An ongoing notification is never clearable on
            // the platform, so it falls to the else-if at the end. A notification that is neither
            // clearable nor ongoing matches neither branch and is ignored entirely.
            if (notification.isClearable()) {
                // Mode 2 ignores every removal, including the app's own recreated notifications
                // and every user-added application.
                if (operatingMode != 2) {
                    // The package name drives all routing below. It is compared ignoring case,
                    // except in the substring tests on the dialer and telecom packages.
                    String notificationPackage = notification.getPackageName();
                    // System UI removals are dropped before the own-package test, so they never
                    // clear any source flag and never reach the added-application loop.
                    if (!(notificationPackage.equalsIgnoreCase("com.android.systemui"))) {
                        // The app's own package is handled apart from third parties, and only the
                        // recreated ids 7001 to 7009 do anything. Any other own id falls through
                        // every test with no effect and no log line. The added-application loop
                        // further down is not reached for own-package removals.
                        if (notificationPackage.equalsIgnoreCase(getPackageName())) {
                            // Each recreated id clears its flags with no enable, keepFlags or
                            // preference check. Mode 1 refreshes the LED. Mode 0 cancels the
                            // matching companion id and refreshes the LED notification. Mode 3, or
                            // any mode above 3, only clears the flag and logs.
                            if (notification.getId() == 7002) { // Email recreated LED notification
                                // Cleared first, so refreshLed and refreshLedNotification both run
                                // with emailActive already false.
                                LightManagerService.emailActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    // 8907 is the same id the third-party mail branch cancels in
                                    // its default-mode path. Dismissing either the recreated
                                    // notification or the source's own notification therefore
                                    // removes it.
                                    LightManagerService.notificationManager.cancel(8907);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Email recreated LED notification");
                            } else if (notification.getId() == 7001) { // Hangouts recreated LED notification
                                LightManagerService.gtalkActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    LightManagerService.notificationManager.cancel(8909);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Hangouts recreated LED notification");
                            } else if (notification.getId() == 7003) { // Gmail recreated LED notification
                                LightManagerService.gmailActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    LightManagerService.notificationManager.cancel(8904);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Gmail recreated LED notification");
                            } else if (notification.getId() == 7004) { // Miss Call recreated LED notification
                                LightManagerService.callActive = false;
                                LightManagerService.missedCallActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    // 8902 is the same id the phone branch cancels in its
                                    // default-mode path.
                                    LightManagerService.notificationManager.cancel(8902);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Miss Call recreated LED notification");
                            } else if (notification.getId() == 7005) { // SMS/MMS recreated LED notification
                                LightManagerService.smsActive = false;
                                LightManagerService.mmsActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    // 8903 is cancelled here without the screen-state and
                                    // keepSmsNotification tests that the third-party messaging
                                    // branch applies before cancelling the same id.
                                    LightManagerService.notificationManager.cancel(8903);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel SMS/MMS recreated LED notification");
                            } else if (notification.getId() == 7006) { // Calendar Reminder recreated LED notification
                                LightManagerService.reminderActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    LightManagerService.notificationManager.cancel(8914);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Calendar Reminder recreated LED notification");
                            } else if (notification.getId() == 7009) { // Google Now recreated LED notification
                                LightManagerService.googleNowActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    LightManagerService.notificationManager.cancel(8942);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Google Now recreated LED notification");
                            } else if (notification.getId() == 7007) { // Message+ recreated LED notification
                                LightManagerService.verizonMessagesActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    LightManagerService.notificationManager.cancel(8941);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Message+ recreated LED notification");
                            } else if (notification.getId() == 7008) { // GO SMS Pro recreated LED notification
                                LightManagerService.goSmsProActive = false;
                                if (operatingMode == 1) {
                                    LightManagerService.refreshLed(false);
                                } else if (operatingMode == 0) {
                                    LightManagerService.notificationManager.cancel(8912);
                                    LightManagerService.refreshLedNotification();
                                }
                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Go SMS Pro recreated LED notification");
                            }
                        } else {
                            // Logged before the notificationManager test, so the line appears in
                            // the log even when nothing else happens for this removal.
                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Notification removed: " + notificationPackage);
                            // Until notificationManager is set, every third-party removal stops
                            // here after logging, including the user-added applications. Flags
                            // that were set earlier stay as they are.
                            if (LightManagerService.notificationManager != null) {
                                // The first package is compared exactly, ignoring case. The other
                                // three are case-sensitive substring tests, so any package name
                                // that contains one of them counts as the phone source. sourceType
                                // in the posting path uses the same four tests, so posting and
                                // removal agree on which packages are type 2.
                                if (notificationPackage.equalsIgnoreCase("com.android.phone") || notificationPackage.contains("com.android.server.telecom") || notificationPackage.contains("com.google.android.dialer") || notificationPackage.contains("com.android.dialer")) {
                                    // && binds tighter than ||. The condition therefore reads as
                                    // (first manufacturer, API 18 or above, phone package) or
                                    // (second manufacturer, API 19 or above, phone package, mode 0
                                    // or 1). The mode test belongs only to the second group, so on
                                    // the first manufacturer a phone-package removal returns in
                                    // every mode that gets this far. Example: second manufacturer,
                                    // API 21, mode 3 gives false, and the removal goes on.
                                    if (Build.MANUFACTURER.toLowerCase().contains("sony") && Build.VERSION.SDK_INT >= 18 && notificationPackage.contains("com.android.phone") || Build.MANUFACTURER.toLowerCase().contains("samsung") && Build.VERSION.SDK_INT >= 19 && notificationPackage.contains("com.android.phone") && (operatingMode == 0 || operatingMode == 1)) {
                                        // Returning here also skips the added-application loop at
                                        // the end of the method. callActive and missedCallActive
                                        // stay untouched.
                                        return;
                                    }
                                    // callActive is cleared before the missed-call enable test, so
                                    // it goes false even with missed-call lighting switched off.
                                    // Only keepFlags holds it.
                                    if (!hasActiveOverride()) {
                                        LightManagerService.callActive = false;
                                    }
                                    // Defaults to true, so missed-call handling stays on until the
                                    // preference is written false.
                                    boolean enableMissCall = sharedPreferences.getBoolean(getString(R.string.misscall_enable_key), true);
                                    if (enableMissCall) {
                                        // A removal from this dialer resets the flag that the
                                        // posting path sets for the same dialer, so its own
                                        // removal always gets past the test below.
                                        if (notificationPackage.contains("com.google.android.dialer")) {
                                            LightManagerService.ignoreDialerRemoval = false;
                                        }
                                        // Below API 24, while ignoreDialerRemoval is set, removals
                                        // from the other phone packages leave the missed-call
                                        // state alone. Example on API 23: the dialer posts and the
                                        // flag becomes true. A telecom notification is then
                                        // removed and skipped here. When the dialer's own
                                        // notification is removed, the flag goes false above and
                                        // the missed call is cleared. From API 24 the flag is
                                        // never consulted.
                                        if (!(Build.VERSION.SDK_INT < 24 && LightManagerService.ignoreDialerRemoval)) {
                                            // Mode 1 clears missedCallActive and refreshes the
                                            // LED. While keepFlags is set, both the clearing and
                                            // the refresh are skipped.
                                            if (operatingMode == 1) {
                                                if (!hasActiveOverride()) {
                                                    LightManagerService.missedCallActive = false;
                                                    LightManagerService.refreshLed(false);
                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Missed Call LED notification");
                                                }
                                            } else if (operatingMode == 3) {
                                                // Mode 3 takes no keepFlags test. The flag, the
                                                // counter and the icon slot are cleared whatever
                                                // hasActiveOverride would return.
                                                LightManagerService.missedCallActive = false;
                                                LightManagerService.missedCallCount = 0;
                                                // The icon location preference must parse as an
                                                // integer, or NumberFormatException escapes this
                                                // callback. Values outside 0 to 4 clear no slot, but
                                                // refreshIcons still runs. A slot is emptied by
                                                // nulling slotIconN and zeroing slotCountN
                                                // together.
                                                switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.misscall_iconloc_key), getString(R.string.misscall_iconloc_defaultvalue)))) {
                                                    // Location values are zero-based: 0 empties
                                                    // slotIcon1 and slotCount1, and so on up to 4 for
                                                    // slotIcon5 and slotCount5. The same five cases
                                                    // repeat for every source below.
                                                    case 0:
                                                        LightManagerService.slotIcon1 = null;
                                                        LightManagerService.slotCount1 = 0;
                                                        break;
                                                    case 1:
                                                        LightManagerService.slotIcon2 = null;
                                                        LightManagerService.slotCount2 = 0;
                                                        break;
                                                    case 2:
                                                        LightManagerService.slotIcon3 = null;
                                                        LightManagerService.slotCount3 = 0;
                                                        break;
                                                    case 3:
                                                        LightManagerService.slotIcon4 = null;
                                                        LightManagerService.slotCount4 = 0;
                                                        break;
                                                    case 4:
                                                        LightManagerService.slotIcon5 = null;
                                                        LightManagerService.slotCount5 = 0;
                                                        break;
                                                }
                                                // Called last, after the flag, counter and slot
                                                // fields have been written for this removal.
                                                ScreenModeActivity.refreshIcons();
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Missed Call notification icon");
                                            } else {
                                                // Mode 0 and any value above 3 land here. The branch
                                                // cancels the app's own id 8902, then refreshes the
                                                // LED notification and the pending notifications,
                                                // and all of it is skipped while keepFlags is set.
                                                if (!hasActiveOverride()) {
                                                    LightManagerService.missedCallActive = false;
                                                    LightManagerService.notificationManager.cancel(8902);
                                                    LightManagerService.refreshLedNotification();
                                                    LightManagerService.refreshPendingNotifications();
                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Missed Call LED notification");
                                                }
                                            }
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.samsung.android.messaging") || notificationPackage.equalsIgnoreCase("com.android.mms") || notificationPackage.equalsIgnoreCase("com.motorola.messaging") || notificationPackage.equalsIgnoreCase("com.sonyericsson.conversations") || notificationPackage.equalsIgnoreCase("com.google.android.apps.messaging") || notificationPackage.equalsIgnoreCase("com.android.contacts") || notificationPackage.equalsIgnoreCase("com.lenovo.ideafriend") || notificationPackage.equalsIgnoreCase("net.everythingandroid.smspopup") || notificationPackage.equalsIgnoreCase("com.android.messaging")) {
                                    // Mode 1 for the messaging packages. The branch runs if either
                                    // the SMS or the MMS enable is on, both defaulting to true,
                                    // and then clears both flags together.
                                    if (operatingMode == 1) {
                                        if (sharedPreferences.getBoolean(getString(R.string.message_enable_key), true) || sharedPreferences.getBoolean(getString(R.string.mms_enable_key), true)) {
                                            if (!hasActiveOverride()) {
                                                LightManagerService.smsActive = false;
                                                LightManagerService.mmsActive = false;
                                                // Passes true, as the email branch does, and as the
                                                // gtalkActive branch does on models outside its
                                                // list. Most other branches pass false, and what the
                                                // argument changes is decided inside refreshLed.
                                                LightManagerService.refreshLed(true);
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel SMS/MMS LED notification");
                                            }
                                        }
                                    } else if (operatingMode == 3) {
                                        // In mode 3 neither enable preference nor keepFlags is
                                        // consulted. keepSmsNotification alone decides whether
                                        // smsActive, mmsActive, messageCount and the icon slot are
                                        // kept.
                                        if (!LightManagerService.keepSmsNotification) {
                                            LightManagerService.smsActive = false;
                                            LightManagerService.mmsActive = false;
                                            LightManagerService.messageCount = 0;
                                            // Slots are shared by all sources, and only the
                                            // configured location number picks the slot. If two
                                            // sources are set to the same location, removing one
                                            // empties the slot even while the other is still
                                            // active.
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.message_iconloc_key), getString(R.string.message_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel SMS/MMS notification icon");
                                        }
                                    } else {
                                        // Default mode runs the same either-enable test as mode 1,
                                        // then the keepFlags test.
                                        if (sharedPreferences.getBoolean(getString(R.string.message_enable_key), true) || sharedPreferences.getBoolean(getString(R.string.mms_enable_key), true)) {
                                            if (!hasActiveOverride()) {
                                                // On API 21 and above keepSmsNotification is
                                                // ignored, so the cancel below can happen even while
                                                // it is true. Below API 21 a true value blocks the
                                                // cancel.
                                                if (!LightManagerService.keepSmsNotification || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    // Starts false and is always overwritten by one of
                                                    // the two calls below, so the initial value never
                                                    // matters.
                                                    boolean isScreenOn = false;
                                                    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                                                    // isInteractive exists from API 20 and isScreenOn is
                                                    // used before it. Both report whether the device is
                                                    // awake for interaction.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                                        isScreenOn = powerManager.isInteractive();
                                                    } else {
                                                        isScreenOn = powerManager.isScreenOn();
                                                    }
                                                    // Samsung devices before Android 6.0 keep the LED while the screen is off
                                                    if (!isScreenOn && Build.MANUFACTURER.toLowerCase().contains("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                    } else {
                                                        // When the empty branch above is taken instead,
                                                        // smsActive, mmsActive and id 8903 all stay as they
                                                        // are, and nothing is logged for this removal.
                                                        LightManagerService.smsActive = false;
                                                        LightManagerService.mmsActive = false;
                                                        LightManagerService.notificationManager.cancel(8903);
                                                        // Unlike most default-mode branches, this one does
                                                        // not call refreshPendingNotifications after
                                                        // refreshing the LED notification.
                                                        LightManagerService.refreshLedNotification();
                                                        logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel SMS/MMS LED notification");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.google.android.gm")) {
                                    // Defaults to true, like the missed-call, message, MMS and
                                    // reminder enables. The other third-party sources below
                                    // default to false.
                                    boolean enableGmail = sharedPreferences.getBoolean(getString(R.string.gmail_enable_key), true);
                                    if (enableGmail) {
                                        // Mode 1 clears gmailActive without the account match used
                                        // in the default mode. Only keepFlags holds it.
                                        if (operatingMode == 1) {
                                            if (!hasActiveOverride()) {
                                                LightManagerService.gmailActive = false;
                                                LightManagerService.refreshLed(false);
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Gmail LED notification");
                                            }
                                        } else if (operatingMode == 3) {
                                            // Mode 3 skips both keepFlags and the account match.
                                            // Any removal from this package zeroes gmailCount and
                                            // empties the configured slot.
                                            LightManagerService.gmailActive = false;
                                            LightManagerService.gmailCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.gmail_iconloc_key), getString(R.string.gmail_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Gmail notification icon");
                                        } else {
                                            if (!hasActiveOverride()) {
                                                // The account is read from the notification's
                                                // sub-text extra, the same extra the posting path
                                                // hands to findEntry for type 0. Posting and removal
                                                // therefore look at the same value.
                                                boolean accountListed = LightManagerService.matchesGmailAccount(this, notification.getNotification().extras.getString(Notification.EXTRA_SUB_TEXT));
                                                // A listed account always clears gmailActive,
                                                // cancels 8904 and refreshes both the LED
                                                // notification and the pending notifications.
                                                if (accountListed) {
                                                    LightManagerService.gmailActive = false;
                                                    LightManagerService.notificationManager.cancel(8904);
                                                    LightManagerService.refreshLedNotification();
                                                    LightManagerService.refreshPendingNotifications();
                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Gmail LED notification");
                                                } else {
                                                    // For an unlisted account the recreate preference,
                                                    // default false, decides. False clears everything as
                                                    // for a listed account. True leaves gmailActive set
                                                    // and 8904 posted, with nothing logged.
                                                    boolean enableRecreateNotif = sharedPreferences.getBoolean(getString(R.string.gmail_allow_recreate_key), false);
                                                    if (!enableRecreateNotif) {
                                                        LightManagerService.gmailActive = false;
                                                        LightManagerService.notificationManager.cancel(8904);
                                                        LightManagerService.refreshLedNotification();
                                                        LightManagerService.refreshPendingNotifications();
                                                        logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Gmail LED notification");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (isCalendarPackage(notificationPackage)){
                                    // Defaults to true. isCalendarPackage is the same list the
                                    // posting path uses to assign type 5.
                                    boolean enableReminder = sharedPreferences.getBoolean(getString(R.string.reminder_enable_key), true);
                                    if (enableReminder) {
                                        // On API 24 and above, a suspended calendar package of
                                        // this one name returns at once, before any mode branch
                                        // and before the added-application loop. No other calendar
                                        // package is checked for suspension.
                                        if (notificationPackage.equalsIgnoreCase("com.sonymobile.calendar") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isPackageSuspended("com.sonymobile.calendar")) {
                                            return;
                                        }
                                        if (operatingMode == 1) {
                                            // The workaround preference defaults to false. With it
                                            // on, on API 22 only and only for the named
                                            // manufacturer, the empty if body leaves
                                            // reminderActive set and the LED untouched. Every
                                            // other combination clears the flag and refreshes.
                                            boolean enableBug511Workaround = sharedPreferences.getBoolean(getString(R.string.workaround_511_key), false);
                                            if (enableBug511Workaround && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                                            } else {
                                                LightManagerService.reminderActive = false;
                                                LightManagerService.refreshLed(false);
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Calendar Reminder LED notification");
                                            }
                                        } else if (operatingMode == 3) {
                                            // Mode 3 has no workaround test: reminderActive,
                                            // reminderCount and the configured slot are cleared in
                                            // every case.
                                            LightManagerService.reminderActive = false;
                                            LightManagerService.reminderCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.reminder_iconloc_key), getString(R.string.reminder_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Calendar Reminder notification icon");
                                        } else {
                                            // Same workaround test as mode 1, here guarding the
                                            // cancel of 8914 and both refresh calls.
                                            boolean enableBug511Workaround = sharedPreferences.getBoolean(getString(R.string.workaround_511_key), false);
                                            if (enableBug511Workaround && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                                            } else {
                                                LightManagerService.reminderActive = false;
                                                LightManagerService.notificationManager.cancel(8914);
                                                LightManagerService.refreshLedNotification();
                                                LightManagerService.refreshPendingNotifications();
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Calendar Reminder LED notification");
                                            }
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.google.android.googlequicksearchbox")) {
                                    // Defaults to false, unlike the gmailActive and reminderActive
                                    // sources, so this branch does nothing until the preference is
                                    // switched on.
                                    boolean enableGoogleNow = sharedPreferences.getBoolean(getString(R.string.googlenow_enable_key), false);
                                    if (enableGoogleNow) {
                                        if (operatingMode == 1) {
                                            // Mode 1 clears googleNowActive unless keepFlags is
                                            // set. The recreate preference further down applies
                                            // only in the default mode.
                                            if (!hasActiveOverride()) {
                                                LightManagerService.googleNowActive = false;
                                                LightManagerService.refreshLed(false);
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Google Now LED notification");
                                            }
                                        } else if (operatingMode == 3) {
                                            LightManagerService.googleNowActive = false;
                                            LightManagerService.googleNowCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.googlenow_iconloc_key), getString(R.string.googlenow_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Google Now notification icon");
                                        } else {
                                            if (!hasActiveOverride()) {
                                                // With recreation allowed, googleNowActive and id
                                                // 8942 are left in place. With it off, the default,
                                                // both are cleared.
                                                boolean enableRecreateNotif = sharedPreferences.getBoolean(getString(R.string.googlenow_allow_recreate_key), false);
                                                if (!enableRecreateNotif) {
                                                    LightManagerService.googleNowActive = false;
                                                    LightManagerService.notificationManager.cancel(8942);
                                                    LightManagerService.refreshLedNotification();
                                                    LightManagerService.refreshPendingNotifications();
                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Google Now LED notification");
                                                }
                                            }
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.google.android.talk")) {
                                    // Defaults to false. keepFlags is checked in mode 1 and the
                                    // default mode but not in mode 3.
                                    boolean enableGtalk = sharedPreferences.getBoolean(getString(R.string.gtalk_enable_key), false);
                                    if (enableGtalk) {
                                        if (operatingMode == 1) {
                                            if (!hasActiveOverride()) {
                                                LightManagerService.gtalkActive = false;
                                                // Any model string containing one of these
                                                // substrings takes refreshLed(false), and all other
                                                // models take refreshLed(true). Matching is by
                                                // contains, so a model name with extra text around a
                                                // listed one still matches. The last clause is the
                                                // only one tied to an API level: that model takes
                                                // false only from API 23 and true below it.
                                                if (!Build.MODEL.contains("Pixel XL") && !Build.MODEL.contains("Pixel") && !Build.MODEL.contains("ONEPLUS A3003") && !Build.MODEL.contains("Nexus 5X") && !Build.MODEL.contains("Nexus 6P") && !Build.MODEL.contains("Wileyfox Swift") && !(Build.MODEL.contains("Nexus 4") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                                                    LightManagerService.refreshLed(true);
                                                } else {
                                                    LightManagerService.refreshLed(false);
                                                }
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Hangouts LED notification");
                                            }
                                        } else if (operatingMode == 3) {
                                            LightManagerService.gtalkActive = false;
                                            LightManagerService.gtalkCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.gtalk_iconloc_key), getString(R.string.gtalk_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Hangouts notification icon");
                                        } else {
                                            if (!hasActiveOverride()) {
                                                // With recreation allowed, gtalkActive stays set
                                                // and 8909 stays posted.
                                                boolean enableRecreateNotif = sharedPreferences.getBoolean(getString(R.string.gtalk_allow_recreate_key), false);
                                                if (!enableRecreateNotif) {
                                                    LightManagerService.gtalkActive = false;
                                                    LightManagerService.notificationManager.cancel(8909);
                                                    LightManagerService.refreshLedNotification();
                                                    LightManagerService.refreshPendingNotifications();
                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Hangouts LED notification");
                                                }
                                            }
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.android.email") || notificationPackage.equalsIgnoreCase("com.samsung.android.email.ui") || notificationPackage.equalsIgnoreCase("com.samsung.android.email.provider") || notificationPackage.equalsIgnoreCase("com.google.android.email") || notificationPackage.equalsIgnoreCase("com.lge.email") || notificationPackage.equalsIgnoreCase("com.motorola.motoemail") || notificationPackage.equalsIgnoreCase("com.sonymobile.email")) {
                                    // Seven mail packages, each compared exactly and ignoring
                                    // case. The same seven map to type 1 in sourceType. The enable
                                    // defaults to false.
                                    boolean enableEmail = sharedPreferences.getBoolean(getString(R.string.email_enable_key), false);
                                    if (enableEmail) {
                                        if (operatingMode == 1) {
                                            if (!hasActiveOverride()) {
                                                LightManagerService.emailActive = false;
                                                // Passes true to refreshLed, like the messaging
                                                // branch. The flag is cleared only while keepFlags
                                                // is off.
                                                LightManagerService.refreshLed(true);
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Email LED notification");
                                            }
                                        } else if (operatingMode == 3) {
                                            // Mode 3 ignores both keepFlags and the recreate
                                            // preference.
                                            LightManagerService.emailActive = false;
                                            LightManagerService.emailCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.email_iconloc_key), getString(R.string.email_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Email notification icon");
                                        } else {
                                            if (!hasActiveOverride()) {
                                                // The recreate preference defaults to false. When it
                                                // is true, the removal leaves emailActive set and
                                                // 8907 posted, and nothing is logged.
                                                boolean enableRecreateNotif = sharedPreferences.getBoolean(getString(R.string.email_allow_recreate_key), false);
                                                if (!enableRecreateNotif) {
                                                    LightManagerService.emailActive = false;
                                                    LightManagerService.notificationManager.cancel(8907);
                                                    LightManagerService.refreshLedNotification();
                                                    LightManagerService.refreshPendingNotifications();
                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Email LED notification");
                                                }
                                            }
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.facebook.orca")) {
                                    // Defaults to false. This branch takes no keepFlags test in
                                    // any mode, so a removal clears messengerActive even while
                                    // hasActiveOverride is true. The same holds for the
                                    // facebookActive, twitterActive, whatsappActive, bbmActive,
                                    // lineActive, handcentSmsActive, chompSmsActive and
                                    // textraSmsActive branches.
                                    boolean enableFacebookMessenger = sharedPreferences.getBoolean(getString(R.string.messenger_enable_key), false);
                                    if (enableFacebookMessenger) {
                                        if (operatingMode == 1) {
                                            LightManagerService.messengerActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Facebook Messenger LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.messengerActive = false;
                                            LightManagerService.messengerCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.messenger_iconloc_key), getString(R.string.messenger_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Facebook Messenger notification icon");
                                        } else {
                                            LightManagerService.messengerActive = false;
                                            // 8917 is the app's own id for messengerActive. No
                                            // recreated id maps to this source, so the own-package
                                            // block above never clears it.
                                            LightManagerService.notificationManager.cancel(8917);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Facebook Messenger LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.facebook.katana")) {
                                    // Defaults to false, and no keepFlags test applies in any
                                    // mode.
                                    boolean enableFacebook = sharedPreferences.getBoolean(getString(R.string.facebook_enable_key), false);
                                    if (enableFacebook) {
                                        if (operatingMode == 1) {
                                            LightManagerService.facebookActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Facebook LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.facebookActive = false;
                                            LightManagerService.facebookCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.facebook_iconloc_key), getString(R.string.facebook_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Facebook notification icon");
                                        } else {
                                            LightManagerService.facebookActive = false;
                                            // Own id 8908 for facebookActive. No recreated id
                                            // pairs with it, so only a removal from this package
                                            // cancels it here.
                                            LightManagerService.notificationManager.cancel(8908);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Facebook LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.twitter.android")) {
                                    // Defaults to false, and no keepFlags test applies in any
                                    // mode.
                                    boolean enableTwitter = sharedPreferences.getBoolean(getString(R.string.twitter_enable_key), false);
                                    if (enableTwitter) {
                                        if (operatingMode == 1) {
                                            LightManagerService.twitterActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Twitter LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.twitterActive = false;
                                            LightManagerService.twitterCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.twitter_iconloc_key), getString(R.string.twitter_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Twitter notification icon");
                                        } else {
                                            LightManagerService.twitterActive = false;
                                            // Own id 8915 for twitterActive.
                                            LightManagerService.notificationManager.cancel(8915);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Twitter LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.whatsapp")) {
                                    // Defaults to false, and no keepFlags test applies in any
                                    // mode.
                                    boolean enableWhatsapp = sharedPreferences.getBoolean(getString(R.string.whatsapp_enable_key), false);
                                    if (enableWhatsapp) {
                                        if (operatingMode == 1) {
                                            LightManagerService.whatsappActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel WhatsApp LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.whatsappActive = false;
                                            LightManagerService.whatsappCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.whatsapp_iconloc_key), getString(R.string.whatsapp_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel WhatsApp notification icon");
                                        } else {
                                            LightManagerService.whatsappActive = false;
                                            // Own id 8910 for whatsappActive.
                                            LightManagerService.notificationManager.cancel(8910);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel WhatsApp LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.bbm")) {
                                    // Defaults to false, and no keepFlags test applies in any
                                    // mode.
                                    boolean enableBbm = sharedPreferences.getBoolean(getString(R.string.bbm_enable_key), false);
                                    if (enableBbm) {
                                        if (operatingMode == 1) {
                                            LightManagerService.bbmActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel BBM LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.bbmActive = false;
                                            LightManagerService.bbmCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.bbm_iconloc_key), getString(R.string.bbm_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel BBM notification icon");
                                        } else {
                                            LightManagerService.bbmActive = false;
                                            // Own id 8924 for bbmActive, just above 8923 for
                                            // chompSmsActive. Together they sit between the
                                            // added-application ids 8922 and 8925.
                                            LightManagerService.notificationManager.cancel(8924);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel BBM LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("jp.naver.line.android")) {
                                    // Defaults to false, and no keepFlags test applies in any
                                    // mode.
                                    boolean enableLine = sharedPreferences.getBoolean(getString(R.string.line_enable_key), false);
                                    if (enableLine) {
                                        if (operatingMode == 1) {
                                            LightManagerService.lineActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel LINE LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.lineActive = false;
                                            LightManagerService.lineCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.line_iconloc_key), getString(R.string.line_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel LINE notification icon");
                                        } else {
                                            LightManagerService.lineActive = false;
                                            // Own id 8911 for lineActive.
                                            LightManagerService.notificationManager.cancel(8911);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel LINE LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.jb.gosms")) {
                                    // Defaults to false. Unlike the sources just above, this one
                                    // checks keepFlags in mode 1 and the default mode, but not in
                                    // mode 3.
                                    boolean enableGoSMSPro = sharedPreferences.getBoolean(getString(R.string.gosmspro_enable_key), false);
                                    if (enableGoSMSPro) {
                                        if (operatingMode == 1) {
                                            if (!hasActiveOverride()) {
                                                LightManagerService.goSmsProActive = false;
                                                LightManagerService.refreshLed(false);
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel GoSMS Pro LED notification");
                                            }
                                        } else if (operatingMode == 3) {
                                            LightManagerService.goSmsProActive = false;
                                            LightManagerService.goSmsProCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.gosmspro_iconloc_key), getString(R.string.gosmspro_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel GoSMS Pro notification icon");
                                        } else {
                                            if (!hasActiveOverride()) {
                                                LightManagerService.goSmsProActive = false;
                                                // 8912 is also the companion id cancelled when the
                                                // recreated id 7008 is dismissed.
                                                LightManagerService.notificationManager.cancel(8912);
                                                LightManagerService.refreshLedNotification();
                                                LightManagerService.refreshPendingNotifications();
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel GoSMS Pro LED notification");
                                            }
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.handcent.nextsms") || notificationPackage.equalsIgnoreCase("com.handcent.app.nextsms")) {
                                    // Two package names share handcentSmsActive, and both map to
                                    // type 17 in sourceType. The enable defaults to false.
                                    boolean enableHandcentSms = sharedPreferences.getBoolean(getString(R.string.handcentsms_enable_key), false);
                                    if (enableHandcentSms) {
                                        if (operatingMode == 1) {
                                            LightManagerService.handcentSmsActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Handcent SMS LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.handcentSmsActive = false;
                                            LightManagerService.handcentSmsCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.handcentsms_iconloc_key), getString(R.string.handcentsms_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Handcent SMS notification icon");
                                        } else {
                                            LightManagerService.handcentSmsActive = false;
                                            // Own id 8913 for handcentSmsActive.
                                            LightManagerService.notificationManager.cancel(8913);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Handcent SMS LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.p1.chompsms")) {
                                    // Defaults to false, and no keepFlags test applies in any
                                    // mode.
                                    boolean enableChompSms = sharedPreferences.getBoolean(getString(R.string.chompsms_enable_key), false);
                                    if (enableChompSms) {
                                        if (operatingMode == 1) {
                                            LightManagerService.chompSmsActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel chomp SMS LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.chompSmsActive = false;
                                            LightManagerService.chompSmsCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.chompsms_iconloc_key), getString(R.string.chompsms_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel chomp SMS notification icon");
                                        } else {
                                            LightManagerService.chompSmsActive = false;
                                            // Own id 8923 for chompSmsActive.
                                            LightManagerService.notificationManager.cancel(8923);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel chomp SMS LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.textra")) {
                                    // Defaults to false, and no keepFlags test applies in any
                                    // mode.
                                    boolean enableTextraSms = sharedPreferences.getBoolean(getString(R.string.textrasms_enable_key), false);
                                    if (enableTextraSms) {
                                        if (operatingMode == 1) {
                                            LightManagerService.textraSmsActive = false;
                                            LightManagerService.refreshLed(false);
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Textra SMS LED notification");
                                        } else if (operatingMode == 3) {
                                            LightManagerService.textraSmsActive = false;
                                            LightManagerService.textraSmsCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.textrasms_iconloc_key), getString(R.string.textrasms_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Textra SMS notification icon");
                                        } else {
                                            LightManagerService.textraSmsActive = false;
                                            // Own id 8940, one past 8939, the last
                                            // added-application id.
                                            LightManagerService.notificationManager.cancel(8940);
                                            LightManagerService.refreshLedNotification();
                                            LightManagerService.refreshPendingNotifications();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Textra SMS LED notification");
                                        }
                                    }
                                } else if (notificationPackage.equalsIgnoreCase("com.verizon.messaging.vzmsgs")) {
                                    // Defaults to false. keepFlags is checked in mode 1 and the
                                    // default mode, as for goSmsProActive, but not in mode 3.
                                    boolean enableVerizonMessages = sharedPreferences.getBoolean(getString(R.string.verizonmessages_enable_key), false);
                                    if (enableVerizonMessages) {
                                        if (operatingMode == 1) {
                                            if (!hasActiveOverride()) {
                                                LightManagerService.verizonMessagesActive = false;
                                                LightManagerService.refreshLed(false);
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Verizon Messages LED notification");
                                            }
                                        } else if (operatingMode == 3) {
                                            LightManagerService.verizonMessagesActive = false;
                                            LightManagerService.verizonMessagesCount = 0;
                                            switch (Integer.parseInt(sharedPreferences.getString(getString(R.string.verizonmessages_iconloc_key), getString(R.string.verizonmessages_iconloc_defaultvalue)))) {
                                                case 0:
                                                    LightManagerService.slotIcon1 = null;
                                                    LightManagerService.slotCount1 = 0;
                                                    break;
                                                case 1:
                                                    LightManagerService.slotIcon2 = null;
                                                    LightManagerService.slotCount2 = 0;
                                                    break;
                                                case 2:
                                                    LightManagerService.slotIcon3 = null;
                                                    LightManagerService.slotCount3 = 0;
                                                    break;
                                                case 3:
                                                    LightManagerService.slotIcon4 = null;
                                                    LightManagerService.slotCount4 = 0;
                                                    break;
                                                case 4:
                                                    LightManagerService.slotIcon5 = null;
                                                    LightManagerService.slotCount5 = 0;
                                                    break;
                                            }
                                            ScreenModeActivity.refreshIcons();
                                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Verizon Messages notification icon");
                                        } else {
                                            if (!hasActiveOverride()) {
                                                LightManagerService.verizonMessagesActive = false;
                                                // 8941 is also cancelled when the recreated id 7007
                                                // is dismissed.
                                                LightManagerService.notificationManager.cancel(8941);
                                                LightManagerService.refreshLedNotification();
                                                LightManagerService.refreshPendingNotifications();
                                                logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Verizon Messages LED notification");
                                            }
                                        }
                                    }
                                }
                                // User-added applications are checked for every removed notification
                                try {
                                    // Reached after the else-if chain whether or not a known
                                    // package matched. A package that is both listed above and
                                    // added by the user is therefore handled twice. A null result
                                    // skips the loop.
                                    JSONObject addedApplications = LightManagerService.getJsonPreference(this, getString(R.string.pref_added_application));
                                    if (addedApplications != null) {
                                        // Posting and removal both number the keys by the order
                                        // keys() returns. A key keeps its slot only while the
                                        // stored object keeps that order. Removing an application
                                        // from the object moves every later key down one slot, if
                                        // the rest keep their order.
                                        Iterator<String> keys = addedApplications.keys();
                                        // Slot numbers come from each key's position in the
                                        // iteration, not from its content. slot starts at 1
                                        // and goes up by one for every key, whether it matched or
                                        // was enabled. With keys A, B and C and a removal from C,
                                        // slot is 3, so addedApp3Active is cleared and id 8920 is
                                        // cancelled. Keys past the twentieth fall through the
                                        // switch and clear nothing.
                                        int slot = 1;
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            // The match ignores case, and the loop does not stop
                                            // at the first match. Two keys that differ only in
                                            // case both match, and each clears its own slot.
                                            if (notificationPackage.equalsIgnoreCase(key)) {
                                                // getJSONObject throws JSONException when the value
                                                // is not an object. The catch at the end then stops
                                                // the loop, so later applications are not checked
                                                // for this removal.
                                                JSONObject applicationObject = addedApplications.getJSONObject(key);
                                                if (applicationObject != null) {
                                                    // getInt throws when the enable key is absent, with
                                                    // the same effect. Only the exact value 1 counts as
                                                    // enabled. A 0 or any other number skips the
                                                    // application, while slot still advances.
                                                    if (applicationObject.getInt(getString(R.string.json_enable)) == 1) {
                                                        int iconLoc;
                                                        // Each case repeats the same three-way mode split as
                                                        // the known sources, with no keepFlags test in any
                                                        // mode. The enable check above is the only gate.
                                                        switch (slot) {
                                                            case 1:
                                                                // Slot 1 in mode 1 clears addedApp1Active and
                                                                // refreshes the LED. On the posting side this slot
                                                                // is activated as type 20, the slot plus 19.
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp1Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 1 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    // Mode 3 zeroes the slot's counter before reading
                                                                    // the location, so the counter is cleared even if
                                                                    // the location lookup falls back.
                                                                    LightManagerService.addedApp1Active = false;
                                                                    LightManagerService.additionalApp1Count = 0;
                                                                    try {
                                                                        // Unlike the built-in sources, the location comes as
                                                                        // a number from the application's own JSON entry. A
                                                                        // missing or non-convertible value falls back to 4,
                                                                        // so slot five is emptied.
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    // Same zero-based mapping as the built-in slots: 0
                                                                    // is slotIcon1 and 4 is slotIcon5.
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        // Values below 0 or above 4 clear no slot, and
                                                                        // refreshIcons runs anyway.
                                                                        default:
                                                                            break;
                                                                    }
                                                                    // Runs once for each matched and enabled
                                                                    // application, so case variants of one package
                                                                    // redraw once each.
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 1 notification icon");
                                                                } else {
                                                                    // Default mode: mode 0 or any value above 3.
                                                                    LightManagerService.addedApp1Active = false;
                                                                    // Own ids for slots 1 to 5 run from 8918 to 8922,
                                                                    // that is 8917 plus the slot.
                                                                    LightManagerService.notificationManager.cancel(8918);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 1 LED notification");
                                                                }
                                                                // break leaves only the slot switch. Control returns
                                                                // to the while loop, and slot++ still runs.
                                                                break;
                                                            // Slot 2 uses addedApp2Active, additionalApp2Count
                                                            // and own id 8919, and the posting side activates it
                                                            // as type 21.
                                                            case 2:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp2Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 2 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp2Active = false;
                                                                    LightManagerService.additionalApp2Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 2 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp2Active = false;
                                                                    LightManagerService.notificationManager.cancel(8919);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 2 LED notification");
                                                                }
                                                                break;
                                                            // Slot 3 uses addedApp3Active, additionalApp3Count
                                                            // and own id 8920, and the posting side activates it
                                                            // as type 22.
                                                            case 3:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp3Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 3 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp3Active = false;
                                                                    LightManagerService.additionalApp3Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 3 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp3Active = false;
                                                                    LightManagerService.notificationManager.cancel(8920);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 3 LED notification");
                                                                }
                                                                break;
                                                            // Slot 4 uses addedApp4Active, additionalApp4Count
                                                            // and own id 8921, and the posting side activates it
                                                            // as type 23.
                                                            case 4:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp4Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 4 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp4Active = false;
                                                                    LightManagerService.additionalApp4Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 4 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp4Active = false;
                                                                    LightManagerService.notificationManager.cancel(8921);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 4 LED notification");
                                                                }
                                                                break;
                                                            // Slot 5 uses addedApp5Active, additionalApp5Count
                                                            // and own id 8922, and the posting side activates it
                                                            // as type 24. It is the last slot in the first id
                                                            // block.
                                                            case 5:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp5Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 5 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp5Active = false;
                                                                    LightManagerService.additionalApp5Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 5 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp5Active = false;
                                                                    LightManagerService.notificationManager.cancel(8922);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 5 LED notification");
                                                                }
                                                                break;
                                                            // Slot 6 uses addedApp6Active and
                                                            // additionalApp6Count. From here the own ids skip
                                                            // 8923 and 8924, which the chompSmsActive and
                                                            // bbmActive branches use, and become 8919 plus the
                                                            // slot, here 8925. The posting type becomes the slot
                                                            // plus 31, here 37.
                                                            case 6:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp6Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 6 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp6Active = false;
                                                                    LightManagerService.additionalApp6Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 6 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp6Active = false;
                                                                    LightManagerService.notificationManager.cancel(8925);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 6 LED notification");
                                                                }
                                                                break;
                                                            // Slot 7 uses addedApp7Active, additionalApp7Count
                                                            // and own id 8926, and the posting side activates it
                                                            // as type 38.
                                                            case 7:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp7Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 7 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp7Active = false;
                                                                    LightManagerService.additionalApp7Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 7 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp7Active = false;
                                                                    LightManagerService.notificationManager.cancel(8926);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 7 LED notification");
                                                                }
                                                                break;
                                                            // Slot 8 uses addedApp8Active, additionalApp8Count
                                                            // and own id 8927, and the posting side activates it
                                                            // as type 39.
                                                            case 8:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp8Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 8 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp8Active = false;
                                                                    LightManagerService.additionalApp8Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 8 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp8Active = false;
                                                                    LightManagerService.notificationManager.cancel(8927);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 8 LED notification");
                                                                }
                                                                break;
                                                            // Slot 9 uses addedApp9Active, additionalApp9Count
                                                            // and own id 8928, and the posting side activates it
                                                            // as type 40.
                                                            case 9:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp9Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 9 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp9Active = false;
                                                                    LightManagerService.additionalApp9Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 9 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp9Active = false;
                                                                    LightManagerService.notificationManager.cancel(8928);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 9 LED notification");
                                                                }
                                                                break;
                                                            // Slot 10 uses addedApp10Active,
                                                            // additionalApp10Count and own id 8929, and the
                                                            // posting side activates it as type 41.
                                                            case 10:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp10Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 10 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp10Active = false;
                                                                    LightManagerService.additionalApp10Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 10 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp10Active = false;
                                                                    LightManagerService.notificationManager.cancel(8929);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 10 LED notification");
                                                                }
                                                                break;
                                                            // Slot 11 uses addedApp11Active,
                                                            // additionalApp11Count and own id 8930, and the
                                                            // posting side activates it as type 42.
                                                            case 11:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp11Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 11 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp11Active = false;
                                                                    LightManagerService.additionalApp11Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 11 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp11Active = false;
                                                                    LightManagerService.notificationManager.cancel(8930);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 11 LED notification");
                                                                }
                                                                break;
                                                            // Slot 12 uses addedApp12Active,
                                                            // additionalApp12Count and own id 8931, and the
                                                            // posting side activates it as type 43.
                                                            case 12:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp12Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 12 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp12Active = false;
                                                                    LightManagerService.additionalApp12Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 12 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp12Active = false;
                                                                    LightManagerService.notificationManager.cancel(8931);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 12 LED notification");
                                                                }
                                                                break;
                                                            // Slot 13 uses addedApp13Active,
                                                            // additionalApp13Count and own id 8932, and the
                                                            // posting side activates it as type 44.
                                                            case 13:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp13Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 13 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp13Active = false;
                                                                    LightManagerService.additionalApp13Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 13 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp13Active = false;
                                                                    LightManagerService.notificationManager.cancel(8932);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 13 LED notification");
                                                                }
                                                                break;
                                                            // Slot 14 uses addedApp14Active,
                                                            // additionalApp14Count and own id 8933, and the
                                                            // posting side activates it as type 45.
                                                            case 14:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp14Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 14 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp14Active = false;
                                                                    LightManagerService.additionalApp14Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 14 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp14Active = false;
                                                                    LightManagerService.notificationManager.cancel(8933);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 14 LED notification");
                                                                }
                                                                break;
                                                            // Slot 15 uses addedApp15Active,
                                                            // additionalApp15Count and own id 8934, and the
                                                            // posting side activates it as type 46.
                                                            case 15:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp15Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 15 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp15Active = false;
                                                                    LightManagerService.additionalApp15Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 15 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp15Active = false;
                                                                    LightManagerService.notificationManager.cancel(8934);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 15 LED notification");
                                                                }
                                                                break;
                                                            // Slot 16 uses addedApp16Active,
                                                            // additionalApp16Count and own id 8935, and the
                                                            // posting side activates it as type 47.
                                                            case 16:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp16Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 16 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp16Active = false;
                                                                    LightManagerService.additionalApp16Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 16 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp16Active = false;
                                                                    LightManagerService.notificationManager.cancel(8935);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 16 LED notification");
                                                                }
                                                                break;
                                                            // Slot 17 uses addedApp17Active,
                                                            // additionalApp17Count and own id 8936, and the
                                                            // posting side activates it as type 48.
                                                            case 17:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp17Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 17 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp17Active = false;
                                                                    LightManagerService.additionalApp17Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 17 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp17Active = false;
                                                                    LightManagerService.notificationManager.cancel(8936);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 17 LED notification");
                                                                }
                                                                break;
                                                            // Slot 18 uses addedApp18Active,
                                                            // additionalApp18Count and own id 8937, and the
                                                            // posting side activates it as type 49.
                                                            case 18:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp18Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 18 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp18Active = false;
                                                                    LightManagerService.additionalApp18Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 18 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp18Active = false;
                                                                    LightManagerService.notificationManager.cancel(8937);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 18 LED notification");
                                                                }
                                                                break;
                                                            // Slot 19 uses addedApp19Active,
                                                            // additionalApp19Count and own id 8938, and the
                                                            // posting side activates it as type 50.
                                                            case 19:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp19Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 19 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp19Active = false;
                                                                    LightManagerService.additionalApp19Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 19 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp19Active = false;
                                                                    LightManagerService.notificationManager.cancel(8938);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 19 LED notification");
                                                                }
                                                                break;
                                                            // Slot 20 is the last one with a case. It uses
                                                            // addedApp20Active, additionalApp20Count and own id
                                                            // 8939, and the posting side activates it as type
                                                            // 51, the slot plus 31.
                                                            case 20:
                                                                if (operatingMode == 1) {
                                                                    LightManagerService.addedApp20Active = false;
                                                                    LightManagerService.refreshLed(false);
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 20 LED notification");
                                                                } else if (operatingMode == 3) {
                                                                    LightManagerService.addedApp20Active = false;
                                                                    LightManagerService.additionalApp20Count = 0;
                                                                    try {
                                                                        iconLoc = applicationObject.getInt(getString(R.string.json_icon_loc));
                                                                    } catch (JSONException ex) {
                                                                        iconLoc = 4;
                                                                    }
                                                                    switch (iconLoc) {
                                                                        case 0:
                                                                            LightManagerService.slotIcon1 = null;
                                                                            LightManagerService.slotCount1 = 0;
                                                                            break;
                                                                        case 1:
                                                                            LightManagerService.slotIcon2 = null;
                                                                            LightManagerService.slotCount2 = 0;
                                                                            break;
                                                                        case 2:
                                                                            LightManagerService.slotIcon3 = null;
                                                                            LightManagerService.slotCount3 = 0;
                                                                            break;
                                                                        case 3:
                                                                            LightManagerService.slotIcon4 = null;
                                                                            LightManagerService.slotCount4 = 0;
                                                                            break;
                                                                        case 4:
                                                                            LightManagerService.slotIcon5 = null;
                                                                            LightManagerService.slotCount5 = 0;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    ScreenModeActivity.refreshIcons();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 20 notification icon");
                                                                } else {
                                                                    LightManagerService.addedApp20Active = false;
                                                                    LightManagerService.notificationManager.cancel(8939);
                                                                    LightManagerService.refreshLedNotification();
                                                                    LightManagerService.refreshPendingNotifications();
                                                                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Cancel Application 20 LED notification");
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                            slot++;
                                        }
                                    }
                                }  catch (JSONException ex) {
                                    // The toast preference defaults to true. With it off, the JSON
                                    // error is swallowed and the removal ends silently, with any
                                    // slots handled before the throw left as they were.
                                    if (sharedPreferences.getBoolean(getString(R.string.show_toast_key), true)) {
                                        Toast.makeText(this, "LMNotificationListenerService onNotificationPosted() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (notification.isOngoing()) {
                // Ongoing notifications change no source state. In any mode but 2 they are only
                // logged.
                if (operatingMode != 2) {
                    String notificationPackage = notification.getPackageName();
                    // The app's own package, the system UI and the platform package "android" are
                    // left out, so only other packages' ongoing removals reach the log.
                    if (!(notificationPackage.equalsIgnoreCase(getPackageName())) && !(notificationPackage.equalsIgnoreCase("com.android.systemui")) && !(notificationPackage.equalsIgnoreCase("android"))) {
                        logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Ongoing notification removed: " + notificationPackage);
                    }
                }
            }
        }
    }


    /**
     * Called by the system when a notification is posted: the mirror of the removal routing.
     * Clearable notifications of the known packages by name, then of the user-added
     * applications, light their source in the current operating mode when the source is switched
     * on, in the colour of the contact, keyword or account entry they match.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // Returns before preferences are reloaded, so sharedPreferences keeps whatever the
        // previous callback assigned.
        if (notification == null) {
            return;
        }
        // Assigned outside the try block, so the catch at the end can read it to decide whether to
        // show a toast.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Inside the try, so a non-numeric mode ends in the catch with a toast instead of
            // escaping the callback as it does in the removal path.
            int operatingMode = Integer.parseInt(sharedPreferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
            String notificationPackage = notification.getPackageName();
            // Four cases are ignored: mode 2, a notification the user cannot clear (which includes
            // every ongoing one), the app's own notifications, and the system UI. Skipping the
            // app's own package keeps its companion and recreated notifications from being routed
            // as sources.
            if (operatingMode == 2 || !notification.isClearable() || notificationPackage.equalsIgnoreCase(getPackageName()) || notificationPackage.equalsIgnoreCase("com.android.systemui")) {
                return;
            }
            // Logged only for postings that passed the filters above, and before the
            // notificationManager test.
            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Notification posted: " + notificationPackage);
            // As for removals, nothing lights before the service runs.
            if (LightManagerService.notificationManager == null) {
                return;
            }
            // Read once and shared by sourceType, findEntry, groupEntry and the contact test.
            Bundle extras = notification.getNotification().extras;
            // String concatenation turns a missing title or text into the letters null. A
            // notification with no title and the text Hi yields "null Hi". The keyword and contact
            // searches below run against this joined string.
            String text = extras.getCharSequence(Notification.EXTRA_TITLE) + " " + extras.getCharSequence(Notification.EXTRA_TEXT);
            // -1 means the package is not a built-in source. Such a posting skips the built-in
            // block and goes straight to the added-application loop.
            int type = sourceType(notificationPackage, extras);
            // callActive, and for one dialer ignoreDialerRemoval, are set before the enable test,
            // so they are set even with missed-call lighting switched off. The removal path reads
            // ignoreDialerRemoval on API levels below 24.
            if (type == 2) {
                LightManagerService.callActive = true;
                if (notificationPackage.contains("com.google.android.dialer")) {
                    LightManagerService.ignoreDialerRemoval = true;
                }
            }
            // Only a built-in type that isSourceEnabled accepts goes on to the entry lookup and
            // activate.
            if (type >= 0 && LightManagerService.isSourceEnabled(this, type)) {
                JSONObject entry = null;
                Object[] filter = null;
                // The scan has no break, so the last row with this type would win. Each type
                // appears once in FILTERS, so at most one row matches. Types 1, 5 and 58 from
                // sourceType have no row, so filter stays null and the lookup below is skipped.
                for (Object[] row : FILTERS) {
                    if ((Integer) row[0] == type) {
                        filter = row;
                    }
                }
                // For type 0 the call names pref_gmail_by_account directly, which is the value
                // that type's row holds. The last argument is true only for this account lookup
                // and false for every contact and keyword lookup.
                if (filter != null) {
                    // The Gmail account is the sub text; contacts and keywords are looked for in the title and text.
                    entry = type == 0 ? LightManagerService.findEntry(this, R.string.pref_gmail_by_account, extras.getString(Notification.EXTRA_SUB_TEXT), true)
                            : LightManagerService.findEntry(this, (Integer) filter[1], text, false);
                }
                // WhatsApp group messages and SMS in Messenger light by their own entries.
                JSONObject group = LightManagerService.groupEntry(this, type, text);
                // A group entry replaces any contact or keyword entry found above. It is looked up
                // for every built-in type, including those without a FILTERS row.
                if (group != null) {
                    entry = group;
                }
                // SMS and MMS may light only for contacts (1) or only for unknown senders (2).
                String filtering = sharedPreferences.getString(getString(R.string.message_filtering_key), "0");
                // Filtering applies only to types 3 and 4, and "0" turns it off. With "1", a
                // contact gives true != true, which is false, so it lights, while an unknown
                // sender gives false != true and is filtered. With "2" the outcomes swap, and any
                // other value acts like "2". The sender is the title, matched as a whole display
                // name.
                boolean filtered = (type == 3 || type == 4) && !filtering.equals("0") && isContact(extras.getCharSequence(Notification.EXTRA_TITLE)) != filtering.equals("1");
                // A contact, keyword or account switched off on its page does not light.
                if (!filtered && (entry == null || entry.optInt(getString(R.string.json_enable), 1) != 0)) {
                    // activate receives the type, the notification and the entry, which is null
                    // when no contact, keyword, account or group entry matched.
                    LightManagerService.activate(this, type, notification, entry);
                    logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Light type " + type + " for " + notificationPackage);
                }
            }
            // User-added applications are numbered by their position among the stored keys, as for removals.
            JSONObject addedApplications = LightManagerService.getJsonPreference(this, getString(R.string.pref_added_application));
            // Runs for every posting that got this far, even one already handled as a built-in
            // type. A built-in package that the user also added can therefore be activated twice,
            // once under each type.
            if (addedApplications != null) {
                Iterator<String> keys = addedApplications.keys();
                // The bound stops at twenty keys. Unlike the removal loop, keys beyond the
                // twentieth are never visited at all.
                for (int slot = 1; keys.hasNext() && slot <= 20; slot++) {
                    String key = keys.next();
                    // Each key's value is fetched as an object before the package test. One
                    // malformed entry among the first twenty therefore throws into the catch and
                    // stops the remaining applications, even for a package that matches a later
                    // key. The removal loop fetches only the matched key.
                    JSONObject applicationObject = addedApplications.getJSONObject(key);
                    // getInt throws if the enable key is missing, ending in the catch, and only 1
                    // enables. Keys are matched ignoring case and the loop does not break, so case
                    // variants of one package each activate their own slot.
                    if (notificationPackage.equalsIgnoreCase(key) && applicationObject.getInt(getString(R.string.json_enable)) == 1) {
                        // optJSONObject returns null when there is no keyword object. entry then
                        // stays null, and the application lights without a keyword.
                        JSONObject keywords = applicationObject.optJSONObject(getString(R.string.json_app_keyword));
                        JSONObject entry = null;
                        // A null iterator ends the loop at once, so an application without
                        // keywords is never searched.
                        for (Iterator<String> words = keywords == null ? null : keywords.keys(); words != null && words.hasNext();) {
                            String word = words.next();
                            // Matches each keyword as a substring of the joined title and text,
                            // ignoring case. The first keyword in iteration order that matches
                            // wins.
                            if (text.toLowerCase().contains(word.toLowerCase())) {
                                // getJSONObject throws if the keyword's value is not an object,
                                // which ends the whole callback in the catch.
                                entry = keywords.getJSONObject(word);
                                break;
                            }
                        }
                        // Same enable rule as for built-in sources: no matching keyword, or a
                        // keyword entry without an explicit 0, lights.
                        if (entry == null || entry.optInt(getString(R.string.json_enable), 1) != 0) {
                            // Slots 1 to 5 become types 20 to 24, and slots 6 to 20 become 37 to
                            // 51. For example, slot 3 gives 22 and slot 6 gives 37. None of these
                            // equals a type that sourceType returns or a FILTERS type, so an added
                            // application never shares a built-in type.
                            LightManagerService.activate(this, slot <= 5 ? slot + 19 : slot + 31, notification, entry);
                            logMessage(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Light application " + slot + " for " + notificationPackage);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Catches every Exception from parsing, JSON access and the LightManagerService calls.
            // With the toast preference off, the posting is dropped silently. Work done before the
            // throw, such as an earlier activate, is not undone.
            if (sharedPreferences.getBoolean(getString(R.string.show_toast_key), true)) {
                Toast.makeText(this, "LMNotificationListenerService onNotificationPosted() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Contact, keyword or account pages whose entries filter a source: type, stored entries. */
    private static final Object[][] FILTERS = {
            {0, R.string.pref_gmail_by_account}, {2, R.string.pref_misscall_by_contact}, {3, R.string.pref_message_by_contact},
            {4, R.string.pref_mms_by_contact}, {12, R.string.pref_facebook_by_keyword}, {13, R.string.pref_hangouts_by_contact},
            {14, R.string.pref_whatsapp_by_keyword}, {15, R.string.pref_line_by_keyword}, {16, R.string.pref_gosmspro_by_contact},
            {17, R.string.pref_handcent_by_contact}, {18, R.string.pref_twitter_by_keyword}, {29, R.string.pref_messenger_by_keyword},
            {33, R.string.pref_chompsms_by_contact}, {34, R.string.pref_bbm_by_keyword}, {53, R.string.pref_textrasms_by_contact},
            {54, R.string.pref_verizonmessages_by_contact}};

    /** Source type of a package, by the same package names as the removal routing, or -1. */
    private int sourceType(String notificationPackage, Bundle extras) {
        // Checked first, with the same four tests as the removal path. The substring tests make
        // any package containing one of these strings type 2.
        if (notificationPackage.equalsIgnoreCase("com.android.phone") || notificationPackage.contains("com.android.server.telecom") || notificationPackage.contains("com.google.android.dialer") || notificationPackage.contains("com.android.dialer")) {
            return 2;
        } else if (notificationPackage.equalsIgnoreCase("com.samsung.android.messaging") || notificationPackage.equalsIgnoreCase("com.android.mms") || notificationPackage.equalsIgnoreCase("com.motorola.messaging") || notificationPackage.equalsIgnoreCase("com.sonyericsson.conversations") || notificationPackage.equalsIgnoreCase("com.google.android.apps.messaging") || notificationPackage.equalsIgnoreCase("com.android.contacts") || notificationPackage.equalsIgnoreCase("com.lenovo.ideafriend") || notificationPackage.equalsIgnoreCase("net.everythingandroid.smspopup") || notificationPackage.equalsIgnoreCase("com.android.messaging")) {
            // A message with a picture is an MMS.
            return extras.containsKey(Notification.EXTRA_PICTURE) ? 4 : 3;
        } else if (notificationPackage.equalsIgnoreCase("com.google.android.gm")) {
            // Type 0 is the only type that onNotificationPosted looks up by account instead of by
            // contact or keyword.
            return 0;
        } else if (isCalendarPackage(notificationPackage)) {
            // Calendar reminders are type 5, which has no row in FILTERS, so they light with a
            // null entry unless groupEntry supplies one.
            return 5;
        }
        // The remaining packages are matched exactly, ignoring case, through two parallel arrays
        // in which packages[i] maps to types[i]. Both arrays hold 21 items, and the last seven are
        // the mail packages.
        String[] packages = {"com.google.android.googlequicksearchbox", "com.google.android.talk", "com.facebook.orca", "com.facebook.katana", "com.twitter.android", "com.whatsapp", "com.bbm", "jp.naver.line.android", "com.jb.gosms", "com.handcent.nextsms", "com.handcent.app.nextsms", "com.p1.chompsms", "com.textra", "com.verizon.messaging.vzmsgs",
                "com.android.email", "com.samsung.android.email.ui", "com.samsung.android.email.provider", "com.google.android.email", "com.lge.email", "com.motorola.motoemail", "com.sonymobile.email"};
        // Index by index: 0 gives 58, 4 gives 18, 9 and 10 both give 17, and 14 to 20 all give 1.
        // A package added to one array needs its type at the same index in the other, or every
        // later pairing shifts.
        int[] types = {58, 13, 29, 12, 18, 14, 34, 15, 16, 17, 17, 33, 53, 54, 1, 1, 1, 1, 1, 1, 1};
        // A linear scan in which the first equal name wins. The names are distinct, so at most one
        // matches.
        for (int i = 0; i < packages.length; i++) {
            if (notificationPackage.equalsIgnoreCase(packages[i])) {
                return types[i];
            }
        }
        // -1 makes onNotificationPosted skip the built-in handling.
        return -1;
    }

    /** A test or a kept source holds its flags when its notification is removed. */
    private boolean hasActiveOverride() {
        // Returns the shared keepFlags field as it stands at the moment of the call. Every removal
        // branch that checks it reads it afresh.
        return LightManagerService.keepFlags;
    }

    /** Whether the sender, as the message shows it, is the name of a contact on the phone. */
    private boolean isContact(CharSequence sender) {
        // A posting without a title has no sender to test and counts as unknown. Filtering value
        // "1" then filters it out, and value "2" lets it through.
        if (sender == null) {
            return false;
        }
        // Matches only a contact whose display name equals the title exactly, passed as a
        // selection argument. A title that shows a phone number or a different spelling counts as
        // no contact. try-with-resources closes the cursor, and skips the close when it is null.
        try (Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] {sender.toString()}, null)) {
            // A null cursor counts as no contact. Any row at all counts as a contact.
            return contacts != null && contacts.getCount() > 0;
        } catch (RuntimeException exception) {
            // Without the contacts permission no sender counts as a contact.
            return false;
        }
    }

    /** Calendar apps whose notifications are reminders. */
    private boolean isCalendarPackage(String notificationPackage) {
        // Seven package names compared exactly, ignoring case. The list is shared by the removal
        // routing and sourceType, so both sides agree on which packages are reminders.
        for (String calendar : new String[] {"com.android.calendar", "com.google.android.calendar", "com.samsung.android.calendar", "com.sonymobile.calendar", "com.htc.calendar", "com.lge.calendar", "com.motorola.calendar"}) {
            if (notificationPackage.equalsIgnoreCase(calendar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only behind an API 24 check. The annotation lets lint accept FLAG_SUSPENDED, which
     * exists from that level.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private boolean isPackageSuspended(String packageName) {
        try {
            // Tests the FLAG_SUSPENDED bit in the flags of the installed package's
            // ApplicationInfo.
            return (getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SUSPENDED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as not suspended, so the calendar removal
            // goes on.
            return false;
        }
    }

    /** Appends a line to the log file that the Advanced page sends, while logging is on. */
    private void logMessage(String text) {
        // Logging defaults to off. The test reads the static sharedPreferences field, so it
        // depends on a callback having assigned that field first.
        if (!sharedPreferences.getBoolean(getString(R.string.enable_logging_key), false)) {
            return;
        }
        // A folder under the external storage root, created on each write if absent. The result of
        // mkdirs is not checked, and a folder that cannot be made shows up as an IOException from
        // FileWriter below.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LightManager2/");
        folder.mkdirs();
        // The second FileWriter argument, true, opens log.txt for appending, so lines build up
        // across events and runs. try-with-resources flushes and closes the writer after each
        // line.
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(new File(folder, "log.txt"), true))) {
            buf.append(text);
            buf.newLine();
        } catch (IOException e) {
            // A write failure only prints a stack trace. The callback that asked for the log line
            // carries on with its routing.
            e.printStackTrace();
        }
    }
}
