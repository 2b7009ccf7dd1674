/*
 * Builds a settings screen for one messaging notification source: a switch, color, flash rate,
 * icon, priority and test entries, plus a per-contact category. onCreate looks up entries,
 * attaches listeners, applies the switch through setPrefsEnabled and prunes entries by mode,
 * platform level and access state. addContactPreferences rebuilds the contact category from a
 * stored JSON object whose keys are contact names. The add entry and each contact row check
 * READ_CONTACTS and RECEIVE_SMS before acting, and static fields let those static paths reach the
 * activity. On API 18+ a red banner reports missing notification access, and onResume refreshes it
 * along with the contacts.
 */
package com.dramevel.lightmanager2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import com.dramevel.lightmanager2.control.DisplayUtils;

public class HandcentSmsSettingsFragment extends PreferenceFragment {

    /**
     * Default shared preferences, reassigned by each onCreate; the switch listener reads the toast
     * flag from it.
     */
    private static SharedPreferences prefs;
    private SwitchPreference enablePref;
    private ListPreference colorPref;
    private ListPreference iconColorPref;
    /**
     * Static so the static setters can reach them; each new instance's onCreate replaces them.
     */
    private static CustomColorPickerPreference customColorPref;
    private static CustomColorPickerPreference iconCustomColorPref;
    private ListPreference flashRatePref;
    private ListPreference priorityPref;
    private PreferenceCategory category;
    private ListPreference iconLocPref;
    private CustomPreferenceScreen2 testPref;
    /**
     * Parsed in onCreate. It picks the onDestroyView cleanup for 0, 1 or 3 and decides whether the
     * contact category is shown.
     */
    private int operatingMode;
    private LinearLayout noticeLayout = null;
    /**
     * Static so the static addContactPreferences can rebuild it. It is set in onCreate from this
     * screen's XML.
     */
    private static PreferenceCategory contactCategory = null;
    /**
     * Null below API 18, so every use is guarded by the same SDK check.
     */
    private static TextView noticeView = null;
    private static PreferenceScreen screen = null;
    private static Preference adPref = null;
    /**
     * Set in onCreate before any listener can fire. The static helpers and permission checks use
     * it instead of getActivity(), so permission and picker results go to the activity, not to
     * this fragment.
     */
    private static Activity activity = null;

