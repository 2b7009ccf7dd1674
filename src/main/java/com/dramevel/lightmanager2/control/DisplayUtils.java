package com.dramevel.lightmanager2.control;

import android.content.res.Resources;

/**
 * Display-size helpers for code that has no Context at hand.
 */
public class DisplayUtils
{
	/** Density-independent pixels to whole pixels of the device's display. */
	public static int dpToPx(int dp)
	{
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
