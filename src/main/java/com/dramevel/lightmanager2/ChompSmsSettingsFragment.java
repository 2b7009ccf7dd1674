/*
 * Builds the ChompSMS settings page from the chompsms preference XML. It wires an enable switch,
 * LED and icon colour lists, custom colour pickers and a per-contact list, then removes entries
 * that do not apply to the stored operating mode or SDK level. Static fields hold the activity,
 * screen and several preferences so static helpers such as addContactPreferences and
 * showContactListFragment can run without an instance, which means onCreate must run before them.
 * setControlsEnabled ties the controls' enabled state to the switch, onResume rebuilds the contact
 * list and refreshes the notification-access warning, and onDestroyView stops any running test
 * output.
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
import android.provider.Settings;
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

// ChompSMS 설정 Fragment
public class ChompSmsSettingsFragment extends PreferenceFragment
{
    /**
     * Red banner shown while notification access is off; it is created only on SDK 18 and above
     * and stays null below that.
     */
    private static TextView accessWarningView = null;
    private static SharedPreferences sharedPreferences;
    private static CustomColorPickerPreference customColorPreference;
    private static CustomColorPickerPreference iconCustomColorPreference;
    private static PreferenceCategory contactsCategory = null;
    private static Preference adsPreference = null;
    private static Activity activity = null;
    private static PreferenceScreen screen = null;

    private PreferenceCategory category;
    private SwitchPreference enablePreference;
    private ListPreference colorPreference;
    private ListPreference iconColorPreference;
    private ListPreference flashRatePreference;
    private ListPreference iconLocationPreference;
    private ListPreference priorityPreference;
    private CustomPreferenceScreen2 testPreference;
    /**
     * Parsed from the operating mode preference in onCreate; it decides which preferences remain
     * and what onDestroyView stops.
     */
    private int operatingMode;
    /**
     * Overlay that holds accessWarningView, kept so onDestroy can take it off the activity.
     */
    private LinearLayout warningContentView = null;

    public static void pickContact()
    {
        // Started on the static activity rather than this fragment, so the picked contact comes
        // back to the activity's result handler with request code 93.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        activity.startActivityForResult(contactPickerIntent, 93);
    }

    // 연락처를 추가 한다
    public static void addContactPreferences(Preference addContactPreference)
    {
        // The category is cleared before refilling, so repeated calls from onCreate and onResume
        // do not duplicate rows; the add entry is always the first row.
        contactsCategory.removeAll();
        contactsCategory.addPreference(addContactPreference);

        // json object 에서 데이터 셋 가져오기
        JSONObject chompsmsByContactData = LightManagerService.getJsonPreference(MainActivity.appContext, MainActivity.appContext.getString(R.string.pref_chompsms_by_contact));
        // When nothing is stored (null), only the add entry remains in the category.
        if (chompsmsByContactData != null)
        {
            // A key-to-key TreeMap sorts names in natural String order, which is case-sensitive:
            // stored keys "bob", "Alice" and "alex" come out as "Alice", "alex", "bob".
            SortedMap<String, String> sortedMap = new TreeMap<>();
            Iterator<?> iter = chompsmsByContactData.keys();

            while (iter.hasNext())
            {
                String key = iter.next().toString();
                sortedMap.put(key, key);
            }

            LinkedList<String> values = new LinkedList<>(sortedMap.values());
            for (final String contactName : values)
            {
                final CustomPreferenceScreen pref = new CustomPreferenceScreen(MainActivity.appContext);
                pref.setTitle(contactName);
                // Every contact row gets the same key, so the key does not identify a contact; the
                // title and the captured contactName do.
                pref.setKey(MainActivity.appContext.getString(R.string.chompsms_by_contact_ps_key));
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        // The chosen contact and type 33 are stored before the permission check,
                        // so they are already set whichever branch runs below.
                        MainActivity.lastContactName = contactName;
                        MainActivity.lastContactType = 33;
                        // There are three paths. If both permissions are granted, the per-contact
                        // screen opens. If the system gives no rationale for either permission,
                        // both are requested directly with request code 17. Otherwise a dialog
                        // explains the need, its OK button makes the same request, and Cancel does
                        // nothing.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)
                            showContactListFragment();
                        else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS))
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 17);
                        else
                        {
                            AlertDialog mDialog = new AlertDialog.Builder(activity).create();
                            mDialog.setMessage(activity.getString(R.string.permission_check_contacts_sms));
                            mDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                { public void onClick (DialogInterface dialog, int which) { ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS }, 17);}});
                            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                                    new DialogInterface.OnClickListener() {public void onClick (DialogInterface dialog, int which) {} });
                            mDialog.show();
                        }
                        // Returning true marks the click as handled in every branch.
                        return true;
                    }
                });

                contactsCategory.addPreference(pref);
            }
        }
    }

    /**
     * Static, so it acts on whichever custom colour preference onCreate stored last.
     */
    public static void setCustomColorEnabled(boolean enabled) {customColorPreference.setEnabled(enabled);}
    public static void showContactListFragment()
    {
        // Replaces the main container with the contact notification screen and adds the
        // transaction to the back stack, so Back returns to this page.
        FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
        ft.replace(R.id.container, new NotificationContactFragment());
        ft.addToBackStack("null");
        ft.commit();
    }
    public static void setIconCustomColorEnabled(boolean enabled) { iconCustomColorPreference.setEnabled(enabled);}

    // 컨트롤 enable or disable
    private void setControlsEnabled(boolean enabled)
    {
        // Each list's value must parse as an integer, or parseInt throws. A custom picker is
        // enabled only when the switch is on and its list holds 9. For example, with the switch
        // on, LED colour 9 and icon colour 2, only the LED picker is enabled.
        flashRatePreference.setEnabled(enabled);
        colorPreference.setEnabled(enabled);
        iconColorPreference.setEnabled(enabled);

        // LED 색상 (9 = 사용자 지정 색상)
        if (Integer.parseInt(colorPreference.getValue()) == 9 && enabled)
            setCustomColorEnabled(true);
        else setCustomColorEnabled(false);

        // 아이콘 색상
        if (Integer.parseInt(iconColorPreference.getValue()) == 9 && enabled)
            setIconCustomColorEnabled(true);
        else setIconCustomColorEnabled(false);

        iconLocationPreference.setEnabled(enabled);
        priorityPreference.setEnabled(enabled);
        testPreference.setEnabled(enabled);
        // Disabling the category greys out every contact row, including the add entry.
        contactsCategory.setEnabled(enabled);
    }

    private Preference createAddContactPreference()
    {
        // Built with the application context and returned unattached; addContactPreferences
        // inserts it as the first row of the category.
        Preference addContactPreference = new Preference(MainActivity.appContext);
        addContactPreference.setTitle(getString(R.string.add_contact_title));
        addContactPreference.setSummary(getString(R.string.add_contact_summary));
        addContactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Uses the same permission flow as the contact rows, but with request code 16, and
                // the granted branch opens the contact picker to add a new contact.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)
                    pickContact();
                else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS))
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 16);
                else
                {
                    AlertDialog mDialog = new AlertDialog.Builder(activity).create();
                    mDialog.setMessage(getString(R.string.permission_check_contacts_sms));
                    mDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 16);}
                    });

                    mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {} });
                    mDialog.show();
                }

                return true;
            }
        });

        return addContactPreference;
    }

    private void setAdLayout()
    {
        // System display metrics are converted to a dp height, and the + 0.5 rounds before
        // truncation. For example, 1920 px at density 3.0 gives 640 dp, which falls in the 400–720
        // band and selects ad_dummy.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int heightDp = (int)((dm.heightPixels / dm.density) + 0.5);
        if      (heightDp > 720) adsPreference.setLayoutResource(R.layout.ad_dummy90);
        else if (heightDp > 400) adsPreference.setLayoutResource(R.layout.ad_dummy);
        else adsPreference.setLayoutResource(R.layout.ad_dummy32);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before any findPreference call below, or those lookups find
        // nothing.
        addPreferencesFromResource(R.xml.chompsms);
        getActivity().setTitle(R.string.chompsms_title);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();

        // screen, adsPreference, the two custom colour pickers and contactsCategory are static, so
        // the static helpers use whichever instance ran onCreate last.
        screen                      = (PreferenceScreen)findPreference(getString(R.string.chompsms_page_key));
        adsPreference               = findPreference(getString(R.string.preference_ads));
        category                    = (PreferenceCategory)findPreference(getString(R.string.chompsms_pc_key));
        enablePreference            = (SwitchPreference)findPreference(getString(R.string.chompsms_enable_key));
        colorPreference             = (ListPreference)findPreference(getString(R.string.chompsms_color_key));
        iconColorPreference         = (ListPreference)findPreference(getString(R.string.chompsms_icon_color_key));
        flashRatePreference         = (ListPreference)findPreference(getString(R.string.chompsms_flashrate_key));
        customColorPreference       = (CustomColorPickerPreference)findPreference(getString(R.string.chompsms_custom_color_key));
        iconCustomColorPreference   = (CustomColorPickerPreference)findPreference(getString(R.string.chompsms_icon_custom_color_key));
        iconLocationPreference      = (ListPreference)findPreference(getString(R.string.chompsms_iconloc_key));
        priorityPreference          = (ListPreference)findPreference(getString(R.string.chompsms_priority_key));
        testPreference              = (CustomPreferenceScreen2)findPreference(getString(R.string.chompsms_test_key));
        contactsCategory            = (PreferenceCategory)findPreference(getString(R.string.chompsms_by_contact_key));

        // With ads removed, the placeholder is dropped from the screen; otherwise its layout is
        // chosen by display height.
        if (MainActivity.adsRemoved) screen.removePreference(adsPreference);
        else setAdLayout();

        if (Build.VERSION.SDK_INT >= 18)
        {
            // 알림 접근 권한 경고 뷰
            accessWarningView = new TextView(MainActivity.appContext);
            accessWarningView.setText(getString(R.string.notification_access_required));
            accessWarningView.setTextColor(Color.WHITE);
            accessWarningView.setPadding(3, 3, 3, 3);
            accessWarningView.setBackgroundColor(Color.RED);

            LinearLayout contentView = new LinearLayout(MainActivity.appContext);
            contentView.addView(accessWarningView);
            // Right and top gravity, plus top padding equal to the action bar height as read at
            // this point, place the banner at the upper right of an overlay added on top of the
            // page content.
            contentView.setGravity(Gravity.RIGHT + Gravity.TOP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            contentView.setPadding(0, ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight(), 0, 0);
            getActivity().addContentView(contentView, params);
            warningContentView = contentView;
            // INVISIBLE hides the banner but keeps its space in the overlay layout.
            if(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) accessWarningView.setVisibility(View.INVISIBLE);
            else accessWarningView.setVisibility(View.VISIBLE);
        }

        // LED 사용 스위치
        boolean enable = sharedPreferences.getBoolean(getString(R.string.chompsms_enable_key), false);
        // The switch is set from shared preferences, with false as the default when nothing is
        // stored.
        enablePreference.setChecked(enable);
        enablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                Boolean enable = false;
                try
                {
                    // parseBoolean yields true only for "true" in any letter case; any other text,
                    // including "null" from a null newValue, gives false.
                    enable = Boolean.parseBoolean(String.valueOf(newValue));
                }
                catch (Exception e)
                {
                    if (sharedPreferences.getBoolean(getString(R.string.show_toast_key), true))
                        Toast.makeText(MainActivity.appContext, "ChompSMSActivity onCreate() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                // SDK 18 이상에서 필요하다.
                if(Build.VERSION.SDK_INT>=18 && enable && !LightManagerService.isNotificationAccessEnabled(MainActivity.appContext))
                {
                    // 보여주기 위한 dialog
                    AlertDialog mDialog = new AlertDialog.Builder(MainActivity.appContext).create();
                    // When the switch is turned on under SDK 18+ without notification access, this
                    // dialog offers to open the system notification listener settings; Cancel only
                    // dismisses it.
                    mDialog.setMessage(MainActivity.appContext.getString(R.string.enable_notification_access_message));
                    // No 버튼 이벤트
                    mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.appContext.getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() { public void onClick (DialogInterface dialog, int which) { dialog.dismiss(); }});

                    // Yes 버튼 이벤트
                    mDialog.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.appContext.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // notification listener setting 으로 이동
                                    Intent nlIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                    // Started from the fragment with request code 0; after the
                                    // user returns, onResume refreshes the banner.
                                    startActivityForResult(nlIntent, 0);
                                }
                            });

                    // AlertDialog 보이기
                    mDialog.show();
                }

                // This runs whether or not access is granted, so turning the switch on enables the
                // controls even while the dialog is showing.
                setControlsEnabled(enable);

                // Called on every change of the switch, both on and off.
                MainActivity.notifyBackupDataChanged(MainActivity.appContext);
                // Returning true lets the switch store the new value.
                return true;
            }
        });

        // Set summary text entry
        colorPreference.setSummary(colorPreference.getEntry());
        // Each summary shows the label of the currently selected entry at the time onCreate runs.
        iconColorPreference.setSummary(iconColorPreference.getEntry());
        flashRatePreference.setSummary(flashRatePreference.getEntry());
        customColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // newValue is read as an int through its string form, so a non-numeric value
                // throws NumberFormatException. The summary shows convertToHexString's result in
                // upper case, and returning true stores the value.
                int value = Integer.valueOf(String.valueOf(newValue));
                String strColor = CustomColorPickerPreference.convertToHexString(value);
                preference.setSummary(strColor.toUpperCase());
                return true;
            }
        });

        iconCustomColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // Same handling as the LED custom colour, applied to the icon colour picker.
                int value = Integer.valueOf(String.valueOf(newValue));
                String strColor = CustomColorPickerPreference.convertToHexString(value);
                preference.setSummary(strColor.toUpperCase());
                return true;
            }
        });

        // 상태 값을 가져온다
        String strcolor = sharedPreferences.getString(getString(R.string.chompsms_custom_color_key), getString(R.string.color_map_orange_default));
        // The summary is replaced only when the stored string differs, ignoring case, from the
        // default; a default colour keeps the summary from the XML.
        if (!strcolor.equalsIgnoreCase(getString(R.string.color_map_orange_default)))
        {
            // default 값과 다를 때만
            customColorPreference.setSummary(strcolor.toUpperCase());
        }

        // 아이콘  색상
        strcolor = sharedPreferences.getString(getString(R.string.chompsms_icon_custom_color_key), getString(R.string.color_map_white_default));
        if (!strcolor.equalsIgnoreCase(getString(R.string.color_map_white_default)))
        {
            iconCustomColorPreference.setSummary(strcolor.toUpperCase());
        }

        // 아이콘 위치 설정
        iconLocationPreference.setSummary(iconLocationPreference.getEntry());

        // priority 설정
        priorityPreference.setSummary(priorityPreference.getEntry());

        // This is applied before the mode-based removals, so it also sets the state of preferences
        // that are removed just below.
        setControlsEnabled(enable);

        // The mode is stored as a string, and parseInt throws if it is not numeric. Mode 3 drives
        // the screen (see closeScreenMode in onDestroyView).
        operatingMode = Integer.parseInt(sharedPreferences.getString(getString(R.string.operating_mode_key), getString(R.string.operating_mode_defaultvalue)));
        // Icon location, icon colour and icon custom colour stay only when notification access is
        // on and the mode is 3.
        if (!LightManagerService.isNotificationAccessEnabled(MainActivity.appContext) || operatingMode != 3)
        {
            category.removePreference(iconLocationPreference);
            category.removePreference(iconColorPreference);
            category.removePreference(iconCustomColorPreference);
        }

        // The priority entry is removed below SDK 23.
        if (Build.VERSION.SDK_INT < 23) category.removePreference(priorityPreference);
        // Mode 3 removes the LED flash and colour entries and the whole contacts category, and
        // gives the test entry the screen-mode summary. In other modes, SDK 18+ builds the contact
        // list and older versions drop the category.
        if (operatingMode == 3)
        {
            category.removePreference(flashRatePreference);
            category.removePreference(colorPreference);
            category.removePreference(customColorPreference);
            testPreference.setSummary(getString(R.string.test_screen_mode_summary));
            screen.removePreference(contactsCategory);
        }
        else if (Build.VERSION.SDK_INT >= 18)
        {
            Preference addContactPreference = createAddContactPreference();
            addContactPreferences(addContactPreference);
        }
        else
            getPreferenceScreen().removePreference(contactsCategory);
    }

    @Override
    public void onDestroyView()
    {
        // Leaving the screen stops any test output for the current mode. Mode 0 cancels
        // notifications and the LED, mode 1 stops the flash, and mode 3 stops screen mode.
        // LightManagerService.keepFlags is cleared in every mode.
        if (Build.VERSION.SDK_INT >= 18) accessWarningView.setVisibility(View.INVISIBLE);
        if (operatingMode == 0)
        {
            // If notificationManager is null, mode 0 does nothing beyond clearing keepFlags.
            if(LightManagerService.notificationManager != null)
            {
                LightManagerService.notificationManager.cancelAll();
                LightManagerService.refreshLedNotification();
            }
        }
        else if (operatingMode == 1)
        {
            LightManagerService.stopTest();
            LightManagerService.refreshLed(false);
        }
        else if(operatingMode == 3)
        {
            LightManagerService.stopTest();
            ScreenModeActivity.closeScreenMode();
        }

        LightManagerService.keepFlags = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // The overlay added in onCreate is taken off the activity when this fragment goes away.
        DisplayUtils.removeFromParent(warningContentView);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        getActivity().setTitle(R.string.chompsms_title);

        // 접근 권한 체크 후 컨트롤들 컨트롤
        if (Build.VERSION.SDK_INT >= 18)
        {
            // Runs on every resume, for example on return from the notification listener settings,
            // so the banner and contact list reflect the current access state and stored contacts.
            if(LightManagerService.isNotificationAccessEnabled(MainActivity.appContext)) accessWarningView.setVisibility(View.INVISIBLE);
            else accessWarningView.setVisibility(View.VISIBLE);
            // A fresh add entry is built each time, because removeAll in addContactPreferences
            // drops the previous one.
            Preference addContactPreference = createAddContactPreference();
            addContactPreferences(addContactPreference);
        }
        super.onResume();
    }
}
