/*
 * Draws a small colored bar in the widget area of a preference row, matching the on/off state and
 * LED color saved for the feature that the row's key names. On each bind, onBindView matches
 * getKey() against resource-string keys. It reads an enable flag and a color choice, either from
 * the default SharedPreferences or from a JSON preference, and stores the result in the color
 * field. setIconVisible then rebuilds the row's widget frame around one ImageView, whose bitmap
 * createIconBitmap paints from that field. The constructors must run initResources first, since
 * every lookup goes through the static preferences and context it fills. Any failure is caught and
 * shown as a long Toast unless the show-toast setting is off.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Extends the framework android.preference.Preference, so onBindView receives the row view each
 * time the list binds this preference, and getKey, getTitle and getSummary come from the XML
 * attributes or setters.
 */
public class CustomPreferenceScreen extends Preference
{
	/**
	 * Both fields are static, so all instances share them and every constructor overwrites them.
	 * Every instance therefore reads settings and strings through the application context of
	 * whichever instance was constructed last.
	 */
	private static SharedPreferences preferences;
	private static Context context = null;
	/**
	 * Display scale factor set by initResources, and every pixel size here is a dp value times
	 * this. For example, the 8 dp right padding becomes 16 px at density 2.0. It stays 0 only
	 * until a constructor has run.
	 */
	private float density = 0f;
	/**
	 * The ARGB value painted into the bar. It starts as Color.BLACK and each successful lookup in
	 * onBindView overwrites it. A failed conversion or an index with no palette case leaves the
	 * previous value, so a rebound row can keep its last color.
	 */
	private int color;
	/**
	 * The row view last passed to onBindView. setIconVisible does nothing while this is null, so
	 * the bar appears only once the row has been bound at least once.
	 */
	View previewView;
	
	/**
	 * Constructor for code-created instances with no XML attributes. Every constructor sets black
	 * before initResources, so the bar has a defined color even if no lookup in onBindView
	 * succeeds.
	 */
	public CustomPreferenceScreen(Context context)
	{
		super(context, null);
		color = Color.BLACK;
		initResources(context, null);
	}

