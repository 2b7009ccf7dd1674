package com.dramevel.lightmanager2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.dramevel.lightmanager2.control.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The running service and the hub of the state that the pages, receivers and the notification
 * listener share. It watches the phone states, keeps each source's state and lights the light of
 * the operating mode: one LED notification per source (0), one alternating LED (1), nothing (2)
 * or ScreenModeActivity (3).
 */
public class LightManagerService extends Service
{
	public static NotificationManager notificationManager;
	public static Context serviceContext;
	public static Intent serviceIntent;
	public static AlarmManager alternatingAlarmManager, autoCancelAlarm, timerAlarmManager;
	public static PendingIntent alternatingPendingIntent, autoCancelIntent, slotIntent1, slotIntent2, slotIntent3,
		slotIntent4, slotIntent5, timerPendingIntent;
	public static boolean addedApp1Active, addedApp2Active, addedApp3Active, addedApp4Active, addedApp5Active,
		addedApp6Active, addedApp7Active, addedApp8Active, addedApp9Active, addedApp10Active, addedApp11Active,
		addedApp12Active, addedApp13Active, addedApp14Active, addedApp15Active, addedApp16Active, addedApp17Active,
		addedApp18Active, addedApp19Active, addedApp20Active, airplaneModeOnActive, bbmActive, bluetoothOnActive,
		callActive, chargedBatteryActive, chargingBatteryActive, chompSmsActive, closeScreenModeRequested, emailActive,
		facebookActive, gmailActive, goSmsProActive, googleNowActive, gpsOnActive, gtalkActive, handcentSmsActive,
		ignoreDialerRemoval, inSleepPeriod, keepFlags, keepSmsNotification, lineActive, lowBatteryActive, messengerActive,
		missedCallActive, mmsActive, mobileDataOnActive, nfcOnActive, no3gActive, noSignal, noSignalActive, noWifiActive,
		reminderActive, ringerModeOnActive, roamingActive, screenModeActive, screenModeClosing, silentModeOnActive,
		smsActive, textraSmsActive, twitterActive, type0LedOn, type1LedOn, type2LedOn, type3LedOn, type4LedOn, type5LedOn,
		type12LedOn, type13LedOn, type14LedOn, type15LedOn, type16LedOn, type17LedOn, type18LedOn, type20LedOn,
		type21LedOn, type22LedOn, type23LedOn, type24LedOn, type29LedOn, type33LedOn, type34LedOn, type37LedOn,
		type38LedOn, type39LedOn, type40LedOn, type41LedOn, type42LedOn, type43LedOn, type44LedOn, type45LedOn,
		type46LedOn, type47LedOn, type48LedOn, type49LedOn, type50LedOn, type51LedOn, type53LedOn, type54LedOn,
		type58LedOn, verizonMessagesActive, vibrationModeOnActive, whatsappActive, wifiHotspotOnActive, wifiOnActive;
	public static int additionalApp1Count, additionalApp2Count, additionalApp3Count, additionalApp4Count,
		additionalApp5Count, additionalApp6Count, additionalApp7Count, additionalApp8Count, additionalApp9Count,
		additionalApp10Count, additionalApp11Count, additionalApp12Count, additionalApp13Count, additionalApp14Count,
		additionalApp15Count, additionalApp16Count, additionalApp17Count, additionalApp18Count, additionalApp19Count,
		additionalApp20Count, alternatingPosition = 1, batteryLevel, bbmCount, chompSmsCount, currentPriority, currentTestId = -1,
		emailCount, facebookCount, gmailCount, goSmsProCount, googleNowCount, gtalkCount, handcentSmsCount, lineCount,
		messageCount, messengerCount, missedCallCount, reminderCount, slotColor1, slotColor2, slotColor3, slotColor4,
		slotColor5, slotCount1, slotCount2, slotCount3, slotCount4, slotCount5, textraSmsCount, twitterCount,
		verizonMessagesCount, whatsappCount;
	public static String addedApp1Package, addedApp2Package, addedApp3Package, addedApp4Package, addedApp5Package,
		addedApp6Package, addedApp7Package, addedApp8Package, addedApp9Package, addedApp10Package, addedApp11Package,
		addedApp12Package, addedApp13Package, addedApp14Package, addedApp15Package, addedApp16Package, addedApp17Package,
		addedApp18Package, addedApp19Package, addedApp20Package, bbmInfo, chargingBatteryInfo, chompSmsInfo, emailInfo,
		facebookInfo, gmailInfo, goSmsProInfo, googleNowInfo, gtalkInfo, handcentSmsInfo, lineInfo, messengerInfo,
		missedCallDetail, missedCallInfo, mmsInfo, reminderInfo, smsInfo, testAppKeyword, testBbmKeyword, testChargingSlot, testChompSmsContact, testFacebookKeyword,
		testGmailAccount, testGoSmsProContact, testHandcentContact, testHangoutsContact, testLineKeyword,
		testMessageContact, testMessengerKeyword, testMissedCallContact, testMissedCallNumber, testMmsContact,
		testTargetName1, testTargetName2, testTargetName3, testTargetName4, testTargetName5, testTargetName6,
		testTargetName7, testTargetName8, testTargetName9, testTargetName10, testTargetName11, testTargetName12,
		testTargetName13, testTargetName14, testTargetName15, testTargetName16, testTargetName17, testTargetName18,
		testTargetName19, testTargetName20, testTextraSmsContact, testTwitterKeyword, testVerizonMessagesContact,
		testWhatsAppKeyword, textraSmsInfo, twitterInfo, verizonMessagesInfo, whatsappInfo;
	public static Bitmap additionalApp1Icon, additionalApp2Icon, additionalApp3Icon, additionalApp4Icon,
		additionalApp5Icon, additionalApp6Icon, additionalApp7Icon, additionalApp8Icon, additionalApp9Icon,
		additionalApp10Icon, additionalApp11Icon, additionalApp12Icon, additionalApp13Icon, additionalApp14Icon,
		additionalApp15Icon, additionalApp16Icon, additionalApp17Icon, additionalApp18Icon, additionalApp19Icon,
		additionalApp20Icon, airplaneModeIcon, batteryIcon, bbmIcon, bluetoothIcon, chompSmsIcon, emailIcon, facebookIcon,
		gmailIcon, goSmsProIcon, googleNowIcon, gpsIcon, gtalkIcon, handcentSmsIcon, lineIcon, messageIcon, messengerIcon,
		missedCallIcon, mobileDataIcon, mobileNetworkIcon, nfcIcon, noWifiIcon, reminderIcon, ringerModeIcon, signalIcon,
		slotIcon1, slotIcon2, slotIcon3, slotIcon4, slotIcon5, textraSmsIcon, twitterIcon, verizonMessagesIcon,
		whatsappIcon, wifiHotspotIcon, wifiOnIcon;
	public static Calendar application1StartTime = Calendar.getInstance(),
		application2StartTime = Calendar.getInstance(), application3StartTime = Calendar.getInstance(),
		application4StartTime = Calendar.getInstance(), application5StartTime = Calendar.getInstance(),
		application6StartTime = Calendar.getInstance(), application7StartTime = Calendar.getInstance(),
		application8StartTime = Calendar.getInstance(), application9StartTime = Calendar.getInstance(),
		application10StartTime = Calendar.getInstance(), application11StartTime = Calendar.getInstance(),
		application12StartTime = Calendar.getInstance(), application13StartTime = Calendar.getInstance(),
		application14StartTime = Calendar.getInstance(), application15StartTime = Calendar.getInstance(),
		application16StartTime = Calendar.getInstance(), application17StartTime = Calendar.getInstance(),
		application18StartTime = Calendar.getInstance(), application19StartTime = Calendar.getInstance(),
		application20StartTime = Calendar.getInstance(), bbmStartTime = Calendar.getInstance(),
		chompSmsStartTime = Calendar.getInstance(), emailStartTime = Calendar.getInstance(),
		facebookStartTime = Calendar.getInstance(), gmailStartTime = Calendar.getInstance(),
		goSmsProStartTime = Calendar.getInstance(), googleNowStartTime = Calendar.getInstance(),
		gtalkStartTime = Calendar.getInstance(), handcentSmsStartTime = Calendar.getInstance(),
		lineStartTime = Calendar.getInstance(), messengerStartTime = Calendar.getInstance(),
		missedCallStartTime = Calendar.getInstance(), mmsStartTime = Calendar.getInstance(),
		reminderStartTime = Calendar.getInstance(), smsStartTime = Calendar.getInstance(),
		textraSmsStartTime = Calendar.getInstance(), twitterStartTime = Calendar.getInstance(),
		verizonMessagesStartTime = Calendar.getInstance(), whatsappStartTime = Calendar.getInstance();

