/*
 * Drives a preference screen of notification light settings loaded from an XML resource. onCreate
 * looks up each preference, wires change listeners and fills summaries. It also removes
 * preferences that do not apply to the API level or the stored operating mode. The master switch
 * gates the other controls through setControlsEnabled, and turning it on asks for notification
 * listener access when that access is missing. A per-contact list is rebuilt from a JSON
 * preference whose keys are contact names, with permission checks before a contact page or the
 * contact picker opens. A red overlay banner, shown while notification access is off, is added to
 * the activity content and removed in onDestroy.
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
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import com.dramevel.lightmanager2.control.DisplayUtils;

public class TextraSmsSettingsFragment extends PreferenceFragment {

    /**
     * Static fields are assigned in onCreate and read by the static helpers, so they point at
     * whatever the most recent onCreate found. They stay null until the first onCreate runs, so
     * calling pickContact or populateContacts before then throws a NullPointerException.
     */
    private static PreferenceCategory byContactCategory = null;
    private static TextView notificationWarning = null;
    private static PreferenceScreen screen = null;
    private static Preference adsPreference = null;
    private static SharedPreferences sharedPreferences;
    private static Activity activity = null;

    /**
     * Preference handles are found by key in onCreate. Each cast assumes the XML declares that key
     * with the matching preference type, or onCreate throws a ClassCastException.
     */
    private SwitchPreference enablePref;
    private ListPreference colorPref;
    private ListPreference iconColorPref;
    private ListPreference flashRatePref;
    /**
     * These pickers are static so setCustomColorEnabled and setIconCustomColorEnabled can reach
     * them without an instance.
     */
    private static CustomColorPickerPreference customColorPref;
    private static CustomColorPickerPreference iconCustomColorPref;
    private ListPreference iconLocPref;
    private ListPreference priorityPref;
    private CustomPreferenceScreen2 testPref;
    private PreferenceCategory category;

    /**
     * Operating mode is parsed once in onCreate. It decides which preferences are removed there
     * and which test cleanup onDestroyView runs.
     */
    private int mode;
    /**
     * Layout added over the activity content in onCreate. It stays null below API 18, where no
     * overlay is built.
     */
    private LinearLayout warningOverlay;

    /**
     * Starts the system contact picker through the stored activity with request code 94, so the
     * result goes to that activity's onActivityResult rather than to this fragment.
     */
    public static void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        contactPickerIntent.setType("vnd.android.cursor.dir/contact");
        activity.startActivityForResult(contactPickerIntent, 94);
    }

    /**
     * Rebuilds the contact category from scratch: it clears it, re-adds the given add entry first,
     * then appends one entry per key of the stored JSON object. A null JSON object leaves only the
     * add entry.
     */
    public static void populateContacts(Preference addContactPreference) {
        byContactCategory.removeAll();
        byContactCategory.addPreference(addContactPreference);
        JSONObject obj = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_textrasms_by_contact));
        if (obj != null) {
            // The TreeMap sorts names by plain string order. Keys Alice, bob and Carl come out as
            // Alice, Carl, bob, because upper case sorts before lower case.
            final SortedMap<String, String> map = new TreeMap<>();
            Iterator<?> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                map.put(key, key);
            }
            // Values equal keys in this map, so the list is just the sorted names.
            final List<String> list = new LinkedList<>(map.values());
            for (final String contactName : list) {
                CustomPreferenceScreen contactScreen = new CustomPreferenceScreen(MainActivity.appContext);
                contactScreen.setTitle(contactName);
                // Every contact entry gets the same key, so entries differ only by title and by
                // the name each listener captures.
                contactScreen.setKey(MainActivity.appContext.getString(R.string.textrasms_by_contact_ps_key));
                contactScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The tapped name and type are stored in MainActivity before the
                        // permission check, so they are set whichever branch below runs.
                        MainActivity.lastContactName = contactName;
                        MainActivity.lastContactType = 53;
                        // Both READ_CONTACTS and RECEIVE_SMS must be granted to open the contact
                        // page directly. If either is missing, a rationale dialog appears when the
                        // platform wants one for either permission; otherwise both are requested
                        // at once. Request code 19 tells this path apart from the add entry, which
                        // uses 18.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                            openContactsFragment();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)) {
                            AlertDialog dialog = new AlertDialog.Builder(activity).create();
                            dialog.setMessage(activity.getString(R.string.permission_check_contacts_sms));
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 19);
                                }
                            });

                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.show();
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 19);
                        }
                        return true;
                    }
                });
                byContactCategory.addPreference(contactScreen);
            }
        }
    }

    public static void setCustomColorEnabled(boolean isEnabled) {
        customColorPref.setEnabled(isEnabled);
    }

    /**
     * Replaces the container content with the contact fragment and adds the transaction to the
     * back stack, so Back returns to this settings page.
     */
    public static void openContactsFragment() {
        FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, new NotificationContactFragment());
        fragmentTransaction.addToBackStack("null");
        fragmentTransaction.commit();
    }

    public static void setIconCustomColorEnabled(boolean isEnabled) {
        iconCustomColorPref.setEnabled(isEnabled);
    }

    /**
     * Enables or disables the dependent controls together. A custom color picker is enabled only
     * when the switch is on and its list holds value 9. For example, isEnabled true with color
     * value 3 leaves the custom picker disabled. Each list value must parse as an integer or
     * parseInt throws. Fields still point at preferences onCreate removed from the category, so
     * those are updated too.
     */
    private void setControlsEnabled(boolean isEnabled) {
        flashRatePref.setEnabled(isEnabled);
        colorPref.setEnabled(isEnabled);
        iconColorPref.setEnabled(isEnabled);
        if (Integer.parseInt(colorPref.getValue()) == 9 && isEnabled) { // 9 = custom
            setCustomColorEnabled(true);
        } else {
            setCustomColorEnabled(false);
        }
        if (Integer.parseInt(iconColorPref.getValue()) == 9 && isEnabled) { // 9 = custom
            setIconCustomColorEnabled(true);
        } else {
            setIconCustomColorEnabled(false);
        }
        iconLocPref.setEnabled(isEnabled);
        priorityPref.setEnabled(isEnabled);
        testPref.setEnabled(isEnabled);
        byContactCategory.setEnabled(isEnabled);
    }

    /**
     * Builds the first entry of the contact category. Tapping it runs the same permission flow as
     * a contact entry, but it ends in pickContact and uses request code 18.
     */
    private Preference createAddContactPreference() {
        Preference addContactPreference = new Preference(MainActivity.appContext);
        addContactPreference.setTitle(getString(R.string.add_contact_title));
        addContactPreference.setSummary(getString(R.string.add_contact_summary));
        addContactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)) {
                    AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    dialog.setMessage(getString(R.string.permission_check_contacts_sms));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 18);
                        }
                    });

                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 18);
                }
                return true;
            }
        });
        return addContactPreference;
    }

    /**
     * Chooses an ad placeholder layout by screen height in density-independent pixels, rounded to
     * the nearest unit. Example: 1920 px at density 3.0 gives 640.5, truncated to 640. That is
     * above 400 but not above 720, so the middle layout is used.
     */
    private void updateAdLayout() {
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        int dps = (int) (display.heightPixels / display.density + 0.5);
        if (dps > 720) {
            adsPreference.setLayoutResource(R.layout.ad_dummy90);
        } else if (dps > 400) {
            adsPreference.setLayoutResource(R.layout.ad_dummy);
        } else {
            adsPreference.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    /**
     * Order matters here. The preferences must be inflated from XML before any findPreference
     * call. The static fields must be set before populateContacts, setControlsEnabled or the
     * listeners use them.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.textrasms);
        getActivity().setTitle(R.string.textrasms_title);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
        screen = (PreferenceScreen) findPreference(getString(R.string.textrasms_page_key));
        adsPreference = findPreference(getString(R.string.preference_ads));
        category = (PreferenceCategory) findPreference(getString(R.string.textrasms_pc_key));
        enablePref = (SwitchPreference) findPreference(getString(R.string.textrasms_enable_key));
        colorPref = (ListPreference) findPreference(getString(R.string.textrasms_color_key));
        iconColorPref = (ListPreference) findPreference(getString(R.string.textrasms_icon_color_key));
        flashRatePref = (ListPreference) findPreference(getString(R.string.textrasms_flashrate_key));
        customColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.textrasms_custom_color_key));
        iconCustomColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.textrasms_icon_custom_color_key));
        iconLocPref = (ListPreference) findPreference(getString(R.string.textrasms_iconloc_key));
        priorityPref = (ListPreference) findPreference(getString(R.string.textrasms_priority_key));
        testPref = (CustomPreferenceScreen2) findPreference(getString(R.string.textrasms_test_key));
        byContactCategory = (PreferenceCategory) findPreference(getString(R.string.textrasms_by_contact_key));

        // When ads are removed, the placeholder is taken off the screen; otherwise its layout is
        // sized for the display.
        if (MainActivity.adsRemoved) {
            screen.removePreference(adsPreference);
        } else {
            updateAdLayout();
        }

        // The banner is built only on API 18 and later. Top padding equal to the support action
        // bar height keeps it below the bar. The cast and the getSupportActionBar call assume an
        // AppCompatActivity host with an action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notificationWarning = new TextView(MainActivity.appContext);
            notificationWarning.setText(getString(R.string.notification_access_required));
            notificationWarning.setTextColor(Color.WHITE);
            notificationWarning.setPadding(3, 3, 3, 3);
            notificationWarning.setBackgroundColor(Color.RED);
            LinearLayout layout = new LinearLayout(MainActivity.appContext);
            layout.addView(notificationWarning);
            layout.setGravity(Gravity.TOP | Gravity.RIGHT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setPadding(0, ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight(), 0, 0);
            // The overlay is added to the activity, not to this fragment's view, so it outlives
            // the fragment view until onDestroy removes it.
            getActivity().addContentView(layout, params);
            warningOverlay = layout;
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                notificationWarning.setVisibility(View.INVISIBLE);
            } else {
                notificationWarning.setVisibility(View.VISIBLE);
            }
        }

        // The switch state defaults to false when nothing is stored. The same value sets the
        // initial enabled state of the controls further down.
        final boolean isEnabled = sharedPreferences.getBoolean(getString(R.string.textrasms_enable_key), false);
        enablePref.setChecked(isEnabled);
        enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = false;
                try {
                    isChecked = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception e) {
                    if (sharedPreferences.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext, "TextraSMSActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Turning the switch on without notification access shows a dialog whose OK button
                // opens the notification listener settings. The change is accepted either way,
                // because the listener returns true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (isChecked && (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))) {
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.appContext).create();
                        dialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                        startActivityForResult(intent, 0);
                                    }
                                }
                        );
                        dialog.show();
                    }
                }
                // The controls follow the new switch value, and the backup helper is told that
                // settings changed.
                setControlsEnabled(isChecked);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });


        // Each summary shows the display text of the stored list value, so the page reflects saved
        // choices on open.
        colorPref.setSummary(colorPref.getEntry());
        iconColorPref.setSummary(iconColorPref.getEntry());
        flashRatePref.setSummary(flashRatePref.getEntry());

        customColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The picker reports an integer color, shown here as an upper-case hex string.
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });

        iconCustomColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same summary handling as the main custom color, applied to the icon color.
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });

        // A stored color equal to the default, compared ignoring case, keeps whatever summary the
        // XML gave. Any other stored color replaces the summary with its upper-case text.
        String customColor = sharedPreferences.getString(getString(R.string.textrasms_custom_color_key), getString(R.string.color_map_orange_default));
        if (!customColor.equalsIgnoreCase(getString(R.string.color_map_orange_default))) {
            customColorPref.setSummary(customColor.toUpperCase());
        }
        String iconCustomColor = sharedPreferences.getString(getString(R.string.textrasms_icon_custom_color_key), getString(R.string.color_map_white_default));
        if (!iconCustomColor.equalsIgnoreCase(getString(R.string.color_map_white_default))) {
            iconCustomColorPref.setSummary(iconCustomColor.toUpperCase());
        }
        iconLocPref.setSummary(iconLocPref.getEntry());
        priorityPref.setSummary(priorityPref.getEntry());
        setControlsEnabled(isEnabled);

        // The mode is stored as a string and must parse as an integer. The icon preferences stay
        // only when notification access is on and the mode is 3. For example, mode 3 without
        // access removes all three of them.
        mode = Integer.parseInt(sharedPreferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
        if ((!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) || (mode != 3)) {
            category.removePreference(iconLocPref);
            category.removePreference(iconColorPref);
            category.removePreference(iconCustomColorPref);
        }

        // The priority preference is kept only on API 23 and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            category.removePreference(priorityPref);
        }

        // Mode 3 drops the flash and color controls and the whole contact category, and the test
        // entry gets a mode-specific summary. Other modes fill the contact list on API 18 and
        // later, and drop the category below it.
        if (mode == 3) {
            category.removePreference(flashRatePref);
            category.removePreference(colorPref);
            category.removePreference(customColorPref);
            testPref.setSummary(getString(R.string.test_screen_mode_summary));
            screen.removePreference(byContactCategory);
        } else {
            // Populate list of contacts if possible
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                populateContacts(createAddContactPreference());
            } else {
                getPreferenceScreen().removePreference(byContactCategory);
            }
        }
    }

    /**
     * Hides the banner, then ends test output according to the mode parsed in onCreate. Mode 0
     * cancels all notifications and redraws the LED notification, mode 1 stops the test and
     * refreshes the LED, and mode 3 stops the test and closes screen mode. Every mode clears
     * keepFlags before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notificationWarning.setVisibility(View.INVISIBLE);
        }
        if (mode == 0) {
            // Cancelling and refreshing run only when the service's notification manager exists,
            // so mode 0 does nothing more when it is null.
            if (LightManagerService.notificationManager != null) {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        } else if (mode == 1) {
            LightManagerService.stopTest();
            LightManagerService.refreshLed(false);
        } else if (mode == 3) {
            LightManagerService.stopTest();
            ScreenModeActivity.closeScreenMode();
        }
        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }

    /**
     * Detaches the overlay layout from the activity content. Between onDestroyView and here the
     * banner is only hidden, still attached.
     */
    @Override
    public void onDestroy() {
        DisplayUtils.removeFromParent(warningOverlay);
        super.onDestroy();
    }

    /**
     * Runs each time the page becomes visible again. It refreshes the title, the banner visibility
     * and the contact list from stored JSON, so a permission or access change made in another
     * screen is reflected on return.
     */
    @Override
    public void onResume() {
        getActivity().setTitle(R.string.textrasms_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                notificationWarning.setVisibility(View.INVISIBLE);
            } else {
                notificationWarning.setVisibility(View.VISIBLE);
            }
            // The list is rebuilt with a fresh add entry on every resume. The static category
            // handle from onCreate must already be set, because populateContacts clears and
            // refills it.
            populateContacts(createAddContactPreference());
        }
        super.onResume();
    }
}