	/**
	 * Constructor used when inflating from preference XML. attrs go to the superclass, which takes
	 * the key, title and summary that onBindView later dispatches on and uses as JSON keys.
	 */
	public CustomPreferenceScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		color = Color.BLACK;
		initResources(context, attrs);
	}

	/**
	 * Same as the two-argument form, but passes an explicit default style to the superclass.
	 */
	public CustomPreferenceScreen(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		color = Color.BLACK;
		initResources(context, attrs);
	}
	
	/**
	 * Builds a solid bar 12 dp wide and 48 dp tall from the current color field. At density 2.0
	 * that is 24 by 96 pixels, or 2304 setPixel calls. At 0.75 the int casts give 9 by 36. A new
	 * bitmap is created on every call, so each bind allocates one.
	 */
	private Bitmap createIconBitmap()
	{
		int width = (int) (12 * density), height = (int) (48 * density);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Reads back the size of the bitmap actually allocated, so the fill loops cover exactly
		// its pixels.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// Sets each pixel one by one. The work is width times height, so it grows with the square
		// of density: doubling density from 1.0 to 2.0 takes it from 576 to 2304 calls.
		for(int i = 0; i < width; i++)
			for(int j = 0; j < height; j++)
				bitmap.setPixel(i, j, color);
		return bitmap;
	}
	
	/**
	 * Replaces whatever sits in the row's android.R.id.widget_frame with a single new ImageView
	 * showing the bar. It paints from this.color via createIconBitmap, so callers set the color
	 * before calling it. If previewView is null or the frame is not found, nothing changes. If the
	 * frame is not a LinearLayout, the cast throws, and onBindView's outer catch reports it.
	 */
	private void setIconVisible(boolean visible)
	{
		if(previewView != null)
		{
			// A new ImageView is built on every call. The views from earlier binds are not reused;
			// they are removed below.
			ImageView imageView = new ImageView(getContext());
			LinearLayout layout = (LinearLayout) previewView.findViewById(android.R.id.widget_frame);

			// Only proceeds when the bound layout actually contains a widget frame; otherwise the
			// row shows no bar at all.
			if(layout != null)
			{
				int childCount;
				
				// INVISIBLE, not GONE, so the frame keeps its space in the layout. The bar is
				// still rebuilt below even when the frame is hidden.
				if(visible)
					layout.setVisibility(View.VISIBLE);
				else
					layout.setVisibility(View.INVISIBLE);
				// Only the right padding changes, to 8 dp (16 px at density 2.0). The left, top
				// and bottom keep the frame's current values.
				layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), (int) (8 * density), layout.getPaddingBottom());
				// Clearing earlier children first stops repeated binds of the same row view from
				// stacking several bars. After this step the frame holds exactly one ImageView.
				childCount = layout.getChildCount();
				if(childCount > 0)
					layout.removeViews(0, childCount);
				layout.addView(imageView);
				// Drops any minimum width the frame had, so it can shrink to the narrow bar.
				layout.setMinimumWidth(0);
				// setBackground exists only from API 16, so older releases use
				// setBackgroundDrawable. Both receive a RoundedBackgroundDrawable built from 5 dp,
				// for example 10 px at density 2.0.
				if(Build.VERSION.SDK_INT < 16)
					imageView.setBackgroundDrawable(new RoundedBackgroundDrawable((int) (5 * density)));
				else
					imageView.setBackground(new RoundedBackgroundDrawable((int) (5 * density)));
				// Applied after the background, and it reads the color chosen before this call, so
				// the bar matches the latest lookup.
				imageView.setImageBitmap(createIconBitmap());
			}
		}
	}
	
	/**
	 * Maps a palette index to one of nine stored color strings, by the resource keys each case
	 * reads: 0 red, 1 orange, 2 yellow, 3 green, 4 blue, 5 pink, 6 purple, 7 white, 8 cyan. Each
	 * key falls back to its matching default resource. Any other index, including 9, matches no
	 * case and leaves color unchanged, which is why onBindView handles 9 on its own.
	 */
	private void setColorBox(int colorIndex)
	{
		switch(colorIndex)
		{
			// Every case has the same shape: read the keyed string, convert it with
			// CustomColorPickerPreference.convertToColorInt2, and assign the result. On any
			// exception the old color stays and a Toast names this method.
			case 0:
				try
				{
					// Conversion happens before the assignment, so a throwing conversion never
					// leaves color half-set. The field either takes the new value or keeps the old
					// one.
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_red_key), CustomPreferenceScreen.context.getString(R.string.color_map_red_default)));
				}
				catch(Exception exception)
				{
					// The show_toast_key flag defaults to true, so these messages appear unless
					// the setting has been stored as false.
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				try
				{
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_orange_key), CustomPreferenceScreen.context.getString(R.string.color_map_orange_default)));
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				try
				{
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_yellow_key), CustomPreferenceScreen.context.getString(R.string.color_map_yellow_default)));
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				try
				{
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_green_key), CustomPreferenceScreen.context.getString(R.string.color_map_green_default)));
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case 4:
				try
				{
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_blue_key), CustomPreferenceScreen.context.getString(R.string.color_map_blue_default)));
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case 5:
				try
				{
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_pink_key), CustomPreferenceScreen.context.getString(R.string.color_map_pink_default)));
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case 6:
				try
				{
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_purple_key), CustomPreferenceScreen.context.getString(R.string.color_map_purple_default)));
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			// Index 7 is the white slot. onBindView also uses it as the fallback when a
			// per-application icon color can't be read.
			case 7:
				try
				{
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_white_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			// Index 8, cyan, is the highest index handled here. Rows store 9 for a custom value,
			// and onBindView converts that separately.
			case 8:
				try
				{
					color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.color_map_cyan_key), CustomPreferenceScreen.context.getString(R.string.color_map_cyan_default)));
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen fnSetColorBox() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
	
	/**
	 * Fills the static preferences and context shared by all instances, then this instance's
	 * density. Only the application context is stored, so the static field does not keep the
	 * Context passed to the constructor reachable. Density is read through getContext(), the
	 * context the superclass holds.
	 */
	private void initResources(Context context, AttributeSet attrs)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		CustomPreferenceScreen.context = context.getApplicationContext();
		density = getContext().getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Chooses the bar's color and visibility for this row and applies them. It walks an if-else
	 * chain comparing getKey() with resource strings. The first match wins, and a null or unknown
	 * key hides the bar. Every branch sets this.color before calling setIconVisible, because the
	 * bitmap is painted from that field.
	 */
	@Override
	protected void onBindView(View view)
	{
		// Runs first, so the superclass binds the standard title and summary views. The code below
		// then only touches the widget frame.
		super.onBindView(view);
		// Stored before any branch runs, because setIconVisible reads this field and does nothing
		// while it is null.
		previewView = view;
		try
		{
			// Parsed once for all branches. A non-numeric stored value throws
			// NumberFormatException, which skips the whole chain and lands in the outer catch,
			// leaving the bar as it was. When the result is 3, the notification-source branches
			// read separate icon-color keys. The battery and connectivity branches never look at
			// it.
			int operatingMode = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.operating_mode_key), CustomPreferenceScreen.context.getString(R.string.operating_mode_defaultvalue)));
			
			// The missed-call branch is the template for the notification sources. It checks an
			// enable flag (default true here), then reads a palette index stored as a string.
			// Indices 0 to 8 go through setColorBox, and 9 converts a separate custom string. When
			// the flag is off, the bar is hidden.
			if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.misscall_key)))
			{
				// The enable default only matters when the flag has never been written. Here an
				// unset flag counts as on, so the bar shows from the start.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.misscall_enable_key), true))
				{
					// When the mode is 3, the index and custom string come from this source's
					// icon-color keys. Their defaults are the same for every source:
					// icon_color_defaultvalue and the white palette default.
					if(operatingMode == 3)
					{
						// This local color is a palette index, not an ARGB value. It shadows the
						// field, so the result is written through this.color or setColorBox. A
						// non-numeric stored string throws into the outer catch.
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.misscall_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						// Index 9 is outside setColorBox's 0 to 8 range, so the custom string is
						// converted directly. For example, a stored "4" picks the blue slot, while
						// a stored "9" uses the misscall_icon_custom_color_key value.
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.misscall_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						// Outside mode 3 each source has its own index key and default. For missed
						// calls the custom fallback is the green palette default.
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.misscall_color_key), CustomPreferenceScreen.context.getString(R.string.misscall_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.misscall_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_green_default)));
						else
							setColorBox(color);
					}
					// Called only after one of the two color paths has run, so the rebuilt bar
					// shows the color just chosen.
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.message_key)))
			{
				// Message branch: same template as missed calls and also on by default. Outside
				// mode 3 the custom fallback is the orange palette default.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.message_enable_key), true))
				{
					if(operatingMode == 3)
					{
						// The icon-color key in mode 3 is separate from the message_color_key used
						// otherwise, so switching modes can change the bar's color without any
						// setting being edited.
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.message_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.message_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.message_color_key), CustomPreferenceScreen.context.getString(R.string.message_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.message_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_orange_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.mms_key)))
			{
				// mms_key branch: on by default. Outside mode 3 the custom fallback is the yellow
				// palette default.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.mms_enable_key), true))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.mms_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.mms_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.mms_color_key), CustomPreferenceScreen.context.getString(R.string.mms_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.mms_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_yellow_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.gmail_key)))
			{
				// gmail_key branch: on by default. Outside mode 3 the custom fallback is the pink
				// palette default.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.gmail_enable_key), true))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gmail_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gmail_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gmail_color_key), CustomPreferenceScreen.context.getString(R.string.gmail_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gmail_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_pink_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.reminder_key)))
			{
				// reminder_key branch: the last source that defaults to on. Outside mode 3 its
				// custom fallback is the blue palette default.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.reminder_enable_key), true))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.reminder_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.reminder_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.reminder_color_key), CustomPreferenceScreen.context.getString(R.string.reminder_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.reminder_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_blue_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.gtalk_key)))
			{
				// The enable default depends on the running release: true below JELLY_BEAN_MR2
				// (API 18), false from 18 on. With the flag unset, the same app shows the bar on
				// older devices and hides it on newer ones.
				boolean defaultEnable = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
				
				// Uses the computed default instead of a literal, so an explicitly stored true or
				// false still wins on any release.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.gtalk_enable_key), defaultEnable))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gtalk_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gtalk_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gtalk_color_key), CustomPreferenceScreen.context.getString(R.string.gtalk_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gtalk_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.googlenow_key)))
			{
				// googlenow_key and every later source branch default to off, so their bars stay
				// hidden until the flag is stored as true. Both custom fallbacks here are white.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.googlenow_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.googlenow_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.googlenow_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.googlenow_color_key), CustomPreferenceScreen.context.getString(R.string.googlenow_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.googlenow_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.email_key)))
			{
				// email_key branch: off by default. Outside mode 3 the custom fallback is the
				// purple palette default.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.email_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.email_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.email_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.email_color_key), CustomPreferenceScreen.context.getString(R.string.email_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.email_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_purple_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.facebook_key)))
			{
				// facebook_key branch: off by default, with the cyan palette default as the custom
				// fallback outside mode 3.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.facebook_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.facebook_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.facebook_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.facebook_color_key), CustomPreferenceScreen.context.getString(R.string.facebook_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.facebook_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_cyan_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.messenger_key)))
			{
				// messenger_key branch: off by default, with a cyan custom fallback. The separate
				// messenger_sms_led_key branch below covers a JSON-stored entry instead.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.messenger_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.messenger_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.messenger_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.messenger_color_key), CustomPreferenceScreen.context.getString(R.string.messenger_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.messenger_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_cyan_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.messenger_sms_led_key)))
			{
				// Reads a JSON preference instead of flat keys. The preference named by
				// pref_messenger_sms_led is loaded through LightManagerService.getJsonPreference,
				// then the entry under a fixed title-key string is taken. There is no mode-3
				// variant. json_enable is an int, and any non-zero value counts as on.
				try
				{
					String item = CustomPreferenceScreen.context.getString(R.string.messenger_sms_led_title_key);
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_messenger_sms_led));
					// org.json's getJSONObject throws when the entry is missing or is not an
					// object. That goes to this branch's own catch, and the widget frame keeps its
					// previous content.
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						// json_color uses the same index scheme as the flat preferences: 0 to 8
						// for the palette, and 9 for the custom string stored under json_hex_code.
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					// This catch handles JSON and conversion errors for this entry only. The Toast
					// carries the onBindView prefix and the exception message, and the row stays
					// as it was.
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.twitter_key)))
			{
				// twitter_key branch: off by default, with a cyan custom fallback outside mode 3.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.twitter_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.twitter_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.twitter_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.twitter_color_key), CustomPreferenceScreen.context.getString(R.string.twitter_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.twitter_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_cyan_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.whatsapp_key)))
			{
				// whatsapp_key branch: off by default. Outside mode 3 its custom fallback is the
				// dedicated whatsapp_custom_color_code resource rather than a palette default.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.whatsapp_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.whatsapp_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.whatsapp_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.whatsapp_color_key), CustomPreferenceScreen.context.getString(R.string.whatsapp_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.whatsapp_custom_color_key), CustomPreferenceScreen.context.getString(R.string.whatsapp_custom_color_code)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.whatsapp_group_led_key)))
			{
				try
				{
					// Same JSON shape as the messenger_sms_led_key branch, with its own preference
					// name and fixed title key. It has no mode-3 variant either.
					String item = CustomPreferenceScreen.context.getString(R.string.whatsapp_group_led_title_key);
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_whatsapp_group_led));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.bbm_key)))
			{
				// bbm_key branch: off by default, with its own bbm_custom_color_code resource as
				// the custom fallback outside mode 3.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.bbm_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.bbm_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.bbm_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.bbm_color_key), CustomPreferenceScreen.context.getString(R.string.bbm_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.bbm_custom_color_key), CustomPreferenceScreen.context.getString(R.string.bbm_custom_color_code)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.line_key)))
			{
				// line_key branch: off by default, with its own line_custom_color_code resource as
				// the custom fallback outside mode 3.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.line_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.line_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.line_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.line_color_key), CustomPreferenceScreen.context.getString(R.string.line_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.line_custom_color_key), CustomPreferenceScreen.context.getString(R.string.line_custom_color_code)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.gosmspro_key)))
			{
				// gosmspro_key branch: off by default, with the orange palette default as the
				// custom fallback outside mode 3. The handcentsms, chompsms, textrasms and
				// verizonmessages branches below repeat this exactly, each with its own keys.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.gosmspro_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gosmspro_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gosmspro_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gosmspro_color_key), CustomPreferenceScreen.context.getString(R.string.gosmspro_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gosmspro_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_orange_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.handcentsms_key)))
			{
				// handcentsms_key branch: same layout as gosmspro_key, off by default with an
				// orange fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.handcentsms_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.handcentsms_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.handcentsms_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.handcentsms_color_key), CustomPreferenceScreen.context.getString(R.string.handcentsms_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.handcentsms_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_orange_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.chompsms_key)))
			{
				// chompsms_key branch: off by default, orange fallback outside mode 3.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.chompsms_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.chompsms_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.chompsms_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.chompsms_color_key), CustomPreferenceScreen.context.getString(R.string.chompsms_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.chompsms_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_orange_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.textrasms_key)))
			{
				// textrasms_key branch: off by default, orange fallback outside mode 3.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.textrasms_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.textrasms_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.textrasms_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.textrasms_color_key), CustomPreferenceScreen.context.getString(R.string.textrasms_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.textrasms_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_orange_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.verizonmessages_key)))
			{
				// verizonmessages_key is the last flat-key branch that honours the mode. After it,
				// branches either read JSON or ignore operatingMode.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.verizonmessages_enable_key), false))
				{
					if(operatingMode == 3)
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.verizonmessages_icon_color_key), CustomPreferenceScreen.context.getString(R.string.icon_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.verizonmessages_icon_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
						else
							setColorBox(color);
					}
					else
					{
						int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.verizonmessages_color_key), CustomPreferenceScreen.context.getString(R.string.verizonmessages_color_defaultvalue)));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.verizonmessages_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_orange_default)));
						else
							setColorBox(color);
					}
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.application_key)))
			{
				// Per-application row. The JSON key is the row's summary text, which must equal
				// the entry's name inside the pref_added_application object. A null summary throws
				// NullPointerException from toString, which this branch's catch reports.
				try
				{
					String item = getSummary().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_added_application));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						if(operatingMode == 3)
						{
							// In mode 3, any failure reading the icon index or icon hex string
							// falls back to setColorBox(7), the white slot, instead of reporting.
							// For example, an entry saved without json_icon_color shows white.
							try
							{
								int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_icon_color));
								
								if(color == 9)
									this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_icon_hex_code)));
								else
									setColorBox(color);
							}
							catch(Exception exception)
							{
								setColorBox(7);
							}
						}
						else
						{
							// Outside mode 3 a missing json_color is not caught locally. It
							// reaches this branch's catch, which shows a Toast and does not change
							// the bar.
							int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
							
							if(color == 9)
								this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
							else
								setColorBox(color);
						}
						// Runs after either mode's color path, including the white fallback, so an
						// enabled application always gets a visible bar once the lookup reaches
						// here.
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.lowbattery_key)))
			{
				// Battery and connectivity branches read a single index key and have no mode-3
				// variant. lowbattery_key is on by default, with the red palette default as its
				// custom fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.lowbattery_enable_key), true))
				{
					// Stored as a string like the source indices, so the same parse rules apply: 0
					// to 8 for the palette, 9 for the custom key, and anything non-numeric goes to
					// the outer catch.
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.lowbattery_color_key), CustomPreferenceScreen.context.getString(R.string.lowbattery_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.lowbattery_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_red_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.chargingbattery_key)))
			{
				// chargingbattery_key branch: on by default, with a red custom fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.chargingbattery_enable_key), true))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.chargingbattery_color_key), CustomPreferenceScreen.context.getString(R.string.chargingbattery_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.chargingbattery_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_red_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.chargedbattery_key)))
			{
				// chargedbattery_key branch: the last one on by default, with a green custom
				// fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.chargedbattery_enable_key), true))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.chargedbattery_color_key), CustomPreferenceScreen.context.getString(R.string.chargedbattery_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.chargedbattery_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_green_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.nosignal_key)))
			{
				// nosignal_key and every later status branch default to off. This one's custom
				// fallback is white.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.nosignal_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.nosignal_color_key), CustomPreferenceScreen.context.getString(R.string.nosignal_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.nosignal_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.no3g_key)))
			{
				// no3g_key branch: off by default, purple custom fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.no3g_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.no3g_color_key), CustomPreferenceScreen.context.getString(R.string.no3g_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.no3g_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_purple_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.nowifi_key)))
			{
				// nowifi_key branch: off by default, cyan custom fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.nowifi_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.nowifi_color_key), CustomPreferenceScreen.context.getString(R.string.nowifi_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.nowifi_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_cyan_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.roaming_key)))
			{
				// roaming_key branch: off by default, white custom fallback, as with the airplane,
				// silent, vibration and ringer branches below.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.roaming_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.roaming_color_key), CustomPreferenceScreen.context.getString(R.string.roaming_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.roaming_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.airplane_mode_on_key)))
			{
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.airplane_mode_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.airplane_mode_on_color_key), CustomPreferenceScreen.context.getString(R.string.airplane_mode_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.airplane_mode_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.silent_mode_on_key)))
			{
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.silent_mode_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.silent_mode_on_color_key), CustomPreferenceScreen.context.getString(R.string.silent_mode_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.silent_mode_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.vibration_mode_on_key)))
			{
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.vibration_mode_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.vibration_mode_on_color_key), CustomPreferenceScreen.context.getString(R.string.vibration_mode_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.vibration_mode_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.ringer_mode_on_key)))
			{
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.ringer_mode_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.ringer_mode_on_color_key), CustomPreferenceScreen.context.getString(R.string.ringer_mode_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.ringer_mode_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_white_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.mobile_data_on_key)))
			{
				// mobile_data_on_key branch: off by default, purple custom fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.mobile_data_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.mobile_data_on_color_key), CustomPreferenceScreen.context.getString(R.string.mobile_data_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.mobile_data_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_purple_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.wifi_on_key)))
			{
				// wifi_on_key branch: off by default, cyan custom fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.wifi_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.wifi_on_color_key), CustomPreferenceScreen.context.getString(R.string.wifi_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.wifi_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_cyan_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.wifi_hotspot_on_key)))
			{
				// wifi_hotspot_on_key branch: off by default, yellow custom fallback, which
				// gps_on_key below shares.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.wifi_hotspot_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.wifi_hotspot_on_color_key), CustomPreferenceScreen.context.getString(R.string.wifi_hotspot_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.wifi_hotspot_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_yellow_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.gps_on_key)))
			{
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.gps_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gps_on_color_key), CustomPreferenceScreen.context.getString(R.string.gps_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.gps_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_yellow_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.nfc_on_key)))
			{
				// nfc_on_key branch: off by default, pink custom fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.nfc_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.nfc_on_color_key), CustomPreferenceScreen.context.getString(R.string.nfc_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.nfc_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_pink_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.bluetooth_on_key)))
			{
				// bluetooth_on_key branch: off by default, blue custom fallback.
				if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.bluetooth_on_enable_key), false))
				{
					int color = Integer.parseInt(preferences.getString(CustomPreferenceScreen.context.getString(R.string.bluetooth_on_color_key), CustomPreferenceScreen.context.getString(R.string.bluetooth_on_color_defaultvalue)));
					
					if(color == 9)
						this.color = CustomColorPickerPreference.convertToColorInt2(preferences.getString(CustomPreferenceScreen.context.getString(R.string.bluetooth_on_custom_color_key), CustomPreferenceScreen.context.getString(R.string.color_map_blue_default)));
					else
						setColorBox(color);
					setIconVisible(true);
				}
				else
					setIconVisible(false);
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.misscall_by_contact_ps_key)))
			{
				// Per-contact rows use the row's title as the JSON key. If the title and the
				// stored entry name differ, the lookup fails into the catch and the bar is left
				// unchanged. The same shape repeats for every by-contact, by-account and
				// by-keyword branch below, differing only in the preference name read.
				try
				{
					// getTitle returns null when no title is set. toString then throws, and this
					// branch's catch reports it.
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_misscall_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					// An entry stored with json_enable 0 hides the bar. Any other integer shows
					// it, so 1 and 2 behave the same.
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.message_by_contact_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_message_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.mms_by_contact_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					// Same per-contact lookup against the pref_mms_by_contact object.
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_mms_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.handcent_by_contact_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					// Same per-contact lookup against the pref_handcent_by_contact object.
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_handcent_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.gosmspro_by_contact_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_gosmspro_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.chompsms_by_contact_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_chompsms_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.textrasms_by_contact_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_textrasms_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.verizonmessages_by_contact_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_verizonmessages_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.gmail_by_account_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					// Keyed by the account title instead of a contact, with the same enable, color
					// and hex layout.
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_gmail_by_account));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.hangouts_by_contact_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_hangouts_by_contact));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.whatsapp_by_keyword_ps_key)))
			{
				try
				{
					// Keyword rows are keyed by their title text in the same way, here inside the
					// pref_whatsapp_by_keyword object.
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_whatsapp_by_keyword));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.messenger_by_keyword_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_messenger_by_keyword));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.facebook_by_keyword_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_facebook_by_keyword));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.line_by_keyword_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_line_by_keyword));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.bbm_by_keyword_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_bbm_by_keyword));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.twitter_by_keyword_ps_key)))
			{
				try
				{
					String item = getTitle().toString();
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_twitter_by_keyword));
					JSONObject contentObj = jsonObject.getJSONObject(item);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.application_by_keyword_ps_key)))
			{
				try
				{
					// Lookup in three levels. First the application entry named by the static
					// MainActivity.selectedPackage, then that entry's json_app_keyword object,
					// then the row title inside it. The result depends on which package was
					// selected before this row binds. A selection with no matching entry fails
					// into this branch's catch.
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_added_application));
					JSONObject appObj = jsonObject.getJSONObject(MainActivity.selectedPackage);
					
					if(appObj != null)
					{
						String item = getTitle().toString();
						// Throws if the application entry lacks a json_app_keyword object or has
						// no keyword named by this title. Either case ends in the catch below.
						JSONObject contentObj = appObj.getJSONObject(CustomPreferenceScreen.context.getString(R.string.json_app_keyword)).getJSONObject(item);
						
						if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
						{
							int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
							
							if(color == 9)
								this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
							else
								setColorBox(color);
							setIconVisible(true);
						}
						else
							setIconVisible(false);
					}
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else if(getKey() != null && getKey().equals(CustomPreferenceScreen.context.getString(R.string.charging_by_percentage_ps_key)))
			{
				try
				{
					// The row title is compared with four slot titles and replaced by the matching
					// slot key. The JSON entry is stored under that key, not under the displayed
					// text. The comparisons are exact, and the first match wins.
					String item = getTitle().toString();
					String key = "";
					
					if(item.equals(CustomPreferenceScreen.context.getString(R.string.charging_first_slot)))
						key = CustomPreferenceScreen.context.getString(R.string.charging_first_slot_key);
					else if(item.equals(CustomPreferenceScreen.context.getString(R.string.charging_second_slot)))
						key = CustomPreferenceScreen.context.getString(R.string.charging_second_slot_key);
					else if(item.equals(CustomPreferenceScreen.context.getString(R.string.charging_third_slot)))
						key = CustomPreferenceScreen.context.getString(R.string.charging_third_slot_key);
					else if(item.equals(CustomPreferenceScreen.context.getString(R.string.charging_fourth_slot)))
						key = CustomPreferenceScreen.context.getString(R.string.charging_fourth_slot_key);
					
					// Slot entries use the same enable, color and hex layout as the other JSON
					// rows. Only the key that selects the entry differs.
					JSONObject jsonObject = LightManagerService.getJsonPreference(CustomPreferenceScreen.context, CustomPreferenceScreen.context.getString(R.string.pref_charging_by_percentage));
					JSONObject contentObj = jsonObject.getJSONObject(key);
					
					if(contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_enable)) != 0)
					{
						int color = contentObj.getInt(CustomPreferenceScreen.context.getString(R.string.json_color));
						
						if(color == 9)
							this.color = CustomColorPickerPreference.convertToColorInt2(contentObj.getString(CustomPreferenceScreen.context.getString(R.string.json_hex_code)));
						else
							setColorBox(color);
						setIconVisible(true);
					}
					else
						setIconVisible(false);
				}
				catch(Exception exception)
				{
					if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
						Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else
				setIconVisible(false);
		}
		catch(Exception exception)
		{
			// Outer catch for anything not handled inside a branch. Examples are a non-numeric
			// operating mode or color index, a failed LinearLayout cast in setIconVisible, or an
			// exception from convertToColorInt2 on a custom value. The bar keeps whatever it
			// showed before.
			if(preferences.getBoolean(CustomPreferenceScreen.context.getString(R.string.show_toast_key), true))
				Toast.makeText(CustomPreferenceScreen.context, "CustomPreferenceScreen onBindView() - " + exception.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
