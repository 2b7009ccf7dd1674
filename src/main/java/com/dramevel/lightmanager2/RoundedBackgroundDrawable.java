package com.dramevel.lightmanager2;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded grey frame drawn behind the colour bar of a CustomPreferenceScreen row.
 */
public class RoundedBackgroundDrawable extends GradientDrawable
{
	public RoundedBackgroundDrawable(int radius)
	{
		setCornerRadius(radius);
		setColor(0xFF9E9E9E);
	}
}
