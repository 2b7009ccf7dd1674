package com.dramevel.lightmanager2.control;

import android.content.Context;

import com.dramevel.lightmanager2.LightManagerService;
import com.dramevel.lightmanager2.R;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Helpers for the applications added on the home screen.
 */
public class ApplicationHelper
{
	/**
	 * Slot (1 to 20) of an added application: its position among the keys of the stored added
	 * applications, the numbering the notification listener uses. 0 when it is not there.
	 */
	public static int getApplicationIndex(Context context, String packageName)
	{
		JSONObject applications = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));

		if (applications == null || packageName == null)
			return 0;
		int index = 1;
		for (Iterator<String> keys = applications.keys(); keys.hasNext(); index++)
			if (keys.next().equalsIgnoreCase(packageName))
				return index;
		return 0;
	}
}
