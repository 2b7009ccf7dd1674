/*
 * Starts MainActivity under Robolectric and checks the home list, the custom colour picker dialog
 * and the operating-mode menu item. Each test first calls start(), which builds the activity and
 * drains the main looper, and home(), which reads the PreferenceScreen of the fragment in
 * R.id.container. Results are read back from the default SharedPreferences, and the first test
 * also renders the window to a PNG file.
 */
package com.dramevel.lightmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, which the colour count and the PNG in
 * startShowsTheHomeRows depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest
{
	private static MainActivity start()
	{
		// setup() takes the activity through creation to a resumed, visible state, so its window
		// has a measured size that can be drawn.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs tasks posted during setup, such as a pending fragment commit, so home() finds the
		// fragment in the container.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static PreferenceScreen home(MainActivity activity)
	{
		// Assumes a framework PreferenceFragment is in the container; the cast fails if any other
		// fragment is there.
		return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container)).getPreferenceScreen();
	}

	/** The start: the home list with its colour-barred rows, drawn to target/screenshots/start.png. */
	@Test
	public void startShowsTheHomeRows() throws Exception
	{
		MainActivity activity = start();
		PreferenceScreen screen = home(activity);

		// Rows 0, 36 and 37 pin the order of the list: the missed-call row comes first, and the
		// advanced-settings row sits right after bluetooth_on.
		assertEquals(activity.getString(R.string.misscall_key), screen.getPreference(0).getKey());
		assertEquals(activity.getString(R.string.bluetooth_on_key), screen.getPreference(36).getKey());
		assertEquals(activity.getString(R.string.advancedsettings_title), screen.getPreference(37).getTitle());
		assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which is non-zero only because start()
		// made the activity visible.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		Set<Integer> colours = new HashSet<>();
		// Samples every fourth pixel in both directions. A blank or single-colour window gives
		// very few distinct values, so more than four shows that rows and colour bars were drawn.
		for (int x = 0; x < bitmap.getWidth(); x += 4)
			for (int y = 0; y < bitmap.getHeight(); y += 4)
				colours.add(bitmap.getPixel(x, y));
		assertTrue(colours.size() > 4);
		// The screenshot.dir system property can move the output; otherwise the file goes to
		// target/screenshots relative to the working directory.
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png")))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void colourPickedInTheDialogIsStoredAsHex()
	{
		MainActivity activity = start();
		CustomColorPickerPreference preference = new CustomColorPickerPreference(activity);
		preference.setKey(activity.getString(R.string.misscall_custom_color_key));
		home(activity).addPreference(preference);
		final Object[] handed = new Object[1];
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference p, Object newValue)
			{
				handed[0] = newValue;
				return true;
			}
		});

		// The click opens the picker dialog, which ShadowDialog then returns as the latest dialog.
		preference.performClick(home(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etHexColorCode)).setText("12ab34");
		// Tapping the new-colour panel commits the typed hex; no OK button is pressed.
		dialog.findViewById(R.id.new_color_panel).performClick();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Lower-case input "12ab34" is stored upper-cased as "12AB34", while the change listener
		// receives the opaque int 0xFF12AB34.
		assertEquals("12AB34", prefs.getString(preference.getKey(), null));
		assertEquals(Integer.valueOf(0xFF12AB34), handed[0]);
	}

	@Test
	public void modeMenuItemStoresTheMode()
	{
		MainActivity activity = start();
		// modeMenuItem is a static field that the activity fills during setup; checking it first
		// gives a clear failure rather than a null passed to onOptionsItemSelected.
		assertNotNull(MainActivity.modeMenuItem);

		activity.onOptionsItemSelected(MainActivity.modeMenuItem);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking position 3 in the mode dialog's list stores the string "3" under
		// operating_mode_key.
		dialog.getListView().performItemClick(null, 3, 3);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("3", prefs.getString(activity.getString(R.string.operating_mode_key), null));
	}
}
