/*
 * A settings page for one notification source: a master switch, LED color, flash rate, icon color
 * and location, priority and test rows, two custom color pickers, and a list of contacts that each
 * have their own settings. onCreate inflates the XML, caches each preference in a field, applies
 * the stored switch state, and then removes the rows that do not apply to the current operating
 * mode, SDK level or notification access state. Several fields are static so that the static
 * helpers (pickContact, populateContacts, showContactListFragment and the custom color togglers)
 * can reach the live views; those helpers only work once onCreate has run. populateContacts
 * rebuilds the contact rows from a JSON preference whose keys are contact names, and each row
 * routes through a READ_CONTACTS plus RECEIVE_SMS permission check before a per-contact fragment
 * is shown. onDestroyView stops any running test for the current mode, and onDestroy removes the
 * warning banner that onCreate laid over the activity.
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
import android.graphics.Color;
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

public class GosmsProContactNotifier extends PreferenceFragment {

    /**
     * Null until onCreate runs; populateContacts and setControlsEnabled dereference it, so neither
     * may run before onCreate. Being static, it holds the views of the most recently created
     * instance.
     */
    private static PreferenceCategory contactsCategory = null;
    private static CustomColorPickerPreference iconCustomColorPref;
    private static CustomColorPickerPreference customColorPref;
    /**
     * Default shared preferences, read for the switch state, the toast setting, the saved custom
     * colors and the operating mode.
     */
    private static SharedPreferences preferences;

    /**
     * Created only on SDK 18 and above; onResume and onDestroyView touch it only behind the same
     * SDK check.
     */
    private static TextView accessWarningText = null;

    private static PreferenceScreen screen = null;
    private static Preference adsPref = null;
    /**
     * Host activity, set in onCreate and used by the static helpers for startActivityForResult,
     * permission checks and dialogs.
     */
    private static Activity activity = null;

    private PreferenceCategory category;
    private ListPreference colorPref;
    private SwitchPreference enablePref;
    private ListPreference iconColorPref;
    private ListPreference flashRatePref;

    private ListPreference iconLocationPref;
    private ListPreference priorityPref;

    /**
     * Parsed once in onCreate; it decides which rows are pruned there and which teardown branch
     * onDestroyView takes.
     */
    private int operatingMode;
    private CustomPreferenceScreen2 testPref;
    /**
     * Overlay holding the access warning. It stays null below SDK 18, and onDestroy passes it to
     * DisplayUtils.removeFromParent.
     */
    private LinearLayout warningLayout;

    public GosmsProContactNotifier() {
    }

    public static void pickContact() {

        // The picker is started through the activity rather than this fragment, so the result with
        // request code 92 is delivered to the activity's onActivityResult.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                                                Uri.parse("content://contacts"));
        contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        activity.startActivityForResult(contactPickerIntent, 92);
    }

    /**
     * Clears the category and re-adds noContactPref first, so the add-contact row always stays on
     * top. One row is then added per key of the stored JSON object. If the JSON is null, only that
     * first row remains. Calling it repeatedly, as onResume does, leaves no duplicates because of
     * the removeAll.
     */
    public static void populateContacts(Preference noContactPref) {

        contactsCategory.removeAll();
        contactsCategory.addPreference(noContactPref);

        JSONObject contacts_json = LightManagerService.getJsonPreference(MainActivity.appContext,MainActivity.appContext.getString(R.string.pref_gosmspro_by_contact));
        if (contacts_json != null) {
            // The TreeMap sorts names by their natural String order; for example, keys "Zoe" and
            // "Adam" come out as Adam, then Zoe. Uppercase letters sort before lowercase, so "bob"
            // comes after "Zoe".
            SortedMap<String, String> sortedMap = new TreeMap<String, String>();
            for (Iterator i = contacts_json.keys(); i.hasNext();) {
                String key = i.next().toString();
                sortedMap.put(key, key);
            }

            // Generate contact notification preference list.
            for (String contactName : new LinkedList<String>(sortedMap.values())) {

                CustomPreferenceScreen contactPns = new CustomPreferenceScreen(MainActivity.appContext);
                contactPns.setTitle(contactName);
                // Every contact row shares this key, so the key cannot identify a contact. The
                // chosen name travels through MainActivity.lastContactName instead.
                contactPns.setKey(MainActivity.appContext.getString(R.string.gosmspro_by_contact_ps_key));
                contactPns.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The name and type are stored before any permission flow, so they are
                        // already set when the per-contact fragment opens, whether that happens
                        // now or after a later permission grant.
                        MainActivity.lastContactName = contactName;
                        MainActivity.lastContactType = 16;

                        // Both permissions must be granted to go straight to the contact fragment;
                        // if either one is missing, the request path runs.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {

                            showContactListFragment();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                        Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                        Manifest.permission.RECEIVE_SMS)) {
                            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                            alertDialog.setMessage(activity.getString(R.string.permission_check_contacts_sms));
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                                activity.getString(android.R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ActivityCompat.requestPermissions(activity,
                                                                        new String[]{
                                                                                        Manifest.permission.READ_CONTACTS,
                                                                                        Manifest.permission.RECEIVE_SMS
                                                                        },
                                                                        13);
                                                    }
                                                });

                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                                activity.getString(android.R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {


                                                    }
                                                });
                            alertDialog.show();
                        } else {
                            // With no rationale needed, both permissions are requested at once,
                            // under the same code 13 used by the dialog's OK button.
                            ActivityCompat.requestPermissions(activity,
                                            new String[]{
                                                            Manifest.permission.READ_CONTACTS,
                                                            Manifest.permission.RECEIVE_SMS
                                            },
                                            13);
                        }

                        // Returning true marks the click as handled, so no default handling for
                        // this row's key follows.
                        return true;
                    }
                });

                contactsCategory.addPreference(contactPns);
            }
        }
    }

    /**
     * Dereferences the static picker, so it must not be called before onCreate has assigned it.
     */
    public static void setCustomColorEnabled(boolean enabled) {
        customColorPref.setEnabled(enabled);
    }

    public static void showContactListFragment()
    {
        // Replaces whatever fills R.id.container with the per-contact fragment. Adding the
        // transaction to the back stack means Back returns to this page.
        FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
        ft.replace(R.id.container, new NotificationContactFragment());
        ft.addToBackStack("null");
        ft.commit();
    }

    public static void setIconCustomColorEnabled(boolean enabled) {
        iconCustomColorPref.setEnabled(enabled);
    }

    /**
     * Turns the dependent rows on or off along with the master switch. A custom color picker is
     * enabled only when the switch is on and its list value parses to 9. For example, a color
     * value of "9" with the switch on enables customColorPref, while a value of "3" leaves it
     * disabled even with the switch on. Integer.parseInt throws if a list value is null or not
     * numeric.
     */
    private void setControlsEnabled(boolean enabled) {
        flashRatePref.setEnabled(enabled);

        colorPref.setEnabled(enabled);
        iconColorPref.setEnabled(enabled);

        if(Integer.parseInt(colorPref.getValue()) == 9 && enabled) {
            setCustomColorEnabled(true);
        } else {
            setCustomColorEnabled(false);
        }
        if (Integer.parseInt(iconColorPref.getValue()) == 9 && enabled) {
            setIconCustomColorEnabled(true);
        } else {
            setIconCustomColorEnabled(false);
        }
        iconLocationPref.setEnabled(enabled);
        priorityPref.setEnabled(enabled);

        testPref.setEnabled(enabled);
        contactsCategory.setEnabled(enabled);
    }

    /**
     * Builds the row placed at the top of the contacts category. With both permissions granted it
     * opens the contact picker; otherwise it goes through the same rationale or request flow as
     * the contact rows, but with request code 12 instead of 13.
     */
    private Preference createAddContactPreference() {
        Preference pref = new Preference(MainActivity.appContext);
        pref.setTitle(getString(R.string.add_contact_title));
        pref.setSummary(getString(R.string.add_contact_summary));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.RECEIVE_SMS)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setMessage(getString(R.string.permission_check_contacts_sms));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                        getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActivityCompat.requestPermissions(activity,
                                                                new String[]{
                                                                                Manifest.permission.READ_CONTACTS,
                                                                                Manifest.permission.RECEIVE_SMS
                                                                },
                                                                12);
                                            }
                                        });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                        getString(android.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {


                                            }
                                        });
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(activity,
                                    new String[]{
                                                    Manifest.permission.READ_CONTACTS,
                                                    Manifest.permission.RECEIVE_SMS
                                    },
                                    12);
                }

                // Returning true consumes the click.
                return true;
            }
        });

        return pref;
    }

    @SuppressWarnings("deprecation")
    private void updateAdsLayout() {
        Preference adDummy = findPreference(getString(R.string.preference_ads));
        // Resources.getSystem() reports metrics for the whole device screen, not for this
        // fragment's own view.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int h = (int)((metrics.heightPixels / metrics.density) + 0.5);

        // pick the ad placeholder size from the screen height in dp
        if (h > 720) {
            adDummy.setLayoutResource(R.layout.ad_dummy90); // big dummy layout
        } else if (h > 400) {
            adDummy.setLayoutResource(R.layout.ad_dummy); // medium layout
        } else {
            adDummy.setLayoutResource(R.layout.ad_dummy32); // small layout
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be inflated before any findPreference call below, or every lookup returns
        // null.
        addPreferencesFromResource(R.xml.gosmspro);

        getActivity().setTitle(R.string.gosmspro_title);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Assigned before populateContacts or any click handler can run, since those rely on it.
        activity = getActivity();
        screen = (PreferenceScreen) findPreference(getString(R.string.gosmspro_page_key));
        adsPref = findPreference(getString(R.string.preference_ads));

        category = (PreferenceCategory) findPreference(getString(R.string.gosmspro_pc_key));
        enablePref = (SwitchPreference) findPreference(getString(R.string.gosmspro_enable_key));
        colorPref = (ListPreference) findPreference(getString(R.string.gosmspro_color_key));
        iconColorPref = (ListPreference) findPreference(getString(R.string.gosmspro_icon_color_key));
        flashRatePref = (ListPreference) findPreference(getString(R.string.gosmspro_flashrate_key));

        customColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.gosmspro_custom_color_key));
        iconCustomColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.gosmspro_icon_custom_color_key));

        iconLocationPref = (ListPreference) findPreference(getString(R.string.gosmspro_iconloc_key));
        priorityPref = (ListPreference) findPreference(getString(R.string.gosmspro_priority_key));

        testPref = (CustomPreferenceScreen2) findPreference(getString(R.string.gosmspro_test_key));

        contactsCategory = (PreferenceCategory) findPreference(getString(R.string.gosmspro_by_contact_key));

        // When ads are removed the placeholder row is dropped; otherwise its layout is resized to
        // fit the screen.
        if (MainActivity.adsRemoved) {
            screen.removePreference(adsPref);
        } else {
            updateAdsLayout();
        }

        // Lays a red banner over the activity content at the top right, shown only while
        // notification access is off. The cast to AppCompatActivity requires the host to be one,
        // and the banner is pushed down by the action bar's current height.
        if (Build.VERSION.SDK_INT >= 18) {
            accessWarningText = new TextView(MainActivity.appContext);
            accessWarningText.setText(getString(R.string.notification_access_required));
            accessWarningText.setTextColor(Color.WHITE);
            accessWarningText.setPadding(3, 3, 3, 3);
            accessWarningText.setBackgroundColor(Color.RED);
            LinearLayout myLinearLayout = new LinearLayout(MainActivity.appContext);
            myLinearLayout.addView(accessWarningText);
            myLinearLayout.setGravity(Gravity.TOP | Gravity.RIGHT);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
            // keep the warning below the action bar
            myLinearLayout.setPadding(0,
                                    ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().getHeight(),
                                    0,
                                    0);
            getActivity().addContentView(myLinearLayout, p);
            warningLayout = myLinearLayout;
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                accessWarningText.setVisibility(View.INVISIBLE);
            } else {
                accessWarningText.setVisibility(View.VISIBLE);
            }
        }

        // The stored switch state defaults to false and is pushed into the switch, so the UI
        // matches storage before the listener is attached.
        final boolean pref_enabled = preferences.getBoolean(getString(R.string.gosmspro_enable_key), false);
        enablePref.setChecked(pref_enabled);
        enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference toggledPreference, Object newValue) {
                // Stays false if parsing fails, which disables the controls below.
                Boolean enabled = false;

                try {
                    enabled = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception e) {
                    if (preferences.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext,
                                        "GoSMSProActivity onCreate() - " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                    }
                }

                // Enabling on SDK 18 and above without notification access shows a dialog whose OK
                // button opens the system notification listener settings. The controls are enabled
                // anyway, whether or not access is later granted.
                if (Build.VERSION.SDK_INT >= 18 && enabled) {
                    if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                        alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                                MainActivity.appContext.getString(android.R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                                MainActivity.appContext.getString(android.R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                                        int which) {
                                                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                                        startActivityForResult(intent, 0);
                                                    }
                                                });
                        alertDialog.show();
                    }
                }

                // Runs for both on and off. Returning true then lets the switch persist the new
                // value, and backup is told the data changed.
                setControlsEnabled(enabled);

                MainActivity.notifyBackupDataChanged(MainActivity.appContext);

                return true;
            }
        });

        // Summaries show the human-readable entry of the stored value instead of the raw value.
        colorPref.setSummary(colorPref.getEntry());
        iconColorPref.setSummary(iconColorPref.getEntry());
        flashRatePref.setSummary(flashRatePref.getEntry());

        customColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The picker's new value arrives as an object whose string form must be a decimal
                // int; Integer.valueOf throws on anything else. The uppercase hex form becomes the
                // summary.
                preference.setSummary(
                                CustomColorPickerPreference.convertToHexString(
                                                Integer.valueOf(String.valueOf(newValue)).intValue()).toUpperCase());

                return true;
            }
        });
        iconCustomColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(
                                CustomColorPickerPreference.convertToHexString(
                                                Integer.valueOf(String.valueOf(newValue)).intValue()).toUpperCase());
                return true;
            }
        });

        // The saved custom color is shown as the summary only when it differs, ignoring case, from
        // the default; otherwise the summary from the XML stays.
        String str = preferences.getString(getString(R.string.gosmspro_custom_color_key),
                                        getString(R.string.color_map_orange_default));
        if (!str.equalsIgnoreCase(getString(R.string.color_map_orange_default))) {
            customColorPref.setSummary(str.toUpperCase());
        }
        str = preferences.getString(getString(R.string.gosmspro_icon_custom_color_key),
                                        getString(R.string.color_map_white_default));
        if (!str.equalsIgnoreCase(getString(R.string.color_map_white_default))) {
            iconCustomColorPref.setSummary(str.toUpperCase());
        }


        iconLocationPref.setSummary(iconLocationPref.getEntry());
        priorityPref.setSummary(priorityPref.getEntry());

        // Applies the stored enable state once all the rows are found, so the pickers follow both
        // the switch and their list values.
        setControlsEnabled(pref_enabled);

        // The mode is stored as a string and parsed; a non-numeric stored value makes parseInt
        // throw.
        operatingMode = Integer.parseInt(preferences.getString(getString(R.string.operating_mode_key),
                                        getString(R.string.operating_mode_defaultvalue)));

        // The icon rows stay only when notification access is on and the mode is 3; if either
        // condition fails, all three are removed.
        if ((!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) ||
                                        (operatingMode != 3)) {
            category.removePreference(iconLocationPref);
            category.removePreference(iconColorPref);
            category.removePreference(iconCustomColorPref);
        }
        // The priority row is removed below API 23.
        if (Build.VERSION.SDK_INT < 23) {
            category.removePreference(priorityPref);
        }

        // Mode 3 drops the LED color and flash rows, switches the test summary, and removes the
        // whole contacts category. In other modes the contact rows are built on SDK 18 and above;
        // below that, the category is removed.
        if (operatingMode == 3) {
            category.removePreference(flashRatePref);
            category.removePreference(colorPref);
            category.removePreference(customColorPref);

            testPref.setSummary(getString(R.string.test_screen_mode_summary));

            screen.removePreference(contactsCategory);
        } else if (Build.VERSION.SDK_INT >= 18) {
            populateContacts(createAddContactPreference());
        } else {
            getPreferenceScreen().removePreference(contactsCategory);
        }
    }

    @Override
    public void onDestroyView() {
        if (Build.VERSION.SDK_INT >= 18) {
            accessWarningText.setVisibility(View.INVISIBLE);
        }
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
        // Cleared in every mode, after the mode-specific cleanup.
        LightManagerService.keepFlags = false;

        // The superclass call comes last so the cleanup runs while the views still exist.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The banner overlay was added to the activity, not to this fragment's view, so without
        // this removal it would stay on screen after the fragment is gone.
        DisplayUtils.removeFromParent(warningLayout);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The title is reset because another fragment on the back stack may have changed it.
        getActivity().setTitle(R.string.gosmspro_title);

        if (Build.VERSION.SDK_INT >= 18) {
            // Access is checked again on each resume, so the banner reflects a change made in the
            // settings screen that the switch dialog opens.
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                accessWarningText.setVisibility(View.INVISIBLE);
            } else {
                accessWarningText.setVisibility(View.VISIBLE);
            }
            // The list is rebuilt so that contacts added while away from this page appear when it
            // comes back.
            populateContacts(createAddContactPreference());
        }

        super.onResume();
    }

}
