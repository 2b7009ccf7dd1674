/*
 * Builds a settings page from R.xml.whatsapp, with an enable switch, LED and icon color choices, a
 * group LED entry and a category of saved keywords. onCreate looks up the preferences, keeps
 * several in static fields, and ends by removing entries that the API level or the stored
 * operating mode cannot use. Because refreshKeywords, setCustomColorEnabled and
 * setIconCustomColorEnabled work only through those static fields, they act on the page created
 * most recently and need an onCreate to have run first. The enable switch drives
 * setControlsEnabled. Keyword and group LED entries open NotificationContactFragment after leaving
 * a name and type in MainActivity's static fields.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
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


public class WhatsAppFragment extends PreferenceFragment {
    /**
     * Read from preferences in onCreate and used again in onDestroyView to choose the cleanup for
     * that mode.
     */
    private int operatingMode;

    private SwitchPreference enablePreference;
    private ListPreference colorPreference;
    private ListPreference iconColorPreference;
    private ListPreference flashRatePreference;
    private ListPreference iconLocationPreference;
    private ListPreference priorityPreference;
    /**
     * These fields are static so the static helpers can reach them, and each onCreate overwrites
     * them with the newest page's preferences.
     */
    private static CustomColorPickerPreference customColorPreference;
    private static CustomColorPickerPreference iconCustomColorPreference;
    private static CustomPreferenceScreen groupLedScreen;
    private CustomPreferenceScreen2 testPreference;
    private static PreferenceCategory ledCategory;
    /**
     * Kept across instances so the next onCreate can find and detach the banner that an earlier
     * page added to the activity.
     */
    private static TextView notificationWarning = null;
    private static PreferenceCategory keywordCategory = null;
    private static PreferenceScreen rootScreen = null;
    private static Preference adPreference = null;
    private static SharedPreferences prefs;

    /**
     * Rebuilds the keyword category from the saved JSON map, or drops keyword support entirely on
     * old API levels; onCreate calls it outside operating mode 3, and onResume calls it on every
     * resume.
     */
    public static void refreshKeywords() {
        // On API 15 and below, both the group LED entry and the whole keyword category are taken
        // off the page instead of being filled.
        if(Build.VERSION.SDK_INT <= 15) {
            ledCategory.removePreference(groupLedScreen);
            rootScreen.removePreference(keywordCategory);
        } else {
            // Clearing first keeps repeated calls, one per resume, from stacking duplicate
            // entries.
            keywordCategory.removeAll();

            // The add-keyword entry is added before any saved keywords, so it always heads the
            // list.
            KeywordEditTextPreference addPreference = new KeywordEditTextPreference(MainActivity.appContext);
            addPreference.setKey(MainActivity.appContext.getString(R.string.whatsapp_add_keyword_key));
            addPreference.setDialogTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            addPreference.setTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            addPreference.setSummary(MainActivity.appContext.getString(R.string.whatsapp_add_keyword_summary));
            keywordCategory.addPreference(addPreference);

            // get keyword map from the save file
            JSONObject jsonObj = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_whatsapp_by_keyword));
            // A null map means no keywords are saved, so the category holds only the add-keyword
            // entry.
            if (null != jsonObj) {
                // The TreeMap orders the JSON keys by natural String order, which is
                // case-sensitive: the keys "pizza", "Alarm" and "meeting" are listed as "Alarm",
                // "meeting", "pizza". Each value equals its key.
                SortedMap<String, String> sortedMap = new TreeMap<String, String>();
                Iterator iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    sortedMap.put(key, key);
                }

                LinkedList<String> keywordList = new LinkedList<String>(sortedMap.values());

                for (final String keyword : keywordList) {
                    CustomPreferenceScreen keywordScreen = new CustomPreferenceScreen(MainActivity.appContext);
                    keywordScreen.setTitle(keyword);
                    // Every keyword screen gets the same key, so the click listener identifies the
                    // keyword through the captured variable, not through the key.
                    keywordScreen.setKey(MainActivity.appContext.getString(R.string.whatsapp_by_keyword_ps_key));
                    keywordScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            // The keyword and type 14 are stored in MainActivity's static fields
                            // before the transaction is built, so they are already in place when
                            // the new fragment is created.
                            MainActivity.lastContactName = keyword;
                            MainActivity.lastContactType = 14;

                            FragmentTransaction transaction = MainActivity.fragmentManager.beginTransaction();
                            transaction.replace(R.id.container, new NotificationContactFragment());
                            // Adding the transaction to the back stack lets Back return to this
                            // page; the back-stack name is the literal string "null", not a null
                            // reference.
                            transaction.addToBackStack("null");
                            transaction.commit();

                            return true;
                        }
                    });
                    keywordCategory.addPreference(keywordScreen);
                }
            }
        }
    }

    /**
     * Acts on the picker of the page that was created most recently, through the static field.
     */
    public static void setCustomColorEnabled(boolean enabled) {
        customColorPreference.setEnabled(enabled);
    }

    public static void setIconCustomColorEnabled(boolean enabled) {
        iconCustomColorPreference.setEnabled(enabled);
    }

    /**
     * Chooses one of three ad layouts from the screen height in density-independent pixels, taken
     * from the system display metrics, not the window's metrics.
     */
    private void updateAdLayout() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest dp. For example, 1920 px at density
        // 3.0 gives 640 dp and the middle layout, while 800 px at density 2.0 gives 400 dp, which
        // is not above 400, so the smallest layout is used.
        int screenHeightDp = (int) (dm.heightPixels / dm.density + 0.5);
        if(screenHeightDp > 720) {
            adPreference.setLayoutResource(R.layout.ad_dummy90);
        } else if(screenHeightDp > 400) {
            adPreference.setLayoutResource(R.layout.ad_dummy);
        } else {
            adPreference.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    /**
     * Enables or disables every dependent control to match the master switch, whether or not the
     * control is still attached to the page.
     */
    private void setControlsEnabled(boolean enabled) {
        flashRatePreference.setEnabled(enabled);
        colorPreference.setEnabled(enabled);
        iconColorPreference.setEnabled(enabled);
        // A custom picker is enabled only when the page is enabled and its list value parses to 9.
        // With enabled true and a value of "4", or with enabled false and a value of "9", the
        // picker is disabled.
        if (Integer.parseInt(colorPreference.getValue()) == 9 && enabled == true) {
            setCustomColorEnabled(true);
        } else {
            setCustomColorEnabled(false);
        }
        if (Integer.parseInt(iconColorPreference.getValue()) == 9 && enabled == true) {
            setIconCustomColorEnabled(true);
        } else {
            setIconCustomColorEnabled(false);
        }
        groupLedScreen.setEnabled(enabled);
        iconLocationPreference.setEnabled(enabled);
        priorityPreference.setEnabled(enabled);
        testPreference.setEnabled(enabled);
        keywordCategory.setEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML has to be inflated before any findPreference call below, or the lookups find
        // nothing.
        addPreferencesFromResource(R.xml.whatsapp);
        getActivity().setTitle(R.string.whatsapp_title);
        // The shared preferences are held in a static field because the listeners and the keyword
        // helper read from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootScreen = (PreferenceScreen)findPreference(getString(R.string.whatsapp_page_key));
        adPreference = findPreference(getString(R.string.preference_ads));
        ledCategory = (PreferenceCategory)findPreference(getString(R.string.whatsapp_pc_key));
        enablePreference = (SwitchPreference)findPreference(getString(R.string.whatsapp_enable_key));
        colorPreference = (ListPreference)findPreference(getString(R.string.whatsapp_color_key));
        iconColorPreference = (ListPreference)findPreference(getString(R.string.whatsapp_icon_color_key));
        flashRatePreference = (ListPreference)findPreference(getString(R.string.whatsapp_flashrate_key));
        customColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.whatsapp_custom_color_key));
        iconCustomColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.whatsapp_icon_custom_color_key));
        groupLedScreen = (CustomPreferenceScreen)findPreference(getString(R.string.whatsapp_group_led_key));
        iconLocationPreference = (ListPreference)findPreference(getString(R.string.whatsapp_iconloc_key));
        priorityPreference = (ListPreference)findPreference(getString(R.string.whatsapp_priority_key));
        testPreference = (CustomPreferenceScreen2)findPreference(getString(R.string.whatsapp_test_key));
        keywordCategory = (PreferenceCategory)findPreference(getString(R.string.whatsapp_by_keyword_key));

        // adPreference
        if(MainActivity.adsRemoved) {
            // When ads are removed, the ad entry is taken off the root screen; otherwise its
            // layout is sized to the screen.
            rootScreen.removePreference(adPreference);
        } else {
            updateAdLayout();
        }

        // notificationWarning
        if (Build.VERSION.SDK_INT >= 18) {
            // A banner left by an earlier instance is taken out before a new one is added.
            if (notificationWarning != null)
                DisplayUtils.removeFromParent((View) notificationWarning.getParent());
            // Each onCreate builds a new banner; only API 18 and above gets one.
            notificationWarning = new TextView(MainActivity.appContext);
            notificationWarning.setText(getString(R.string.notification_access_required));
            notificationWarning.setTextColor(Color.WHITE);
            notificationWarning.setPadding(3, 3, 3, 3);
            notificationWarning.setBackgroundColor(Color.RED);

            LinearLayout layout = new LinearLayout(MainActivity.appContext);
            layout.addView(notificationWarning);
            layout.setGravity(Gravity.RIGHT|Gravity.TOP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The top padding equals the action bar's height as read at this moment, which places
            // the banner below the bar, aligned right.
            layout.setPadding(0, ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight(), 0, 0);
            // The banner is added to the activity's content rather than to the preference list, so
            // it outlives this fragment's view. For that reason onDestroyView hides it and the
            // next onCreate detaches it.
            getActivity().addContentView(layout, params);

            // The banner is shown only while notification access is off.
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                notificationWarning.setVisibility(View.INVISIBLE);
            } else {
                notificationWarning.setVisibility(View.VISIBLE);
            }
        }

        // enablePreference
        final boolean enabled = prefs.getBoolean(getString(R.string.whatsapp_enable_key), false);
        // With nothing stored, the switch starts off.
        enablePreference.setChecked(enabled);
        enablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value becomes true only when its string form is "true", in any letter
                // case; any other value, including null, gives false.
                Boolean enabled = false;
                try {
                    enabled = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception ex) {
                    if (prefs.getBoolean(getString(R.string.show_toast_key), true)) Toast.makeText(MainActivity.appContext, "WhatsAppActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // The dialog appears only when the switch is turned on, on API 18 or above,
                // without notification access. It does not cancel the change, because the method
                // goes on to return true.
                if ((Build.VERSION.SDK_INT >= 18) && (enabled)) {
                    if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                        alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel),
                                new Dialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok),
                                new Dialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system screen that lists notification
                                        // listeners, using request code 0. When the user comes
                                        // back, onResume updates the banner.
                                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                        startActivityForResult(intent, 0);
                                    }
                                });
                        alertDialog.show();
                    }
                }
                // The controls follow the new value whether or not the dialog was shown.
                setControlsEnabled(enabled);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                // Returning true lets the switch store its new value.
                return true;
            }
        });

        // summary of color and flash rate preferences
        colorPreference.setSummary(colorPreference.getEntry());
        // These summaries are set once here from each list's current entry text.
        iconColorPreference.setSummary(iconColorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());

        // customColorPreference
        OnPreferenceChangeListener colorPickerListener = new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is turned into a string, parsed as an Integer, converted to hex
                // and upper-cased; a value that does not parse throws NumberFormatException.
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        };
        customColorPreference.setOnPreferenceChangeListener(colorPickerListener);
        // Both pickers share one listener, since it writes only to the preference passed in.
        iconCustomColorPreference.setOnPreferenceChangeListener(colorPickerListener);
        String customColorValue = prefs.getString(getString(R.string.whatsapp_custom_color_key), getString(R.string.whatsapp_custom_color_code));
        // The stored color is shown only when it differs from the default, ignoring case;
        // otherwise the summary from the XML stays.
        if (!customColorValue.equalsIgnoreCase(getString(R.string.whatsapp_custom_color_code))) {
            customColorPreference.setSummary(customColorValue.toUpperCase());
        }
        String iconCustomColorValue = prefs.getString(getString(R.string.whatsapp_icon_custom_color_key), getString(R.string.color_map_white_default));
        if (!iconCustomColorValue.equalsIgnoreCase(getString(R.string.color_map_white_default))) {
            iconCustomColorPreference.setSummary(iconCustomColorValue.toUpperCase());
        }

        // groupLedScreen
        try {
            // Only probes whether a group LED entry is saved. A null map, a missing key or a bad
            // value throws, and the catch then writes the defaults.
            LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_whatsapp_group_led))
                    .getJSONObject(getString(R.string.whatsapp_group_led_title_key));
        } catch (Exception ex3) {
            // Writes a default group LED entry once, so the group screen always has saved values
            // to open. A failure here raises a toast only if toasts are enabled.
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(MainActivity.appContext.getString(R.string.json_enable), "1");
                jsonObj.put(MainActivity.appContext.getString(R.string.json_flash_rate), "3");
                jsonObj.put(MainActivity.appContext.getString(R.string.json_color), "9");
                jsonObj.put(MainActivity.appContext.getString(R.string.json_hex_code), "32CD32");

                LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_whatsapp_group_led),
                        getString(R.string.whatsapp_group_led_title_key), jsonObj);
            } catch (Exception ex) {
                if (prefs.getBoolean(MainActivity.appContext.getString(R.string.show_toast_key), true)) Toast.makeText(MainActivity.appContext, "WhatsAppActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        groupLedScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                MainActivity.lastContactName = getString(R.string.whatsapp_group_led_title);
                // Type 61 together with the group LED title tells the contact screen that it is
                // showing the group entry and not a keyword.
                MainActivity.lastContactType = 61;

                FragmentTransaction transaction = MainActivity.fragmentManager.beginTransaction();
                transaction.replace(R.id.container, new NotificationContactFragment());
                transaction.addToBackStack("null");
                transaction.commit();

                return true;
            }
        });

        // summary of other ListPreferences
        iconLocationPreference.setSummary(iconLocationPreference.getEntry());
        priorityPreference.setSummary(priorityPreference.getEntry());

        // This runs before the removals below, so the removed preferences still receive an enabled
        // state.
        setControlsEnabled(enabled);

        // remove unsupported settings
        operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
        // The icon settings stay only when notification access is on and the operating mode is 3;
        // if either condition fails, all three are removed.
        if((LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)==false) || (operatingMode != 3)) {
            ledCategory.removePreference(iconLocationPreference);
            ledCategory.removePreference(iconColorPreference);
            ledCategory.removePreference(iconCustomColorPreference);
        }
        // Priority is removed below API 23.
        if(Build.VERSION.SDK_INT < 23) ledCategory.removePreference(priorityPreference);

        // In operating mode 3, the LED color, flash rate, custom color and group entries are
        // removed. The test entry gets the screen-mode summary, and the keyword category is taken
        // off the page.
        if (operatingMode == 3) {
            ledCategory.removePreference(flashRatePreference);
            ledCategory.removePreference(colorPreference);
            ledCategory.removePreference(customColorPreference);
            ledCategory.removePreference(groupLedScreen);
            testPreference.setSummary(getString(R.string.test_screen_mode_summary));
            rootScreen.removePreference(keywordCategory);
        } else {
            // In every other mode, the keyword list is built.
            refreshKeywords();
        }
    }

    @Override
    public void onDestroyView() {
        if (Build.VERSION.SDK_INT >= 18) {
            // The banner is only hidden here, because it belongs to the activity. The next
            // onCreate detaches it.
            notificationWarning.setVisibility(View.INVISIBLE);
        }

        // Cleanup depends on the mode read in onCreate. Mode 0 clears notifications and refreshes
        // the LED notification, but only if the service's notification manager exists. Mode 1
        // stops the test and refreshes the LED with false. Mode 3 stops the test and closes screen
        // mode. Any other mode skips straight to clearing keepFlags.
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
        LightManagerService.keepFlags = false;

        // The superclass call comes last, after the service state has been reset.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        getActivity().setTitle(R.string.whatsapp_title);

        // Checking again on resume lets the banner show a change of notification access made in
        // the settings screen.
        if (Build.VERSION.SDK_INT >= 18) {
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                notificationWarning.setVisibility(View.INVISIBLE);
            } else {
                notificationWarning.setVisibility(View.VISIBLE);
            }
        }

        // The keyword list is rebuilt from storage on every resume, so it matches the saved map
        // whenever the page comes back into view.
        refreshKeywords();

        super.onResume();
    }
}
