/*
 * Restarts `LightManagerService` after this app's own package is replaced, and empties the app's
 * cache directory first. Broadcasts whose data names any other package are ignored. `clearCache`
 * uses `deleteRecursive`, which deletes depth-first.
 */
package com.dramevel.lightmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;

public class PackageReplacedReceiver extends BroadcastReceiver 
{
	private SharedPreferences preferences;

	/**
	 * Deletes the cache directory together with everything in it, since `deleteRecursive` also
	 * deletes the directory it is given. Every exception is swallowed.
	 */
	public static void clearCache(Context context)
	{
		try
		{
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) deleteRecursive(dir);
		}
		catch (Exception e){}
	}

	/**
	 * Deletes children before their parent, because a non-empty directory cannot be deleted.
	 * Returns false at the first failure and leaves the remaining entries in place. For example,
	 * with `dir/a/b`, it deletes `b`, then `a`, then `dir`.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) 
	{
		if (fileOrDirectory != null && fileOrDirectory.isDirectory())
		{
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++)
				if (!deleteRecursive(new File(fileOrDirectory, children[i]))) return false;
		}

		return fileOrDirectory.delete();
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The data string has the form "package:<name>". A null value throws here and is
			// reported through the catch block.
			String data = intent.getDataString();

			if (data.equals("package:" + context.getPackageName()))
			{
				clearCache(context);

				// Stops any instance started from the stored intent, then starts a fresh one. The
				// new intent is saved back into the static field for later stops.
				if (LightManagerService.serviceIntent != null)
					context.stopService(LightManagerService.serviceIntent);
				LightManagerService.serviceIntent = new Intent(context, LightManagerService.class);
				context.startService(LightManagerService.serviceIntent);
			}
		}
		catch(Exception e)
		{
			if (preferences.getBoolean(context.getString(R.string.show_toast_key), true))
				Toast.makeText(context, "PackageReplacedReceiver onReceive() - " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
