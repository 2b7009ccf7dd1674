package com.dramevel.lightmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest
{
	private MainActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS, Manifest.permission.GET_ACCOUNTS);
		ShadowLooper.idleMainLooper();
	}

	private PreferenceFragment page()
	{
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
	}

	private void click(Preference preference)
	{
		preference.performClick(page().getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	private Preference find(int key)
	{
		return page().findPreference(activity.getString(key));
	}

	@Test
	public void everyHomeRowOpensItsPage()
	{
		PreferenceScreen home = page().getPreferenceScreen();
		for (int i = 0; i < home.getPreferenceCount(); i++)
		{
			Preference row = home.getPreference(i);
			if (row.getTitle().equals(activity.getString(R.string.add_application_title)))
				continue;
			click(row);
			assertTrue(row.getTitle().toString(), page().getPreferenceScreen() != home);
			activity.onBackPressed();
			ShadowLooper.idleMainLooper();
			home = page().getPreferenceScreen();
		}
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