	/** Id of the one LED notification of the alternating light (mode 1). */
	private static final int ALTERNATING_LED_ID = 8916;
	/** LED notification ids of the phone states in mode 0: this base plus the state's type. */
	private static final int STATE_LED_ID_BASE = 9000;
	/** The sleep period the Advanced page shows until its times are edited: 23:00 to 07:00, in minutes. */
	private static final int SLEEP_START_DEFAULT = 23 * 60, SLEEP_STOP_DEFAULT = 7 * 60;
	private static final String[] COLOR_NAMES = {"red", "orange", "yellow", "green", "blue", "pink", "purple", "white", "cyan"};

	/**
	 * Notification sources: type, prefix of the active flag (and start time, info), prefix of the
	 * count and icon, prefix of the settings, LED notification id, enabled by default, fallback of
	 * the custom colour.
	 */
	private static final Object[][] SOURCES = {
		{0, "gmail", "gmail", "gmail", 8904, true, R.string.color_map_pink_default},
		{1, "email", "email", "email", 8907, false, R.string.color_map_purple_default},
		{2, "missedCall", "missedCall", "misscall", 8902, true, R.string.color_map_green_default},
		{3, "sms", "message", "message", 8903, true, R.string.color_map_orange_default},
		{4, "mms", "message", "mms", 8903, true, R.string.color_map_yellow_default},
		{5, "reminder", "reminder", "reminder", 8914, true, R.string.color_map_blue_default},
		{12, "facebook", "facebook", "facebook", 8908, false, R.string.color_map_cyan_default},
		{13, "gtalk", "gtalk", "gtalk", 8909, false, R.string.color_map_white_default},
		{14, "whatsapp", "whatsapp", "whatsapp", 8910, false, R.string.whatsapp_custom_color_code},
		{15, "line", "line", "line", 8911, false, R.string.line_custom_color_code},
		{16, "goSmsPro", "goSmsPro", "gosmspro", 8912, false, R.string.color_map_orange_default},
		{17, "handcentSms", "handcentSms", "handcentsms", 8913, false, R.string.color_map_orange_default},
		{18, "twitter", "twitter", "twitter", 8915, false, R.string.color_map_cyan_default},
		{29, "messenger", "messenger", "messenger", 8917, false, R.string.color_map_cyan_default},
		{33, "chompSms", "chompSms", "chompsms", 8923, false, R.string.color_map_orange_default},
		{34, "bbm", "bbm", "bbm", 8924, false, R.string.bbm_custom_color_code},
		{53, "textraSms", "textraSms", "textrasms", 8940, false, R.string.color_map_orange_default},
		{54, "verizonMessages", "verizonMessages", "verizonmessages", 8941, false, R.string.color_map_orange_default},
		{58, "googleNow", "googleNow", "googlenow", 8942, false, R.string.color_map_white_default}};

	/**
	 * Phone states: type, prefix of the active flag, prefix of the settings, status icon field,
	 * icon, icon when inverted (0: the state has no invert switch), enabled by default, fallback
	 * of the custom colour.
	 */
	private static final Object[][] STATES = {
		{6, "lowBattery", "lowbattery", "batteryIcon", R.drawable.low, 0, true, R.string.color_map_red_default},
		{7, "chargingBattery", "chargingbattery", "batteryIcon", R.drawable.charging, 0, true, R.string.color_map_red_default},
		{8, "chargedBattery", "chargedbattery", "batteryIcon", R.drawable.full, 0, true, R.string.color_map_green_default},
		{9, "noSignal", "nosignal", "signalIcon", R.drawable.nosignal, R.drawable.yessignal, false, R.string.color_map_white_default},
		{10, "no3g", "no3g", "mobileNetworkIcon", R.drawable.no3g, 0, false, R.string.color_map_purple_default},
		{11, "noWifi", "nowifi", "noWifiIcon", R.drawable.nowifi, 0, false, R.string.color_map_cyan_default},
		{25, "wifiOn", "wifi_on", "wifiOnIcon", R.drawable.wifi, R.drawable.nowifi, false, R.string.color_map_cyan_default},
		{26, "silentModeOn", "silent_mode_on", "ringerModeIcon", R.drawable.silent, 0, false, R.string.color_map_white_default},
		{27, "mobileDataOn", "mobile_data_on", "mobileDataIcon", R.drawable.data, R.drawable.nodata, false, R.string.color_map_purple_default},
		{28, "bluetoothOn", "bluetooth_on", "bluetoothIcon", R.drawable.bluetooth, 0, false, R.string.color_map_blue_default},
		{31, "wifiHotspotOn", "wifi_hotspot_on", "wifiHotspotIcon", R.drawable.hotspot, R.drawable.nohotspot, false, R.string.color_map_yellow_default},
		{32, "vibrationModeOn", "vibration_mode_on", "ringerModeIcon", R.drawable.vibrate, 0, false, R.string.color_map_white_default},
		{35, "ringerModeOn", "ringer_mode_on", "ringerModeIcon", R.drawable.ringer, 0, false, R.string.color_map_white_default},
		{52, "airplaneModeOn", "airplane_mode_on", "airplaneModeIcon", R.drawable.airplane, 0, false, R.string.color_map_white_default},
		{59, "roaming", "roaming", "mobileNetworkIcon", R.drawable.roaming, 0, false, R.string.color_map_white_default},
		{64, "gpsOn", "gps_on", "gpsIcon", R.drawable.gps, R.drawable.nogps, false, R.string.color_map_yellow_default},
		{65, "nfcOn", "nfc_on", "nfcIcon", R.drawable.nfc, R.drawable.nonfc, false, R.string.color_map_pink_default}};

