package com.dramevel.lightmanager2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The running service and the hub of the state that the pages, receivers and the notification
 * listener share.
 */
public class LightManagerService extends Service
{
	/**
	 * Intent of the running instance, kept so that any part of the app can stop it.
	 */
	public static Intent serviceIntent = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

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
