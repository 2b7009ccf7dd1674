package com.dramevel.lightmanager2.control;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Display helpers for code that has no Context at hand.
 */
public class DisplayUtils
{
	/** Density-independent pixels to whole pixels of the device's display. */
	public static int dpToPx(int dp)
	{
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Takes a view off the layout that holds it, if any; a banner added to the activity goes with it. */
	public static void removeFromParent(View view)
	{
		if (view != null && view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
