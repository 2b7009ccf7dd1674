/*
 * Drives MainActivity's settings pages under Robolectric, then checks what they leave in
 * SharedPreferences, in the JSON preferences kept by LightManagerService, in posted LED
 * notifications and in scheduled alarms. setUp builds the activity, grants permissions and makes
 * AsyncTask work run inline. The helpers click rows on whatever page currently fills
 * R.id.container, pick list and colour entries, and go back, idling the main looper after each
 * step so page swaps finish before the next lookup. Several tests also build LightManagerService
 * and the notification listener, and then assert on static fields of LightManagerService and
 * MainActivity, so the order of posts, alarm firings and page tests within a test matters.
 */
package com.dramevel.lightmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest
{
	/**
	 * Reassigned by tests that rebuild the activity; every helper reads this field, so it follows
	 * the newest instance.
	 */
	private MainActivity activity;

	@Before
	public void setUp()
	{
		// With Runnable::run as the executor, AsyncTask work runs on the calling thread, so its
		// results exist as soon as the triggering click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Granting these up front lets the pages' permission checks pass without request dialogs;
		// grantedPermissionRunsThePagesNextStep feeds a result in by hand instead.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Finishes the initial fragment commit so page() returns the home fragment.
		ShadowLooper.idleMainLooper();
	}

	private PreferenceFragment page()
	{
		// Changes as pages open and close, so callers fetch it again after each navigation instead
		// of caching it.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
	}

	private void click(Preference preference)
	{
		// The current page's screen is passed as the parent screen; idling afterwards lets any
		// page transition or dialog the click posts take effect.
		preference.performClick(page().getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	private Preference find(int key)
	{
		// Returns null when the current page has no preference with that key, which the
		// advanced-settings tests rely on.
		return page().findPreference(activity.getString(key));
	}

	private SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/** Picks item `index` in the list dialog the preference opened. */
	private void pickListItem(Preference list, int index)
	{
		// The click opens the ListPreference dialog, and an item click on its list view stores the
		// choice. In these tests the stored value is the index as a string, for example "9" for
		// index 9.
		click(list);
		((AlertDialog) ((ListPreference) list).getDialog()).getListView().performItemClick(null, index, index);
		ShadowLooper.idleMainLooper();
	}

	private void pickColour(Preference picker, String hex)
	{
		click(picker);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etHexColorCode)).setText(hex);
		// As in MainActivityTest, tapping the new-colour panel is what commits the hex typed into
		// the dialog.
		dialog.findViewById(R.id.new_color_panel).performClick();
	}

	private Preference titled(PreferenceCategory category, String title)
	{
		// Titles are CharSequences, hence contentEquals; the first matching row wins, and null
		// comes back when no row has that title.
		for (int i = 0; i < category.getPreferenceCount(); i++)
			if (title.contentEquals(category.getPreference(i).getTitle()))
				return category.getPreference(i);
		return null;
	}

	private void back()
	{
		// Idling after onBackPressed lets the previous page come back before the next page() call.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	/** The colour of a home row's bar, as the row draws it. */
	private int barColour(int row)
	{
		// Reads the list view of the current page, which must be the home page for the row indices
		// to match.
		ListView list = (ListView) page().getView().findViewById(android.R.id.list);
		// Builds a fresh row view from the root adapter with no view to recycle, then takes that
		// row's widget_frame.
		LinearLayout frame = (LinearLayout) page().getPreferenceScreen().getRootAdapter().getView(row, null, list).findViewById(android.R.id.widget_frame);
		// Expects an ImageView with a BitmapDrawable as the frame's first child and returns its
		// top-left pixel.
		return ((BitmapDrawable) ((ImageView) frame.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Answers contact queries with one contact, Alice, unless they ask for another name. */
	public static class Contacts extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// Offers only the DISPLAY_NAME column, the single value the page reads from a picked
			// contact.
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
			// A query with no selection arguments, or one asking for the stub contact's name, gets
			// one row; a query for any other name gets an empty cursor.
			if (selectionArgs == null || selectionArgs[0].equals("Alice"))
				cursor.addRow(new Object[] {"Alice"});
			return cursor;
		}

		/**
		 * The remaining provider methods exist only because ContentProvider requires them; they
		 * store nothing and report no rows changed.
		 */
		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	@Test
	public void pageStoresItsSettingsAndTheHomeBarShowsTheColour()
	{
		// Home row 8 opens the page titled facebook_title, as the next line checks.
		click(page().getPreferenceScreen().getPreference(8));
		assertEquals(activity.getString(R.string.facebook_title), activity.getTitle());
		click(find(R.string.facebook_enable_key));
		assertTrue(prefs().getBoolean(activity.getString(R.string.facebook_enable_key), false));
		// Index 9 is the choice that enables the custom colour row (see
		// customColourPickerFollowsColourNine), so the hex picked next is the one that counts.
		pickListItem(find(R.string.facebook_color_key), 9);
		assertEquals("9", prefs().getString(activity.getString(R.string.facebook_color_key), null));
		assertEquals(activity.getResources().getStringArray(R.array.color_entries)[9], find(R.string.facebook_color_key).getSummary());
		pickColour(find(R.string.facebook_custom_color_key), "123456");
		assertEquals("123456", prefs().getString(activity.getString(R.string.facebook_custom_color_key), null));
		assertEquals("123456", find(R.string.facebook_custom_color_key).getSummary());

		// Going back must restore the app title and a home row whose bar reflects the new
		// settings.
		back();
		assertEquals(activity.getString(R.string.app_name), activity.getTitle());
		// The bar pixel is the stored hex "123456" made opaque: 0xFF123456.
		assertEquals(0xFF123456, barColour(8));
	}

	@Test
	public void customColourPickerFollowsColourNine()
	{
		click(page().getPreferenceScreen().getPreference(8));
		click(find(R.string.facebook_enable_key));
		pickListItem(find(R.string.facebook_color_key), 9);
		// The custom colour row is enabled only while the colour list holds index 9; switching to
		// index 2 disables it again.
		assertTrue(find(R.string.facebook_custom_color_key).isEnabled());
		pickListItem(find(R.string.facebook_color_key), 2);
		assertFalse(find(R.string.facebook_custom_color_key).isEnabled());
	}

	@Test
	public void pickedContactShowsAndOpensItsOwnPage() throws Exception
	{
		// Registering the stub provider under the contacts authority makes contact lookups in the
		// page resolve to the Contacts class above.
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Contacts.class).create(info);
		click(page().getPreferenceScreen().getPreference(0));
		// Stands in for the contact picker returning contact 1, using request code 88, the code
		// the page starts the picker with (see grantedPermissionRunsThePagesNextStep).
		activity.onActivityResult(88, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		// Leaving and reopening the page rebuilds its by-contact category so it lists the new
		// contact.
		back();
		click(page().getPreferenceScreen().getPreference(0));

		click(titled((PreferenceCategory) find(R.string.misscall_by_contact_key), "Alice"));
		assertEquals("Alice", activity.getTitle());
		pickListItem(find(R.string.notification_contact_color_key), 4);
		// Per-contact settings live in a JSON preference keyed by display name, with the chosen
		// list index stored under json_color.
		JSONObject stored = LightManagerService.getJsonPreference(activity, activity.getString(R.string.pref_misscall_by_contact));
		assertEquals(4, stored.getJSONObject("Alice").getInt(activity.getString(R.string.json_color)));

		// The delete row removes the contact's whole entry from the JSON preference, not just its
		// colour.
		click(find(R.string.notification_contact_delete_key));
		stored = LightManagerService.getJsonPreference(activity, activity.getString(R.string.pref_misscall_by_contact));
		assertFalse(stored.has("Alice"));
	}

	@Test
	public void keywordAndGmailAccountOpenTheirPages()
	{
		click(page().getPreferenceScreen().getPreference(11));
		// The keyword rows are reached only after the page's enable switch is turned on.
		click(find(R.string.whatsapp_enable_key));
		EditTextPreference add = (EditTextPreference) find(R.string.whatsapp_add_keyword_key);
		click(add);
		add.getEditText().setText("boss");
		((AlertDialog) add.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("boss", activity.getTitle());
		back();
		// Back on the page, the by-keyword category lists the new keyword by title.
		assertNotNull(titled((PreferenceCategory) find(R.string.whatsapp_by_keyword_key), "boss"));
		back();

		// Adds an account of type com.google.android.gm.exchange to the shadow AccountManager,
		// which the account list on the home row 3 page offers.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("me@example.com", "com.google.android.gm.exchange"));
		click(page().getPreferenceScreen().getPreference(3));
		PreferenceCategory accounts = (PreferenceCategory) find(R.string.gmail_by_account_key);
		click(titled(accounts, activity.getString(R.string.add_account_title)));
		// The account list is part of the activity's own views, not of a dialog, so it is found
		// through the activity.
		ListView list = (ListView) activity.findViewById(R.id.lvGmailAccount);
		list.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// Picking the account opens a page titled with the account name.
		assertEquals("me@example.com", activity.getTitle());
		back();
		assertNotNull(titled((PreferenceCategory) find(R.string.gmail_by_account_key), "me@example.com"));
	}

	@Test
	public void addedApplicationShowsOpensAndCanBeDeleted() throws Exception
	{
		// A fake launcher entry registered for ACTION_MAIN with CATEGORY_LAUNCHER is what the
		// application picker lists.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.chat";
		launcher.activityInfo.name = "com.example.chat.Main";
		launcher.activityInfo.applicationInfo = new ApplicationInfo();
		launcher.activityInfo.applicationInfo.packageName = "com.example.chat";
		launcher.nonLocalizedLabel = "Example chat";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

		// Home row 19 starts as the add-application row; clicking it opens a dialog holding the
		// lvApplications list.
		click(page().getPreferenceScreen().getPreference(19));
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvApplications);
		apps.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// The page for the added application is titled with its package name, while the home row
		// shows the label as its title and the package as its summary.
		assertEquals("com.example.chat", activity.getTitle());
		back();
		Preference row = page().getPreferenceScreen().getPreference(19);
		assertEquals("Example chat", row.getTitle());
		assertEquals("com.example.chat", row.getSummary());

		click(row);
		// A blank keyword is refused.
		EditTextPreference add = (EditTextPreference) find(R.string.application_add_keyword_key);
		click(add);
		// A keyword made of a single space is treated as blank.
		add.getEditText().setText(" ");
		((AlertDialog) add.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		JSONObject stored = LightManagerService.getJsonPreference(activity, activity.getString(R.string.pref_added_application)).getJSONObject("com.example.chat");
		// The application's keyword object must still be empty after the blank keyword was
		// submitted.
		assertEquals(0, stored.getJSONObject(activity.getString(R.string.json_app_keyword)).length());
		click(find(R.string.application_delete_key));
		// After the deletion, row 19 goes back to being the add-application row.
		assertEquals(activity.getString(R.string.add_application_title), page().getPreferenceScreen().getPreference(19).getTitle());
	}

	/** Opens a home row's page, taps its Test row (and OK where it asks) and leaves the page. */
	private void testPage(int row, int testKey)
	{
		// Assumes the home page is showing, since the row index is read from the current page.
		click(page().getPreferenceScreen().getPreference(row));
		click(find(testKey));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog may return an earlier, already dismissed dialog, so the OK button is
		// pressed only when the dialog is still showing.
		if (dialog != null && dialog.isShowing())
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		back();
	}

	@Test
	public void aPageTestEndsWithThePageAndRealNotificationsStay() throws Exception
	{
		// Operating mode "1" is written before the service is built.
		prefs().edit().putString(activity.getString(R.string.operating_mode_key), "1").commit();
		// The active flags the assertions read, such as missedCallActive, are static on
		// LightManagerService, so the test resets them rather than inheriting them from an earlier
		// test.
		LightManagerService.resetNotifications();
		// Gives the stub contact its own colour, index 4, and enables it, so a real missed call
		// from that contact has a colour that differs from the page test's.
		LightManagerService.saveJsonPreferenceEntry(activity, activity.getString(R.string.pref_misscall_by_contact), "Alice",
				new JSONObject().put(activity.getString(R.string.json_color), 4).put(activity.getString(R.string.json_enable), 1));
		Robolectric.buildService(LightManagerService.class).create();
		// The listener instance is kept so that later posts go through the same object.
		LMNotificationListenerService listener = Robolectric.buildService(LMNotificationListenerService.class).create().get();
		listener.onNotificationPosted(LightManagerServiceTest.notification("com.android.phone", "Alice"));

		// Mode 1: the tested page's colour goes, the real missed call stays in Alice's colour.
		testPage(0, R.string.misscall_test_key);
		// Running the missed-call page test must not clear the real missed call posted above.
		assertTrue(LightManagerService.missedCallActive);
		// Firing the AlternatingTimer3Receiver alarms makes the service post the next LED
		// notification, which is read under id 8916.
		LightManagerServiceTest.fireAlarms(AlternatingTimer3Receiver.class);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		assertEquals(0xFF0000FF, shadowOf(notifications).getNotification(8916).ledARGB);
		testPage(3, R.string.gmail_test_key);
		// With no real notification of its kind, the page test leaves gmailActive false
		// afterwards.
		assertFalse(LightManagerService.gmailActive);

		// Mode 3: a real Gmail notification outlives the screen-mode test of its page.
		prefs().edit().putString(activity.getString(R.string.operating_mode_key), "3").commit();
		listener.onNotificationPosted(LightManagerServiceTest.notification("com.google.android.gm", "Inbox"));
		testPage(3, R.string.gmail_test_key);
		// In mode 3, a real notification posted before the test keeps gmailActive set once the
		// test ends.
		assertTrue(LightManagerService.gmailActive);
	}

	@Test
	public void addedApplicationsRankTestAndStayAfterADeletionAsThemselves() throws Exception
	{
		String apps = activity.getString(R.string.pref_added_application);
		// Both applications use colour index 9 with their own hex, plus priorities of 500 and 700.
		for (String[] app : new String[][] {{"com.example.chat", "111111", "500"}, {"com.example.notes", "123456", "700"}})
			LightManagerService.saveJsonPreferenceEntry(activity, apps, app[0], new JSONObject().put(activity.getString(R.string.json_enable), 1)
					.put(activity.getString(R.string.json_color), 9).put(activity.getString(R.string.json_hex_code), app[1])
					.put(activity.getString(R.string.json_priority), Integer.parseInt(app[2])).put(activity.getString(R.string.json_flash_rate), 3));
		// The Gmail priority is stored as the string "600", placing it between the two application
		// priorities.
		prefs().edit().putString(activity.getString(R.string.operating_mode_key), "1").putString(activity.getString(R.string.gmail_priority_key), "600").commit();
		LightManagerService.resetNotifications();
		Robolectric.buildService(LightManagerService.class).create();
		LMNotificationListenerService listener = Robolectric.buildService(LMNotificationListenerService.class).create().get();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);

		// The second application's own priority, 700, holds the light against Gmail at 600.
		listener.onNotificationPosted(LightManagerServiceTest.notification("com.google.android.gm", "Inbox"));
		listener.onNotificationPosted(LightManagerServiceTest.notification("com.example.notes", "Note"));
		LightManagerServiceTest.fireAlarms(AlternatingTimer3Receiver.class);
		// Ordered by priority, the notes app at 700 beats Gmail at 600, so the LED shows its hex
		// 123456 as 0xFF123456.
		assertEquals(0xFF123456, shadowOf(notifications).getNotification(8916).ledARGB);
		// Its page's Test shows its own colour, not the first application's.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Row 20 is the second added application, since row 19 holds the first.
		click(page().getPreferenceScreen().getPreference(20));
		listener.onNotificationPosted(LightManagerServiceTest.notification("com.example.chat", "Hi"));
		click(find(R.string.application_test_key));
		// The test on the second application's page keeps the LED at 0xFF123456, its own colour,
		// even though the first application has a live notification.
		assertEquals(0xFF123456, shadowOf(notifications).getNotification(8916).ledARGB);
		back();

		// Mode 0: deleting the lit first application leaves the second lighting in its colour.
		prefs().edit().putString(activity.getString(R.string.operating_mode_key), "0").commit();
		// refreshLed(true) is called so the new mode 0 takes effect before the deletion.
		LightManagerService.refreshLed(true);
		click(page().getPreferenceScreen().getPreference(19));
		click(find(R.string.application_delete_key));
		assertEquals(0xFF123456, shadowOf(notifications).getNotification(8918).ledARGB);
		assertNull(shadowOf(notifications).getNotification(8919));
		// After the deletion, the remaining application moves into the first slot, as
		// addedApp1Package shows, and keeps its colour under notification id 8918.
		assertEquals("com.example.notes", LightManagerService.addedApp1Package);
	}

	@Test
	public void grantedPermissionRunsThePagesNextStep()
	{
		click(page().getPreferenceScreen().getPreference(0));
		// Simulates the user granting READ_CONTACTS for request code 6, the request made from the
		// home row 0 page.
		activity.onRequestPermissionsResult(6, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
		// The grant must lead straight to starting an activity for result with code 88, the code
		// that the contact results in this class use.
		assertEquals(88, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void everyHomeRowOpensItsPage()
	{
		PreferenceScreen home = page().getPreferenceScreen();
		for (int i = 0; i < home.getPreferenceCount(); i++)
		{
			Preference row = home.getPreference(i);
			// Add-application rows open a picker dialog rather than a page, so the loop skips
			// them.
			if (row.getTitle().equals(activity.getString(R.string.add_application_title)))
				continue;
			click(row);
			// The row title is used as the failure message; opening a page must replace the home
			// screen.
			assertTrue(row.getTitle().toString(), page().getPreferenceScreen() != home);
			activity.onBackPressed();
			ShadowLooper.idleMainLooper();
			// The home screen is fetched again after going back, because the restored fragment may
			// hold a new screen object.
			home = page().getPreferenceScreen();
		}
		// Opening every page must not show any toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	private void openAdvanced()
	{
		PreferenceScreen home = page().getPreferenceScreen();
		// The advanced-settings row is the last home row.
		click(home.getPreference(home.getPreferenceCount() - 1));
	}

	private void confirm()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static TimePicker timePicker(View view)
	{
		if (view instanceof TimePicker)
			return (TimePicker) view;
		// A depth-first search through view groups that returns the first TimePicker found, or
		// null when there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (timePicker(((ViewGroup) view).getChildAt(i)) != null)
				return timePicker(((ViewGroup) view).getChildAt(i));
		return null;
	}

	private void setTime(int key, int minutes)
	{
		click(find(key));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = timePicker(dialog.getWindow().getDecorView());
		// A focused hour or minute field would put back, when the dialog closes, the time it opened with.
		for (View focused = picker.findFocus(); focused != null; focused = picker.findFocus())
		{
			focused.clearFocus();
			focused.setFocusable(false);
		}
		// Splits minutes since midnight into an hour and a minute; for example, 570 gives 9 and
		// 30.
		picker.setCurrentHour(minutes / 60);
		picker.setCurrentMinute(minutes % 60);
		// The time is stored only when the dialog is confirmed.
		confirm();

	}

	private boolean armed(Class<?> receiver)
	{
		// Matches each scheduled alarm by the class name of the component in its PendingIntent's
		// saved intent.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return true;
		return false;
	}

	@Test
	public void advancedShowsTheCategoriesOfTheMode()
	{
		openAdvanced();
		assertEquals(activity.getString(R.string.advancedsettings_title), activity.getTitle());
		// In the default mode, the alternating-LED and screen-mode categories are absent while
		// led_function remains, and the mode menu item is hidden on this page.
		assertNull(find(R.string.alternating_led_setting_key));
		assertNull(find(R.string.screen_mode_settings_key));
		assertNotNull(find(R.string.led_function_key));
		assertFalse(MainActivity.modeMenuItem.isVisible());
	}

	@Test
	public void restoreGivesBackTheBackedUpValues()
	{
		// One value of each kind is covered: a string, a boolean, an int and the mode.
		prefs().edit().putString(activity.getString(R.string.gmail_color_key), "4").putBoolean(activity.getString(R.string.facebook_enable_key), true)
				.putInt(activity.getString(R.string.alternating_smoothness_key), 40).putString(activity.getString(R.string.operating_mode_key), "2").commit();
		openAdvanced();
		click(find(R.string.backup_now_key));
		// Clearing every preference after the backup means that only the restore can bring the
		// values back.
		prefs().edit().clear().commit();
		LightManagerService.serviceIntent = null;

		click(find(R.string.restore_now_key));
		// Restoring asks for confirmation first.
		confirm();
		assertEquals("4", prefs().getString(activity.getString(R.string.gmail_color_key), null));
		assertTrue(prefs().getBoolean(activity.getString(R.string.facebook_enable_key), false));
		assertEquals(40, prefs().getInt(activity.getString(R.string.alternating_smoothness_key), 0));
	}

	@Test
	public void sleepTimesArmTheAlarmsAndNothingLightsInside()
	{
		Robolectric.buildService(LightManagerService.class).create();
		openAdvanced();
		click(find(R.string.enable_sleepingtime_key));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The window starts 23 hours after now and ends one hour after now, modulo 1440 minutes.
		// At 10:30 (minute 630), for example, start is 570 (09:30) and stop is 690 (11:30), so the
		// current time is inside the window.
		setTime(R.string.starttime_key, (minute + 1380) % 1440);
		setTime(R.string.stoptime_key, (minute + 60) % 1440);
		assertTrue(armed(SleepTimerReceiver.class));
		assertTrue(armed(SleepTimerEndReceiver.class));

		// A notification posted inside the sleep window still sets gmailActive, but no
		// notification with id 8904 is posted.
		Robolectric.buildService(LMNotificationListenerService.class).create().get().onNotificationPosted(LightManagerServiceTest.notification("com.google.android.gm", "Inbox"));
		assertTrue(LightManagerService.gmailActive);
		assertNull(shadowOf((NotificationManager) activity.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(8904));
	}

	@Test
	public void wakeScreenSwitchWakesTheScreenForItsSource() throws Exception
	{
		Robolectric.buildService(LightManagerService.class).create();
		openAdvanced();
		click(find(R.string.wake_screen_key));
		// The per-source switch is reached only after the main wake-screen switch on the advanced
		// page is turned on.
		click(find(R.string.wake_screen_gmail_key));
		assertTrue(prefs().getBoolean(activity.getString(R.string.wake_screen_gmail_key), false));

		Robolectric.buildService(LMNotificationListenerService.class).create().get().onNotificationPosted(LightManagerServiceTest.notification("com.google.android.gm", "Inbox"));
		// The wake lock appears only after the WakeScreenDelayReceiver alarms fire, not as soon as
		// the notification is posted.
		LightManagerServiceTest.fireAlarms(WakeScreenDelayReceiver.class);
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void restoredPageOpensAfterTheProcessWasKilled()
	{
		click(find(R.string.misscall_key));
		Bundle state = new Bundle();
		// Saves the state of the activity while the missed-call page is open.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
		// Nulling these static fields leaves only what a killed process would keep, namely the
		// saved bundle.
		MainActivity.appContext = null;
		MainActivity.fragmentManager = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		// Rebuilding from the bundle must restore the missed-call page with its preferences.
		assertTrue(page() instanceof MissCallFragment);
		assertNotNull(find(R.string.misscall_enable_key));
	}

	@Test
	public void listRowShowsTheChosenEntry()
	{
		click(find(R.string.misscall_key));
		pickListItem(find(R.string.misscall_flashrate_key), 5);
		assertEquals("5", prefs().getString(activity.getString(R.string.misscall_flashrate_key), null));
		// The summary shows the entry at the chosen index of flashrate_entries.
		assertEquals(activity.getResources().getStringArray(R.array.flashrate_entries)[5], find(R.string.misscall_flashrate_key).getSummary());
	}

	@Test
	public void wifiOnPageKeepsItsOwnColourDefault()
	{
		click(find(R.string.wifi_on_key));
		// Opening the page alone writes the page's own colour default into the preferences.
		assertEquals(activity.getString(R.string.wifi_on_color_defaultvalue), prefs().getString(activity.getString(R.string.wifi_on_color_key), null));
	}

	@Test
	public void steadyLightDefaultsToOneOnLg()
	{
		// With the manufacturer set to "LGE", opening the advanced page stores "1" for
		// led_static_key.
		ShadowBuild.setManufacturer("LGE");
		openAdvanced();
		assertEquals("1", prefs().getString(activity.getString(R.string.led_static_key), null));
	}

	@Test
	public void colourMappingFieldsLeaveWithTheirCategory()
	{
		prefs().edit().putString(activity.getString(R.string.operating_mode_key), "2").commit();
		openAdvanced();
		// In mode "2", the colour-mapping category and its fields, such as the red map, are both
		// absent from the page.
		assertNull(find(R.string.color_mapping_key));
		assertNull(find(R.string.color_map_red_key));
	}

	@Test
	@Config(qualifiers = "land")
	public void colourPickerLeavesTheConfirmPanelOnALandscapeScreen()
	{
		click(find(R.string.facebook_key));
		click(find(R.string.facebook_enable_key));
		pickListItem(find(R.string.facebook_color_key), 9);
		click(find(R.string.facebook_custom_color_key));
		View panel = ShadowDialog.getLatestDialog().findViewById(R.id.new_color_panel);
		Rect visible = new Rect();
		assertTrue(panel.getGlobalVisibleRect(visible));
		// The visible part of the panel must be as tall as the panel itself, so no part of it is
		// cut off on a landscape screen.
		assertEquals(panel.getHeight(), visible.height());
	}

	@Test
	public void pickingAContactAgainKeepsItsSettings() throws Exception
	{
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Contacts.class).create(info);
		Intent alice = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1"));
		click(find(R.string.misscall_key));
		activity.onActivityResult(88, Activity.RESULT_OK, alice);
		back();
		click(find(R.string.misscall_key));
		click(titled((PreferenceCategory) find(R.string.misscall_by_contact_key), "Alice"));
		pickListItem(find(R.string.notification_contact_color_key), 4);
		back();

		// Delivering the same contact again must keep the colour index 4 chosen earlier instead of
		// resetting the entry.
		activity.onActivityResult(88, Activity.RESULT_OK, alice);
		JSONObject stored = LightManagerService.getJsonPreference(activity, activity.getString(R.string.pref_misscall_by_contact));
		assertEquals(4, stored.getJSONObject("Alice").getInt(activity.getString(R.string.json_color)));
	}
}
