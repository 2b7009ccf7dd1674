/*
 * Builds the Gmail light-notification settings screen from a preference XML and wires listeners
 * that update summaries, enabled states and backup notices as the user edits values. onCreate must
 * run first, because it stores the shared preferences, the activity and several preference objects
 * in static fields that the static helpers read. The stored operating mode and the platform
 * version decide which controls stay on the page, and mode 3 drops the LED color controls and the
 * per-account list. refreshAccounts runs on create and on each resume: it gives every Google
 * account on the device a JSON settings entry and lists all stored entries alphabetically, each
 * opening its own fragment. onDestroyView stops whatever test the current mode may have running.
 */
package com.dramevel.lightmanager2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.Toast;


import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class GmailSettingsFragment extends PreferenceFragment {

    private SwitchPreference enablePref;
    private ListPreference colorPref;
    private ListPreference iconColorPref;
    private ListPreference flashRatePref;
    /**
     * Static so that setCustomColorEnabled can reach it without an instance; it is only valid
     * after onCreate has assigned it.
     */
    private static CustomColorPickerPreference customColorPref;
    private static CustomColorPickerPreference customIconColorPref;
    private SwitchPreference personalEmailPref;
    private PreferenceCategory notificationCategory;
    private ListPreference iconLocPref;
    private ListPreference priorityPref;
    private CustomPreferenceScreen2 testPref;
    private SwitchPreference allowRecreatePref;

    /**
     * These statics start as null and are filled in by onCreate, so refreshAccounts and the other
     * static helpers must not run before the fragment has been created.
     */
    private static PreferenceCategory accountCategory = null;
    private static PreferenceScreen pageScreen = null;
    private static Preference adsPref = null;

    private static SharedPreferences preferences;
    /**
     * Parsed from the operating_mode preference string in onCreate; the shown code handles modes
     * 0, 1 and 3, and onDestroyView reads it again to pick which test to stop.
     */
    private int operatingMode;

    /**
     * Kept for the permission checks and dialogs inside the static refreshAccounts listener, which
     * has no fragment instance to ask.
     */
    private static Activity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gmail);

        // Change title
        getActivity().setTitle(R.string.gmail_title);

        // Get default shared preferences file
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        activity = getActivity();

        pageScreen = (PreferenceScreen) findPreference(getString(R.string.gmail_page_key));
        adsPref = findPreference(getString(R.string.preference_ads));

        notificationCategory = (PreferenceCategory) findPreference(getString(R.string.gmail_pc_key));
        enablePref = (SwitchPreference) findPreference(getString(R.string.gmail_enable_key));
        colorPref = (ListPreference) findPreference(getString(R.string.gmail_color_key));
        iconColorPref = (ListPreference) findPreference(getString(R.string.gmail_icon_color_key));
        flashRatePref = (ListPreference) findPreference(getString(R.string.gmail_flashrate_key));
        customColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.gmail_custom_color_key));
        customIconColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.gmail_icon_custom_color_key));
        personalEmailPref = (SwitchPreference) findPreference(getString(R.string.gmail_personal_email_enable_key));
        allowRecreatePref = (SwitchPreference) findPreference(getString(R.string.gmail_allow_recreate_key));
        iconLocPref = (ListPreference) findPreference(getString(R.string.gmail_iconloc_key));
        priorityPref = (ListPreference) findPreference(getString(R.string.gmail_priority_key));
        testPref = (CustomPreferenceScreen2) findPreference(getString(R.string.gmail_test_key));
        accountCategory = (PreferenceCategory) findPreference(getString(R.string.gmail_by_account_key));

        // When ads are removed the placeholder preference is dropped from the page; otherwise its
        // layout is sized to the screen.
        if (MainActivity.adsRemoved) {
            pageScreen.removePreference(adsPref);
        }
        else {
            updateAdLayout();
        }

        // The master switch enables or disables every dependent control through
        // setControlsEnabled, and each change notifies the backup system.
        enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Boolean enabled = false;
                try {
                    // parseBoolean returns false for any text other than "true", so a malformed
                    // value leaves the controls disabled rather than throwing.
                    enabled = Boolean.parseBoolean(String.valueOf(o));
                }
                catch (Exception E) {
                    if (preferences.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext, "GmailActivity " +
                                "onCreate() - "
                                + E.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                setControlsEnabled(enabled);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });

        // Controls set here
        boolean isEnabled = preferences.getBoolean(getString(R.string.gmail_enable_key), true);
        enablePref.setChecked(isEnabled);
        // Each list shows its current entry as its summary.
        colorPref.setSummary(colorPref.getEntry());
        iconColorPref.setSummary(iconColorPref.getEntry());
        flashRatePref.setSummary(flashRatePref.getEntry());
        // The picker passes the color as an integer; it is turned into a hex string and
        // upper-cased for display.
        customColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(
                        CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });
        customIconColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(
                        CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });
        // The stored hex replaces the summary only when it differs from the default pink, so an
        // untouched picker keeps the summary from the XML.
        String customColorHex = preferences.getString(
                getString(R.string.gmail_custom_color_key),
                getString(R.string.color_map_pink_default));
        if (!customColorHex.equalsIgnoreCase(getString(R.string.color_map_pink_default))) {
            customColorPref.setSummary(customColorHex.toUpperCase());
        }
        String iconCustomColorHex = preferences.getString(
                getString(R.string.gmail_icon_custom_color_key),
                getString(R.string.color_map_white_default));
        if (!iconCustomColorHex.equalsIgnoreCase(getString(R.string.color_map_white_default))) {
            customIconColorPref.setSummary(iconCustomColorHex.toUpperCase());
        }
        // This switch never holds a checked state: a click clears it and opens the system
        // notification-listener settings, and onResume removes it once access has been granted.
        personalEmailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                personalEmailPref.setChecked(false);
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivityForResult(intent, 0);
                return true;
            }
        });
        allowRecreatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Boolean enabled = false;
                try {
                    enabled = Boolean.parseBoolean(String.valueOf(o));
                }
                catch (Exception E) {
                    if (preferences.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext, "GmailActivity " +
                                "onCreate() - "
                                + E.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                // Turning the option on only shows an informational dialog with a single OK
                // button; the change is accepted either way because the listener returns true.
                if (enabled) {
                    // Show dialog
                    // Confirm dialog
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                    alertDialog.setMessage(
                            MainActivity.appContext.getString(R.string.gmail_allow_recreate_message));
                    alertDialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            MainActivity.appContext.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    return;
                                }
                            }
                    );

                    alertDialog.show();
                }

                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });
        iconLocPref.setSummary(iconLocPref.getEntry());
        priorityPref.setSummary(priorityPref.getEntry());
        setControlsEnabled(isEnabled);

        // The personal-email prompt only makes sense on API 18 or later while notification access
        // is still off, so it is removed in every other case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ||
                LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
            notificationCategory.removePreference(personalEmailPref);
        }

        operatingMode =
                Integer.parseInt(preferences.getString(getString(R.string.operating_mode_key),
                        getString(R.string.operating_mode_defaultvalue)));

        // Allow-recreate is kept only in mode 0 on API 18 or later, and there it follows the
        // master switch; in every other case it is removed.
        if (operatingMode == 0 &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            allowRecreatePref.setEnabled(isEnabled);
        }
        else {
            notificationCategory.removePreference(allowRecreatePref);
        }

        // Icon location and icon colors are kept only when notification access is on and the mode
        // is 3.
        boolean notificationAccessOn = LightManagerService.isNotificationAccessEnabled(MainActivity.appContext);
        if (!notificationAccessOn || operatingMode != 3) {
            notificationCategory.removePreference(iconLocPref);
            notificationCategory.removePreference(iconColorPref);
            notificationCategory.removePreference(customIconColorPref);
        }

        // The priority list is removed below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notificationCategory.removePreference(priorityPref);
        }

        // Mode 3 uses the screen instead of the LED, so the flash-rate, LED color and per-account
        // controls go, and the test entry gets the screen-mode summary.
        if (operatingMode == 3) {
            notificationCategory.removePreference(flashRatePref);
            notificationCategory.removePreference(colorPref);
            notificationCategory.removePreference(customColorPref);
            notificationCategory.removePreference(personalEmailPref);
            notificationCategory.removePreference(allowRecreatePref);
            testPref.setSummary(getString(R.string.test_screen_mode_summary));
            pageScreen.removePreference(accountCategory);
        }
        else {
            refreshAccounts();
        }
    }

    /**
     * Applies the master switch to every dependent control; each custom color picker is enabled
     * only when the switch is on and its list is set to the custom entry.
     */
    private void setControlsEnabled(boolean val) {

        flashRatePref.setEnabled(val);
        colorPref.setEnabled(val);
        iconColorPref.setEnabled(val);
        personalEmailPref.setEnabled(val);
        allowRecreatePref.setEnabled(val);
        // 9 selects the custom color
        if (Integer.parseInt(colorPref.getValue()) == 9 && val) {
            setCustomColorEnabled(true);
        }
        else {
            setCustomColorEnabled(false);
        }
        if (Integer.parseInt(iconColorPref.getValue()) == 9 && val) {
            setIconCustomColorEnabled(true);
        }
        else {
            setIconCustomColorEnabled(false);
        }
        iconLocPref.setEnabled(val);
        priorityPref.setEnabled(val);
        testPref.setEnabled(val);
        // Disabling the category also disables the account button and the account entries it
        // contains.
        accountCategory.setEnabled(val);
    }

    /**
     * Uses the system display metrics, so the height is the device's full screen height and not
     * the window's.
     */
    private void updateAdLayout() {
        // Pick the ad layout by screen height in dp
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = metrics.heightPixels / metrics.density;
        // Rounds to the nearest dp. For example, 1920 pixels at density 3.0 gives 640 dp, which
        // falls between 400 and 720 and picks ad_dummy.
        int dpInInt = (int) (dp + 0.5);

        if (dpInInt > 720) {
            adsPref.setLayoutResource(R.layout.ad_dummy90);
        }
        else if (dpInInt > 400) {
            adsPref.setLayoutResource(R.layout.ad_dummy);
        }
        else {
            adsPref.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    /**
     * Swaps this screen out of R.id.container for the add-account fragment and puts it on the back
     * stack, so Back returns here and onResume rebuilds the list.
     */
    public static void openAddAccountFragment() {
        FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
        GmailAccountFragment addGmailAccountFragment = new GmailAccountFragment();
        fragmentTransaction.replace(R.id.container, addGmailAccountFragment);
        // The back-stack entry name is the literal string "null", not a null reference.
        fragmentTransaction.addToBackStack("null");
        fragmentTransaction.commit();
    }

    /**
     * Opens the per-account settings fragment; the account it shows comes from
     * MainActivity.lastContactName, which the account entry's click listener sets first.
     */
    public static void openAccountListFragment() {
        FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
        NotificationContactFragment notificationContactFragment = new NotificationContactFragment();
        fragmentTransaction.replace(R.id.container, notificationContactFragment);
        fragmentTransaction.addToBackStack("null");
        fragmentTransaction.commit();
    }

    public static void setCustomColorEnabled(boolean val) {
        customColorPref.setEnabled(val);
    }

    public static void setIconCustomColorEnabled(boolean val) {
        customIconColorPref.setEnabled(val);
    }

    /**
     * Rebuilds the account category from scratch: an add-account button, then one entry for every
     * stored account in alphabetical order. Because removeAll runs first, repeated calls from
     * onCreate and onResume do not duplicate entries.
     */
    public static void refreshAccounts() {
        accountCategory.removeAll();

        // Add account button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Preference buttonPref = new Preference(MainActivity.appContext);
            buttonPref.setTitle(MainActivity.appContext.getString(R.string.add_account_title));
            buttonPref.setSummary(MainActivity.appContext.getString(R.string.add_account_summary));

            buttonPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // If GET_ACCOUNTS is already granted, the add-account fragment opens at once;
                    // otherwise a rationale dialog or a direct permission request follows, both
                    // using request code 4.
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.GET_ACCOUNTS)
                            == PackageManager.PERMISSION_GRANTED) {
                        GmailSettingsFragment.openAddAccountFragment();
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            android.Manifest.permission.GET_ACCOUNTS)) {
                        // Add message
                        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.setMessage(activity.getString(R.string.permission_check_contacts_gmail));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                activity.getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK in the rationale dialog asks for the permission again
                                        // with the same request code as the direct request below.
                                        ActivityCompat.requestPermissions(
                                                activity,
                                                new String[]{android.Manifest.permission
                                                        .GET_ACCOUNTS},
                                                4);

                                    }
                                });

                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                activity.getString(android.R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                        // Show dialog
                        alertDialog.show();
                    }
                    else {
                        // Ask
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.GET_ACCOUNTS},
                                4);
                    }
                    return true;
                }
            });

            accountCategory.addPreference(buttonPref);
        }

        // Only accounts of type com.google are read, so other account types never get an entry.
        Account[] accounts = AccountManager.get(MainActivity.appContext)
                .getAccountsByType("com.google");

        for (Account account : accounts) {
            try {
                // Add account to setting if not exist
                final String accountName = account.name;
                JSONObject accountEntry = null;
                // Lookup of the account's stored entry; a failure here is taken to mean the entry
                // is missing.
                try {
                    accountEntry = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity
                            .appContext.getString(R.string
                            .pref_gmail_by_account)).getJSONObject(accountName);
                }
                catch (Exception E) {
                    // if doesn't exist
                    accountEntry = new JSONObject();
                    accountEntry.put(MainActivity.appContext.getString(R.string.json_enable), "1");
                    accountEntry.put(MainActivity.appContext.getString(R.string.json_flash_rate), MainActivity.appContext.getString(R.string.gmail_flashrate_defaultvalue));
                    accountEntry.put(MainActivity.appContext.getString(R.string.json_color), MainActivity.appContext.getString(R.string.gmail_color_defaultvalue));
                    accountEntry.put(MainActivity.appContext.getString(R.string.json_hex_code),
                            MainActivity.appContext.getString(R.string.color_map_pink_default));
                    LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, MainActivity
                                    .appContext.getString(R.string.pref_gmail_by_account), accountName,
                            accountEntry);
                    MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                }
            }
            catch (Exception E) {
                if (preferences.getBoolean(MainActivity.appContext.getString(R.string
                                .show_toast_key),
                        true)) {
                    Toast.makeText(MainActivity.appContext,
                            "GmailActivity " + "fnRefreshAccountNotification() - " + E.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        // Read stored values
        JSONObject storedAccounts = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity
                .appContext.getString(R.string.pref_gmail_by_account));
        if (storedAccounts != null) {
            // Sort account names alphabetically
            SortedMap<String, String> map = new TreeMap<String, String>();
            Iterator<?> keys = storedAccounts.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                map.put(key, key);
            }

            List<String> sortedAccountNames = new LinkedList<String>(map.values());
            for (final String accountName : sortedAccountNames) {
                CustomPreferenceScreen ps = new CustomPreferenceScreen(MainActivity.appContext);
                ps.setTitle(accountName);
                // Every account entry is given the same key.
                ps.setKey(MainActivity.appContext.getString(R.string.gmail_by_account_ps_key));

                ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The clicked account name and type 0 are left in MainActivity statics,
                        // which is how the opened fragment learns which account to edit.
                        MainActivity.lastContactName = accountName;
                        MainActivity.lastContactType = 0;
                        GmailSettingsFragment.openAccountListFragment();
                        return true;
                    }
                });

                accountCategory.addPreference(ps);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops whatever test the current mode may have started, so nothing keeps running after
        // leaving the screen. Mode 2 has no branch, and only LightManagerService.keepFlags is cleared for it.
        if (operatingMode == 0) {
            if (LightManagerService.notificationManager != null) {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        }
        else if (operatingMode == 1) {
            LightManagerService.stopTest();
            LightManagerService.refreshLed(false);
        }
        else if (operatingMode == 3) {
            LightManagerService.stopTest();
            ScreenModeActivity.closeScreenMode();
        }

        // Reset after the mode-specific cleanup and before the superclass tears the view down.
        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Change title
        getActivity().setTitle(R.string.gmail_title);
        // Rebuilt on every resume so that accounts added in the add-account fragment, or newly
        // granted permissions, show up when the user comes back. It runs in mode 3 too, where the
        // category is no longer on the page.
        refreshAccounts();

        // Repeats the onCreate check because the user may have granted notification access in
        // system settings while away from this screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ||
                LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
            notificationCategory.removePreference(personalEmailPref);
        }

        super.onResume();
    }
}