    /**
     * Builds the first entry of the contact category. When both READ_CONTACTS and RECEIVE_SMS are
     * granted, a click picks a contact. If neither permission needs a rationale, it requests both
     * at once with code 14. If at least one needs a rationale, a dialog explains first and
     * requests only on OK; cancel does nothing. The click is always reported as handled.
     */
    private Preference createAddContactPreference() {
        Preference addContactPreference = new Preference(MainActivity.appContext);
        addContactPreference.setTitle(getString(R.string.add_contact_title));
        addContactPreference.setSummary(getString(R.string.add_contact_summary));
        addContactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(ContextCompat.checkSelfPermission(HandcentSmsSettingsFragment.activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(HandcentSmsSettingsFragment.activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(HandcentSmsSettingsFragment.activity, Manifest.permission.READ_CONTACTS) == false &&
                            ActivityCompat.shouldShowRequestPermissionRationale(HandcentSmsSettingsFragment.activity, Manifest.permission.RECEIVE_SMS) == false){
                        ActivityCompat.requestPermissions(HandcentSmsSettingsFragment.activity,
                                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS},
                                14);
                    }else{
                        AlertDialog alertDialog = new AlertDialog.Builder(HandcentSmsSettingsFragment.activity).create();
                        alertDialog.setMessage(getString(R.string.permission_check_contacts_sms));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(HandcentSmsSettingsFragment.activity,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS},
                                        14);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        alertDialog.show();
                    }
                }
                return true;
            }
        });
        return addContactPreference;
    }

    /**
     * Opens the system contact picker from the stored activity. The result therefore arrives in
     * the activity's onActivityResult under request code 95, not in this fragment. It relies on
     * onCreate having set activity.
     */
    public static void pickContact() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                Uri.parse("content://contacts"));
        intent.setType("vnd.android.cursor.dir/contact");
        activity.startActivityForResult(intent, 95);
    }

    public static void setCustomColorEnabled(boolean bEnabled){
        customColorPref.setEnabled(bEnabled);
    }

    /**
     * Rebuilds the contact category from scratch. removeAll runs first, so calls from both
     * onCreate and onResume never leave duplicate rows. Names come from the stored JSON object's
     * keys and are sorted in natural String order, which is case-sensitive. For example, keys
     * "bob", "Alice", "Carl" become rows Alice, Carl, bob. A null object leaves only the add
     * entry.
     */
    public static void addContactPreferences(Preference addContactPreference) {
        contactCategory.removeAll();
        contactCategory.addPreference(addContactPreference);
        JSONObject contactObj = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_handcent_by_contact));
        if (contactObj != null) {
            // Each key maps to itself, so the map acts as a sorted set; JSON keys are already
            // unique.
            SortedMap map = new TreeMap();
            Iterator ii = contactObj.keys();
            while(ii.hasNext()) {
                String contactName = ii.next().toString();
                map.put(contactName, contactName);
            }

            LinkedList sortedList = new LinkedList(map.values());
            Iterator i = sortedList.iterator();
            while (i.hasNext()) {
                final String contactName = i.next().toString();
                Preference contactEdit = new CustomPreferenceScreen(MainActivity.appContext);
                contactEdit.setTitle(contactName);
                // Every row gets this same key, so rows are told apart only by the contactName
                // captured in their listener.
                contactEdit.setKey(MainActivity.appContext.getString(R.string.handcent_by_contact_ps_key));
                contactEdit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The contact name and type 17 are stored before the permission check, so
                        // they are already set even when the contact fragment is not opened right
                        // away.
                        MainActivity.lastContactName = contactName;
                        MainActivity.lastContactType = 17;

                        if(ContextCompat.checkSelfPermission(HandcentSmsSettingsFragment.activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(HandcentSmsSettingsFragment.activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                            openContactsFragment();
                        } else {
                            // Follows the same permission flow as the add entry, but with request
                            // code 15, so this result is distinct from the code 14 request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(HandcentSmsSettingsFragment.activity, Manifest.permission.READ_CONTACTS) == false &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(HandcentSmsSettingsFragment.activity, Manifest.permission.RECEIVE_SMS) == false) {
                                ActivityCompat.requestPermissions(HandcentSmsSettingsFragment.activity,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS},
                                        15);
                            } else {
                                AlertDialog alertDialog = new AlertDialog.Builder(HandcentSmsSettingsFragment.activity).create();
                                alertDialog.setMessage(HandcentSmsSettingsFragment.activity.getString(R.string.permission_check_contacts_sms));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, HandcentSmsSettingsFragment.activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ActivityCompat.requestPermissions(HandcentSmsSettingsFragment.activity,
                                                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS},
                                                15);
                                    }
                                });
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, HandcentSmsSettingsFragment.activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                alertDialog.show();
                            }
                        }

                        return true;
                    }
                });

                contactCategory.addPreference(contactEdit);
            }
        }
    }

    /**
     * Swaps NotificationContactFragment into R.id.container through MainActivity's static fragment
     * manager. The transaction is added to the back stack, so Back returns to this screen and its
     * onResume rebuilds the contact rows. Replacing this fragment destroys its view, so
     * onDestroyView's per-mode cleanup also runs on the way in.
     */
    public static void openContactsFragment() {
        final FragmentManager fragmentManager = MainActivity.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        NotificationContactFragment newFragment = new NotificationContactFragment();

        transaction.replace(R.id.container, newFragment);
        transaction.addToBackStack("null");

        transaction.commit();
    }

    public static void setIconCustomColorEnabled(boolean bEnabled){
        iconCustomColorPref.setEnabled(bEnabled);
    }

    /**
     * Applies the switch state to every dependent entry, including the whole contact category. The
     * custom pickers also need their list at value 9, and both lists must parse as integers. It is
     * called from onCreate with the stored value and from the switch listener with each new value.
     */
    private void setPrefsEnabled(boolean bEnabled){
        flashRatePref.setEnabled(bEnabled);
        colorPref.setEnabled(bEnabled);
        iconColorPref.setEnabled(bEnabled);
        // list value 9 turns on the matching custom color picker
        if(Integer.parseInt(colorPref.getValue()) == 9 && bEnabled == true){
            setCustomColorEnabled(true);
        }else{
            setCustomColorEnabled(false);
        }
        if(Integer.parseInt(iconColorPref.getValue()) == 9 && bEnabled == true){
            setIconCustomColorEnabled(true);
        }else{
            setIconCustomColorEnabled(false);
        }

        iconLocPref.setEnabled(bEnabled);
        priorityPref.setEnabled(bEnabled);
        testPref.setEnabled(bEnabled);
        contactCategory.setEnabled(bEnabled);
    }

    /**
     * Sizes the ad placeholder by rounded screen height in dp; exactly 400 is not above 400. For
     * example, 800 px at density 2.0 gives 400 dp and gets ad_dummy32, while 1280 px at density
     * 2.0 gives 640 dp and gets ad_dummy.
     */
    private void applyAdLayout() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int dpHeight = (int) (metrics.heightPixels / metrics.density  + 0.5);
        if (dpHeight > 720) {
            adPref.setLayoutResource(R.layout.ad_dummy90);
        } else if (dpHeight > 400) {
            adPref.setLayoutResource(R.layout.ad_dummy);
        } else {
            adPref.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the XML first, because every lookup below reads from it.
        addPreferencesFromResource(R.xml.handcentsms);
        getActivity().setTitle(R.string.handcentsms_title);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stored before any listener is built, because the click handlers and static helpers read
        // it.
        activity = getActivity();
        screen = (PreferenceScreen) findPreference(getString(R.string.handcentsms_page_key));
        adPref = findPreference(getString(R.string.preference_ads));
        category = (PreferenceCategory) findPreference(getString(R.string.handcentsms_pc_key));
        enablePref = (SwitchPreference) findPreference(getString(R.string.handcentsms_enable_key));
        colorPref = (ListPreference) findPreference(getString(R.string.handcentsms_color_key));
        iconColorPref = (ListPreference) findPreference(getString(R.string.handcentsms_icon_color_key));
        flashRatePref = (ListPreference) findPreference(getString(R.string.handcentsms_flashrate_key));
        customColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.handcentsms_custom_color_key));
        iconCustomColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.handcentsms_icon_custom_color_key));
        iconLocPref = (ListPreference) findPreference(getString(R.string.handcentsms_iconloc_key));
        priorityPref = (ListPreference) findPreference(getString(R.string.handcentsms_priority_key));
        testPref = (CustomPreferenceScreen2) findPreference(getString(R.string.handcentsms_test_key));

        contactCategory = (PreferenceCategory) findPreference(getString(R.string.handcent_by_contact_key));

        // With ads removed the placeholder is dropped from the screen; otherwise its layout is
        // sized for the display.
        if (MainActivity.adsRemoved) {
            screen.removePreference(adPref);
        } else {
            applyAdLayout();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
 /* Notification Listener Service Access Check */
            noticeView = new TextView(MainActivity.appContext);
            noticeView.setText(getString(R.string.notification_access_required));
            noticeView.setTextColor(Color.WHITE);
            noticeView.setPadding(3, 3, 3, 3);
            noticeView.setBackgroundColor(Color.RED);

            LinearLayout layout = new LinearLayout(MainActivity.appContext);
            layout.addView(noticeView);
            layout.setGravity(Gravity.TOP | Gravity.RIGHT);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Top padding of one action bar height keeps the banner below the bar. The host must
            // be an AppCompatActivity with a support action bar.
            layout.setPadding(0, ((AppCompatActivity) this.getActivity()).getSupportActionBar()
                            .getHeight(), 0,
                    0);

            // The banner is added to the activity content, not to this fragment's view. That is
            // why onDestroyView hides it and onDestroy removes it.
            getActivity().addContentView(layout, params);
            noticeLayout = layout;

            // Sets the banner's initial state; onResume re-checks it each time the screen returns.
            if(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == true){
                noticeView.setVisibility(View.INVISIBLE);
            }else{
                noticeView.setVisibility(View.VISIBLE);
            }
        }

        // Missing values read as off. The same value feeds setPrefsEnabled near the end of
        // onCreate.
        boolean enabled = prefs.getBoolean(getString(R.string.handcentsms_enable_key), false);
        enablePref.setChecked(enabled);
        enablePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean bEnabled = false;
                try{
                    bEnabled = Boolean.parseBoolean(String.valueOf(newValue));
                }
                catch(Exception ex){
                    if (prefs.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext, "HandcentSMSActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if(bEnabled == true && LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == false){
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                        alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                // Started from the fragment with request code 0. The banner
                                // updates through onResume when the user comes back.
                                startActivityForResult(intent, 0);
                            }
                        });
                        alertDialog.show();
                    }
                }

                setPrefsEnabled(bEnabled);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });

        // Each list summary is set from its current entry once, at creation.
        colorPref.setSummary(colorPref.getEntry());
        iconColorPref.setSummary(iconColorPref.getEntry());
        flashRatePref.setSummary(flashRatePref.getEntry());

        // Expects newValue to be a decimal integer string, shown as convertToHexString's output in
        // upper case. Returning true stores it. The icon picker listener below does the same.
        customColorPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                Integer color = Integer.valueOf(String.valueOf(newValue));
                String colorString = CustomColorPickerPreference.convertToHexString(color);
                preference.setSummary(colorString.toUpperCase());
                return true;
            }

        });

        iconCustomColorPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                Integer color = Integer.valueOf(String.valueOf(newValue));
                String colorString = CustomColorPickerPreference.convertToHexString(color);
                preference.setSummary(colorString.toUpperCase());
                return true;
            }
        });

        // The main custom color is compared against the orange default and the icon color against
        // white, both ignoring case. Only a different stored value replaces the XML summary.
        String colorString = prefs.getString(getString(R.string.handcentsms_custom_color_key), getString(R.string.color_map_orange_default));
        if(!colorString.equalsIgnoreCase(getString(R.string.color_map_orange_default))){
            customColorPref.setSummary(colorString.toUpperCase());
        }

        colorString = prefs.getString(getString(R.string.handcentsms_icon_custom_color_key), getString(R.string.color_map_white_default));
        if(!colorString.equalsIgnoreCase(getString(R.string.color_map_white_default))){
            iconCustomColorPref.setSummary(colorString.toUpperCase());
        }

        iconLocPref.setSummary(iconLocPref.getEntry());
        priorityPref.setSummary(priorityPref.getEntry());

        setPrefsEnabled(enabled);

        // Read after setPrefsEnabled, so the entries removed below already have their enabled
        // state.
        operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

        // Icon location and icon color entries stay only with access granted and mode 3. For
        // example, mode 1 removes all three regardless of access.
        if(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == false || operatingMode != 3){
            category.removePreference(iconLocPref);
            category.removePreference(iconColorPref);
            category.removePreference(iconCustomColorPref);
        }

        // The priority entry is kept only from API 23 on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            category.removePreference(priorityPref);
        }

        // Mode 3 drops the flash and color entries and the whole contact category, and the test
        // entry gets the screen-mode summary. Other modes fill the contact category on API 18 and
        // later and remove it below that.
        if(operatingMode == 3){
            category.removePreference(flashRatePref);
            category.removePreference(colorPref);
            category.removePreference(customColorPref);
            testPref.setSummary(getString(R.string.test_screen_mode_summary));
            screen.removePreference(contactCategory);
        } else {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                addContactPreferences(createAddContactPreference());
            } else {
                getPreferenceScreen().removePreference(contactCategory);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The banner is static and sits in the activity content, so it is hidden here or it would
        // stay over whatever replaces this screen.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            noticeView.setVisibility(View.INVISIBLE);

        // Undoes the output started for the current mode and clears LightManagerService.keepFlags. Mode 0 is cleared
        // only once the service's notificationManager exists.
        if (operatingMode == 0) {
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

        // Cleared after every mode's cleanup, including modes with no branch above.
        LightManagerService.keepFlags = false;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Takes the banner wrapper added in onCreate back out of the activity content.
        DisplayUtils.removeFromParent(noticeLayout);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // On API 18 and later each resume re-checks access for the banner and rebuilds the contact
        // rows, so changes to the stored contact JSON show on return.
        getActivity().setTitle(R.string.handcentsms_title);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) == true)
                noticeView.setVisibility(View.INVISIBLE);
            else
                noticeView.setVisibility(View.VISIBLE);

            addContactPreferences(createAddContactPreference());
        }
        super.onResume();
    }

}
