/*
 * Builds and runs the Facebook notification settings page as a PreferenceFragment. onCreate loads
 * the XML preferences and looks each one up by key. It then removes entries by operating mode and
 * API level and keeps the dependent entries in step with the master switch through
 * setPreferencesEnabled. A keyword category is rebuilt from a stored JSON object in onCreate and
 * again in every onResume; each keyword entry opens NotificationContactFragment. On API 18 and
 * later a red notification-access banner is added over the activity content; it is re-checked on
 * resume, hidden in onDestroyView and detached in onDestroy. The static refreshKeywordPreferences
 * and the color setters depend on static references that onCreate assigns, so they must not run
 * before it.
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


public class FacebookSettingsFragment extends PreferenceFragment {

    /**
     * Static, so each new instance's onCreate replaces it; it exists only on API 18 and later.
     */
    private static TextView notificationWarningView = null;

    /**
     * Reassigned in every onCreate; the switch listener reads the show-toast flag through it.
     */
    private static SharedPreferences prefs;
    private static PreferenceScreen pageScreen = null;
    private static Preference adsPreference = null;
    /**
     * Static so that the static refreshKeywordPreferences can rebuild it without an instance.
     */
    private static PreferenceCategory byKeywordCategory = null;
    private PreferenceCategory category;
    private SwitchPreference enablePreference;
    private ListPreference colorPreference;
    private static CustomColorPickerPreference customColorPreference;
    private ListPreference iconColorPreference;
    private static CustomColorPickerPreference iconCustomColorPreference;
    private ListPreference flashRatePreference;
    private ListPreference iconLocationPreference;
    private ListPreference priorityPreference;
    private CustomPreferenceScreen2 testPreference;

    /**
     * Read in onCreate from the stored string; values 0, 1 and 3 choose the cleanup in
     * onDestroyView.
     */
    private int operatingMode;
    /**
     * The banner layout added to the activity content; it stays null below API 18 and is detached
     * in onDestroy.
     */
    private LinearLayout warningOverlay = null;

    /**
     * Needs onCreate to have assigned customColorPreference.
     */
    public static void setCustomColorEnabled(boolean enable) {
        customColorPreference.setEnabled(enable);
    }

    public static void setIconCustomColorEnabled(boolean enable) {
        iconCustomColorPreference.setEnabled(enable);
    }

    // Rebuilds the keyword category: an "add keyword" entry followed by one screen per saved keyword, sorted
    public static void refreshKeywordPreferences() {
        // On API 17 and lower the whole keyword category is taken off the page and no entries are
        // built.
        if (Build.VERSION.SDK_INT <= 17) {
            pageScreen.removePreference(byKeywordCategory);
            return;
        }
        // Clears the category first, because this runs from onCreate and again on every resume and
        // would otherwise add duplicate entries.
        byKeywordCategory.removeAll();
        // The add-keyword entry is always placed first, before any saved keyword.
        final KeywordEditTextPreference addKeywordPreference = new KeywordEditTextPreference(MainActivity.appContext);
        addKeywordPreference.setKey(MainActivity.appContext.getString(R.string.facebook_add_keyword_key));
        addKeywordPreference.setDialogTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
        addKeywordPreference.setTitle(MainActivity.appContext.getString(R.string.add_keyword_title));
        addKeywordPreference.setSummary(MainActivity.appContext.getString(R.string.whatsapp_add_keyword_summary));
        byKeywordCategory.addPreference(addKeywordPreference);

        // The keywords are the key names of a JSON object stored under this preference. When the
        // object is null, only the add-keyword entry remains.
        JSONObject keywordObj = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_facebook_by_keyword));
        if (keywordObj != null) {
            // The TreeMap orders the keys by natural String order, which is case-sensitive. For
            // example, "sale", "Alert" and "news" come out as "Alert", "news", "sale", because
            // uppercase letters sort before lowercase ones. Each key also serves as its own value.
            SortedMap<String, String> sortedKeywords = new TreeMap<>();
            for (Iterator iterator = keywordObj.keys(); iterator.hasNext(); ) {
                String key = iterator.next().toString();
                sortedKeywords.put(key, key);
            }
            // Walks a copy of the sorted values, so the entries are added in sorted order.
            for (final String keyword :
                    new LinkedList<>(sortedKeywords.values())) {
                CustomPreferenceScreen keywordScreen = new CustomPreferenceScreen(MainActivity.appContext);
                keywordScreen.setTitle(keyword);
                // Every keyword entry gets the same key; the keyword itself appears only in the
                // title and in the click closure.
                keywordScreen.setKey(MainActivity.appContext.getString(R.string.facebook_by_keyword_ps_key));
                keywordScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Sets MainActivity.lastContactName to this keyword and lastContactType to
                        // 12 before opening NotificationContactFragment, which is constructed
                        // without arguments.
                        MainActivity.lastContactName = keyword;
                        MainActivity.lastContactType = 12;
                        FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, new NotificationContactFragment());
                        // With the page on the back stack, pressing back returns here and runs
                        // onResume, which rebuilds this list.
                        fragmentTransaction.addToBackStack("null");
                        fragmentTransaction.commit();
                        return true;
                    }
                });
                byKeywordCategory.addPreference(keywordScreen);
            }
        }
    }

    // Picks the ad placeholder layout from the screen height in dp
    private void updateAdLayout() {
        int heightPx, screenHeightDp;
        float density;
        DisplayMetrics metrics;
        metrics = Resources.getSystem().getDisplayMetrics();
        heightPx = metrics.heightPixels;
        density = metrics.density;
        // Rounds pixels divided by density to the nearest dp. For example, 1280 px at density 2.0
        // gives 640 dp and selects ad_dummy; 1600 px at 2.0 gives 800 dp and selects ad_dummy90.
        screenHeightDp = (int)(heightPx/density + 0.5);
        if (screenHeightDp > 720) adsPreference.setLayoutResource(R.layout.ad_dummy90);
        else if (screenHeightDp > 400) adsPreference.setLayoutResource(R.layout.ad_dummy);
        else adsPreference.setLayoutResource(R.layout.ad_dummy32);
    }

    /**
     * Applies the master switch to each dependent entry and to the keyword category. A custom
     * color picker turns on only when the switch is on and its list value is "9". The list values
     * must be numeric strings for Integer.parseInt.
     */
    private void setPreferencesEnabled(boolean enable) {
        flashRatePreference.setEnabled(enable);
        colorPreference.setEnabled(enable);
        iconColorPreference.setEnabled(enable);
        if (Integer.parseInt(colorPreference.getValue()) == 9 && enable) setCustomColorEnabled(true);
        else setCustomColorEnabled(false);
        if (Integer.parseInt(iconColorPreference.getValue()) == 9 && enable) setIconCustomColorEnabled(true);
        else setIconCustomColorEnabled(false);
        iconLocationPreference.setEnabled(enable);
        priorityPreference.setEnabled(enable);
        testPreference.setEnabled(enable);
        byKeywordCategory.setEnabled(enable);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference lookups, which depend on the loaded hierarchy.
        addPreferencesFromResource(R.xml.facebook);

        getActivity().setTitle(R.string.facebook_title);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        pageScreen = (PreferenceScreen)findPreference(getString(R.string.facebook_page_key));
        adsPreference = findPreference(getString(R.string.preference_ads));
        category = (PreferenceCategory)findPreference(getString(R.string.facebook_pc_key));
        enablePreference = (SwitchPreference)findPreference(getString(R.string.facebook_enable_key));
        colorPreference = (ListPreference)findPreference(getString(R.string.facebook_color_key));
        iconColorPreference = (ListPreference)findPreference(getString(R.string.facebook_icon_color_key));
        flashRatePreference = (ListPreference)findPreference(getString(R.string.facebook_flashrate_key));
        customColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.facebook_custom_color_key));
        iconCustomColorPreference = (CustomColorPickerPreference)findPreference(getString(R.string.facebook_icon_custom_color_key));
        iconLocationPreference = (ListPreference)findPreference(getString(R.string.facebook_iconloc_key));
        priorityPreference = (ListPreference)findPreference(getString(R.string.facebook_priority_key));
        testPreference = (CustomPreferenceScreen2)findPreference(getString(R.string.facebook_test_key));
        byKeywordCategory = (PreferenceCategory)findPreference(getString(R.string.facebook_by_keyword_key));

        // With ads removed the entry is dropped; otherwise its layout is chosen from the screen
        // height.
        if (MainActivity.adsRemoved) pageScreen.removePreference(adsPreference);
        else {
            updateAdLayout();
        }

        // The banner and its overlay are created only on API 18 and later; each later use of
        // notificationWarningView checks the same level.
        if (Build.VERSION.SDK_INT >= 18) {
            notificationWarningView = new TextView(MainActivity.appContext);
            notificationWarningView.setText(getString(R.string.notification_access_required));
            notificationWarningView.setTextColor(Color.WHITE);
            notificationWarningView.setPadding(3, 3, 3, 3);
            notificationWarningView.setBackgroundColor(Color.RED);
            LinearLayout layout = new LinearLayout(MainActivity.appContext);
            layout.addView(notificationWarningView);
            layout.setGravity(Gravity.TOP | Gravity.RIGHT);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Pads the overlay by the action bar height so the banner appears just below the bar.
            layout.setPadding(0, ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight(), 0, 0);
            // The layout is attached to the activity, not the fragment view, so it survives until
            // onDestroy detaches it.
            getActivity().addContentView(layout, lp);
            warningOverlay = layout;
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) notificationWarningView.setVisibility(View.INVISIBLE);
            else notificationWarningView.setVisibility(View.VISIBLE);
        }

        // The stored switch value, defaulting to false, is applied to the widget before the
        // listener is attached.
        boolean enable = prefs.getBoolean(getString(R.string.facebook_enable_key), false);
        enablePreference.setChecked(enable);
        enablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // on stays false unless Boolean.parseBoolean sees the text "true", ignoring case.
                boolean on = false;
                try {
                    on = Boolean.parseBoolean(String.valueOf(newValue));
                }
                catch (Exception ee) {
                    if (prefs.getBoolean(getString(R.string.show_toast_key), true))
                        Toast.makeText(MainActivity.appContext, "FacebookActivity onCreate() - " + ee.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Turning the switch on without notification access on API 18 and later prompts
                // the user to open the system listener settings. The change is accepted either
                // way, since the listener returns true.
                if (Build.VERSION.SDK_INT >= 18 && on && !LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                    alertDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            startActivityForResult(intent, 0);
                        }
                    });
                    alertDialog.show();
                }
                // The listener runs before the value is saved, so the dependent entries follow
                // newValue directly.
                setPreferencesEnabled(on);
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                return true;
            }
        });

        colorPreference.setSummary(colorPreference.getEntry());
        iconColorPreference.setSummary(iconColorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());
        customColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turns the new value into an Integer through its decimal string, then into an
                // uppercase hex summary; a value that is not a decimal integer makes
                // Integer.valueOf throw.
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });
        iconCustomColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(CustomColorPickerPreference.convertToHexString(Integer.valueOf(String.valueOf(newValue))).toUpperCase());
                return true;
            }
        });
        // The summary is replaced only when the stored color is not the default, compared ignoring
        // case; the default keeps the summary from the XML.
        String customColor = prefs.getString(getString(R.string.facebook_custom_color_key), getString(R.string.color_map_cyan_default));
        if (!customColor.equalsIgnoreCase(getString(R.string.color_map_cyan_default)))
            customColorPreference.setSummary(customColor.toUpperCase());
        customColor = prefs.getString(getString(R.string.facebook_icon_custom_color_key), getString(R.string.color_map_white_default));
        if (!customColor.equalsIgnoreCase(getString(R.string.color_map_white_default)))
            iconCustomColorPreference.setSummary(customColor.toUpperCase());

        iconLocationPreference.setSummary(iconLocationPreference.getEntry());
        priorityPreference.setSummary(priorityPreference.getEntry());

        // Runs before the removals below; removed entries still receive setEnabled calls, which
        // has no visible effect.
        setPreferencesEnabled(enable);
        // The mode is stored as a string; a value that is not numeric throws here.
        operatingMode = Integer.parseInt(prefs.getString(this.getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));

        // Icon entries remain only when the mode is 3 and notification access is enabled; any
        // other combination removes all three.
        if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || operatingMode != 3) {
            category.removePreference(iconLocationPreference);
            category.removePreference(iconColorPreference);
            category.removePreference(iconCustomColorPreference);
        }

        // The priority list is removed below API 23.
        if (Build.VERSION.SDK_INT < 23) category.removePreference(priorityPreference);

        // Mode 3 removes the flash-rate and color entries and the keyword category and shows the
        // screen-mode test summary; every other mode builds the keyword list.
        if (operatingMode == 3) {
            category.removePreference(flashRatePreference);
            category.removePreference(colorPreference);
            category.removePreference(customColorPreference);
            testPreference.setSummary(getString(R.string.test_screen_mode_summary));
            pageScreen.removePreference(byKeywordCategory);
        }
        else refreshKeywordPreferences();
    }

    /**
     * Stops the output a test may have started, chosen by the mode read in onCreate. Other modes
     * only clear LightManagerService.keepFlags.
     */
    @Override
    public void onDestroyView() {
        if (Build.VERSION.SDK_INT >= 18) {
            // Hides the banner because it sits on the activity and would otherwise stay over the
            // next page.
            notificationWarningView.setVisibility(View.INVISIBLE);
        }

        if (operatingMode == 0) {
            // In mode 0 nothing is done while notificationManager is null; otherwise all its
            // notifications are cancelled and refreshLedNotification runs.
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
        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Detaches the overlay that onCreate added to the activity content.
        DisplayUtils.removeFromParent(warningOverlay);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reapplies the title, since a return through the back stack does not run onCreate.
        getActivity().setTitle(R.string.facebook_title);
        if (Build.VERSION.SDK_INT >= 18) {
            // Re-checks access on each resume, so the banner reflects a change made in system
            // settings.
            if (LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) notificationWarningView.setVisibility(View.INVISIBLE);
            else notificationWarningView.setVisibility(View.VISIBLE);
        }
        // Rebuilds the keyword list from the stored JSON on every resume, so keywords saved while
        // another page was shown appear here.
        refreshKeywordPreferences();
        super.onResume();
    }
}
