/*
 * Builds the missed-call settings page from the misscall XML and keeps a sorted list of
 * per-contact rows under it. onCreate loads the XML, finds each preference by key, drops or sizes
 * the ad row, and removes controls that the operating mode, notification access or Android version
 * leave unused. The enable switch drives setControlsEnabled, which switches the other controls
 * together. Contact rows are rebuilt from a JSON preference on create and on every resume; tapping
 * one, or the add-contact row, first checks the contacts and phone-state permissions. Static
 * fields let the static helpers reach these views, so onCreate must run before any helper.
 */
package com.dramevel.lightmanager2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.ContactsContract;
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

public class MissCallFragment extends PreferenceFragment {

    private SwitchPreference enablePreference;
    private ListPreference flashRatePreference;
    private ListPreference colorPreference;
    private ListPreference iconColorPreference;
    /**
     * Static so the static setCustomColorEnabled can reach it; it stays null until onCreate
     * assigns it.
     */
    private static CustomColorPickerPreference customColorPreference;
    private static CustomColorPickerPreference iconCustomColorPreference;
    private ListPreference iconLocPreference;
    private ListPreference priorityPreference;
    private CustomPreferenceScreen2 testPreference;
    /**
     * Null until onCreate finds it; populateContactList and setControlsEnabled both dereference
     * it, so neither may run earlier.
     */
    private static PreferenceCategory contactCategory = null;
    private static SharedPreferences preferences;
    /**
     * The hosting activity, stored in onCreate so the static contact picker and the permission
     * checks in the row listeners have a context to use.
     */
    private static Activity activity = null;
    private PreferenceCategory category;
    /**
     * Parsed from the stored operating-mode string in onCreate; it decides which controls onCreate
     * removes and which teardown onDestroyView performs.
     */
    private int operatingMode;
    private static PreferenceScreen screen = null;
    /**
     * Removed from screen when ads are off, otherwise given a height-dependent layout in
     * updateAdLayout.
     */
    private static Preference adsPreference = null;

    /**
     * Opens the system contact picker with request code 88. Because it goes through
     * activity.startActivityForResult, the picked contact is delivered to the activity's
     * onActivityResult, not to this fragment, so that handler must check for 88.
     */
    public static void launchContactPicker() {
        Intent in = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        in.setType(ContactsContract.Contacts.CONTENT_TYPE);
        activity.startActivityForResult(in, 88);
    }

