/*
 * Builds the settings screen for one notification source, identified by
 * MainActivity.selectedPackage, and keeps it in step with that source's JSON entry inside the
 * stored added-applications object. onCreate loads the entry through LightManagerService, fills
 * the switch, list and color-picker preferences from it, and attaches listeners that write each
 * change into the shared appConfig object and save it straight away. Most state is held in static
 * fields so that the static methods refreshKeywords, setCustomColorEnabled and
 * setIconCustomColorEnabled can reach it, which means onCreate must have run before any of them is
 * called. The operating mode read from the default preferences decides which preferences are
 * removed, and onDestroyView branches on the same mode to reset the service's test state. The
 * banner that onCreate adds to the activity is removed in onDestroy.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.dramevel.lightmanager2.control.DisplayUtils;

/**
 * 애플리케이션별 설정 화면입니다.
 * 애플리케이션별로 색상, 상태표시줄 아이콘 위치, 우선순위, 점멸속도, 키워드 알림을 개별 설정이 가능하도록 합니다.
 *
 */
public class ApplicationPreferenceFragment extends PreferenceFragment {

    /**
     * Static, like most fields here, so the static methods below can reach it. It is assigned in
     * onCreate and overwritten by each new instance.
     */
    private static PreferenceCategory mainCategory = null;

    /**
     * Static so that setCustomColorEnabled can reach it without an instance. It is only valid
     * after onCreate has looked it up.
     */
    private static CustomColorPickerPreference customColorPref;
    private static CustomColorPickerPreference iconCustomColorPref;

    private SwitchPreference enablePref;
    private ListPreference colorPref;
    private ListPreference iconColorPref;
    private ListPreference flashRatePref;
    private ListPreference priorityPref;
    private ListPreference iconLocPref;
    private PreferenceScreen deletePref;

    /**
     * Key of the entry inside addedApps that this screen edits. It is copied from
     * MainActivity.selectedPackage in onCreate.
     */
    private static String appName = null;
    /**
     * The whole stored added-applications object. refreshKeywords reloads it, and the delete
     * handler removes appName from whichever copy was loaded last.
     */
    private static JSONObject addedApps = null;
    /**
     * The entry stored under appName in addedApps. Every listener mutates this object and saves it
     * back as that entry, so a reload in refreshKeywords changes the object the later listeners
     * write to.
     */
    private static JSONObject appConfig = null;

    private static CustomPreferenceScreen2 testScreen = null;
    /**
     * Created only on API 18 and above. onResume and onDestroyView touch it only under the same
     * version check.
     */
    private static TextView notificationText = null;

    private static PreferenceCategory keywordCategory = null;
    private static SharedPreferences preferences;
    private static PreferenceScreen rootScreen = null;
    private static Preference adsPreference = null;

    /**
     * Read near the end of onCreate's try block. If setup throws before that point, it keeps
     * Java's default of 0, and onDestroyView then takes the mode-0 branch.
     */
    private int operatingMode;

    /**
     * The banner layout this instance added to the activity, removed again in onDestroy.
     */
    private LinearLayout bannerLayout = null;

