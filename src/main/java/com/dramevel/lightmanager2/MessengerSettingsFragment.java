/*
 * Builds the settings page for messenger notifications from an XML preference layout and keeps its
 * controls, a notification-access banner and a per-keyword list in step with stored preferences.
 * onCreate looks up every preference and prunes the page by SDK level and operating mode. It then
 * wires listeners that enable or disable the dependent controls and open a contact-style detail
 * fragment. Many of the looked-up objects are held in static fields, so the static helpers
 * refreshKeywordList and the two setters only work after onCreate has assigned them. onResume
 * rebuilds the keyword list and rechecks notification access; onDestroyView stops whatever test
 * output the current operating mode started.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import com.dramevel.lightmanager2.control.DisplayUtils;

@SuppressWarnings("deprecation")
public class MessengerSettingsFragment extends PreferenceFragment {
    private SwitchPreference enablePref;
    private ListPreference flashRatePref;
    private ListPreference colorPref;
    private ListPreference iconColorPref;
    /**
     * Static so that setCustomColorEnabled can reach it without an instance; it is reassigned on
     * every onCreate.
     */
    private static CustomColorPickerPreference customColorPref;
    private static CustomColorPickerPreference iconCustomColorPref;
    private ListPreference iconLocationPref;
    private ListPreference priorityPref;
    private CustomPreferenceScreen2 testScreen;
    private static CustomPreferenceScreen smsLedScreen;
    /**
     * Default shared preferences, set in onCreate and read by the listeners and helpers below.
     */
    private static SharedPreferences prefs;
    /**
     * Parsed once in onCreate from the stored operating-mode string and read again in
     * onDestroyView to choose which output to stop.
     */
    private int operatingMode;

    /**
     * Kept static across fragment instances so that a later onCreate can find and detach the
     * banner layout added by an earlier one.
     */
    private static TextView notificationBanner = null;
    private static PreferenceCategory keywordCategory = null;
    private static PreferenceScreen pageScreen = null;
    private static PreferenceCategory messengerCategory;
    private static Preference adPreference = null;

    /*********************************************************************************************/
    // refreshKeywordList() -  Refreshes the keyword preferenceCategory to reflect changes to the
    // keyword list
    /*********************************************************************************************/
    public static void refreshKeywordList() {
        // Runs on every call, including each onResume, so the SMS LED screen is taken off again
        // whenever the list is rebuilt below SDK 21.
        if (!(android.os.Build.VERSION.SDK_INT >= 21)) {
            //  need to remove the SMS LED screen on versions previous to Lollipop
            messengerCategory.removePreference(smsLedScreen);
        }
        if (android.os.Build.VERSION.SDK_INT <= 17) {
            // remove the keyword preferenceCategory if device does not support notification listener
            pageScreen.removePreference(keywordCategory);
        } else {
            // Clears the category first so that repeated calls from onResume do not duplicate the
            // add entry or the keyword screens.
            keywordCategory.removeAll();

            // create the "Add Keyword" preference and add it
            KeywordEditTextPreference addKeyword = new KeywordEditTextPreference(MainActivity.appContext);
            addKeyword.setKey(MainActivity.appContext.getString(R.string.messenger_add_keyword_key));
            addKeyword.setDialogTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            addKeyword.setTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            addKeyword.setSummary(MainActivity.appContext.getString(R.string.whatsapp_add_keyword_summary));

            // The add entry is added before the keyword screens, so it always stays first in the
            // category.
            keywordCategory.addPreference(addKeyword);

            // add the custom preference screens for each keyword in alphabetical order
            JSONObject json = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_messenger_by_keyword));

            // A null JSON object leaves the category holding only the add entry.
            if (json != null) {
                Iterator<?> keys = json.keys();
                // Collecting the JSON keys into a TreeMap orders them by natural String order,
                // which is case-sensitive: "Zed" sorts before "alpha".
                final SortedMap<String, String> map = new TreeMap<>();

                while (keys.hasNext()) {
                    final String keyWord = keys.next().toString();

                    map.put(keyWord, keyWord);
                }

                final LinkedList<String> linkedList = new LinkedList<>(map.values());

                // Every keyword screen gets the same key, so the screens are told apart only by
                // the keyword captured in each click listener.
                for (final String keyword : linkedList) {
                    CustomPreferenceScreen ps = new CustomPreferenceScreen(MainActivity.appContext);
                    ps.setTitle(keyword);
                    ps.setKey(MainActivity.appContext.getString(R.string.messenger_by_keyword_ps_key));
                    ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            // Stores the keyword and the type code in MainActivity's static fields
                            // before the new NotificationContactFragment is created.
                            MainActivity.lastContactName = keyword;
                            MainActivity.lastContactType = 29;

                            FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
                            ft.replace(R.id.container, new NotificationContactFragment());
                            // The back-stack entry name is the literal string "null", not a null
                            // reference; pressing back returns to this page.
                            ft.addToBackStack("null");
                            ft.commit();

                            return true;
                        }
                    });

                    keywordCategory.addPreference(ps);
                }
            }
        }
    }

    public static void setCustomColorEnabled(boolean enabled) {
        customColorPref.setEnabled(enabled);
    }
    public static void setIconCustomColorEnabled(boolean enabled) {
        iconCustomColorPref.setEnabled(enabled);
    }
    /**
     * Picks an ad placeholder layout from the whole display's height in dp, rounded to the nearest
     * integer. For example, 1920 px at density 3.0 gives 640.5, which becomes 640 and selects
     * ad_dummy; more than 720 dp selects ad_dummy90, and 400 dp or less selects ad_dummy32.
     */
    private void chooseAdLayout() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int dpHeight = (int) (metrics.heightPixels/metrics.density + 0.5);

        if (dpHeight > 720) {
            adPreference.setLayoutResource(R.layout.ad_dummy90);
        } else if (dpHeight > 400) {
            adPreference.setLayoutResource(R.layout.ad_dummy);
        } else {
            adPreference.setLayoutResource(R.layout.ad_dummy32);
        }
    }
    /**
     * Enables or disables every dependent control together. The list values must be numeric
     * strings, because Integer.parseInt throws on null or on text.
     */
    private void setControlsEnabled(boolean enable) {
        flashRatePref.setEnabled(enable);
        colorPref.setEnabled(enable);
        iconColorPref.setEnabled(enable);

        // A custom color picker is enabled only when the master switch is on and its list is set
        // to value 9. With any other value, or with the switch off, it is disabled.
        if (Integer.parseInt(colorPref.getValue()) == 9 && enable)
            setCustomColorEnabled(true);
        else
            setCustomColorEnabled(false);

        if (Integer.parseInt(iconColorPref.getValue()) == 9 && enable)
            setIconCustomColorEnabled(true);
        else
            setIconCustomColorEnabled(false);

        smsLedScreen.setEnabled(enable);

        iconLocationPref.setEnabled(enable);
        priorityPref.setEnabled(enable);
        testScreen.setEnabled(enable);
        keywordCategory.setEnabled(enable);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*******************************/
        // preference screen creation
        /*******************************/
        addPreferencesFromResource(R.xml.messenger);

        // addPreferencesFromResource must run before the lookups below, because findPreference
        // only finds preferences already inflated into the hierarchy.
        getActivity().setTitle(R.string.messenger_title);

        /*******************************/
        // grab needed objects
        /*******************************/
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pageScreen = (PreferenceScreen) findPreference(getString(R.string.messenger_page_key));
        adPreference = findPreference(getString(R.string.preference_ads));
        messengerCategory = (PreferenceCategory) findPreference(getString(R.string.messenger_pc_key));
        enablePref = (SwitchPreference) findPreference(getString(R.string.messenger_enable_key));
        colorPref = (ListPreference) findPreference(getString(R.string.messenger_color_key));
        iconColorPref = (ListPreference) findPreference(getString(R.string.messenger_icon_color_key));
        flashRatePref = (ListPreference) findPreference(getString(R.string.messenger_flashrate_key));
        customColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.messenger_custom_color_key));
        iconCustomColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.messenger_icon_custom_color_key));
        iconLocationPref = (ListPreference) findPreference(getString(R.string.messenger_iconloc_key));
        priorityPref = (ListPreference) findPreference(getString(R.string.messenger_priority_key));
        testScreen = (CustomPreferenceScreen2) findPreference(getString(R.string.messenger_test_key));
        keywordCategory = (PreferenceCategory) findPreference(getString(R.string.messenger_by_keyword_key));
        smsLedScreen = (CustomPreferenceScreen) findPreference(getString(R.string.messenger_sms_led_key));

        /************************************************************************/
        // determine if ads on app are removed, then remove ads preference
        //  object if true, else set the correct ad layout for the device
        /************************************************************************/
        if (MainActivity.adsRemoved)
            pageScreen.removePreference(adPreference);
        else
            chooseAdLayout();

        // The banner needs the notification listener, so it is only built on SDK 18 and later; on
        // earlier levels notificationBanner stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // take the banner layout of an earlier visit off the activity before adding a new one
            if (notificationBanner != null)
                DisplayUtils.removeFromParent((View) notificationBanner.getParent());
            notificationBanner = new TextView(MainActivity.appContext);
            notificationBanner.setText(getString(R.string.notification_access_required));
            notificationBanner.setTextColor(Color.WHITE);
            notificationBanner.setPadding(3, 3, 3, 3);
            notificationBanner.setBackgroundColor(Color.RED);

            LinearLayout layout = new LinearLayout(MainActivity.appContext);
            layout.addView(notificationBanner);
            layout.setGravity(Gravity.TOP | Gravity.RIGHT);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // push the banner below the action bar
            layout.setPadding(0, ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().getHeight(), 0, 0);
            // addContentView places the layout over the activity's existing content rather than
            // inside the preference list. The top padding equal to the action bar height keeps the
            // banner from being hidden behind the bar.
            getActivity().addContentView(layout, params);

            // The banner shows only while notification access is missing; it is hidden, not
            // removed, when access is granted.
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
                notificationBanner.setVisibility(View.INVISIBLE);
            else
                notificationBanner.setVisibility(View.VISIBLE);
        }
        boolean enabled = prefs.getBoolean(getString(R.string.messenger_enable_key), false);

        /*******************************/
        // "enable" touch listener
        /*******************************/
        enablePref.setChecked(enabled);
        enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Defaults to false, so a value that cannot be read leaves the dependent controls
                // disabled.
                Boolean enabled = false;

                try {
                    enabled = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception e) {
                    if (prefs.getBoolean(getString(R.string.show_toast_key), true))
                        Toast.makeText(MainActivity.appContext, "MessengerActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                // When the switch is turned on without notification access on SDK 18 or later, the
                // dialog offers to open the listener settings. The switch still changes, because
                // the listener returns true either way.
                if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) && enabled &&
                        !LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
                    final AlertDialog dialog = builder.create();

                    dialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));

                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            // No onActivityResult is shown here; the banner state is rechecked in
                            // onResume when the user comes back.
                            startActivityForResult(intent, 0);
                        }
                    });

                    dialog.show();
                }

                // Controls follow the new switch value, and the backup helper is then told that
                // settings changed.
                setControlsEnabled(enabled);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);

                return true;
            }
        });

        // getEntry is the display text for the stored value, so the summaries show labels rather
        // than raw numbers.
        colorPref.setSummary(colorPref.getEntry());
        iconColorPref.setSummary(iconColorPref.getEntry());
        flashRatePref.setSummary(flashRatePref.getEntry());
        /************************************/
        // custom color preference listeners
        /************************************/
        customColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The picker reports the color as an int in string form. It is shown as an
                // upper-case hex string, and returning true lets the new value be stored.
                int color = Integer.valueOf(String.valueOf(newValue));
                preference.setSummary(CustomColorPickerPreference.convertToHexString(color).toUpperCase());
                return true;
            }
        });
        iconCustomColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int color = Integer.valueOf(String.valueOf(newValue));
                preference.setSummary(CustomColorPickerPreference.convertToHexString(color).toUpperCase());
                return true;
            }
        });
        // The summary is replaced only when the stored hex differs from the cyan default, compared
        // ignoring case; otherwise the XML summary stays.
        String value = prefs.getString(getString(R.string.messenger_custom_color_key), getString(R.string.color_map_cyan_default));

        if (!value.equalsIgnoreCase(getString(R.string.color_map_cyan_default)))
            customColorPref.setSummary(value.toUpperCase());

        value = prefs.getString(getString(R.string.messenger_icon_custom_color_key), getString(R.string.color_map_white_default));

        if (!value.equalsIgnoreCase(getString(R.string.color_map_white_default)))
            iconCustomColorPref.setSummary(value.toUpperCase());

        // Probes for a stored SMS LED entry. A null JSON object or a missing key throws, and the
        // catch block then writes a default entry.
        try {
            JSONObject json;

            json = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_messenger_sms_led));

            json.getJSONObject(getString(R.string.messenger_sms_led_title_key));
        } catch (Exception ex) {
            try {
                // create and store the preferences for the JSON string and check state
                JSONObject json = new JSONObject();
                // The default entry stores enable "0", flash rate "3", color "8" and the cyan
                // default hex. Any failure here only shows a toast when toasts are enabled.
                json.put(MainActivity.appContext.getString(R.string.json_enable), "0");
                json.put(MainActivity.appContext.getString(R.string.json_flash_rate), "3");
                json.put(MainActivity.appContext.getString(R.string.json_color), "8");
                json.put(MainActivity.appContext.getString(R.string.json_hex_code), getString(R.string.color_map_cyan_default));
                LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_messenger_sms_led), getString(R.string.messenger_sms_led_title_key), json);
            } catch (Exception exx) {
                if (prefs.getBoolean(MainActivity.appContext.getString(R.string.show_toast_key), true))
                    Toast.makeText(MainActivity.appContext, "MessengerActivity onCreate() - " + exx.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        smsLedScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Uses the SMS LED title as the contact name and 63 as the type code, then opens
                // the same detail fragment as the keyword screens.
                MainActivity.lastContactName = getString(R.string.messenger_sms_led_title);
                MainActivity.lastContactType = 63;

                FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
                ft.replace(R.id.container, new NotificationContactFragment());
                ft.addToBackStack("null");
                ft.commit();

                return true;
            }
        });

        iconLocationPref.setSummary(iconLocationPref.getEntry());
        priorityPref.setSummary(priorityPref.getEntry());

        // Applies the saved switch state to all controls before any preferences are removed below.
        setControlsEnabled(enabled);

        // get current operating mode
        operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

        // remove icon options if notification access is missing or operating mode is not screen mode
        if (!(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) && operatingMode == 3)) {
            // The icon options stay only when notification access is granted and the operating
            // mode is 3.
            messengerCategory.removePreference(iconLocationPref);
            messengerCategory.removePreference(iconColorPref);
            messengerCategory.removePreference(iconCustomColorPref);
        }

        // remove the priority list option if pre-Marshmallow
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M))
            messengerCategory.removePreference(priorityPref);

        // In mode 3 the LED-specific options and the keyword section are taken off the page, and
        // the test summary describes screen mode. Any other mode rebuilds the keyword list.
        if (operatingMode == 3) {
            messengerCategory.removePreference(flashRatePref);
            messengerCategory.removePreference(colorPref);
            messengerCategory.removePreference(customColorPref);
            messengerCategory.removePreference(smsLedScreen);
            testScreen.setSummary(getString(R.string.test_screen_mode_summary));

            // remove keyword section
            pageScreen.removePreference(keywordCategory);
        } else {
            // refresh keyword PreferenceCategory
            refreshKeywordList();
        }
    }
    @Override
    public void onDestroyView() {
        // The SDK check covers only the banner line. The operating-mode branch below runs on every
        // SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            notificationBanner.setVisibility(View.INVISIBLE);

            // determine which operating mode we are in
            if (operatingMode == 0) {

                // call cancelAll() on the notification manager if not null
                if (LightManagerService.notificationManager != null) {
                    // In mode 0 all posted notifications are cancelled and the LED notification is
                    // refreshed, but only when the service's notification manager exists.
                    LightManagerService.notificationManager.cancelAll();
                    LightManagerService.refreshLedNotification();
                }
            } else if (operatingMode == 1) {
                // Modes 1 and 3 both stop the running test. Mode 1 then refreshes the LED with
                // false, and mode 3 closes screen mode; any other mode skips all of these steps.
                LightManagerService.stopTest();
                LightManagerService.refreshLed(false);
            } else if (operatingMode == 3) {
                LightManagerService.stopTest();
                ScreenModeActivity.closeScreenMode();
            }

        // Clears the service's keepFlags before the view is torn down.
        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        // Resets the activity title, which another fragment may have changed while this one was on
        // the back stack.
        getActivity().setTitle(R.string.messenger_title);

        // Rechecks access on each resume, so returning from the notification listener settings
        // hides or shows the banner to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
                notificationBanner.setVisibility(View.INVISIBLE);
            else
                notificationBanner.setVisibility(View.VISIBLE);
        }

        // refresh keyword PreferenceCategory
        refreshKeywordList();
        super.onResume();
    }
}
/* end of MessengerSettingsFragment */