    /**
     * Rebuilds the contact category: the given add-contact row goes back first, then one row per
     * key of the JSON preference, in sorted order. If the preference is null, only the add-contact
     * row is left. Clearing first lets onCreate and onResume both call this without duplicating
     * rows.
     */
    public static void populateContactList(Preference addContactPreference) {
        contactCategory.removeAll();
        contactCategory.addPreference(addContactPreference);
        JSONObject contactNameJson = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_misscall_by_contact));

        if(contactNameJson != null) {
            // The map of each name to itself only sorts the names by natural String order, which
            // is case-sensitive: keys Zoe, adam and Bob come out as Bob, Zoe, adam. JSON keys are
            // unique, so no name is lost.
            SortedMap<String,String> sortedSet = new TreeMap<String,String>();
            for (Iterator it = contactNameJson.keys(); it.hasNext();) {
                String k = it.next().toString();
                sortedSet.put(k, k);
            }

            List<String> contacts = new LinkedList<String>(sortedSet.values());
            for (final String c : contacts) {
                CustomPreferenceScreen ps = new CustomPreferenceScreen(MainActivity.appContext);
                ps.setTitle(c);
                // Every contact row gets the same key, so the key marks the row kind only; which
                // contact a row stands for lives in the captured name c.
                ps.setKey(MainActivity.appContext.getString(R.string.misscall_by_contact_ps_key));
                ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Set before the permission check so the chosen name and type 2 are in
                        // place on every path, including the ones that only send a permission
                        // request.
                        MainActivity.lastContactName = c;
                        MainActivity.lastContactType = 2;
                        int perm1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
                        int perm2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                        // Both READ_CONTACTS and READ_PHONE_STATE must be granted; if either is
                        // missing, the request path below asks for both together.
                        if (perm1 == PackageManager.PERMISSION_GRANTED && perm2 == PackageManager.PERMISSION_GRANTED) {
                            openContactsFragment();
                        } else {
                            // When neither permission needs a rationale, as on a first request, it
                            // asks at once with code 7; otherwise a dialog explains first, its OK
                            // sends the same request and its Cancel does nothing. Code 7 keeps
                            // these results apart from the add-contact row's code 6.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 7);
                            } else {
                                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                                // activity.getString is used because this static method has no
                                // fragment instance to call getString on.
                                alertDialog.setMessage(activity.getString(R.string.permission_check_contacts_phone));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 7);
                                            }
                                        }
                                );
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }
                                );
                                alertDialog.show();
                            }
                        }
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
                contactCategory.addPreference(ps);
            }
        }
    }

    /**
     * Needs onCreate to have assigned the static field first.
     */
    public static void setCustomColorEnabled(boolean enabled) {
        customColorPreference.setEnabled(enabled);
    }

    /**
     * Swaps NotificationContactFragment into the container and records it on the back stack, so Back returns
     * to this page.
     */
    public static void openContactsFragment() {
        FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, new NotificationContactFragment());
        fragmentTransaction.addToBackStack("null");
        fragmentTransaction.commit();
    }

    public static void setIconCustomColorEnabled(boolean enabled) {
        iconCustomColorPreference.setEnabled(enabled);
    }

    /**
     * Every other control follows the master switch. The two custom-colour pickers are the
     * exception: each is enabled only when the page is enabled and its list value parses to 9, so
     * with enabled true and a colour value of 3 the picker stays off.
     */
    private void setControlsEnabled(boolean enabled) {
        flashRatePreference.setEnabled(enabled);
        colorPreference.setEnabled(enabled);
        iconColorPreference.setEnabled(enabled);
        if (Integer.parseInt(colorPreference.getValue()) == 9 && enabled) {
            setCustomColorEnabled(true);
        } else {
            setCustomColorEnabled(false);
        }
        if (Integer.parseInt(iconColorPreference.getValue()) == 9 && enabled) {
            setIconCustomColorEnabled(true);
        } else {
            setIconCustomColorEnabled(false);
        }
        iconLocPreference.setEnabled(enabled);
        priorityPreference.setEnabled(enabled);
        testPreference.setEnabled(enabled);

        contactCategory.setEnabled(enabled);
    }

    /**
     * Creates a new add-contact row on each call, since populateContactList clears the category
     * and needs a row to put back. Its click follows the same permission steps as a contact row
     * but uses request code 6 and ends in launchContactPicker instead of opening
     * NotificationContactFragment.
     */
    private Preference createAddContactPreference() {
        Preference addContactPreference = new Preference(MainActivity.appContext);
        addContactPreference.setTitle(MainActivity.appContext.getString(R.string.add_contact_title));
        addContactPreference.setSummary(MainActivity.appContext.getString(R.string.add_contact_summary));
        addContactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                int perm1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
                int perm2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                if (perm1 == PackageManager.PERMISSION_GRANTED && perm2 == PackageManager.PERMISSION_GRANTED) {
                    launchContactPicker();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 6);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.setMessage(getString(R.string.permission_check_contacts_phone));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 6);
                                    }
                                }
                        );
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { }
                                }
                        );
                        alertDialog.show();
                    }

                }
                return true;
            }
        });
        return addContactPreference;
    }

    /**
     * Converts the screen height to dp, rounding by adding 0.5 before truncation, and picks the ad
     * layout by it: above 720 dp, above 400 dp, or smaller. For example 1920 px at density 3.0
     * gives 640.5, truncated to 640, which picks ad_dummy.
     */
    private void updateAdLayout() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int dpHeight = (int) (dm.heightPixels / dm.density + 0.5);

        if (dpHeight > 720) {
            adsPreference.setLayoutResource(R.layout.ad_dummy90);
        } else if (dpHeight > 400) {
            adsPreference.setLayoutResource(R.layout.ad_dummy);
        } else {
            adsPreference.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before any findPreference call below, or those lookups return
        // null.
        addPreferencesFromResource(R.xml.misscall);
        getActivity().setTitle(R.string.misscall_title);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stored for the static helpers and the row listeners, which have no fragment to ask.
        activity = getActivity();

        // Each cast assumes the XML declares that key with that preference type; a mismatch throws
        // ClassCastException here.
        screen = (PreferenceScreen) findPreference(getString(R.string.misscall_page_key));
        adsPreference = findPreference(getString(R.string.preference_ads));
        category = (PreferenceCategory)findPreference(getString(R.string.misscall_pc_key));
        enablePreference = (SwitchPreference)findPreference(getString(R.string.misscall_enable_key));
        flashRatePreference = (ListPreference)findPreference(getString(R.string.misscall_flashrate_key));
        colorPreference  = (ListPreference)findPreference(getString(R.string.misscall_color_key));
        iconColorPreference   = (ListPreference)findPreference(getString(R.string.misscall_icon_color_key));
        customColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.misscall_custom_color_key));
        iconCustomColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.misscall_icon_custom_color_key));
        iconLocPreference  = (ListPreference)findPreference(getString(R.string.misscall_iconloc_key));
        priorityPreference = (ListPreference)findPreference(getString(R.string.misscall_priority_key));
        testPreference = (CustomPreferenceScreen2)findPreference(getString(R.string.misscall_test_key));
        contactCategory =  (PreferenceCategory) findPreference(getString(R.string.misscall_by_contact_key));

        // With ads removed the ad row is taken out of the screen; otherwise it stays and gets a
        // height-based layout.
        if (MainActivity.adsRemoved) {
            screen.removePreference(adsPreference);
        } else {
            updateAdLayout();
        }

        // Applies the new switch state to the other controls before it is saved, returns true so
        // the change is kept, and tells MainActivity that backup data changed.
        enablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                Boolean enabled = false;
                try {
                    // String.valueOf of the Boolean yields true or false text, and parseBoolean
                    // gives true only for true, ignoring case.
                    enabled = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception ex) {
                    if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                        Toast.makeText(MainActivity.appContext, "MissCallActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                setControlsEnabled(enabled);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });

        // This page defaults to enabled, unlike the mobile-data and NFC pages. setChecked does not
        // call the change listener, so the control states are applied separately further down.
        boolean enabled = preferences.getBoolean(getString(R.string.misscall_enable_key), true);
        enablePreference.setChecked(enabled);

        // Each list summary shows the label of its currently stored value.
        colorPreference.setSummary(colorPreference.getEntry());
        iconColorPreference.setSummary(iconColorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());
        // newValue holds the colour as an integer; it is formatted by convertToHexString and
        // upper-cased for the summary.
        customColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                p.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)).intValue()).toUpperCase());
                return true;
            }
        });
        iconCustomColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                p.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)).intValue()).toUpperCase());
                return true;
            }
        });
        // The saved colour replaces the summary only when it differs, ignoring case, from the
        // green default, so an unchanged picker keeps the XML summary.
        String previousColor = preferences.getString(getString(R.string.misscall_custom_color_key), getString(R.string.color_map_green_default));
        if (!previousColor.equalsIgnoreCase(getString(R.string.color_map_green_default))) {
            customColorPreference.setSummary(previousColor.toUpperCase());
        }
        previousColor = preferences.getString(getString(R.string.misscall_icon_custom_color_key), getString(R.string.color_map_white_default));
        if (!previousColor.equalsIgnoreCase(getString(R.string.color_map_white_default))) {
            iconCustomColorPreference.setSummary(previousColor.toUpperCase());
        }

        iconLocPreference.setSummary(iconLocPreference.getEntry());
        priorityPreference.setSummary(priorityPreference.getEntry());
        // Runs after the lookups and summaries, since it touches every control, and before the
        // removals below, which may take some of them out.
        setControlsEnabled(enabled);

        // The mode is stored as a string, so it is parsed here; onDestroyView reads the parsed
        // value later.
        operatingMode = Integer.parseInt(preferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

        // The three icon controls stay only when notification access is on and the mode is 3; if
        // either fails they are removed.
        if(!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || operatingMode != 3) {
            category.removePreference(iconLocPreference);
            category.removePreference(iconColorPreference);
            category.removePreference(iconCustomColorPreference);
        }
        // Below API 23 the priority list is removed.
        if(Build.VERSION.SDK_INT < 23){
            category.removePreference(priorityPreference);
        }
        // Mode 3 drops the flash-rate and colour controls, changes the test summary, and removes
        // the whole contact category from the screen; other modes fill the contact list.
        if(operatingMode == 3) {
            category.removePreference(flashRatePreference);
            category.removePreference(colorPreference);
            category.removePreference(customColorPreference);
            testPreference.setSummary(getString(R.string.test_screen_mode_summary));
            screen.removePreference(contactCategory);
        } else {
            populateContactList(createAddContactPreference());
        }
    }

    /**
     * Leaving the page ends any test it may have started. Mode 0 cancels all posted notifications,
     * mode 1 stops the test and turns the light off, and mode 3 clears the screen-test flag and
     * closes screen mode. keepFlags is cleared in every mode before the view goes.
     */
    @Override
    public void onDestroyView() {
        if (operatingMode == 0) {
            // Both calls are skipped when the service has no notification manager.
            if (LightManagerService.notificationManager != null) {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        } else if (operatingMode == 1) {
            LightManagerService.stopTest();
            LightManagerService.refreshLed(false);
        } else if (operatingMode == 3) {
            LightManagerService.stopTest();
            ScreenModeActivity.closeScreenMode();
        }
        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        getActivity().setTitle(R.string.misscall_title);
        // The contact list is rebuilt on every resume, so names added or removed while another
        // page was shown appear on return.
        populateContactList(createAddContactPreference());
        super.onResume();
    }
}