    /**
     * 키워드 알림에 등록된 키워드 리스트를 불러옵니다.
     */
    public static void refreshKeywords() {
        // On API 17 and below the keyword category is detached from the root screen and never
        // filled.
        if (Build.VERSION.SDK_INT <= 17) {
            rootScreen.removePreference(keywordCategory);
        } else {
            // Clearing the category first keeps repeated calls, such as the one in every onResume,
            // from adding duplicate entries.
            keywordCategory.removeAll();

            // The add-keyword entry is always placed first, ahead of the sorted keyword entries.
            KeywordEditTextPreference customPref = new KeywordEditTextPreference(MainActivity.appContext);
            customPref.setKey(MainActivity.appContext.getString(R.string.application_add_keyword_key));
            customPref.setDialogTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            customPref.setTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
            customPref.setSummary(MainActivity.appContext.getString(R.string.application_add_keyword_summary));
            keywordCategory.addPreference(customPref);

            try {
                JSONObject keywords = null;

                // Reloads from storage rather than reusing the cached copy. It also replaces the
                // static addedApps and appConfig that the listeners and the delete handler use.
                addedApps = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_added_application));
                if (addedApps != null) {
                    // org.json throws JSONException when appName has no object entry. The outer
                    // catch handles it, so the list then shows only the add-keyword entry.
                    appConfig = addedApps.getJSONObject(appName);
                    if (appConfig != null) {
                        try {
                            // If the keyword object is missing, the catch below stores and
                            // persists an empty one. keywords stays null, so nothing more is
                            // listed on this call.
                            keywords = appConfig.getJSONObject(MainActivity.appContext.getString(R.string.json_app_keyword));
                        } catch (Exception e) {
                            appConfig.put(MainActivity.appContext.getString(R.string.json_app_keyword), new JSONObject());
                            LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_added_application), appName, appConfig);
                        }

                        if (keywords != null) {
                            // The TreeMap is used only to sort the keys in natural String order.
                            // For example, keys "b", "A" and "a" come out as "A", "a", "b",
                            // because uppercase letters sort before lowercase ones.
                            SortedMap<String, String> sortedMap = new TreeMap<String, String>();
                            Iterator iterator = keywords.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next().toString();
                                sortedMap.put(key, key);
                            }

                            final List<String> keywordList = new LinkedList<String>(sortedMap.values());
                            for (final String keyword : keywordList) {
                                CustomPreferenceScreen keywordPref = new CustomPreferenceScreen(MainActivity.appContext);
                                keywordPref.setTitle(keyword);
                                // Every keyword entry shares this one key. The clicked keyword is
                                // told apart only by the value the listener captures.
                                keywordPref.setKey(MainActivity.appContext.getString(R.string.application_by_keyword_ps_key));
                                keywordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                    @Override
                                    public boolean onPreferenceClick(Preference preference) {
                                        // The clicked keyword and the type code 36 are handed to
                                        // NotificationContactFragment through MainActivity's
                                        // static fields. The same code 36 is used for
                                        // setTitleColor and setPendingTestId in this class.
                                        MainActivity.lastContactName = keyword;
                                        MainActivity.lastContactType = 36;

                                        FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
                                        ft.replace(R.id.container, new NotificationContactFragment());
                                        // Putting the transaction on the back stack means pressing
                                        // Back returns to this fragment. onResume then runs again
                                        // and rebuilds the keyword list.
                                        ft.addToBackStack("null");
                                        ft.commit();
                                        return true;
                                    }
                                });