	/** Recreated copies this app posts in mode 0: id, source type, the source's allow-recreate setting. */
	private static final Object[][] RECREATED = {
		{7001, 13, R.string.gtalk_allow_recreate_key}, {7002, 1, R.string.email_allow_recreate_key},
		{7003, 0, R.string.gmail_allow_recreate_key}, {7009, 58, R.string.googlenow_allow_recreate_key}};

	/**
	 * Contact, keyword or account pages whose entry a test uses: source type, the field holding
	 * the tested name, the stored entries.
	 */
	private static final Object[][] TEST_TARGETS = {
		{0, "testGmailAccount", R.string.pref_gmail_by_account}, {2, "testMissedCallContact", R.string.pref_misscall_by_contact},
		{3, "testMessageContact", R.string.pref_message_by_contact}, {4, "testMmsContact", R.string.pref_mms_by_contact},
		{7, "testChargingSlot", R.string.pref_charging_by_percentage}, {12, "testFacebookKeyword", R.string.pref_facebook_by_keyword},
		{13, "testHangoutsContact", R.string.pref_hangouts_by_contact}, {14, "testWhatsAppKeyword", R.string.pref_whatsapp_by_keyword},
		{15, "testLineKeyword", R.string.pref_line_by_keyword}, {16, "testGoSmsProContact", R.string.pref_gosmspro_by_contact},
		{17, "testHandcentContact", R.string.pref_handcent_by_contact}, {18, "testTwitterKeyword", R.string.pref_twitter_by_keyword},
		{29, "testMessengerKeyword", R.string.pref_messenger_by_keyword}, {33, "testChompSmsContact", R.string.pref_chompsms_by_contact},
		{34, "testBbmKeyword", R.string.pref_bbm_by_keyword}, {53, "testTextraSmsContact", R.string.pref_textrasms_by_contact},
		{54, "testVerizonMessagesContact", R.string.pref_verizonmessages_by_contact}};

