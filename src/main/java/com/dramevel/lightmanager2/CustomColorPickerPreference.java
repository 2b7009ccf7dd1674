package com.dramevel.lightmanager2;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Colour row of the settings pages. It stores its colour as six hex digits without '#', hands
 * its change listener the colour as an Integer and opens ColorPickerDialog when clicked.
 */
public class CustomColorPickerPreference extends Preference implements ColorPickerDialog.OnColorSelectedListener
{
	private int color = 0xFF000000;
	/**
	 * Name of the contact, keyword or application being edited; shown as the dialog title when set.
	 */
	private String titleText = "";
	/**
	 * Source type of the entry being edited (the same ids as the contact page's notification types).
	 */
	private int titleType = -1;

	public CustomColorPickerPreference(Context context)
	{
		super(context);
	}

	public CustomColorPickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomColorPickerPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/** Opaque colour from one to six hex digits without '#'. */
	public static int convertToColorInt2(String hex)
	{
		return 0xFF000000 | Integer.parseInt(hex, 16);
	}

	/** Six upper-case hex digits of the colour's RGB part, without '#'. */
	public static String convertToHexString(int color)
	{
		return String.format("%06X", 0xFFFFFF & color);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		String hex = restoreValue ? getPersistedString(convertToHexString(color)) : (String) defaultValue;

		if (hex != null)
		{
			color = convertToColorInt2(hex);
			if (!restoreValue)
				persistString(hex);
		}
	}

	@Override
	protected void onClick()
	{
		ColorPickerDialog dialog = new ColorPickerDialog(getContext(), color);

		if (titleText.length() > 0)
			dialog.setTitle(titleText);
		dialog.setOnColorSelectedListener(this);
		dialog.show();
	}

	@Override
	public void onColorSelected(int color)
	{
		if (callChangeListener(Integer.valueOf(color)))
		{
			this.color = color;
			persistString(convertToHexString(color));
			notifyChanged();
		}
	}

	public void setColorFromHex(String hex)
	{
		color = convertToColorInt2(hex);
	}

	public void setTitleText(String titleText)
	{
		this.titleText = titleText;
	}

	public void setTitleColor(int type)
	{
		titleType = type;
	}
}