                                keywordCategory.addPreference(keywordPref);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors appear as a toast only while the show-toast preference is true, and that
                // preference defaults to true. Otherwise they are silently dropped.
                if (preferences.getBoolean(MainActivity.appContext.getString(R.string.show_toast_key), true))
                    Toast.makeText(MainActivity.appContext, "ApplicationActivity fnRefreshKeywordNotification() - " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 색상 선택기를 사용할 수 있도록 설정합니다.
     */
    public static void setCustomColorEnabled(boolean enabled) {
        // Throws if onCreate has not yet assigned customColorPref.
        customColorPref.setEnabled(enabled);
    }

    public static void setIconCustomColorEnabled(boolean enabled) {
        iconCustomColorPref.setEnabled(enabled);
    }

    /**
     * 컨트롤들을 활성/비활성화 시킵니다.
     */
    private void setControlsEnabled(boolean enabled) {
        // Called from onCreate once every value has been set, and again whenever the enable switch
        // changes.
        flashRatePref.setEnabled(enabled);
        colorPref.setEnabled(enabled);
        iconColorPref.setEnabled(enabled);

        // The picker is enabled only when the controls are being enabled and the color list holds
        // "9". For example, enabled=true with value "9" enables the picker, while enabled=false
        // disables it for any value. parseInt throws if the value is not numeric.
        if (Integer.parseInt(colorPref.getValue()) == 9 && enabled)
            setCustomColorEnabled(true);
        else
            setCustomColorEnabled(false);

        // Follows the same rule as the LED color, applied to the status bar icon color list and
        // its picker.
        if (Integer.parseInt(iconColorPref.getValue()) == 9 && enabled)
            setIconCustomColorEnabled(true);
        else
            setIconCustomColorEnabled(false);

        priorityPref.setEnabled(enabled);
        iconLocPref.setEnabled(enabled);
        testScreen.setEnabled(enabled);

        keywordCategory.setEnabled(enabled);
    }

    /**
     * 화면 높이에 따라 광고 영역의 레이아웃을 설정합니다.
     */
    private void updateAdLayout() {
        // The system Resources report the metrics of the whole display, not of this fragment's
        // view.
        DisplayMetrics dpMetrics = Resources.getSystem().getDisplayMetrics();
        // Converts the screen height to dp and rounds it. For example, 1920 px at density 3.0
        // gives 640.5, which is truncated to 640. That lands in the middle band, so ad_dummy is
        // used: above 720 dp ad_dummy90 is used, and 400 dp or less gives ad_dummy32.
        int dp = (int)(dpMetrics.heightPixels / dpMetrics.density + 0.5);

        if (dp > 720) {
            adsPreference.setLayoutResource(R.layout.ad_dummy90);
        } else if (dp > 400) {
            adsPreference.setLayoutResource(R.layout.ad_dummy);
        } else
            adsPreference.setLayoutResource(R.layout.ad_dummy32);
    }

    /**
     * 설정 화면을 작성합니다. 각 설정들이 호출되면 설정을 json값에 바로 기록합니다.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences below are found by the keys defined in this XML. Each cast assumes the
        // XML declares that preference type.
        addPreferencesFromResource(R.xml.application);

        this.getActivity().setTitle(MainActivity.selectedPackage);

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        rootScreen = (PreferenceScreen)findPreference(getString(R.string.application_page_key));
        adsPreference = findPreference(getString(R.string.preference_ads));
        mainCategory = (PreferenceCategory)findPreference(getString(R.string.application_key));

        enablePref = (SwitchPreference)findPreference(getString(R.string.application_enable_key));
        colorPref = (ListPreference)findPreference(getString(R.string.application_color_key));
        iconColorPref = (ListPreference)findPreference(getString(R.string.application_icon_color_key));
        flashRatePref = (ListPreference)findPreference(getString(R.string.application_flashrate_key));
        customColorPref = (CustomColorPickerPreference)findPreference(getString(R.string.application_custom_color_key));
        iconCustomColorPref = (CustomColorPickerPreference)findPreference(getString(R.string.application_icon_custom_color_key));
        priorityPref = (ListPreference)findPreference(getString(R.string.application_priority_key));
        iconLocPref = (ListPreference)findPreference(getString(R.string.application_iconloc_key));
        deletePref = (PreferenceScreen)findPreference(getString(R.string.application_delete_key));
        testScreen = (CustomPreferenceScreen2)findPreference(getString(R.string.application_test_key));
        keywordCategory = (PreferenceCategory)findPreference(getString(R.string.application_by_keyword_key));

        // All of the setup runs in one try block. The first failure skips everything after it, so
        // later controls keep their XML defaults and get no change listener.
        try {
            if (MainActivity.adsRemoved)
                rootScreen.removePreference(adsPreference);
            else
                updateAdLayout();

            // Adds a red banner over the activity content that asks for notification access. It is
            // padded by the action bar height so that it sits below the bar.
            if (Build.VERSION.SDK_INT >= 18) {
                notificationText = new TextView(MainActivity.appContext);
                notificationText.setText(getString(R.string.notification_access_required));
                notificationText.setTextColor(0xFFFFFFFF);
                notificationText.setPadding(3, 3, 3, 3);
                notificationText.setBackgroundColor(0xFFFF0000);
                LinearLayout layout = new LinearLayout(MainActivity.appContext);
                layout.addView(notificationText);
                layout.setGravity(Gravity.TOP|Gravity.RIGHT);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setPadding(0, ((android.support.v7.app.AppCompatActivity)this.getActivity()).getSupportActionBar().getHeight(), 0, 0);
                getActivity().addContentView(layout, params);
                // Kept so that onDestroy can detach the banner from the activity, which outlives
                // this fragment.
                bannerLayout = layout;

                // INVISIBLE hides the banner but keeps its space in the layout.
                if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
                    notificationText.setVisibility(View.INVISIBLE);
                else
                    notificationText.setVisibility(View.VISIBLE);
            }

            appName = MainActivity.selectedPackage;
            mainCategory.setTitle(appName);

            addedApps = LightManagerService.getJsonPreference(MainActivity.appContext, getString(R.string.pref_added_application));
            // Throws if appName has no entry, and the outer catch then ends the setup.
            appConfig = addedApps.getJSONObject(appName);

            boolean appEnabled = false;
            // Read with getInt even though the listener writes "1" or "0" as strings, because
            // org.json's getInt converts numeric strings.
            if (appConfig.getInt(getString(R.string.json_enable)) == 0)
                appEnabled = false;
            else
                appEnabled = true;

            enablePref.setChecked(appEnabled);
            // Returning true lets the switch keep its new state. The change is written to
            // appConfig and saved under appName before the other controls follow it.
            enablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean value = false;
                    try {
                        value = Boolean.parseBoolean(String.valueOf(newValue));

                        if (value == true)
                            appConfig.put(getString(R.string.json_enable), "1");
                        else
                            appConfig.put(getString(R.string.json_enable), "0");

                        LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), appName, appConfig);

                        // 지원하는 OS에서만 알림 접근 권한 설정을 안내
                        if (Build.VERSION.SDK_INT >= 18) {
                            // The dialog appears only when the app is being switched on and
                            // notification access is not yet granted.
                            if (value && !LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                                alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK opens the system notification-listener settings
                                        // screen. When the user comes back, onResume checks access
                                        // again and updates the banner.
                                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                        startActivityForResult(intent, 0);
                                    }
                                });

                                alertDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                            Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    // Runs even if the save above threw. In that case it uses whatever value was
                    // parsed before the failure.
                    setControlsEnabled(value);
                    MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                    return true;
                }
            });

            // Entry labels, looked up by the index that is stored in the config.
            String[] colorEntries = getResources().getStringArray(R.array.color_entries);
            ArrayList<String> colors = new ArrayList<String>();
            for (int i = 0; i < colorEntries.length; i++)
                colors.add(i, colorEntries[i]);

            // The stored number serves as both a label index and a list index. For example, a
            // stored 9 shows the tenth label and selects the tenth value. An out-of-range number
            // throws and ends the setup.
            int colorIndex = appConfig.getInt(getString(R.string.json_color));
            colorPref.setSummary(colors.get(colorIndex));
            colorPref.setValueIndex(colorIndex);

            colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // The selected entry value is stored as a string and later read back as an
                        // index, so each value in the list must equal its own position.
                        appConfig.put(getString(R.string.json_color), String.valueOf(newValue));

                        LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), appName, appConfig);
                    } catch (Exception e) {
                        if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                            Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            int iconIndex = 0;
            try {
                // If the icon color is missing, 7 is stored as an int, persisted and used. getInt
                // reads this form as well as the string form the listener writes.
                iconIndex = appConfig.getInt(getString(R.string.json_icon_color));
            } catch (Exception e) {
                appConfig.put(getString(R.string.json_icon_color), 7);
                LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_added_application), appName, appConfig);
                iconIndex = 7;
            }

            iconColorPref.setSummary(colors.get(iconIndex));
            iconColorPref.setValueIndex(iconIndex);

            iconColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        appConfig.put(getString(R.string.json_icon_color), String.valueOf(newValue));

                        LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), appName, appConfig);
                    } catch (Exception e) {
                        if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                            Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            String[] frequencyEntries = getResources().getStringArray(R.array.flashrate_entries);
            ArrayList<String> frequency = new ArrayList<String>();
            for (int i = 0; i < frequencyEntries.length; i++)
                frequency.add(i, frequencyEntries[i]);

            // Reads and writes the same way as the color index, using the flash-rate labels.
            int flashRateIndex = appConfig.getInt(getString(R.string.json_flash_rate));
            flashRatePref.setSummary(frequency.get(flashRateIndex));
            flashRatePref.setValueIndex(flashRateIndex);

            flashRatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        appConfig.put(getString(R.string.json_flash_rate), String.valueOf(newValue));

                        LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), appName, appConfig);
                    } catch (Exception e) {
                        if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                            Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            // Shown and applied in uppercase, but the stored hex string itself is not changed
            // here.
            String customColor = appConfig.getString(getString(R.string.json_hex_code)).toUpperCase();
            customColorPref.setSummary(customColor);
            customColorPref.setTitleText(appName);
            // The same type code 36 is used for the keyword contact type and the pending test id.
            customColorPref.setTitleColor(36);
            customColorPref.setColorFromHex(customColor);

            customColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // newValue is the picked color as an integer string. It is converted to a
                        // hex string, and that hex string is what gets stored.
                        String hexCode = CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)));
                        appConfig.put(getString(R.string.json_hex_code), hexCode);

                        LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), appName, appConfig);

                        preference.setSummary(hexCode.toUpperCase());
                    } catch (Exception e) {
                        if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                            Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            // The white default from resources is used, and persisted, only when the entry has no
            // icon hex code.
            String iconCustomColor = getString(R.string.color_map_white_default);
            try {
                iconCustomColor = appConfig.getString(getString(R.string.json_icon_hex_code)).toUpperCase();
            } catch (Exception e) {
                appConfig.put(getString(R.string.json_icon_hex_code), iconCustomColor);
                LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_added_application), appName, appConfig);
            }

            iconCustomColorPref.setSummary(iconCustomColor);
            iconCustomColorPref.setTitleText(appName);
            iconCustomColorPref.setTitleColor(36);
            iconCustomColorPref.setColorFromHex(iconCustomColor);

            iconCustomColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        String hexCode = CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue)));
                        appConfig.put(getString(R.string.json_icon_hex_code), hexCode);

                        LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), appName, appConfig);

                        preference.setSummary(hexCode.toUpperCase());
                    } catch (Exception e) {
                        if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                            Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            String[] iconLocEntries = getResources().getStringArray(R.array.iconloc_entries);
            ArrayList<String> iconLocNames = new ArrayList<String>();
            for (int i = 0; i < iconLocEntries.length; i++)
                iconLocNames.add(i, iconLocEntries[i]);

            // A missing location falls back to 4 without being saved. Only JSONException is caught
            // here, so any other failure still ends the setup.
            int iconLoc = 4;
            try {
                iconLoc = appConfig.getInt(getString(R.string.json_icon_loc));
            } catch (JSONException e) {
                // 값이 없으면 기본 위치를 사용
            }

            iconLocPref.setSummary(iconLocNames.get(iconLoc));
            iconLocPref.setValueIndex(iconLoc);

            iconLocPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        appConfig.put(getString(R.string.json_icon_loc), String.valueOf(newValue));

                        LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), appName, appConfig);
                    } catch (Exception e) {
                        if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                            Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            String[] priorityEntries = getResources().getStringArray(R.array.priority_entries);
            ArrayList<String> priority = new ArrayList<String>();
            for (int i = 0; i < priorityEntries.length; i++)
                priority.add(i, priorityEntries[i]);

            // Unlike the other lists, priority is matched by value rather than by index. A missing
            // value falls back to 500 without being saved.
            int priorityValue = 500;
            try {
                priorityValue = appConfig.getInt(getString(R.string.json_priority));
            } catch (JSONException e) {
                // 값이 없으면 기본 우선순위를 사용
            }

            priorityPref.setValue(String.valueOf(priorityValue));
            // The summary is the label whose entry value matches the stored number. If no entry
            // value matches, no label is shown.
            priorityPref.setSummary(priorityPref.getEntry());

            priorityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        appConfig.put(getString(R.string.json_priority), String.valueOf(newValue));

                        LightManagerService.saveJsonPreferenceEntry(MainActivity.appContext, getString(R.string.pref_added_application), appName, appConfig);
                    } catch (Exception e) {
                        if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                            Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            // Deletes this app's entry, saves the whole object, refreshes MainActivity's screens
            // and leaves this screen. Leaving runs onDestroyView, which resets the test state.
            deletePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    addedApps.remove(appName);
                    LightManagerService.saveJsonPreference(MainActivity.appContext, getString(R.string.pref_added_application), addedApps);
                    MainActivity.refreshPreferenceScreens();
                    MainActivity.notifyBackupDataChanged(MainActivity.appContext);

                    // Clears the title text set in onCreate before the screen is popped.
                    customColorPref.setTitleText("");

                    MainActivity.fragmentManager.popBackStack();
                    return true;
                }
            });

            testScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Sets the first test target and the pending id, then hands the click to
                    // testScreen's own handler. onDestroyView clears all twenty target names
                    // afterwards.
                    LightManagerService.testTargetName1 = appName;
                    CustomPreferenceScreen2.setPendingTestId(36);
                    testScreen.onPreferenceClick(preference);
                    return true;
                }
            });

            // Must come after the color lists have their values, because setControlsEnabled parses
            // those values.
            setControlsEnabled(appEnabled);

            operatingMode = Integer.parseInt(preferences.getString(
                    getString(R.string.operating_mode_key),
                    getString(R.string.operating_mode_defaultvalue)));

            // 알림 접근 권한이 없거나 동작 모드가 3이 아니면 상태표시줄 아이콘 위치와 아이콘 색상 설정을 지움
            if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || operatingMode !=3 ) {
                mainCategory.removePreference(iconLocPref);
                mainCategory.removePreference(iconColorPref);
                mainCategory.removePreference(iconCustomColorPref);
            }

            // 6.0 이상의 디바이스에서만 우선순위를 설정할 수 있다.
            if (Build.VERSION.SDK_INT < 23)
                mainCategory.removePreference(priorityPref);

            // In mode 3 the LED color, flash rate, custom color and keyword settings are removed.
            // In every other mode the keyword list is filled.
            if (operatingMode == 3) {
                mainCategory.removePreference(flashRatePref);
                mainCategory.removePreference(colorPref);
                mainCategory.removePreference(customColorPref);

                testScreen.setSummary(getString(R.string.test_screen_mode_summary));

                rootScreen.removePreference(keywordCategory);
            } else
                refreshKeywords();
        } catch (Exception ex) {
            if (preferences.getBoolean(getString(R.string.show_toast_key), true))
                Toast.makeText(MainActivity.appContext, "ApplicationActivity onCreate() - " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 뷰가 제거될 때 동작 모드별 상태와 서비스의 테스트 값을 초기화합니다.
     */
    @Override
    public void onDestroyView() {
        // The banner exists only on API 18 and above.
        if (Build.VERSION.SDK_INT >= 18)
            notificationText.setVisibility(View.INVISIBLE);

        // Mode 0 cancels every notification the service has posted and then restores its LED
        // notification. This happens only when the service's notification manager is set.
        if (operatingMode == 0) {
            if (LightManagerService.notificationManager != null) {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        } else if (operatingMode == 1) {
            // In mode 1 the test is stopped and the LED is refreshed with false.
            LightManagerService.stopTest();

            LightManagerService.refreshLed(false);
        } else if (operatingMode == 3) {
            // The test's flags are put back before the screen mode is reset.
            LightManagerService.stopTest();
            LightManagerService.resetScreenMode();
        }

        // Runs in every mode. It clears the keep-flags switch and all twenty test target names,
        // whichever of them was set.
        LightManagerService.keepFlags = false;
        LightManagerService.testTargetName1 = "";
        LightManagerService.testTargetName2 = "";
        LightManagerService.testTargetName3 = "";
        LightManagerService.testTargetName4 = "";
        LightManagerService.testTargetName5 = "";
        LightManagerService.testTargetName6 = "";
        LightManagerService.testTargetName7 = "";
        LightManagerService.testTargetName8 = "";
        LightManagerService.testTargetName9 = "";
        LightManagerService.testTargetName10 = "";
        LightManagerService.testTargetName11 = "";
        LightManagerService.testTargetName12 = "";
        LightManagerService.testTargetName13 = "";
        LightManagerService.testTargetName14 = "";
        LightManagerService.testTargetName15 = "";
        LightManagerService.testTargetName16 = "";
        LightManagerService.testTargetName17 = "";
        LightManagerService.testTargetName18 = "";
        LightManagerService.testTargetName19 = "";
        LightManagerService.testTargetName20 = "";

        super.onDestroyView();
    }

    /**
     * 화면이 소멸될 때 액티비티에 추가한 알림 배너 레이아웃을 제거합니다.
     */
    @Override
    public void onDestroy() {
        // The banner was added to the activity's content, not to this fragment's view, so it has
        // to be removed explicitly.
        DisplayUtils.removeFromParent(bannerLayout);

        super.onDestroy();
    }

    @Override
    public void onResume()  {
        // The title is set again because another screen may have changed it while this one was on
        // the back stack.
        this.getActivity().setTitle(MainActivity.selectedPackage);

        // 지원되는 OS 버전에서만 알림 접근 권한이 설정되었는지 확인
        if (Build.VERSION.SDK_INT >= 18) {
            notificationText.setVisibility(View.INVISIBLE);

            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
                notificationText.setVisibility(View.INVISIBLE);
            else
                notificationText.setVisibility(View.VISIBLE);
        }

        // Runs on every resume, including the return from a keyword screen, so changes made
        // meanwhile show up.
        refreshKeywords();

        super.onResume();
    }

}
