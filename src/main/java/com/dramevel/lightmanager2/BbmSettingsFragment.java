/*
 * Builds a settings page from an XML preference resource, looks up its controls by key, and keeps
 * them in step with the enable switch and the operating mode. onCreate wires the listeners, fills
 * the summaries and removes controls that don't apply. setControlsEnabled turns the dependent
 * controls on or off, and enables each custom color picker only while its list is at value 9.
 * Static fields hold the page, the keyword category and the custom pickers so that the static
 * refreshKeywordList and setters can reach the most recently created instance, which means they
 * work only after onCreate has run. On API 18+ a red banner laid over the activity warns while
 * notification access is off.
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
import android.provider.Settings;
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

public class BbmSettingsFragment extends PreferenceFragment {
    /**
     * Assigned in onCreate; the enable listener reads the toast setting from it.
     */
    private static SharedPreferences prefs;

    /**
     * Created in onCreate only on API 18+, so it stays null below that; every use is behind the
     * same SDK check.
     */
    private static TextView notificationWarning = null;
    /**
     * Parsed from the operating-mode preference in onCreate; it decides which controls onCreate
     * removes and which cleanup onDestroyView runs. Values 0, 1 and 3 are handled.
     */
    private int operatingMode;

    private SwitchPreference enablePref;
    private static PreferenceCategory byKeywordCategory = null;
    private static PreferenceScreen pageScreen = null;
    private static Preference adsPref = null;
    private ListPreference colorPref;
    private ListPreference iconColorPref;
    private ListPreference flashRatePref;
    private static CustomColorPickerPreference customColorPref;
    private static CustomColorPickerPreference iconCustomColorPref;
    private ListPreference iconLocPref;
    private ListPreference priorityPref;
    private CustomPreferenceScreen2 testPref;

    private PreferenceCategory category;
    /**
     * Parent of the banner, added to the activity content; kept so onDestroy can detach it.
     */
    private LinearLayout warningLayout;


    /**
     * Rebuilds the keyword category from scratch: an add-keyword entry first, then one entry per
     * key of the stored keyword JSON object, in sorted order. On API 17 and lower the whole
     * category is removed instead. Being static, it uses the application context and the static
     * pageScreen and byKeywordCategory, so it must only run after onCreate has assigned them.
     */
    public static void refreshKeywordList() {
        if (Build.VERSION.SDK_INT <= 17) {
            // "by keyword" is not available when API < 18
            pageScreen.removePreference(byKeywordCategory);
        } else {
            // removeAll comes first so that repeated calls, one per onResume, don't stack
            // duplicate entries.
            byKeywordCategory.removeAll();

            KeywordEditTextPreference editTextPref = new KeywordEditTextPreference(MainActivity.appContext);
            editTextPref.setKey(MainActivity.appContext.getString(R.string.bbm_add_keyword_key));
            editTextPref.setDialogTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            editTextPref.setTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            editTextPref.setSummary(MainActivity.appContext.getString(R.string.whatsapp_add_keyword_summary));
            byKeywordCategory.addPreference(editTextPref);

            JSONObject keywordTable = LightManagerService.getJsonPreference(MainActivity.appContext,
                    MainActivity.appContext.getString(R.string.pref_bbm_by_keyword));
            // A null table means no keywords are stored; then only the add entry is shown.
            if (keywordTable != null) {
                // JSON keys come in no set order, so a TreeMap sorts them by natural String order,
                // which is case-sensitive: keys "urgent", "Boss", "alarm" show as "Boss", "alarm",
                // "urgent". Key and value are the same string, so nothing is lost, since JSON keys
                // are already unique.
                SortedMap<String, String> sortedKeywords = new TreeMap<String, String>();
                Iterator<?> iterator = keywordTable.keys();
                while (iterator.hasNext()) {
                    String keyword = iterator.next().toString();
                    sortedKeywords.put(keyword, keyword);
                }

                LinkedList<String> keywords = new LinkedList<>(sortedKeywords.values());

                for (final String keyword : keywords) {
                    CustomPreferenceScreen keywordPreference = new CustomPreferenceScreen(MainActivity.appContext);
                    keywordPreference.setTitle(keyword);
                    // All keyword entries share one key; the click listener tells them apart by
                    // the captured keyword, not by the key.
                    keywordPreference.setKey(MainActivity.appContext.getString(R.string.bbm_by_keyword_ps_key));
                    keywordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The keyword and type 34 are stored in static MainActivity fields
                            // just before NotificationContactFragment replaces this page.
                            // addToBackStack lets Back return here, and onResume then rebuilds the
                            // list.
                            MainActivity.lastContactName = keyword;
                            MainActivity.lastContactType = 34;

                            FragmentTransaction transaction = MainActivity.fragmentManager.beginTransaction();
                            transaction.replace(R.id.container, new NotificationContactFragment());
                            transaction.addToBackStack("null");
                            transaction.commit();
                            return true;
                        }
                    });
                    byKeywordCategory.addPreference(keywordPreference);
                }
            }
        }
    }

    /**
     * Both setters use static pickers and must only be called after onCreate has assigned them.
     */
    public static void setCustomColorEnabled(boolean enabled) {customColorPref.setEnabled(enabled);}
    public static void setIconCustomColorEnabled(boolean enabled) {iconCustomColorPref.setEnabled(enabled);}

    /**
     * Picks an ad placeholder layout by screen height in dp, rounded to the nearest unit. For
     * example, 1920 px at density 3.0 gives 640 dp, which is between 400 and 720 and selects
     * ad_dummy. Above 720 dp selects ad_dummy90, and 400 or less selects ad_dummy32. It uses the
     * system display metrics, not the activity's.
     */
    private void updateAdLayout() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int dpHeight = (int) (dm.heightPixels / dm.density + 0.5);

        if (dpHeight > 720) {
            adsPref.setLayoutResource(R.layout.ad_dummy90);
        } else if (dpHeight > 400) {
            adsPref.setLayoutResource(R.layout.ad_dummy);
        } else {
            adsPref.setLayoutResource(R.layout.ad_dummy32);
        }
    }

    /**
     * Applies the switch state to every dependent control. A custom picker is enabled only if the
     * switch is on and its list value parses to 9, so switching on with another color still leaves
     * the picker off. Both list values must parse as integers or parseInt throws. Controls that
     * onCreate removes from the screen still have their state set here.
     */
    private void setControlsEnabled(boolean enabled) {
        flashRatePref.setEnabled(enabled);
        colorPref.setEnabled(enabled);
        iconColorPref.setEnabled(enabled);

        if (Integer.parseInt(colorPref.getValue()) == 9 && enabled) {
            setCustomColorEnabled(true);
        } else {
            setCustomColorEnabled(false);
        }

        if (Integer.parseInt(iconColorPref.getValue()) == 9 && enabled) {
            setIconCustomColorEnabled(true);
        } else {
            setIconCustomColorEnabled(false);
        }

        iconLocPref.setEnabled(enabled);
        priorityPref.setEnabled(enabled);
        testPref.setEnabled(enabled);
        byKeywordCategory.setEnabled(enabled);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls below, which would otherwise return null.
        addPreferencesFromResource(R.xml.bbm);

        getActivity().setTitle(R.string.bbm_title);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        pageScreen = (PreferenceScreen)findPreference(getString(R.string.bbm_page_key));
        adsPref = findPreference(getString(R.string.preference_ads));

        category = (PreferenceCategory) findPreference(getString(R.string.bbm_pc_key));
        enablePref = (SwitchPreference) findPreference(getString(R.string.bbm_enable_key));
        colorPref = (ListPreference) findPreference(getString(R.string.bbm_color_key));
        iconColorPref = (ListPreference) findPreference(getString(R.string.bbm_icon_color_key));
        flashRatePref = (ListPreference) findPreference(getString(R.string.bbm_flashrate_key));
        customColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.bbm_custom_color_key));
        iconCustomColorPref = (CustomColorPickerPreference) findPreference(getString(R.string.bbm_icon_custom_color_key));
        iconLocPref = (ListPreference) findPreference(getString(R.string.bbm_iconloc_key));
        priorityPref = (ListPreference) findPreference(getString(R.string.bbm_priority_key));
        testPref = (CustomPreferenceScreen2) findPreference(getString(R.string.bbm_test_key));

        byKeywordCategory = (PreferenceCategory)findPreference(getString(R.string.bbm_by_keyword_key));

        // With ads removed the placeholder is dropped; otherwise its layout is sized to the
        // screen.
        if(MainActivity.adsRemoved) {
            pageScreen.removePreference(adsPref);
        } else {
            updateAdLayout();
        }

        // The banner is added over the activity content, not into the preference list. So it
        // outlives this list; onDestroyView hides it and onDestroy removes it.
        if (Build.VERSION.SDK_INT >= 18) {
            notificationWarning = new TextView(MainActivity.appContext);
            notificationWarning.setText(getString(R.string.notification_access_required));
            notificationWarning.setTextColor(Color.WHITE);
            notificationWarning.setPadding(3, 3, 3, 3);
            notificationWarning.setBackgroundColor(Color.RED);

            LinearLayout layout = new LinearLayout(MainActivity.appContext);
            layout.addView(notificationWarning);
            layout.setGravity(Gravity.RIGHT | Gravity.TOP);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // Place the warning just below the action bar
            layout.setPadding(0, ((AppCompatActivity)getActivity()).getSupportActionBar().getHeight(), 0, 0);
            getActivity().addContentView(layout, lp);
            warningLayout = layout;


            // Hide the banner when LightManagerService.isNotificationAccessEnabled reports true.
            if(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                notificationWarning.setVisibility(View.INVISIBLE);
            } else {
                notificationWarning.setVisibility(View.VISIBLE);
            }
        }


        // Initial switch state, off by default. setChecked does not call change listeners, so the
        // explicit setControlsEnabled call near the end of onCreate applies this state to the
        // controls.
        boolean enabled = prefs.getBoolean(getString(R.string.bbm_enable_key), false);
        enablePref.setChecked(enabled);
        enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enable = false;

                try {
                    // parseBoolean yields true only for "true" in any letter case, so any other
                    // value leaves the controls disabled.
                    enable = Boolean.parseBoolean(String.valueOf(newValue));
                } catch (Exception e) {
                    if(prefs.getBoolean(getString(R.string.show_toast_key), true)) {
                        Toast.makeText(MainActivity.appContext,
                                "BBMActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                // Enabling without notification access on API 18+ prompts the user, but the switch
                // still turns on because the listener returns true either way. OK opens the system
                // notification-listener settings, and onResume refreshes the banner on return.
                if( Build.VERSION.SDK_INT >= 18 && enable && (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) ) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                    alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                    startActivityForResult(intent, 0);
                                 }
                            });

                    alertDialog.show();
                }


                // Runs for both on and off, then flags the change for backup; returning true lets
                // the switch save the new value.
                setControlsEnabled(enable);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });


        colorPref.setSummary(colorPref.getEntry());
        iconColorPref.setSummary(iconColorPref.getEntry());
        flashRatePref.setSummary(flashRatePref.getEntry());

        customColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Shows the chosen color as an uppercase hex summary; the new value must be an
                // integer string or Integer.valueOf throws.
                String color = CustomColorPickerPreference.convertToHexString(
                        Integer.valueOf(String.valueOf(newValue))).toUpperCase();
                preference.setSummary(color);
                return true;
            }
        });

        iconCustomColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String color = CustomColorPickerPreference.convertToHexString(
                        Integer.valueOf(String.valueOf(newValue))).toUpperCase();
                preference.setSummary(color);
                return true;
            }
        });

        // The stored color replaces the summary only when it differs from the default code,
        // compared ignoring case; at the default, the summary from the XML stays.
        String customColor = prefs.getString(getString(R.string.bbm_custom_color_key),
                getString(R.string.bbm_custom_color_code));
        if (!customColor.equalsIgnoreCase(getString(R.string.bbm_custom_color_code))) {
            customColorPref.setSummary(customColor.toUpperCase());
        }

        // Same rule for the icon picker, but compared against the white default.
        String iconCustomColor = prefs.getString(getString(R.string.bbm_icon_custom_color_key),
                getString(R.string.color_map_white_default));
        if (!iconCustomColor.equalsIgnoreCase(getString(R.string.color_map_white_default))) {
            iconCustomColorPref.setSummary(iconCustomColor.toUpperCase());
        }

        iconLocPref.setSummary(iconLocPref.getEntry());
        priorityPref.setSummary(priorityPref.getEntry());

        // Runs before the mode-based removals below, so removed controls still carry the right
        // enabled state.
        setControlsEnabled(enabled);

        // The mode is stored as a string and must parse as an integer.
        operatingMode = Integer.parseInt(prefs.getString(getString(R.string.operating_mode_key),
                getString(R.string.operating_mode_defaultvalue)));

        // Icon location and icon color controls stay only when notification access is on and the
        // mode is 3; if either condition fails, all three are removed.
        if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || operatingMode != 3) {
            category.removePreference(iconLocPref);
            category.removePreference(iconColorPref);
            category.removePreference(iconCustomColorPref);
        }

        // The priority control is shown only on API 23 and later.
        if (Build.VERSION.SDK_INT < 23) category.removePreference(priorityPref);

        // Mode 3 drops the color and flash-rate controls and the whole keyword section, and
        // relabels the test entry for screen mode; other modes build the keyword list now.
        if (operatingMode == 3) {
            category.removePreference(flashRatePref);
            category.removePreference(colorPref);
            category.removePreference(customColorPref);

            testPref.setSummary(getString(R.string.test_screen_mode_summary));

            pageScreen.removePreference(byKeywordCategory);
        } else {
            refreshKeywordList();
        }
    }


    /**
     * Hides the banner and clears leftover test output for the current mode: mode 0 cancels the
     * notifications and reposts the LED ones, mode 1 ends the test and relights the alternating
     * light, mode 3 ends the test and closes screen mode. The flags are cleared before super runs.
     */
    @Override
    public void onDestroyView() {
        if(Build.VERSION.SDK_INT >= 18) {
            notificationWarning.setVisibility(View.INVISIBLE);
        }

        if (operatingMode == 0) {
            // Mode 0 cleanup runs only once the service's notification manager exists.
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
    public void onDestroy() {
        // warningLayout is null below API 18, because onCreate builds it only there.
        DisplayUtils.removeFromParent(warningLayout);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        // Restores the title, which the page pushed from a keyword entry may have changed while
        // this one was on the back stack.
        getActivity().setTitle(R.string.bbm_title);

        // Rechecks access on each resume so the banner follows changes made in the system settings
        // opened from the enable dialog.
        if(Build.VERSION.SDK_INT >= 18) {
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                notificationWarning.setVisibility(View.INVISIBLE);
            } else {
                notificationWarning.setVisibility(View.VISIBLE);
            }
        }

        // Rebuilds the list so it matches the stored keyword table each time the page comes back
        // to the front.
        refreshKeywordList();

        super.onResume();
    }
}