	/** The contact, keyword, account or application entry whose colour a source shows, by type. */
	private static final Map<Integer, JSONObject> entries = new HashMap<>();
	/** The sources' state fields and entries as they were when a page's test began. */
	private static final Map<String, Object> beforeTest = new HashMap<>();
	private static final Map<Integer, JSONObject> entriesBeforeTest = new HashMap<>();
	private static boolean running = false;
	/** Whether the screen was turned on, and the phone unlocked, since the last notification. */
	private static boolean screenTurnedOn = false, unlocked = false;
	/** Roaming as the phone's service state last reported it; the no-signal delay is armed. */
	private static boolean roamingNow = false, noSignalArmed = false;
	/** Whether each phone state holds by its settings (enable and invert switches), by type. */
	private static final Map<Integer, Boolean> statesNow = new HashMap<>();
	private static BroadcastReceiver stateReceiver = null, timeTickReceiver = null;
	/** Pocket mode: the proximity sensor's listener, and whether it reports something close. */
	private static SensorEventListener pocketListener = null;
	private static boolean inPocket = false;
	private static PhoneStateListener phoneStateListener = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		serviceContext = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		running = true;
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		for (String action : new String[] {Intent.ACTION_AIRPLANE_MODE_CHANGED, AudioManager.RINGER_MODE_CHANGED_ACTION,
				ConnectivityManager.CONNECTIVITY_ACTION, WifiManager.WIFI_STATE_CHANGED_ACTION, "android.net.wifi.WIFI_AP_STATE_CHANGED",
				BluetoothAdapter.ACTION_STATE_CHANGED, NfcAdapter.ACTION_ADAPTER_STATE_CHANGED, LocationManager.PROVIDERS_CHANGED_ACTION,
				Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT})
			filter.addAction(action);
		stateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction()), present = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
				screenTurnedOn |= screenOn;
				unlocked |= present;
				// In mode 0 too, a seen notification's LED goes off, as the alternating light does in mode 1.
				if ((screenOn || present) && mode(context) == 0 && isDismissed() && !keepFlags)
				{
					for (int type : types())
						if (!isStateActive(type))
							set(activeField(type), false);
					refreshLedNotification();
				}
				refreshSignalState();
			}
		};
		registerReceiver(stateReceiver, filter);
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephony != null)
		{
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onServiceStateChanged(ServiceState state)
				{
					noSignal = state.getState() == ServiceState.STATE_OUT_OF_SERVICE || state.getState() == ServiceState.STATE_EMERGENCY_ONLY;
					roamingNow = state.getRoaming();
					refreshSignalState();
				}
			};
			telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		}
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		final Sensor proximity = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (proximity != null && prefs(this).getBoolean(getString(R.string.enable_pocket_mode_key), false))
		{
			pocketListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event)
				{
					inPocket = event.values[0] < proximity.getMaximumRange();
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy)
				{
				}
			};
			sensors.registerListener(pocketListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (mode(this) == 3)
		{
			timeTickReceiver = new ScreenModeReceiver();
			registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
		scheduleSleepTimer(this);
		refreshApplications(this);
		refreshSignalState();
		refreshLed(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		running = false;
		unregisterReceiver(stateReceiver);
		if (timeTickReceiver != null)
			unregisterReceiver(timeTickReceiver);
		timeTickReceiver = null;
		if (pocketListener != null)
			((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(pocketListener);
		pocketListener = null;
		inPocket = false;
		if (phoneStateListener != null)
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		resetLeds();
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		for (Class<?> receiver : new Class<?>[] {SleepTimerReceiver.class, SleepTimerEndReceiver.class, NoSignalDelayReceiver.class})
			alarms.cancel(broadcast(this, receiver));
		notificationManager.cancelAll();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- settings and tables

	private static SharedPreferences prefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static int mode(Context context)
	{
		return Integer.parseInt(prefs(context).getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue)));
	}

	/** The context of the running service, else the activity's. */
	private static Context context()
	{
		return serviceContext != null ? serviceContext : MainActivity.appContext;
	}

	/** The string resource named prefix + suffix (the settings keys follow one pattern per source), or fallback. */
	private static String string(Context context, String prefix, String suffix, String fallback)
	{
		int id = context.getResources().getIdentifier(prefix + suffix, "string", context.getPackageName());
		return id == 0 ? fallback : context.getString(id);
	}

	/** The stored value of the setting prefix + suffix, with its resource default (or fallback). */
	private static String setting(Context context, String prefix, String suffix, String fallback)
	{
		return prefs(context).getString(string(context, prefix, suffix + "_key", prefix + suffix), string(context, prefix, suffix + "_defaultvalue", fallback));
	}

	private static Object[] row(Object[][] table, int type)
	{
		for (Object[] row : table)
			if ((Integer) row[0] == type)
				return row;
		return null;
	}

	/** Slot (1 to 20) of an added application's type: 20-24 are slots 1-5, 37-51 slots 6-20. */
	private static int appSlot(int type)
	{
		return type >= 20 && type <= 24 ? type - 19 : type >= 37 && type <= 51 ? type - 31 : 0;
	}

	private static int appType(int slot)
	{
		return slot <= 5 ? slot + 19 : slot + 31;
	}

	/** Every source type: the notification sources, the added applications and the phone states. */
	private static int[] types()
	{
		int[] types = new int[SOURCES.length + 20 + STATES.length];
		int i = 0;
		for (Object[] row : SOURCES)
			types[i++] = (Integer) row[0];
		for (int slot = 1; slot <= 20; slot++)
			types[i++] = appType(slot);
		for (Object[] row : STATES)
			types[i++] = (Integer) row[0];
		return types;
	}

	private static String activeField(int type)
	{
		Object[] row = row(SOURCES, type);
		if (row == null)
			row = row(STATES, type);
		return row != null ? row[1] + "Active" : appSlot(type) > 0 ? "addedApp" + appSlot(type) + "Active" : null;
	}

	private static int ledId(int type)
	{
		Object[] row = row(SOURCES, type);
		int slot = appSlot(type);
		return row != null ? (Integer) row[4] : slot > 0 ? (slot <= 5 ? 8917 + slot : 8919 + slot) : STATE_LED_ID_BASE + type;
	}

	private static Field field(String name)
	{
		try
		{
			return name == null ? null : LightManagerService.class.getField(name);
		}
		catch (NoSuchFieldException exception)
		{
			return null;
		}
	}

	/** Value of the static field of that name, or null when there is none. */
	private static Object get(String name)
	{
		Field field = field(name);
		try
		{
			return field == null ? null : field.get(null);
		}
		catch (IllegalAccessException exception)
		{
			return null;
		}
	}

	private static void set(String name, Object value)
	{
		Field field = field(name);
		try
		{
			if (field != null)
				field.set(null, value);
		}
		catch (IllegalAccessException exception)
		{
			throw new IllegalStateException(exception);
		}
	}

	private static boolean isActive(int type)
	{
		return Boolean.TRUE.equals(get(activeField(type)));
	}

	/** Whether the LED of a notification type is on (its mode-0 auto-cancel has not fired). */
	private static boolean ledOn(int type)
	{
		Object on = get("type" + (type == 4 ? 3 : type) + "LedOn");
		return on == null || (Boolean) on;
	}

	/** The added application of a slot: its package and its stored settings, or null. */
	private static Map.Entry<String, JSONObject> application(Context context, int slot)
	{
		JSONObject applications = getJsonPreference(context, context.getString(R.string.pref_added_application));
		if (applications == null)
			return null;
		Iterator<String> keys = applications.keys();
		for (int i = 1; keys.hasNext(); i++)
		{
			String key = keys.next();
			if (i == slot)
				return new java.util.AbstractMap.SimpleEntry<>(key, applications.optJSONObject(key));
		}
		return null;
	}

	/**
	 * Takes the stored added applications in slot order: each keeps its state when its slot moves
	 * (an earlier one was deleted), and a slot whose application is gone goes dark.
	 */
	public static void refreshApplications(Context context)
	{
		String[] packages = new String[21];
		Map<String, Object[]> states = new HashMap<>();
		boolean changed = false;
		for (int slot = 1; slot <= 20; slot++)
		{
			Map.Entry<String, JSONObject> application = application(context, slot);
			packages[slot] = application == null ? null : application.getKey();
			String before = (String) get("addedApp" + slot + "Package");
			String[] fields = stateFields(appType(slot));
			if (before == null)
				before = packages[slot];
			changed |= before != null && !before.equals(packages[slot]);
			if (before != null)
				states.put(before, new Object[] {get(fields[0]), get(fields[1]), get(fields[2]), get(fields[3]),
						get("application" + slot + "StartTime"), entries.get(appType(slot))});
		}
		for (int slot = 1; slot <= 20; slot++)
		{
			Object[] state = states.get(packages[slot]);
			if (state == null)
				state = new Object[] {false, false, 0, null, Calendar.getInstance(), null};
			String[] fields = stateFields(appType(slot));
			for (int i = 0; i < 4; i++)
				set(fields[i], state[i]);
			set("application" + slot + "StartTime", state[4]);
			if (state[5] != null)
				entries.put(appType(slot), (JSONObject) state[5]);
			else
				entries.remove(appType(slot));
			set("addedApp" + slot + "Package", packages[slot]);
		}
		if (changed)
			refreshLed(false);
	}

	// ---------------------------------------------------------------- colours and LED notifications

	public static boolean isValidHexColor(String hex)
	{
		return hex != null && hex.matches("[0-9a-fA-F]{6}");
	}

	/** The colour of a palette index (0-8 read from the colour mapping), or of the custom hex for 9. */
	private static int color(Context context, int index, String customHex)
	{
		if (index == 9 && isValidHexColor(customHex))
			return CustomColorPickerPreference.convertToColorInt2(customHex);
		String name = COLOR_NAMES[index >= 0 && index < COLOR_NAMES.length ? index : 7];
		String hex = prefs(context).getString(string(context, "color_map_" + name, "_key", null), string(context, "color_map_" + name, "_default", "FFFFFF"));
		return CustomColorPickerPreference.convertToColorInt2(isValidHexColor(hex) ? hex : "FFFFFF");
	}

	/** Colour and flash rate of a source: its contact, keyword or application entry, else its page. */
	private static int[] ledSetting(Context context, int type, JSONObject entry)
	{
		if (entry == null && appSlot(type) > 0)
		{
			Map.Entry<String, JSONObject> application = application(context, appSlot(type));
			entry = application == null ? null : application.getValue();
		}
		if (entry != null)
			return new int[] {color(context, entry.optInt(context.getString(R.string.json_color), 7), entry.optString(context.getString(R.string.json_hex_code))),
					entry.optInt(context.getString(R.string.json_flash_rate), 3)};
		Object[] row = row(SOURCES, type);
		String prefix = (String) (row != null ? row[3] : row(STATES, type)[2]);
		int fallback = (Integer) (row != null ? row[6] : row(STATES, type)[7]);
		int index = Integer.parseInt(setting(context, prefix, "_color", "7"));
		String custom = prefs(context).getString(string(context, prefix, "_custom_color_key", null), context.getString(fallback));
		return new int[] {color(context, index, custom), Integer.parseInt(setting(context, prefix, "_flashrate", "3"))};
	}

	/**
	 * An LED notification in the colour, flashing once every rate seconds (0: steady), with the
	 * LED brightness, on-time and steady-light settings of the Advanced page. Deleting it tells
	 * NotifCancelledReceiver.
	 */
	private static Notification led(Context context, int color, int rate)
	{
		SharedPreferences prefs = prefs(context);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_white;
		// LED brightness 0 to 3 lights a quarter to all of the colour.
		float brightness = (Integer.parseInt(prefs.getString(context.getString(R.string.led_brightness_key), "3")) + 1) / 4f;
		notification.ledARGB = Color.rgb(Math.round(Color.red(color) * brightness), Math.round(Color.green(color) * brightness), Math.round(Color.blue(color) * brightness));
		// As on the Advanced page: steady light 1 by default on LG phones but the Nexus 4.
		boolean lg = Build.MANUFACTURER.toLowerCase().contains("lge") && !Build.MODEL.contains("Nexus 4");
		int staticMode = Integer.parseInt(prefs.getString(context.getString(R.string.led_static_key), lg ? "1" : "0"));
		int[] onTimes = {500, 750, staticMode == 1 ? 999 : 1000, 0, 100, 300};
		int onTime = Integer.parseInt(prefs.getString(context.getString(R.string.led_turn_on_time_key), context.getString(R.string.led_turn_on_time_defaultvalue)));
		notification.ledOnMS = onTimes[onTime >= 0 && onTime < onTimes.length ? onTime : 0];
		if (rate <= 0)
		{
			notification.ledOnMS = staticMode == 0 ? 500 : 99999000;
			notification.ledOffMS = staticMode == 1 ? 1 : 0;
		}
		else
			notification.ledOffMS = rate * 1000 - notification.ledOnMS;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_HIGH_PRIORITY;
		notification.deleteIntent = broadcast(context, NotifCancelledReceiver.class);
		return notification;
	}

	private static PendingIntent broadcast(Context context, Class<?> receiver)
	{
		return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	// ---------------------------------------------------------------- sleep period

	/** Whether the custom sleep time is on. */
	public static boolean isSleepingTimeEnabled()
	{
		Context context = context();
		return context != null && prefs(context).getBoolean(context.getString(R.string.custom_time_sleeptime_pref_tag), false);
	}

	/** Whether now lies in the sleep period, from its start (included) to its stop (excluded). */
	private static boolean sleeping(Context context)
	{
		SharedPreferences prefs = prefs(context);
		int start = prefs.getInt(context.getString(R.string.starttime_pref_tag), SLEEP_START_DEFAULT);
		int stop = prefs.getInt(context.getString(R.string.stoptime_pref_tag), SLEEP_STOP_DEFAULT);
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		inSleepPeriod = isSleepingTimeEnabled() && start >= 0 && stop >= 0 && start != stop
				&& (start < stop ? minute >= start && minute < stop : minute >= start || minute < stop);
		return inSleepPeriod;
	}

	/** Whether a source stays dark now: the sleep period, unless the source is one of its exceptions. */
	private static boolean asleep(Context context, int type)
	{
		Object[] source = row(SOURCES, type), state = row(STATES, type);
		String prefix = (String) (source != null ? source[3] : state != null ? state[2] : null);
		String key = prefix == null ? null : string(context, prefix, "_key", null);
		return sleeping(context) && (key == null || !Arrays.asList(prefs(context).getString(context.getString(R.string.sleep_exception_key), "").split(",")).contains(key));
	}

	/** Arms SleepTimerReceiver at the next start and SleepTimerEndReceiver at the next stop of the sleep period. */
	public static void scheduleSleepTimer(Context context)
	{
		AlarmManager alarms = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		PendingIntent start = broadcast(context, SleepTimerReceiver.class), stop = broadcast(context, SleepTimerEndReceiver.class);
		alarms.cancel(start);
		alarms.cancel(stop);
		sleeping(context);
		if (!isSleepingTimeEnabled())
			return;
		SharedPreferences prefs = prefs(context);
		alarms.set(AlarmManager.RTC_WAKEUP, nextTime(prefs.getInt(context.getString(R.string.starttime_pref_tag), SLEEP_START_DEFAULT)), start);
		alarms.set(AlarmManager.RTC_WAKEUP, nextTime(prefs.getInt(context.getString(R.string.stoptime_pref_tag), SLEEP_STOP_DEFAULT)), stop);
	}

	/** Called when the sleep start or stop time was changed. */
	public static void updateSchedule()
	{
		if (context() != null)
			scheduleSleepTimer(context());
	}

	/** Next time of day at minutes since midnight, from now on. */
	private static long nextTime(int minutes)
	{
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, minutes / 60);
		time.set(Calendar.MINUTE, minutes % 60);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		if (time.getTimeInMillis() <= System.currentTimeMillis())
			time.add(Calendar.DAY_OF_MONTH, 1);
		return time.getTimeInMillis();
	}

	// ---------------------------------------------------------------- the light, every mode

	/**
	 * Lights a source whose notification was posted: records its state (flag, count, icon, time,
	 * the entry whose colour it shows, the slot intent of screen mode), arms its auto-cancel and
	 * wake-up, and lights it in the current operating mode.
	 */
	public static void activate(Context context, int type, StatusBarNotification notification, JSONObject entry)
	{
		Object[] row = row(SOURCES, type);
		int slot = appSlot(type);
		String count = row != null ? row[2] + "Count" : "additionalApp" + slot + "Count";
		set(activeField(type), true);
		set(count, (Integer) get(count) + 1);
		set(row != null ? row[2] + "Icon" : "additionalApp" + slot + "Icon", icon(context, notification));
		Calendar start = (Calendar) get(row != null ? row[1] + "StartTime" : "application" + slot + "StartTime");
		start.setTimeInMillis(notification.getPostTime());
		set(row != null ? row[1] + "Info" : null, String.valueOf(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
		set("type" + (type == 4 ? 3 : type) + "LedOn", true);
		if (entry != null)
			entries.put(type, entry);
		else
			entries.remove(type);
		// A notification that comes during a page's test stays when the test ends.
		if (keepFlags)
		{
			beforeTest.keySet().removeAll(Arrays.asList(stateFields(type)));
			entriesBeforeTest.remove(type);
			if (entry != null)
				entriesBeforeTest.put(type, entry);
		}
		screenTurnedOn = false;
		unlocked = false;
		SharedPreferences prefs = prefs(context);
		Map.Entry<String, JSONObject> application = slot > 0 ? application(context, slot) : null;
		int mode = mode(context);
		if (mode == 3)
		{
			int location = application != null ? application.getValue().optInt(context.getString(R.string.json_icon_loc), 4)
					: Integer.parseInt(setting(context, type == 4 ? "message" : (String) row[3], "_iconloc", "0"));
			if (location >= 0 && location <= 4)
				set("slotIntent" + (location + 1), notification.getNotification().contentIntent);
		}
		else if (mode == 0)
			armAutoCancel(context, type, prefs.getString(context.getString(R.string.normal_auto_cancel_key), context.getString(R.string.alternating_auto_cancel_defaultvalue)));
		// As on the wake-screen page: on by default on Samsung with Android 6.0 for the messages, mail,
		// reminder, Hangouts and Google Now switches and the added applications.
		boolean wakeByDefault = Build.VERSION.SDK_INT == Build.VERSION_CODES.M && Build.MANUFACTURER.toLowerCase().contains("samsung");
		boolean wake = application != null ? application.getValue().optInt(context.getString(R.string.json_wake_screen), wakeByDefault ? 1 : 0) == 1
				: prefs.getBoolean(string(context, "wake_screen_" + row[3], "_key", ""), wakeByDefault && Arrays.asList(0, 1, 3, 4, 5, 13, 58).contains(type));
		// In pocket mode a covered phone is neither woken nor shown screen mode.
		if (wake && !inPocket)
			((AlarmManager) context.getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000,
					broadcast(context, WakeScreenDelayReceiver.class));
		if (mode == 3 && ScreenModeActivity.activityInstance == null)
			startScreenMode(context, type);
		else
			refreshLed(false);
	}

	/** The posting app's small icon as a bitmap (Android 6 and later), or this app's plain icon. */
	private static Bitmap icon(Context context, StatusBarNotification notification)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= 23)
				return ImageUtils.toBitmap(notification.getNotification().getSmallIcon().loadDrawable(context.createPackageContext(notification.getPackageName(), 0)));
		}
		catch (Exception exception)
		{
			// A small icon that can't be loaded gives the plain icon.
		}
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_white);
	}

	/** Arms NormalAutoCancelLEDReceiver for the type after the auto-cancel choice (mode 0). */
	private static void armAutoCancel(Context context, int type, String choice)
	{
		long[] delays = {300000L, 600000L, 1800000L, 3600000L, 10800000L, 18000000L, 0L, 1200000L, 120000L};
		int index = Integer.parseInt(choice);
		if (index < 0 || index >= delays.length || delays[index] == 0)
			return;
		Intent intent = new Intent(context, NormalAutoCancelLEDReceiver.class).putExtra("NotifType", type);
		((AlarmManager) context.getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delays[index],
				PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/**
	 * Lights the light again from the current state, in the current mode: the LED notifications
	 * (0), the alternating light (1, from its first source when restart is set) or the screen-mode
	 * icons (3). Nothing lights in the sleep period.
	 */
	public static void refreshLed(boolean restart)
	{
		Context context = serviceContext;
		if (context == null || !running)
			return;
		switch (mode(context))
		{
			case 0:
				refreshLedNotification();
				break;
			case 1:
				if (restart)
					alternatingPosition = 1;
				currentPriority = 0;
				boolean anyAwake = false;
				for (int type : types())
					anyAwake |= isActive(type) && !asleep(context, type);
				if (!anyAwake)
				{
					resetLeds();
					break;
				}
				AlarmManager alarms = (AlarmManager) context.getSystemService(ALARM_SERVICE);
				// The priority walk picks the source to show first; the rotation then takes turns.
				if (timerPendingIntent != null)
					alarms.cancel(timerPendingIntent);
				timerAlarmManager = alarms;
				timerPendingIntent = broadcast(context, AlternatingTimer3Receiver.class);
				alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), timerPendingIntent);
				startAlternating(context);
				break;
			case 3:
				if (ScreenModeActivity.activityInstance != null)
				{
					ScreenModeActivity.checkNotifications();
					ScreenModeActivity.refreshIcons();
					// With nothing left to show, the screen closes after a while unless something arrives.
					closeScreenModeRequested = !hasPendingNotification(context);
					if (closeScreenModeRequested)
						ScreenModeActivity.startFinishTimer();
				}
				break;
		}
	}

	/** Arms the rotation of AlternatingTimerReceiver unless it runs already. */
	private static void startAlternating(Context context)
	{
		if (alternatingPendingIntent != null)
			return;
		int interval = Integer.parseInt(prefs(context).getString(context.getString(R.string.alternating_interval_key), context.getString(R.string.alternating_interval_defaultvalue)));
		alternatingAlarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		alternatingPendingIntent = broadcast(context, AlternatingTimerReceiver.class);
		alternatingAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 1000L, alternatingPendingIntent);
	}

	/** Turns the alternating light off and stops its alarms; the sources keep their flags. */
	public static void resetLeds()
	{
		for (PendingIntent intent : new PendingIntent[] {alternatingPendingIntent, timerPendingIntent, autoCancelIntent})
			if (intent != null)
				intent.cancel();
		AlarmManager[] managers = {alternatingAlarmManager, timerAlarmManager, autoCancelAlarm};
		PendingIntent[] intents = {alternatingPendingIntent, timerPendingIntent, autoCancelIntent};
		for (int i = 0; i < managers.length; i++)
			if (managers[i] != null && intents[i] != null)
				managers[i].cancel(intents[i]);
		alternatingAlarmManager = timerAlarmManager = autoCancelAlarm = null;
		alternatingPendingIntent = timerPendingIntent = autoCancelIntent = null;
		alternatingPosition = 1;
		currentPriority = 0;
		if (notificationManager != null)
			notificationManager.cancel(ALTERNATING_LED_ID);
	}

	/**
	 * Shows the alternating light (mode 1) in the colour and flash rate of the source type. The
	 * timers pass keepFlags on; the light is only posted when post is set.
	 */
	public static void showLight(int type, boolean keepFlags, boolean post)
	{
		Context context = serviceContext;
		if (context == null || !post || asleep(context, type))
			return;
		int[] setting = ledSetting(context, type, entries.get(type));
		notificationManager.notify(ALTERNATING_LED_ID, led(context, setting[0], setting[1]));
	}

	/** Turns the alternating light off so that sources of any priority can take it; refresh lights it again. */
	public static void stopLight(boolean refresh)
	{
		if (notificationManager != null)
			notificationManager.cancel(ALTERNATING_LED_ID);
		currentPriority = 0;
		if (refresh)
			refreshLed(false);
	}

	/** Turns the mode-1 LED test off and, when refresh is set, lights the alternating light again. */
	public static void cancelLight(int type, boolean keepFlags, boolean refresh)
	{
		stopLight(refresh);
	}

	/** Posts the LED notification of every lit source and cancels the others (mode 0). */
	public static void refreshLedNotification()
	{
		Context context = serviceContext;
		if (context == null || !running || mode(context) != 0)
			return;
		Map<Integer, Integer> lit = new HashMap<>();
		for (int type : types())
			if (!lit.containsKey(ledId(type)) || lit.get(ledId(type)) < 0)
				lit.put(ledId(type), isActive(type) && ledOn(type) && !asleep(context, type) ? type : -1);
		for (Map.Entry<Integer, Integer> entry : lit.entrySet())
		{
			if (entry.getValue() < 0)
				notificationManager.cancel(entry.getKey());
			else
			{
				int[] setting = ledSetting(context, entry.getValue(), entries.get(entry.getValue()));
				notificationManager.notify(entry.getKey(), led(context, setting[0], setting[1]));
			}
		}
	}

	/**
	 * Posts, in mode 0, a copy of the notification of each lit source whose page allows
	 * recreation; swiping the copy away clears the source.
	 */
	public static void refreshPendingNotifications()
	{
		Context context = serviceContext;
		if (context == null || !running || mode(context) != 0 || Build.VERSION.SDK_INT < 18)
			return;
		for (Object[] copy : RECREATED)
		{
			int type = (Integer) copy[1];
			if (isActive(type) && prefs(context).getBoolean(context.getString((Integer) copy[2]), false))
				notificationManager.notify((Integer) copy[0], new Notification.Builder(context).setSmallIcon(R.drawable.icon_white)
						.setContentTitle(context.getString(R.string.app_name)).setContentText((String) get(row(SOURCES, type)[1] + "Info")).build());
			else
				notificationManager.cancel((Integer) copy[0]);
		}
	}

	/** Clears the flags and counts of every notification source and added application. */
	public static void resetNotifications()
	{
		for (Object[] row : SOURCES)
		{
			set(row[1] + "Active", false);
			set(row[2] + "Count", 0);
		}
		for (int slot = 1; slot <= 20; slot++)
		{
			set("addedApp" + slot + "Active", false);
			set("additionalApp" + slot + "Count", 0);
		}
		entries.clear();
	}

	// ---------------------------------------------------------------- tests of the settings pages

	/** Marks a tested source's LED as on, so the alternating light keeps it. */
	public static void registerNotification(int type)
	{
		set("type" + (type == 4 ? 3 : type) + "LedOn", true);
		JSONObject entry = testEntry(type);
		if (entry != null)
			entries.put(type, entry);
		else
			entries.remove(type);
	}

	/** Shows the tested source now and keeps the alternating light going (mode 1). */
	public static void updateLed(int type, boolean on)
	{
		if (!on || serviceContext == null)
			return;
		showLight(type, keepFlags, true);
		startAlternating(serviceContext);
	}

	/** Lights a tested source's LED notification directly, without touching its state (modes other than 1). */
	public static void updateLedDirect(int type, boolean on, boolean post)
	{
		Context context = serviceContext;
		if (context == null || !on || !post)
			return;
		int[] setting = ledSetting(context, type, testEntry(type));
		notificationManager.notify(ledId(type), led(context, setting[0], setting[1]));
	}

	/** The entry of the contact, keyword, account or application whose page runs the test, if any. */
	private static JSONObject testEntry(int type)
	{
		Context context = serviceContext;
		Object[] target = row(TEST_TARGETS, type);
		String name = target == null ? null : (String) get((String) target[1]);
		if (context != null && appSlot(type) > 0 && testTargetName1 != null)
		{
			JSONObject applications = getJsonPreference(context, context.getString(R.string.pref_added_application));
			JSONObject application = applications == null ? null : applications.optJSONObject(testTargetName1);
			JSONObject keyword = application == null ? null : findEntry(application.optJSONObject(context.getString(R.string.json_app_keyword)), testAppKeyword, true);
			return keyword != null ? keyword : application;
		}
		if (context == null || name == null || name.length() == 0)
			return null;
		JSONObject group = groupEntry(context, type, name);
		if (group != null)
			return group;
		JSONObject stored = getJsonPreference(context, context.getString((Integer) target[2]));
		return stored == null ? null : stored.optJSONObject(name);
	}

	/**
	 * The entry of WhatsApp's group messages (type 14, marked "@") or of Messenger's SMS (29,
	 * marked "@SMS") when the text holds that mark, else null.
	 */
	public static JSONObject groupEntry(Context context, int type, String text)
	{
		String mark = type == 14 ? "@" : type == 29 ? "@SMS" : null;
		if (mark == null || text == null || !text.contains(mark))
			return null;
		JSONObject stored = getJsonPreference(context, context.getString(type == 14 ? R.string.pref_whatsapp_group_led : R.string.pref_messenger_sms_led));
		return stored == null ? null : stored.optJSONObject(context.getString(type == 14 ? R.string.whatsapp_group_led_title_key : R.string.messenger_sms_led_title_key));
	}

	/** The state fields of a source that a test may change: flag, LED on, count and icon. */
	private static String[] stateFields(int type)
	{
		Object[] source = row(SOURCES, type);
		int slot = appSlot(type);
		return new String[] {activeField(type), "type" + (type == 4 ? 3 : type) + "LedOn",
				source != null ? source[2] + "Count" : slot > 0 ? "additionalApp" + slot + "Count" : null,
				source != null ? source[2] + "Icon" : slot > 0 ? "additionalApp" + slot + "Icon" : (String) row(STATES, type)[3]};
	}

	/** A page's test begins: the sources' state is kept, to be put back when the test ends. */
	public static void startTest()
	{
		if (!keepFlags)
		{
			beforeTest.clear();
			for (int type : types())
				for (String name : stateFields(type))
					if (name != null)
						beforeTest.put(name, get(name));
			entriesBeforeTest.clear();
			entriesBeforeTest.putAll(entries);
		}
		keepFlags = true;
	}

	/**
	 * Ends the test of a settings page: the sources are put back as they were before it, but for
	 * the notifications that came meanwhile, and the phone states are read again.
	 */
	public static void stopTest()
	{
		if (keepFlags)
		{
			for (Map.Entry<String, Object> field : beforeTest.entrySet())
				set(field.getKey(), field.getValue());
			entries.clear();
			entries.putAll(entriesBeforeTest);
		}
		keepFlags = false;
		currentTestId = -1;
		stopLight(false);
		refreshSignalState();
	}

	// ---------------------------------------------------------------- phone states

	/** Reads every phone state again and lights or clears each state source by its settings. */
	public static void refreshSignalState()
	{
		Context context = serviceContext;
		if (context == null || !running)
			return;
		SharedPreferences prefs = prefs(context);
		Map<Integer, Boolean> states = new HashMap<>();
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		boolean plugged = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		if (battery != null)
			batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / Math.max(1, battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
		int low = Integer.parseInt(prefs.getString(context.getString(R.string.lowbattery_threshold_key), context.getString(R.string.lowbattery_threshold_defaultvalue)));
		int full = Integer.parseInt(prefs.getString(context.getString(R.string.chargedbattery_threshold_key), context.getString(R.string.chargedbattery_threshold_defaultvalue)));
		states.put(6, battery != null && !plugged && batteryLevel <= low);
		states.put(7, plugged && batteryLevel < full);
		states.put(8, plugged && batteryLevel >= full);
		states.put(9, noSignal);
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
		int network = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		try
		{
			network = telephony.getNetworkType();
		}
		catch (SecurityException exception)
		{
			// Without the phone permission the network type stays unknown.
		}
		states.put(10, network == TelephonyManager.NETWORK_TYPE_GPRS || network == TelephonyManager.NETWORK_TYPE_EDGE || network == TelephonyManager.NETWORK_TYPE_CDMA
				|| network == TelephonyManager.NETWORK_TYPE_1xRTT || network == TelephonyManager.NETWORK_TYPE_IDEN || network == TelephonyManager.NETWORK_TYPE_GSM);
		NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		states.put(11, wifi == null || !wifi.isConnected());
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
		states.put(25, wifiManager != null && wifiManager.isWifiEnabled());
		int ringer = ((AudioManager) context.getSystemService(AUDIO_SERVICE)).getRingerMode();
		states.put(26, ringer == AudioManager.RINGER_MODE_SILENT);
		states.put(32, ringer == AudioManager.RINGER_MODE_VIBRATE);
		states.put(35, ringer == AudioManager.RINGER_MODE_NORMAL);
		states.put(27, Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		states.put(28, bluetooth != null && bluetooth.isEnabled());
		states.put(31, new WifiApController(context).isApEnabled());
		states.put(52, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
		states.put(59, roamingNow || telephony.isNetworkRoaming());
		states.put(64, ((LocationManager) context.getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER));
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context);
		states.put(65, nfc != null && nfc.isEnabled());
		boolean changed = false;
		if (!noSignal)
			noSignalArmed = false;
		for (Object[] row : STATES)
		{
			int type = (Integer) row[0];
			String prefix = (String) row[2];
			boolean invert = (Integer) row[5] != 0 && prefs.getBoolean(string(context, prefix, "_invert_key", ""), false);
			boolean on = prefs.getBoolean(string(context, prefix, "_enable_key", ""), (Boolean) row[6]) && states.get(type) != invert;
			statesNow.put(type, on);
			if (type == 9 && on && !invert && !noSignalActive)
			{
				if (noSignalArmed)
					continue;
				noSignalArmed = true;
				// A lost signal lights only once it has stayed lost for the no-signal delay.
				int delay = Integer.parseInt(prefs.getString(context.getString(R.string.nosignal_trigger_key), context.getString(R.string.nosignal_trigger_defaultvalue)));
				((AlarmManager) context.getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + delay * 1000L, broadcast(context, NoSignalDelayReceiver.class));
				continue;
			}
			if (on != isActive(type) && (on || !keepFlags))
			{
				set(row[1] + "Active", on);
				changed = true;
			}
		}
		// Charging lights by the enabled slot that holds the battery level, else by its page.
		int[] slots = {R.string.charging_first_slot_key, R.string.charging_second_slot_key, R.string.charging_third_slot_key, R.string.charging_fourth_slot_key};
		JSONObject slot = findEntry(context, R.string.pref_charging_by_percentage, context.getString(slots[Math.min(batteryLevel / 25, 3)]), true);
		String before = String.valueOf(entries.get(7));
		if (!keepFlags && slot != null && slot.optInt(context.getString(R.string.json_enable), 0) == 1)
			entries.put(7, slot);
		else if (!keepFlags)
			entries.remove(7);
		changed |= isActive(7) && !before.equals(String.valueOf(entries.get(7)));
		for (Object[] row : STATES)
			set((String) row[3], null);
		for (Object[] row : STATES)
			if (isActive((Integer) row[0]))
				set((String) row[3], stateIcon(context, row));
		if (changed)
			refreshLed(false);
	}

	/** Status icon of a state source, the inverted one when its invert switch is on. */
	private static Bitmap stateIcon(Context context, Object[] row)
	{
		boolean invert = (Integer) row[5] != 0 && prefs(context).getBoolean(string(context, (String) row[2], "_invert_key", ""), false);
		return BitmapFactory.decodeResource(context.getResources(), (Integer) row[invert ? 5 : 4]);
	}

	/** Whether the state of that type still holds, by its settings. */
	public static boolean isStateActive(int type)
	{
		return Boolean.TRUE.equals(statesNow.get(type));
	}

	/** Whether the LED of that notification type was cancelled (its mode-0 auto-cancel fired). */
	public static boolean isTypeCleared(int type)
	{
		return !ledOn(type);
	}

	/**
	 * Whether the user has seen the notifications: the screen was turned on, or the phone
	 * unlocked, since the last one, with the matching cancel setting on.
	 */
	public static boolean isDismissed()
	{
		Context context = serviceContext;
		if (context == null)
			return false;
		SharedPreferences prefs = prefs(context);
		return screenTurnedOn && prefs.getBoolean(context.getString(R.string.cancel_led_after_screenon_key), false)
				|| unlocked && prefs.getBoolean(context.getString(R.string.cancel_led_after_unlock_key), false);
	}

	// ---------------------------------------------------------------- screen mode (mode 3)

	/** Opens ScreenModeActivity for a source, outside the sleep period. */
	public static void startScreenMode(Context context, int type)
	{
		if (asleep(context, type) || inPocket)
			return;
		screenModeActive = true;
		screenModeClosing = false;
		closeScreenModeRequested = false;
		Intent intent = new Intent(context, ScreenModeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	/** Screen mode has closed. */
	public static void stopScreenMode()
	{
		screenModeActive = false;
	}

	/** Empties the five icon slots, so that the next pass fills them from the sources' flags alone. */
	public static void resetScreenMode()
	{
		for (int slot = 1; slot <= 5; slot++)
		{
			set("slotIcon" + slot, null);
			set("slotCount" + slot, 0);
		}
	}

	/** Number of the five slots that show an icon. */
	public static int getActiveIconCount()
	{
		int count = 0;
		for (int slot = 1; slot <= 5; slot++)
			if (get("slotIcon" + slot) != null)
				count++;
		return count;
	}

	/** Whether a notification source or added application is lit. */
	public static boolean hasPendingNotification(Context context)
	{
		for (int type : types())
			if (row(STATES, type) == null && isActive(type))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- checks for the pages and the listener

	/** Whether a source is switched on: on its page, or in its added application's entry. */
	public static boolean isSourceEnabled(Context context, int type)
	{
		Object[] row = row(SOURCES, type);
		if (row != null)
			return prefs(context).getBoolean(string(context, (String) row[3], "_enable_key", ""), (Boolean) row[5]);
		Map.Entry<String, JSONObject> application = application(context, appSlot(type));
		return application != null && application.getValue().optInt(context.getString(R.string.json_enable), 0) == 1;
	}

	/** Whether the user has let this app read notifications. */
	public static boolean isNotificationAccessEnabled(Context context)
	{
		String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		return listeners != null && listeners.contains(context.getPackageName());
	}

	/** Whether a Gmail notification's account (its sub text) is one the Gmail page lists. */
	public static boolean matchesGmailAccount(Context context, String account)
	{
		return account != null && findEntry(context, R.string.pref_gmail_by_account, account, true) != null;
	}

	/**
	 * The stored entry of a contact, keyword or account page that matches text: the entry named
	 * exactly by it, or (unless exact) the first whose name the text contains, ignoring case.
	 */
	public static JSONObject findEntry(Context context, int pref, String text, boolean exact)
	{
		return findEntry(getJsonPreference(context, context.getString(pref)), text, exact);
	}

	private static JSONObject findEntry(JSONObject stored, String text, boolean exact)
	{
		if (stored == null || text == null)
			return null;
		for (Iterator<String> keys = stored.keys(); keys.hasNext();)
		{
			String key = keys.next();
			if (exact ? key.equalsIgnoreCase(text) : text.toLowerCase().contains(key.toLowerCase()))
				return stored.optJSONObject(key);
		}
		return null;
	}

	// ---------------------------------------------------------------- JSON settings

	/**
	 * Reads a JSON object stored as text in the default preferences under prefKey. A null
	 * result means nothing (or nothing readable) is stored.
	 */
	public static JSONObject getJsonPreference(Context context, String prefKey)
	{
		String text = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, null);

		if (text == null)
			return null;
		try
		{
			return new JSONObject(text);
		}
		catch (JSONException exception)
		{
			return null;
		}
	}

	/**
	 * Replaces the whole JSON object stored under prefKey.
	 */
	public static void saveJsonPreference(Context context, String prefKey, JSONObject whole)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, whole.toString()).commit();
	}

	/**
	 * Puts one entry into the JSON object stored under prefKey, keeping the other entries.
	 */
	public static void saveJsonPreferenceEntry(Context context, String prefKey, String entryKey, JSONObject entry)
	{
		JSONObject whole = getJsonPreference(context, prefKey);

		if (whole == null)
			whole = new JSONObject();
		try
		{
			whole.put(entryKey, entry);
		}
		catch (JSONException exception)
		{
			return;
		}
		saveJsonPreference(context, prefKey, whole);
	}
}
