/*
 * Runs a full-screen, dimmed display shown over the lock screen with up to five notification icons
 * and their counts, a battery readout, eleven status icons, the time and the date. onCreate binds
 * the layout's views into static fields, sets the window flags and a closing timeout, then calls
 * checkNotifications, shiftForBurnIn, refreshIcons and adjustBrightness in that order.
 * checkNotifications fills five slots in LightManagerService by priority, taking colours from
 * getIconColor. refreshIcons then hands those slot icons and the status bitmaps to
 * ScreenModeBitmapTask and tags each slot view's touches with its slot number, so a double tap
 * there sends that slot's PendingIntent. The public static update methods draw given bitmaps at a
 * given alpha into the bound views, and light sensor events re-run refreshIcons and
 * adjustBrightness when they arrive in a second divisible by five. All this state is static, so
 * the static methods assume an onCreate has already set preferences, context and the views.
 */
package com.dramevel.lightmanager2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevel.lightmanager2.control.DisplayUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen Mode/Overlay 
 */
public class ScreenModeActivity extends Activity implements SensorEventListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener 
{	
	/**
	 * Default shared preferences, assigned at the very start of onCreate. Almost every static
	 * method here reads settings through this field and through context. Called before the first
	 * onCreate, updateTimeDisplay, updateDateDisplay and shiftForBurnIn return early because their
	 * containers are still null, and checkNotifications and refreshIcons swallow the exception.
	 * The other update methods dereference null fields and throw.
	 */
	public static SharedPreferences preferences;
	/**
	 * Current top margin, in pixels, that shiftForBurnIn gives the status container. onCreate
	 * seeds it with a random value from 0 to 49, and each shift adds burnInStep until the bottom
	 * limit sends it back to a fresh random start.
	 */
	private static int burnInOffset = 0;
	/**
	 * Screen metrics captured in onCreate from the default display; only heightPixels is read, as
	 * the vertical span that bounds the burn-in offset.
	 */
	private static DisplayMetrics displayMetrics = null;
	/**
	 * Row holding the five slot icons. It and statusContainer are the only views onDestroy clears,
	 * and refreshIcons and shiftForBurnIn test these two for null to decide whether a live
	 * instance has bound its views.
	 */
	private static LinearLayout iconContainer = null;
	/**
	 * Five slot image views bound in onCreate, in the same order as LightManagerService.slotIcon1
	 * to slotIcon5 and as the slot numbers 1 to 5 that refreshIcons writes into their touch
	 * events.
	 */
	private static ImageView iconView1 = null, iconView2 = null, iconView3 = null, iconView4 = null, iconView5 = null;
	/**
	 * Container that shiftForBurnIn moves down the screen by changing its top margin.
	 */
	private static LinearLayout statusContainer = null;
	private static ImageView batteryIconView = null;
	/**
	 * Shows LightManagerService.batteryLevel followed by a percent sign whenever
	 * updateBatteryDisplay receives a battery bitmap.
	 */
	private static TextView batteryTextView = null;
	/**
	 * Eleven status image views; updateStatusIcons gives each one bitmap in parameter order, so
	 * the caller's order decides which icon lands in which view.
	 */
	private static ImageView statusView1 = null, statusView2 = null, statusView3 = null, statusView4 = null, statusView5 = null, statusView6 = null, statusView7 = null, statusView8 = null, statusView9 = null, statusView10 = null, statusView11 = null;
	/**
	 * Time row; its height is one of the four container heights shiftForBurnIn adds up, and
	 * updateTimeDisplay skips everything while it is null.
	 */
	private static LinearLayout timeContainer = null;
	private static TextView timeTextView = null;
	/**
	 * Date row, checked for null by updateDateDisplay and measured by shiftForBurnIn in the same
	 * way as the time row.
	 */
	private static LinearLayout dateContainer = null;
	private static TextView dateTextView = null;
	/**
	 * The instance that most recently ran onCreate. Static helpers call finish on it, and
	 * onDestroy compares it with this so that destroying an older instance after a newer one has
	 * started does not cancel the newer one's timers or clear its views.
	 */
	public static Activity activityInstance = null;
	/**
	 * Obtained in onCreate and used only to register and unregister this activity for light
	 * readings in onResume and onPause.
	 */
	private SensorManager sensorManager;
	/**
	 * Default light sensor; its readings drive ambientLight and therefore the window brightness
	 * chosen by adjustBrightness.
	 */
	private Sensor lightSensor;
	/**
	 * Pixels the status container moves per shiftForBurnIn call: heightPixels divided by 15 with
	 * integer division, for example 2560 / 15 = 170.
	 */
	private static int burnInStep = 0;
	/**
	 * Detector for touches on the activity itself, fed by onTouchEvent with this activity as both
	 * gesture and double-tap listener, so a double tap that no view consumes reaches onDoubleTap
	 * and closes the screen.
	 */
	private GestureDetectorCompat gestureCompat;
	/**
	 * Static detector used by the slot views' touch listeners. Its ScreenTouchListener reads the
	 * slot number back out of the event source, so it has to exist before refreshIcons attaches
	 * those listeners, which onCreate guarantees by creating it first.
	 */
	private static GestureDetector gestureDetector;
	/**
	 * timeoutTimer closes the screen after the configured timeout; uiVisibilityTimer hides the
	 * system bars again three seconds after they reappear. Both are static so a later onCreate or
	 * onDestroy can cancel a timer started by this class.
	 */
	private static CountDownTimer timeoutTimer = null, uiVisibilityTimer = null;
	/**
	 * Latest light sensor reading in lux. It starts at 100, so the adjustBrightness call made from
	 * onCreate, before any sensor event, behaves as if the room were lit to that level.
	 */
	public static float ambientLight = 100;
	/**
	 * The current activity typed as a Context, used by the static methods for resource strings,
	 * the date format check and toasts; onDestroy does not clear it.
	 */
	public static Context context = null;
	/**
	 * Priority of whichever source holds each slot during the current checkNotifications pass. All
	 * five start at 0 on every pass, and a source takes a slot when the slot icon is null or when
	 * its priority is at least the stored value.
	 */
	private static int slotPriority1 = 0, slotPriority2 = 0, slotPriority3 = 0, slotPriority4 = 0, slotPriority5 = 0;
	/**
	 * Window attributes fetched in onCreate; adjustBrightness edits screenBrightness in this same
	 * object and writes it back with setAttributes, so the two must stay paired.
	 */
	private static WindowManager.LayoutParams layoutParams;
	/**
	 * Delayed close started by startFinishTimer; starting it again cancels the running one first,
	 * so only the latest ten-second wait decides.
	 */
	private static CountDownTimer finishTimer = null;
	/**
	 * Used by onKeyDown to step the volume up or down when volume control is enabled in
	 * preferences.
	 */
	private static AudioManager audioManager;
	/**
	 * Text views under each slot icon that show its count in the slot colour; their touches carry
	 * the same slot number as the icon above them.
	 */
	private static TextView countView1 = null, countView2 = null, countView3 = null, countView4 = null, countView5 = null;

	/**
	 * Gesture listener shared by the five slot views. It turns a double tap on a slot into sending
	 * the PendingIntent that LightManagerService holds for that slot, using the event source as
	 * the slot number.
	 */
	public class ScreenTouchListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap (MotionEvent event)
		{		
			// The source was overwritten with a number from 1 to 5 by the slot view's touch
			// listener in refreshIcons before the event reached the detector; any other value
			// matches no case and nothing is sent.
			switch (event.getSource())
			{
				case 1:
							try 
							{
								// Fires slot 1's intent; if it has been cancelled the stack trace
								// is printed and the screen simply stays open.
								LightManagerService.slotIntent1.send();
							} 
							catch (PendingIntent.CanceledException e) 
							{
								e.printStackTrace();
							} 
							
							break;
				case 2:
							try 
							{
								// Slot 2 maps to slotIntent2; these case numbers must stay in step
								// with the setSource values used in refreshIcons.
								LightManagerService.slotIntent2.send();
							} 
							catch (PendingIntent.CanceledException e) 
							{
								e.printStackTrace();
							} 
							
							break;
				case 3:
							try 
							{
								// Reached from double taps on iconView3 or countView3.
								LightManagerService.slotIntent3.send();
							} 
							catch (PendingIntent.CanceledException e) 
							{
								e.printStackTrace();
							} 
							
							break;
				case 4:
							try 
							{
								// Reached from double taps on iconView4 or countView4.
								LightManagerService.slotIntent4.send();
							} 
							catch (PendingIntent.CanceledException e) 
							{
								e.printStackTrace();
							} 
							
							break;
				case 5:
							try 
							{
								// Slot 5 is the last slot; there is no intent for a sixth.
								LightManagerService.slotIntent5.send();
							} 
							catch (PendingIntent.CanceledException e) 
							{
								e.printStackTrace();
							} 
							
							break;
			}
			
			// Reports the double tap as handled for every source value, including ones that
			// matched no case.
			return true;
		}
		
		@Override
		public boolean onDown (MotionEvent event) 
		{ 
			// Returning true on the initial down makes the detector's result true, so the slot
			// view's touch listener consumes the down and keeps receiving the rest of the gesture,
			// which the detector needs to see the second tap.
			return true;
		}
	}
	
	/**
	 * Resolves the tint for an icon ID in two steps. The ID selects a colour-mapping index from
	 * that source's preference or, for added applications, from its JSON entry; the index then
	 * selects an ARGB colour read as a hex string from preferences. Example: ID 2 with its colour
	 * preference set to "3" reads the green map key; a valid six-digit string such as 00FF00 gives
	 * 0xFF00FF00 - 0x01000000 = 0xFE00FF00, while an invalid string gives Color.GREEN. A
	 * non-numeric mapping preference throws NumberFormatException out to the caller.
	 */
	private static int getIconColor (int iIconID, JSONObject joAppEntry)
	{
		// Opaque white; it is also the result for any mapping index outside 0 to 9, since neither
		// switch below assigns a colour for those.
		int iColor = Color.WHITE;
		// Mapping used when the icon ID matches no case below, for example ID 4 or ID 30: index 7
		// leads to the white map entry.
		int iColorMapping = 7;
	  
		switch (iIconID)
		{
			// Each named source keeps its mapping as a numeric string preference, falling back to
			// the shared icon_color_defaultvalue resource; Integer.parseInt throws if the stored
			// text is not a number.
			case 0: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.gmail_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Gmail */
			case 1: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.email_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* AOSP Mail */
			case 2: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.misscall_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Missed Call */
			case 3: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.message_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Message */
			case 5: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.reminder_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Reminder */
			case 12: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.facebook_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Facebook */
			case 13: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.gtalk_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Hangouts/Google Talk */
			case 14: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.whatsapp_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* WhatsApp */
			case 15: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.line_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Line */
			case 16: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.gosmspro_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Go SMS Pro */
			case 17: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.handcentsms_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Handcent SMS */
			case 18: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.twitter_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Twitter */
			case 29: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.messenger_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* Messenger */
			case 33: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.chompsms_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* ChompSMS */
			case 34: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.bbm_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
					
					break; /* BBM */
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			// IDs 20 to 24 and 37 to 51 are the twenty added-application positions;
			// checkNotifications passes the app's JSON entry so the mapping comes from that
			// entry's colour field rather than from a preference.
			case 51: if (joAppEntry != null)
					 {
						try
						{
					  		// org.json getInt accepts a number or a numeric string; a missing or
					  		// non-numeric field throws and the catch below uses the resource
					  		// default.
					  		iColorMapping = joAppEntry.getInt(context.getString(R.string.json_icon_color));
						}
						catch (Exception e)
						{
							iColorMapping = Integer.parseInt(context.getString(R.string.icon_color_defaultvalue));
						}				
					 }
					 else
						 iColorMapping = Integer.parseInt(context.getString(R.string.icon_color_defaultvalue));
					
					break; /* Additional Applications */
			case 53: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.textrasms_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
			
					break; /* Textra SMS */
			case 54: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.verizonmessages_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
			
					break; /* Verizon Messages */
			case 58: iColorMapping = Integer.parseInt(preferences.getString(context.getString(R.string.googlenow_icon_color_key), context.getString(R.string.icon_color_defaultvalue)));
			
					break; /* Google Now */
		}
			
		// Each branch reads a hex string, validates it, and falls back to a fixed colour on
		// failure. Only mappings 7 and 9 have no fallback and keep the initial white.
		switch (iColorMapping)
		{
			// sColor is declared in this first case and assigned in the later ones because a
			// switch body is one scope; moving or removing this case would leave the others
			// without a declaration.
			case 0: String sColor = preferences.getString(context.getString(R.string.color_map_red_key), context.getString(R.string.color_map_red_default));
					// The string is validated first because Color.parseColor throws
					// IllegalArgumentException on malformed input. Subtracting 0x01000000 lowers
					// the alpha byte by one, so a six-digit colour that parses as fully opaque
					// ends with alpha 0xFE.
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;
					else
						iColor = Color.RED;
					
					break; /* Red */
			// Orange has no Color constant, so its fallback is written as an opaque ARGB literal;
			// pink and purple below do the same.
			case 1: sColor = preferences.getString(context.getString(R.string.color_map_orange_key), context.getString(R.string.color_map_orange_default));
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;
					else
						iColor = 0xFFFF6000;
					
					break; /* Orange */
			case 2: sColor = preferences.getString(context.getString(R.string.color_map_yellow_key), context.getString(R.string.color_map_yellow_default));
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;
					else
						iColor = Color.YELLOW;
					
					break; /* Yellow */
			case 3: sColor = preferences.getString(context.getString(R.string.color_map_green_key), context.getString(R.string.color_map_green_default));
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;
					else
						iColor = Color.GREEN;
					
					break; /* Green */
			case 4: sColor = preferences.getString(context.getString(R.string.color_map_blue_key), context.getString(R.string.color_map_blue_default));
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;
					else
						iColor = Color.BLUE;

					break; /* Blue */
			case 5: sColor = preferences.getString(context.getString(R.string.color_map_pink_key), context.getString(R.string.color_map_pink_default));
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;
					else
						iColor = 0xFFFF00FF;

					break; /* Pink */
			case 6: sColor = preferences.getString(context.getString(R.string.color_map_purple_key), context.getString(R.string.color_map_purple_default));
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;
					else
						iColor = 0xFF6300FF;

					break; /* Purple */
			// This is also the branch reached for icon IDs with no case above, because of the
			// initial mapping of 7.
			case 7: sColor = preferences.getString(context.getString(R.string.color_map_white_key), context.getString(R.string.color_map_white_default));
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;

					break; /* White */
			// Cyan, mapping 8, is the last fixed colour; unlike white it falls back to a constant
			// when the stored string is invalid.
			case 8: sColor = preferences.getString(context.getString(R.string.color_map_cyan_key), context.getString(R.string.color_map_cyan_default));
					if (LightManagerService.isValidHexColor(sColor))
						iColor = Color.parseColor("#" + sColor) - 0x01000000;
					else
						iColor = Color.CYAN;

					break;
			// Mapping 9 uses a custom hex string kept per source instead of the shared colour map.
			// The default for every key is the white map's default string, so a source with no
			// saved custom colour parses that value.
			case 9: switch (iIconID)
					{
						case 0: sColor = preferences.getString(context.getString(R.string.gmail_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 1: sColor = preferences.getString(context.getString(R.string.email_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 2: sColor = preferences.getString(context.getString(R.string.misscall_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 3: sColor = preferences.getString(context.getString(R.string.message_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 5: sColor = preferences.getString(context.getString(R.string.reminder_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 12: sColor = preferences.getString(context.getString(R.string.facebook_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 13: sColor = preferences.getString(context.getString(R.string.gtalk_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 14: sColor = preferences.getString(context.getString(R.string.whatsapp_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 15: sColor = preferences.getString(context.getString(R.string.line_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 16: sColor = preferences.getString(context.getString(R.string.gosmspro_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 17: sColor = preferences.getString(context.getString(R.string.handcentsms_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 18: sColor = preferences.getString(context.getString(R.string.twitter_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;
						
								break;
						case 29: sColor = preferences.getString(context.getString(R.string.messenger_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;

								break;
						case 33: sColor = preferences.getString(context.getString(R.string.chompsms_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;

								break;
						case 34: sColor = preferences.getString(context.getString(R.string.bbm_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;

								break;
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 37:
						case 38:
						case 39:
						case 40:
						case 41:
						case 42:
						case 43:
						case 44:
						case 45:
						case 46:
						case 47:
						case 48:
						case 49:
						case 50:
						// Added applications keep their custom hex in the JSON entry; a missing
						// field throws, the catch ignores it, and the colour stays white.
						case 51: if (joAppEntry != null)
								 {
									try
									{
										sColor = joAppEntry.getString(context.getString(R.string.json_icon_hex_code));
										
										if (LightManagerService.isValidHexColor(sColor))
											iColor = Color.parseColor("#" + sColor) - 0x01000000;
									}
									catch (Exception e)
									{
										// No Custom Color Defined
									}
								 }
						
								break;
						case 53: sColor = preferences.getString(context.getString(R.string.textrasms_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;

								break;
						case 54: sColor = preferences.getString(context.getString(R.string.verizonmessages_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;

								break;
						case 58: sColor = preferences.getString(context.getString(R.string.googlenow_icon_custom_color_key), context.getString(R.string.color_map_white_default));
								if (LightManagerService.isValidHexColor(sColor))
									iColor = Color.parseColor("#" + sColor) - 0x01000000;

								break;
					}
					
					break;
		}
		
		// The caller stores this in a slotColor field; updateIconRow applies it both as the icon's
		// colour filter and as the count's text colour.
		return(iColor);
	}

	/**
	 * Rebuilds the five display slots in LightManagerService from every active, enabled
	 * notification source. Sources are visited in a fixed order: missedCall, message, gmail,
	 * reminder, email, facebook, messenger, twitter, gtalk, googleNow, whatsapp, bbm, line,
	 * goSmsPro, handcentSms, chompSms, textraSms, verizonMessages, then added applications in JSON
	 * key order. Because a source wins a slot when its priority is at least the holder's, the
	 * later source wins ties. Example: a missed call and a message both at priority 3 and location
	 * 0 leave the message in slot 1, and gmail at priority 2 there then loses.
	 */
	public static void checkNotifications ()
	{		
		// The outer catch swallows any other exception, such as a NumberFormatException from a
		// non-numeric priority or location string, ending the pass with whatever slots were
		// already filled.
		try
		{
			// Only the priorities reset here; slot icons, colours and counts keep what
			// LightManagerService holds until a source overwrites them, and with priorities at 0
			// any source of priority 0 or more can take an occupied slot.
			slotPriority1 = 0;		
			slotPriority2 = 0;
			slotPriority3 = 0;
			slotPriority4 = 0;
			slotPriority5 = 0;			
			
			// Missed calls, messages, Gmail and reminders are enabled by default (true). Every
			// later source defaults to disabled.
			if (LightManagerService.missedCallActive)
			{
				// Missed calls are visited first, so on equal priority any later source aimed at
				// the same slot replaces them.
				if (preferences.getBoolean(context.getString(R.string.misscall_enable_key), true))
				{
					// Priority is a string preference parsed to an int; larger numbers win a slot,
					// and ties go to the source checked later.
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.misscall_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					// The icon location is a slot index from 0 to 4, meaning slots 1 to 5; any
					// other value matches no case and the source is not shown at all.
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.misscall_iconloc_key), context.getString(R.string.misscall_iconloc_defaultvalue))))
					{
						// Slot 1 is claimed when it is empty or when this priority is not below
						// the current holder's.
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.missedCallIcon;
									// Icon ID 2 selects the missed-call colour preferences in
									// getIconColor; the JSON argument is null because only added
									// applications carry JSON colour data.
									LightManagerService.slotColor1 = getIconColor(2, null);
									// The count travels with the icon so updateIconRow can show it
									// under the same slot.
									LightManagerService.slotCount1 = LightManagerService.missedCallCount;
							
									// Recording the priority makes every later source in this pass
									// compare against this holder.
									slotPriority1 = iPriority;
								}	
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.missedCallIcon;
									LightManagerService.slotColor2 = getIconColor(2, null);
									LightManagerService.slotCount2 = LightManagerService.missedCallCount;
							
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.missedCallIcon;
									LightManagerService.slotColor3 = getIconColor(2, null);
									LightManagerService.slotCount3 = LightManagerService.missedCallCount;
							
									slotPriority3 = iPriority;
								}	
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.missedCallIcon;
									LightManagerService.slotColor4 = getIconColor(2, null);
									LightManagerService.slotCount4 = LightManagerService.missedCallCount;
						
									slotPriority4 = iPriority;
								}	
								
								break;							
						// Location 4 is slot 5, the slot added applications also use when their
						// entry has no location.
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.missedCallIcon;
									LightManagerService.slotColor5 = getIconColor(2, null);
									LightManagerService.slotCount5 = LightManagerService.missedCallCount;
						
									slotPriority5 = iPriority;
								}	
								
								break;
					}		
				}
			}	
			
			// SMS and MMS share one message source, shown once with messageCount when either flag
			// is set.
			if (LightManagerService.smsActive || LightManagerService.mmsActive)
			{
				if (preferences.getBoolean(context.getString(R.string.message_enable_key), true))
				{
					// Message priority is read even when the chosen slot turns out to be held by a
					// higher-priority missed call; the comparison happens per slot below.
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.message_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.message_iconloc_key), context.getString(R.string.message_iconloc_defaultvalue))))
					{
						// A message at location 0 takes slot 1 from a missed call of equal
						// priority, because the test uses at-least rather than greater-than.
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.messageIcon;
									// ID 3 selects the message colour preferences.
									LightManagerService.slotColor1 = getIconColor(3, null);
									LightManagerService.slotCount1 = LightManagerService.messageCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.messageIcon;
									LightManagerService.slotColor2 = getIconColor(3, null);
									LightManagerService.slotCount2 = LightManagerService.messageCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.messageIcon;
									LightManagerService.slotColor3 = getIconColor(3, null);
									LightManagerService.slotCount3 = LightManagerService.messageCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.messageIcon;
									LightManagerService.slotColor4 = getIconColor(3, null);
									LightManagerService.slotCount4 = LightManagerService.messageCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.messageIcon;
									LightManagerService.slotColor5 = getIconColor(3, null);
									LightManagerService.slotCount5 = LightManagerService.messageCount;
						
									slotPriority5 = iPriority;
								}
								
								break;
					}	
				}
			}
				
			// gmail is visited third; its colour comes from icon ID 0 and its count from
			// gmailCount.
			if (LightManagerService.gmailActive)
			{
				if (preferences.getBoolean(context.getString(R.string.gmail_enable_key), true))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.gmail_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.gmail_iconloc_key), context.getString(R.string.gmail_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.gmailIcon;
									LightManagerService.slotColor1 = getIconColor(0, null);
									LightManagerService.slotCount1 = LightManagerService.gmailCount;
										
									slotPriority1 = iPriority;
								}	
								
								break;
						// The slot 2 holder is compared through slotPriority2, which only sources
						// assigned to location 1 update.
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.gmailIcon;
									LightManagerService.slotColor2 = getIconColor(0, null);
									LightManagerService.slotCount2 = LightManagerService.gmailCount;
									
									slotPriority2 = iPriority;
								}
								
								break;
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.gmailIcon;
									LightManagerService.slotColor3 = getIconColor(0, null);
									LightManagerService.slotCount3 = LightManagerService.gmailCount;
									
									slotPriority3 = iPriority;
								}
								
								break;
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.gmailIcon;
									LightManagerService.slotColor4 = getIconColor(0, null);
									LightManagerService.slotCount4 = LightManagerService.gmailCount;
									
									slotPriority4 = iPriority;
								}
								
								break;
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.gmailIcon;
									LightManagerService.slotColor5 = getIconColor(0, null);
									LightManagerService.slotCount5 = LightManagerService.gmailCount;
									
									slotPriority5 = iPriority;
								}
								
								break;
					}	
				}
			}
			
			// reminder uses icon ID 5 and reminderCount and is visited fourth, after gmail.
			if (LightManagerService.reminderActive)
			{
				if (preferences.getBoolean(context.getString(R.string.reminder_enable_key), true))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.reminder_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.reminder_iconloc_key), context.getString(R.string.reminder_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.reminderIcon;
									LightManagerService.slotColor1 = getIconColor(5, null);
									LightManagerService.slotCount1 = LightManagerService.reminderCount;
										
									slotPriority1 = iPriority;
								}	
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.reminderIcon;
									LightManagerService.slotColor2 = getIconColor(5, null);
									LightManagerService.slotCount2 = LightManagerService.reminderCount;
									
									slotPriority2 = iPriority;
								}
								
								break;
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.reminderIcon;
									LightManagerService.slotColor3 = getIconColor(5, null);
									LightManagerService.slotCount3 = LightManagerService.reminderCount;
									
									slotPriority3 = iPriority;
								}
								
								break;
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.reminderIcon;
									LightManagerService.slotColor4 = getIconColor(5, null);
									LightManagerService.slotCount4 = LightManagerService.reminderCount;
									
									slotPriority4 = iPriority;
								}
								
								break;
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.reminderIcon;
									LightManagerService.slotColor5 = getIconColor(5, null);
									LightManagerService.slotCount5 = LightManagerService.reminderCount;
									
									slotPriority5 = iPriority;
								}
								
								break;
					}	
				}
			}
			
			// email reads its colour through ID 1 and uses emailCount; it follows reminder in the
			// order.
			if (LightManagerService.emailActive)
			{
				if (preferences.getBoolean(context.getString(R.string.email_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.email_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.email_iconloc_key), context.getString(R.string.email_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.emailIcon;
									LightManagerService.slotColor1 = getIconColor(1, null);
									LightManagerService.slotCount1 = LightManagerService.emailCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.emailIcon;
									LightManagerService.slotColor2 = getIconColor(1, null);									
									LightManagerService.slotCount2 = LightManagerService.emailCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.emailIcon;
									LightManagerService.slotColor3 = getIconColor(1, null);
									LightManagerService.slotCount3 = LightManagerService.emailCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.emailIcon;
									LightManagerService.slotColor4 = getIconColor(1, null);
									LightManagerService.slotCount4 = LightManagerService.emailCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.emailIcon;
									LightManagerService.slotColor5 = getIconColor(1, null);
									LightManagerService.slotCount5 = LightManagerService.emailCount;
						
									slotPriority5 = iPriority;
								}
								
								break;
					}	
				}
			}	
			
			// facebook uses icon ID 12 and follows email, so it replaces email in a shared slot on
			// equal priority.
			if (LightManagerService.facebookActive)
			{
				if (preferences.getBoolean(context.getString(R.string.facebook_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.facebook_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.facebook_iconloc_key), context.getString(R.string.facebook_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.facebookIcon;
									LightManagerService.slotColor1 = getIconColor(12, null);
									LightManagerService.slotCount1 = LightManagerService.facebookCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.facebookIcon;
									LightManagerService.slotColor2 = getIconColor(12, null);
									LightManagerService.slotCount2 = LightManagerService.facebookCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.facebookIcon;
									LightManagerService.slotColor3 = getIconColor(12, null);
									LightManagerService.slotCount3 = LightManagerService.facebookCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.facebookIcon;
									LightManagerService.slotColor4 = getIconColor(12, null);
									LightManagerService.slotCount4 = LightManagerService.facebookCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.facebookIcon;
									LightManagerService.slotColor5 = getIconColor(12, null);
									LightManagerService.slotCount5 = LightManagerService.facebookCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}
			
			// messenger uses icon ID 29 and messengerCount, checked after facebook.
			if (LightManagerService.messengerActive)
			{
				if (preferences.getBoolean(context.getString(R.string.messenger_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.messenger_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.messenger_iconloc_key), context.getString(R.string.messenger_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.messengerIcon;
									LightManagerService.slotColor1 = getIconColor(29, null);
									LightManagerService.slotCount1 = LightManagerService.messengerCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.messengerIcon;
									LightManagerService.slotColor2 = getIconColor(29, null);
									LightManagerService.slotCount2 = LightManagerService.messengerCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.messengerIcon;
									LightManagerService.slotColor3 = getIconColor(29, null);
									LightManagerService.slotCount3 = LightManagerService.messengerCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.messengerIcon;
									LightManagerService.slotColor4 = getIconColor(29, null);
									LightManagerService.slotCount4 = LightManagerService.messengerCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.messengerIcon;
									LightManagerService.slotColor5 = getIconColor(29, null);
									LightManagerService.slotCount5 = LightManagerService.messengerCount;
						
									slotPriority5 = iPriority;
								}
								
								break;
					}
				}
			}	
			
			// twitter uses icon ID 18 and twitterCount, checked after messenger.
			if (LightManagerService.twitterActive)
			{
				if (preferences.getBoolean(context.getString(R.string.twitter_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.twitter_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.twitter_iconloc_key), context.getString(R.string.twitter_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.twitterIcon;
									LightManagerService.slotColor1 = getIconColor(18, null);
									LightManagerService.slotCount1 = LightManagerService.twitterCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.twitterIcon;
									LightManagerService.slotColor2 = getIconColor(18, null);
									LightManagerService.slotCount2 = LightManagerService.twitterCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.twitterIcon;
									LightManagerService.slotColor3 = getIconColor(18, null);
									LightManagerService.slotCount3 = LightManagerService.twitterCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.twitterIcon;
									LightManagerService.slotColor4 = getIconColor(18, null);
									LightManagerService.slotCount4 = LightManagerService.twitterCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.twitterIcon;
									LightManagerService.slotColor5 = getIconColor(18, null);
									LightManagerService.slotCount5 = LightManagerService.twitterCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}
			
			// gtalk uses icon ID 13 and gtalkCount, checked after twitter.
			if (LightManagerService.gtalkActive)
			{
				if (preferences.getBoolean(context.getString(R.string.gtalk_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.gtalk_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.gtalk_iconloc_key), context.getString(R.string.gtalk_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.gtalkIcon;
									LightManagerService.slotColor1 = getIconColor(13, null);
									LightManagerService.slotCount1 = LightManagerService.gtalkCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.gtalkIcon;
									LightManagerService.slotColor2 = getIconColor(13, null);
									LightManagerService.slotCount2 = LightManagerService.gtalkCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.gtalkIcon;
									LightManagerService.slotColor3 = getIconColor(13, null);
									LightManagerService.slotCount3 = LightManagerService.gtalkCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.gtalkIcon;
									LightManagerService.slotColor4 = getIconColor(13, null);
									LightManagerService.slotCount4 = LightManagerService.gtalkCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.gtalkIcon;
									LightManagerService.slotColor5 = getIconColor(13, null);
									LightManagerService.slotCount5 = LightManagerService.gtalkCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}	
			
			// googleNow uses icon ID 58, the highest fixed ID, and googleNowCount.
			if (LightManagerService.googleNowActive)
			{
				if (preferences.getBoolean(context.getString(R.string.googlenow_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.googlenow_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.googlenow_iconloc_key), context.getString(R.string.googlenow_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.googleNowIcon;
									LightManagerService.slotColor1 = getIconColor(58, null);
									LightManagerService.slotCount1 = LightManagerService.googleNowCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.googleNowIcon;
									LightManagerService.slotColor2 = getIconColor(58, null);
									LightManagerService.slotCount2 = LightManagerService.googleNowCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.googleNowIcon;
									LightManagerService.slotColor3 = getIconColor(58, null);
									LightManagerService.slotCount3 = LightManagerService.googleNowCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.googleNowIcon;
									LightManagerService.slotColor4 = getIconColor(58, null);
									LightManagerService.slotCount4 = LightManagerService.googleNowCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.googleNowIcon;
									LightManagerService.slotColor5 = getIconColor(58, null);
									LightManagerService.slotCount5 = LightManagerService.googleNowCount;									
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}		
			
			// whatsapp uses icon ID 14 and whatsappCount, checked after googleNow.
			if (LightManagerService.whatsappActive)
			{
				if (preferences.getBoolean(context.getString(R.string.whatsapp_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.whatsapp_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.whatsapp_iconloc_key), context.getString(R.string.whatsapp_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.whatsappIcon;
									LightManagerService.slotColor1 = getIconColor(14, null);
									LightManagerService.slotCount1 = LightManagerService.whatsappCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.whatsappIcon;
									LightManagerService.slotColor2 = getIconColor(14, null);
									LightManagerService.slotCount2 = LightManagerService.whatsappCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.whatsappIcon;
									LightManagerService.slotColor3 = getIconColor(14, null);
									LightManagerService.slotCount3 = LightManagerService.whatsappCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.whatsappIcon;
									LightManagerService.slotColor4 = getIconColor(14, null);
									LightManagerService.slotCount4 = LightManagerService.whatsappCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.whatsappIcon;
									LightManagerService.slotColor5 = getIconColor(14, null);
									LightManagerService.slotCount5 = LightManagerService.whatsappCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}
			
			// bbm uses icon ID 34 and bbmCount, checked after whatsapp.
			if (LightManagerService.bbmActive)
			{
				if (preferences.getBoolean(context.getString(R.string.bbm_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.bbm_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.bbm_iconloc_key), context.getString(R.string.bbm_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.bbmIcon;
									LightManagerService.slotColor1 = getIconColor(34, null);
									LightManagerService.slotCount1 = LightManagerService.bbmCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.bbmIcon;
									LightManagerService.slotColor2 = getIconColor(34, null);
									LightManagerService.slotCount2 = LightManagerService.bbmCount;
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.bbmIcon;
									LightManagerService.slotColor3 = getIconColor(34, null);
									LightManagerService.slotCount3 = LightManagerService.bbmCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.bbmIcon;
									LightManagerService.slotColor4 = getIconColor(34, null);
									LightManagerService.slotCount4 = LightManagerService.bbmCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.bbmIcon;
									LightManagerService.slotColor5 = getIconColor(34, null);
									LightManagerService.slotCount5 = LightManagerService.bbmCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}		
							
			// line uses icon ID 15 and lineCount, checked after bbm.
			if (LightManagerService.lineActive)
			{
				if (preferences.getBoolean(context.getString(R.string.line_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.line_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.line_iconloc_key), context.getString(R.string.line_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.lineIcon;
									LightManagerService.slotColor1 = getIconColor(15, null);
									LightManagerService.slotCount1 = LightManagerService.lineCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.lineIcon;
									LightManagerService.slotColor2 = getIconColor(15, null);
									LightManagerService.slotCount2 = LightManagerService.lineCount;									
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.lineIcon;
									LightManagerService.slotColor3 = getIconColor(15, null);
									LightManagerService.slotCount3 = LightManagerService.lineCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.lineIcon;
									LightManagerService.slotColor4 = getIconColor(15, null);
									LightManagerService.slotCount4 = LightManagerService.lineCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.lineIcon;
									LightManagerService.slotColor5 = getIconColor(15, null);
									LightManagerService.slotCount5 = LightManagerService.lineCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}
			
			// goSmsPro uses icon ID 16 and goSmsProCount, checked after line.
			if (LightManagerService.goSmsProActive)
			{
				if (preferences.getBoolean(context.getString(R.string.gosmspro_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.gosmspro_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.gosmspro_iconloc_key), context.getString(R.string.gosmspro_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.goSmsProIcon;
									LightManagerService.slotColor1 = getIconColor(16, null);
									LightManagerService.slotCount1 = LightManagerService.goSmsProCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.goSmsProIcon;
									LightManagerService.slotColor2 = getIconColor(16, null);
									LightManagerService.slotCount2 = LightManagerService.goSmsProCount;									
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.goSmsProIcon;
									LightManagerService.slotColor3 = getIconColor(16, null);
									LightManagerService.slotCount3 = LightManagerService.goSmsProCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.goSmsProIcon;
									LightManagerService.slotColor4 = getIconColor(16, null);
									LightManagerService.slotCount4 = LightManagerService.goSmsProCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.goSmsProIcon;
									LightManagerService.slotColor5 = getIconColor(16, null);
									LightManagerService.slotCount5 = LightManagerService.goSmsProCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}
			
			// handcentSms uses icon ID 17 and handcentSmsCount, checked after goSmsPro.
			if (LightManagerService.handcentSmsActive)
			{
				if (preferences.getBoolean(context.getString(R.string.handcentsms_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.handcentsms_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.handcentsms_iconloc_key), context.getString(R.string.handcentsms_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.handcentSmsIcon;
									LightManagerService.slotColor1 = getIconColor(17, null);
									LightManagerService.slotCount1 = LightManagerService.handcentSmsCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.handcentSmsIcon;
									LightManagerService.slotColor2 = getIconColor(17, null);
									LightManagerService.slotCount2 = LightManagerService.handcentSmsCount;									
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.handcentSmsIcon;
									LightManagerService.slotColor3 = getIconColor(17, null);
									LightManagerService.slotCount3 = LightManagerService.handcentSmsCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.handcentSmsIcon;
									LightManagerService.slotColor4 = getIconColor(17, null);
									LightManagerService.slotCount4 = LightManagerService.handcentSmsCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.handcentSmsIcon;
									LightManagerService.slotColor5 = getIconColor(17, null);
									LightManagerService.slotCount5 = LightManagerService.handcentSmsCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}		
			
			// chompSms uses icon ID 33 and chompSmsCount, checked after handcentSms.
			if (LightManagerService.chompSmsActive)
			{
				if (preferences.getBoolean(context.getString(R.string.chompsms_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.chompsms_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.chompsms_iconloc_key), context.getString(R.string.chompsms_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.chompSmsIcon;
									LightManagerService.slotColor1 = getIconColor(33, null);
									LightManagerService.slotCount1 = LightManagerService.chompSmsCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.chompSmsIcon;
									LightManagerService.slotColor2 = getIconColor(33, null);
									LightManagerService.slotCount2 = LightManagerService.chompSmsCount;									
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.chompSmsIcon;
									LightManagerService.slotColor3 = getIconColor(33, null);
									LightManagerService.slotCount3 = LightManagerService.chompSmsCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.chompSmsIcon;
									LightManagerService.slotColor4 = getIconColor(33, null);
									LightManagerService.slotCount4 = LightManagerService.chompSmsCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.chompSmsIcon;
									LightManagerService.slotColor5 = getIconColor(33, null);
									LightManagerService.slotCount5 = LightManagerService.chompSmsCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}	
			
			// textraSms uses icon ID 53 and textraSmsCount, checked after chompSms.
			if (LightManagerService.textraSmsActive)
			{
				if (preferences.getBoolean(context.getString(R.string.textrasms_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.textrasms_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.textrasms_iconloc_key), context.getString(R.string.textrasms_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.textraSmsIcon;
									LightManagerService.slotColor1 = getIconColor(53, null);
									LightManagerService.slotCount1 = LightManagerService.textraSmsCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.textraSmsIcon;
									LightManagerService.slotColor2 = getIconColor(53, null);
									LightManagerService.slotCount2 = LightManagerService.textraSmsCount;									
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.textraSmsIcon;
									LightManagerService.slotColor3 = getIconColor(53, null);
									LightManagerService.slotCount3 = LightManagerService.textraSmsCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.textraSmsIcon;
									LightManagerService.slotColor4 = getIconColor(53, null);
									LightManagerService.slotCount4 = LightManagerService.textraSmsCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.textraSmsIcon;
									LightManagerService.slotColor5 = getIconColor(53, null);
									LightManagerService.slotCount5 = LightManagerService.textraSmsCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}	
			
			// verizonMessages uses icon ID 54 and is the last fixed source, so it wins ties
			// against all the fixed sources before it.
			if (LightManagerService.verizonMessagesActive)
			{
				if (preferences.getBoolean(context.getString(R.string.verizonmessages_enable_key), false))
				{
					int iPriority = Integer.parseInt(preferences.getString(context.getString(R.string.verizonmessages_priority_key), context.getString(R.string.priority_defaultvalue)));
			
					switch (Integer.parseInt(preferences.getString(context.getString(R.string.verizonmessages_iconloc_key), context.getString(R.string.verizonmessages_iconloc_defaultvalue))))
					{
						case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
								{
									LightManagerService.slotIcon1 = LightManagerService.verizonMessagesIcon;
									LightManagerService.slotColor1 = getIconColor(54, null);
									LightManagerService.slotCount1 = LightManagerService.verizonMessagesCount;
									
									slotPriority1 = iPriority;
								}
								
								break;
						case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
								{
									LightManagerService.slotIcon2 = LightManagerService.verizonMessagesIcon;
									LightManagerService.slotColor2 = getIconColor(54, null);
									LightManagerService.slotCount2 = LightManagerService.verizonMessagesCount;									
									
									slotPriority2 = iPriority;
								}
								
								break;							
						case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
								{
									LightManagerService.slotIcon3 = LightManagerService.verizonMessagesIcon;
									LightManagerService.slotColor3 = getIconColor(54, null);
									LightManagerService.slotCount3 = LightManagerService.verizonMessagesCount;
									
									slotPriority3 = iPriority;
								}
								
								break;							
						case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
								{
									LightManagerService.slotIcon4 = LightManagerService.verizonMessagesIcon;
									LightManagerService.slotColor4 = getIconColor(54, null);
									LightManagerService.slotCount4 = LightManagerService.verizonMessagesCount;
						
									slotPriority4 = iPriority;
								}
								
								break;							
						case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
								{
									LightManagerService.slotIcon5 = LightManagerService.verizonMessagesIcon;
									LightManagerService.slotColor5 = getIconColor(54, null);
									LightManagerService.slotCount5 = LightManagerService.verizonMessagesCount;
						
									slotPriority5 = iPriority;
								}
								
								break;							
					}	
				}
			}	
			
			// Added applications run in their own try, so a JSON error shows a toast (when toasts
			// are enabled) and stops only this part; slots already filled by the fixed sources
			// stay as set.
			try 
			{
				// The added-application list is one JSON object stored under
				// pref_added_application, with one nested object per application; null means
				// nothing is stored and the loop is skipped.
				JSONObject joApplications = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application));
							
				if (joApplications != null)
				{
					// 1-based position counter that pairs the nth key with addedAppNActive,
					// additionalAppNIcon and additionalAppNCount. It advances for every key,
					// enabled or not, so disabling one app does not shift later apps onto other
					// flags; keys past the twentieth match no case.
					int iAdditionalApp = 1;
					Iterator<String> itApplications = joApplications.keys();
				
					while (itApplications.hasNext())
					{
						String sKey = itApplications.next();
						// getJSONObject throws JSONException when the value is not an object,
						// which ends the whole loop through the catch below.
						JSONObject joApplicationData = joApplications.getJSONObject(sKey);
					
						if (joApplicationData != null)
						{							
							// The enable field must be the integer 1; a missing enable field
							// throws and also ends the loop.
							if (joApplicationData.getInt(context.getString(R.string.json_enable)) == 1)
							{
								/* Additional Apps for Notifications */
								switch (iAdditionalApp)
								{
									// First key: addedApp1Active and additionalApp1Icon, coloured
									// through icon ID 20.
									case 1: if (LightManagerService.addedApp1Active)
					  		 				{
												// Defaults for an entry that lacks the fields:
												// location 4 is slot 5, and priority 500 outranks
												// any fixed source whose priority is set lower.
												int iLocation = 4, iPriority = 500;
												
												try
												{
													// A missing or non-numeric location keeps slot 5
													// instead of aborting the loop, because this
													// JSONException is caught locally.
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													// A missing priority likewise falls back to 500
													// without stopping the other entries.
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp1Icon;
																// Passing the entry lets getIconColor read this
																// app's colour mapping and custom hex from JSON
																// instead of from preferences.
																LightManagerService.slotColor1 = getIconColor(20, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp1Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp1Icon;
																LightManagerService.slotColor2 = getIconColor(20, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp1Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp1Icon;
																LightManagerService.slotColor3 = getIconColor(20, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp1Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp1Icon;
																LightManagerService.slotColor4 = getIconColor(20, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp1Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													// Location 4 is also the default from above, so an
													// entry with no location competes here for slot 5.
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp1Icon;
																LightManagerService.slotColor5 = getIconColor(20, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp1Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
											}
						
											break;
									// Second key: addedApp2Active and the additionalApp2 fields,
									// coloured through icon ID 21.
									case 2: if (LightManagerService.addedApp2Active)
					  		 				{
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp2Icon;
																LightManagerService.slotColor1 = getIconColor(21, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp2Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp2Icon;
																LightManagerService.slotColor2 = getIconColor(21, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp2Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp2Icon;
																LightManagerService.slotColor3 = getIconColor(21, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp2Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp2Icon;
																LightManagerService.slotColor4 = getIconColor(21, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp2Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp2Icon;
																LightManagerService.slotColor5 = getIconColor(21, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp2Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
											}
					
											break;
									// Third key: addedApp3Active, icon ID 22.
									case 3: if (LightManagerService.addedApp3Active)
					  		 				{
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp3Icon;
																LightManagerService.slotColor1 = getIconColor(22, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp3Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp3Icon;
																LightManagerService.slotColor2 = getIconColor(22, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp3Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp3Icon;
																LightManagerService.slotColor3 = getIconColor(22, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp3Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp3Icon;
																LightManagerService.slotColor4 = getIconColor(22, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp3Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp3Icon;
																LightManagerService.slotColor5 = getIconColor(22, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp3Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
											}
					
											break;
									// Fourth key: addedApp4Active, icon ID 23.
									case 4: if (LightManagerService.addedApp4Active)
											{
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp4Icon;
																LightManagerService.slotColor1 = getIconColor(23, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp4Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp4Icon;
																LightManagerService.slotColor2 = getIconColor(23, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp4Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp4Icon;
																LightManagerService.slotColor3 = getIconColor(23, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp4Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp4Icon;
																LightManagerService.slotColor4 = getIconColor(23, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp4Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp4Icon;
																LightManagerService.slotColor5 = getIconColor(23, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp4Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}
											}
					
											break;
									// Fifth key: addedApp5Active, icon ID 24, the last of the
									// first consecutive ID run.
									case 5: if (LightManagerService.addedApp5Active)
					  		 				{
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp5Icon;
																LightManagerService.slotColor1 = getIconColor(24, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp5Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp5Icon;
																LightManagerService.slotColor2 = getIconColor(24, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp5Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp5Icon;
																LightManagerService.slotColor3 = getIconColor(24, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp5Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp5Icon;
																LightManagerService.slotColor4 = getIconColor(24, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp5Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp5Icon;
																LightManagerService.slotColor5 = getIconColor(24, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp5Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
											}
					
											break;
									// The sixth key jumps to icon ID 37; keys 6 to 20 map to IDs
									// 37 to 51 in order, matching the added-application cases in
									// getIconColor.
									case 6: if (LightManagerService.addedApp6Active)
											{
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp6Icon;
																LightManagerService.slotColor1 = getIconColor(37, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp6Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp6Icon;
																LightManagerService.slotColor2 = getIconColor(37, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp6Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp6Icon;
																LightManagerService.slotColor3 = getIconColor(37, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp6Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp6Icon;
																LightManagerService.slotColor4 = getIconColor(37, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp6Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp6Icon;
																LightManagerService.slotColor5 = getIconColor(37, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp6Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
											}
					
											break;
									// Seventh key: addedApp7Active, icon ID 38.
									case 7: if (LightManagerService.addedApp7Active)
					  		 				{
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp7Icon;
																LightManagerService.slotColor1 = getIconColor(38, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp7Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp7Icon;
																LightManagerService.slotColor2 = getIconColor(38, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp7Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp7Icon;
																LightManagerService.slotColor3 = getIconColor(38, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp7Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp7Icon;
																LightManagerService.slotColor4 = getIconColor(38, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp7Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp7Icon;
																LightManagerService.slotColor5 = getIconColor(38, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp7Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
											}
					
											break;
									// Eighth key: addedApp8Active, icon ID 39.
									case 8: if (LightManagerService.addedApp8Active)
					  		 				{
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp8Icon;
																LightManagerService.slotColor1 = getIconColor(39, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp8Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp8Icon;
																LightManagerService.slotColor2 = getIconColor(39, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp8Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp8Icon;
																LightManagerService.slotColor3 = getIconColor(39, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp8Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp8Icon;
																LightManagerService.slotColor4 = getIconColor(39, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp8Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp8Icon;
																LightManagerService.slotColor5 = getIconColor(39, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp8Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
											}
					
											break;
									// Ninth key: addedApp9Active, icon ID 40.
									case 9: if (LightManagerService.addedApp9Active)
					  		 				{
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp9Icon;
																LightManagerService.slotColor1 = getIconColor(40, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp9Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp9Icon;
																LightManagerService.slotColor2 = getIconColor(40, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp9Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp9Icon;
																LightManagerService.slotColor3 = getIconColor(40, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp9Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp9Icon;
																LightManagerService.slotColor4 = getIconColor(40, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp9Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp9Icon;
																LightManagerService.slotColor5 = getIconColor(40, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp9Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
											}
					
											break;
									// Tenth key: addedApp10Active, icon ID 41.
									case 10: if (LightManagerService.addedApp10Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp10Icon;
																LightManagerService.slotColor1 = getIconColor(41, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp10Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp10Icon;
																LightManagerService.slotColor2 = getIconColor(41, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp10Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp10Icon;
																LightManagerService.slotColor3 = getIconColor(41, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp10Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp10Icon;
																LightManagerService.slotColor4 = getIconColor(41, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp10Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp10Icon;
																LightManagerService.slotColor5 = getIconColor(41, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp10Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Eleventh key: addedApp11Active, icon ID 42.
									case 11: if (LightManagerService.addedApp11Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp11Icon;
																LightManagerService.slotColor1 = getIconColor(42, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp11Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp11Icon;
																LightManagerService.slotColor2 = getIconColor(42, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp11Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp11Icon;
																LightManagerService.slotColor3 = getIconColor(42, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp11Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp11Icon;
																LightManagerService.slotColor4 = getIconColor(42, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp11Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp11Icon;
																LightManagerService.slotColor5 = getIconColor(42, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp11Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Twelfth key: addedApp12Active, icon ID 43.
									case 12: if (LightManagerService.addedApp12Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp12Icon;
																LightManagerService.slotColor1 = getIconColor(43, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp12Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp12Icon;
																LightManagerService.slotColor2 = getIconColor(43, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp12Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp12Icon;
																LightManagerService.slotColor3 = getIconColor(43, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp12Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp12Icon;
																LightManagerService.slotColor4 = getIconColor(43, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp12Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp12Icon;
																LightManagerService.slotColor5 = getIconColor(43, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp12Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Thirteenth key: addedApp13Active, icon ID 44.
									case 13: if (LightManagerService.addedApp13Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp13Icon;
																LightManagerService.slotColor1 = getIconColor(44, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp13Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp13Icon;
																LightManagerService.slotColor2 = getIconColor(44, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp13Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp13Icon;
																LightManagerService.slotColor3 = getIconColor(44, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp13Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp13Icon;
																LightManagerService.slotColor4 = getIconColor(44, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp13Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp13Icon;
																LightManagerService.slotColor5 = getIconColor(44, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp13Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Fourteenth key: addedApp14Active, icon ID 45.
									case 14: if (LightManagerService.addedApp14Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp14Icon;
																LightManagerService.slotColor1 = getIconColor(45, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp14Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp14Icon;
																LightManagerService.slotColor2 = getIconColor(45, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp14Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp14Icon;
																LightManagerService.slotColor3 = getIconColor(45, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp14Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp14Icon;
																LightManagerService.slotColor4 = getIconColor(45, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp14Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp14Icon;
																LightManagerService.slotColor5 = getIconColor(45, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp14Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Fifteenth key: addedApp15Active, icon ID 46.
									case 15: if (LightManagerService.addedApp15Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp15Icon;
																LightManagerService.slotColor1 = getIconColor(46, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp15Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp15Icon;
																LightManagerService.slotColor2 = getIconColor(46, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp15Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp15Icon;
																LightManagerService.slotColor3 = getIconColor(46, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp15Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp15Icon;
																LightManagerService.slotColor4 = getIconColor(46, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp15Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp15Icon;
																LightManagerService.slotColor5 = getIconColor(46, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp15Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Sixteenth key: addedApp16Active, icon ID 47.
									case 16: if (LightManagerService.addedApp16Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp16Icon;
																LightManagerService.slotColor1 = getIconColor(47, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp16Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp16Icon;
																LightManagerService.slotColor2 = getIconColor(47, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp16Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp16Icon;
																LightManagerService.slotColor3 = getIconColor(47, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp16Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp16Icon;
																LightManagerService.slotColor4 = getIconColor(47, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp16Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp16Icon;
																LightManagerService.slotColor5 = getIconColor(47, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp16Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Seventeenth key: addedApp17Active, icon ID 48.
									case 17: if (LightManagerService.addedApp17Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp17Icon;
																LightManagerService.slotColor1 = getIconColor(48, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp17Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp17Icon;
																LightManagerService.slotColor2 = getIconColor(48, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp17Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp17Icon;
																LightManagerService.slotColor3 = getIconColor(48, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp17Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp17Icon;
																LightManagerService.slotColor4 = getIconColor(48, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp17Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp17Icon;
																LightManagerService.slotColor5 = getIconColor(48, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp17Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Eighteenth key: addedApp18Active, icon ID 49.
									case 18: if (LightManagerService.addedApp18Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp18Icon;
																LightManagerService.slotColor1 = getIconColor(49, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp18Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp18Icon;
																LightManagerService.slotColor2 = getIconColor(49, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp18Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp18Icon;
																LightManagerService.slotColor3 = getIconColor(49, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp18Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp18Icon;
																LightManagerService.slotColor4 = getIconColor(49, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp18Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp18Icon;
																LightManagerService.slotColor5 = getIconColor(49, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp18Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Nineteenth key: addedApp19Active, icon ID 50.
									case 19: if (LightManagerService.addedApp19Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp19Icon;
																LightManagerService.slotColor1 = getIconColor(50, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp19Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp19Icon;
																LightManagerService.slotColor2 = getIconColor(50, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp19Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp19Icon;
																LightManagerService.slotColor3 = getIconColor(50, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp19Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp19Icon;
																LightManagerService.slotColor4 = getIconColor(50, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp19Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp19Icon;
																LightManagerService.slotColor5 = getIconColor(50, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp19Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
									// Twentieth and last handled key: addedApp20Active, icon ID
									// 51; it is checked last, so it wins ties against every other
									// source.
									case 20: if (LightManagerService.addedApp20Active)
					  		 				 {
												int iLocation = 4, iPriority = 500;
												
												try
												{
													iLocation = joApplicationData.getInt(context.getString(R.string.json_icon_loc));
												}
												catch (JSONException jException)
												{
													iLocation = 4;
												}
												
												try
												{
													iPriority = joApplicationData.getInt(context.getString(R.string.json_priority));
												}
												catch (JSONException jException)
												{
													iPriority = 500;
												}
												
												switch (iLocation)
												{
													case 0: if ((LightManagerService.slotIcon1 == null) || (iPriority >= slotPriority1))
															{
																LightManagerService.slotIcon1 = LightManagerService.additionalApp20Icon;
																LightManagerService.slotColor1 = getIconColor(51, joApplicationData);
																LightManagerService.slotCount1 = LightManagerService.additionalApp20Count;
																					
																slotPriority1 = iPriority;
															}
															
															break;
													case 1: if ((LightManagerService.slotIcon2 == null) || (iPriority >= slotPriority2))
															{
																LightManagerService.slotIcon2 = LightManagerService.additionalApp20Icon;
																LightManagerService.slotColor2 = getIconColor(51, joApplicationData);
																LightManagerService.slotCount2 = LightManagerService.additionalApp20Count;
																				
																slotPriority2 = iPriority;
															}
															
															break;							
													case 2: if ((LightManagerService.slotIcon3 == null) || (iPriority >= slotPriority3))
															{
																LightManagerService.slotIcon3 = LightManagerService.additionalApp20Icon;
																LightManagerService.slotColor3 = getIconColor(51, joApplicationData);
																LightManagerService.slotCount3 = LightManagerService.additionalApp20Count;
																				
																slotPriority3 = iPriority;
															}
															
															break;							
													case 3: if ((LightManagerService.slotIcon4 == null) || (iPriority >= slotPriority4))
															{
																LightManagerService.slotIcon4 = LightManagerService.additionalApp20Icon;
																LightManagerService.slotColor4 = getIconColor(51, joApplicationData);
																LightManagerService.slotCount4 = LightManagerService.additionalApp20Count;
													
																slotPriority4 = iPriority;
															}
															
															break;							
													case 4: if ((LightManagerService.slotIcon5 == null) || (iPriority >= slotPriority5))
															{
																LightManagerService.slotIcon5 = LightManagerService.additionalApp20Icon;
																LightManagerService.slotColor5 = getIconColor(51, joApplicationData);
																LightManagerService.slotCount5 = LightManagerService.additionalApp20Count;
													
																slotPriority5 = iPriority;
															}
															
															break;																				
												}					
					 						}
					
											break;
								}
							}
						}
						
						// The increment sits outside the enable and null checks, so positions
						// count every stored entry.
						iAdditionalApp++;
					}
				}
			}
			catch (JSONException jException)         
			{					
				// The toast depends on the show_toast preference, which defaults to true, and
				// carries the JSON error message.
				if (preferences.getBoolean(context.getString(R.string.show_toast_key), true))   
					Toast.makeText(context, "ScreenModeActivity fnCheckUncancelledNotification() - " + jException.getMessage(), Toast.LENGTH_LONG).show();            
			}      
		}
		catch (Exception exception)
		{
			// nothing
		}
	}
	
	/**
	 * Shows or hides the clock according to the show_screen_time preference. The alpha comes from
	 * the caller and is applied to the text. The digits use the 24-hour or 12-hour pattern of the
	 * system setting, without seconds or AM/PM, and are sized from the shared datetime_size
	 * preference.
	 */
	public static void updateTimeDisplay (float fIconAlpha)
	{
		// timeContainer is null only before the first onCreate has bound the views, because
		// onDestroy never clears it.
		if (timeContainer != null)
		{
			if (preferences.getBoolean(context.getString(R.string.show_screen_time_key), false))
			{			
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setAlpha(fIconAlpha);
				timeTextView.setTextColor(Color.WHITE);
				// White text regardless of any slot colour, so the clock does not take on a
				// notification tint.
				timeTextView.invalidate();
			
				// Example: at 14:05 the 24-hour pattern gives 14:05 and the 12-hour pattern gives
				// 2:05; neither pads the hour with a leading zero.
				if (DateFormat.is24HourFormat(context))
				{
					timeTextView.setText(DateFormat.format("H:mm", Calendar.getInstance().getTime()));
				}
				else
				{
					timeTextView.setText(DateFormat.format("h:mm", Calendar.getInstance().getTime()));
				}
			
				// datetime_size 1 and 2 pick 100 sp and 128 sp; any other value, including the
				// default, gives 72 sp.
				switch (Integer.parseInt(preferences.getString(context.getString(R.string.datetime_size_key), context.getString(R.string.datetime_size_defaultvalue))))
				{
					case 1: timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
							
							break;
					case 2: timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 128);
							
							break;
					default: timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72);
							
							break;
				}
			}
			else
				timeTextView.setVisibility(View.GONE);
		}
	}
			
	/**
	 * Draws the battery bitmap and percentage, or hides both when the bitmap is null. Sizes follow
	 * the same datetime_size preference as the time and date, not the icon size preference.
	 */
	public static void updateBatteryDisplay (Bitmap bIcon, float fIconAlpha)
	{
		if (bIcon != null)
		{
			// Size 1 gives 34 sp text with a 44 dp icon, size 2 gives 44 sp with 54 dp, and
			// anything else 24 sp with 34 dp; the icon is always 10 dp larger than the text size
			// number.
			switch (Integer.parseInt(preferences.getString(context.getString(R.string.datetime_size_key), context.getString(R.string.datetime_size_defaultvalue))))
			{
				case 1: batteryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
						// The existing layout params are edited in place, so width and height
						// change together and the icon stays square.
						batteryIconView.getLayoutParams().height = DisplayUtils.dpToPx(44);
						batteryIconView.getLayoutParams().width = DisplayUtils.dpToPx(44);
						
						break;
				case 2: batteryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
						batteryIconView.getLayoutParams().height = DisplayUtils.dpToPx(54);
						batteryIconView.getLayoutParams().width = DisplayUtils.dpToPx(54);
		
						break;
				default: batteryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
						batteryIconView.getLayoutParams().height = DisplayUtils.dpToPx(34);
						batteryIconView.getLayoutParams().width = DisplayUtils.dpToPx(34);
					
						break;
			}
			
			batteryIconView.setVisibility(View.VISIBLE);
			batteryIconView.setImageBitmap(bIcon);
			batteryIconView.setAlpha(fIconAlpha);					
			batteryIconView.invalidate();					
			
			batteryTextView.setVisibility(View.VISIBLE);			
			// The level is read from LightManagerService at call time, not from the bitmap, so
			// text and icon can differ if they were produced at different moments.
			batteryTextView.setText(LightManagerService.batteryLevel + "%");
			batteryTextView.setAlpha(fIconAlpha);
			batteryTextView.setTextColor(Color.WHITE);
			batteryTextView.invalidate();
		}
		else
		{
			// Hiding both views and clearing the text means a later call with a bitmap has to set
			// visibility again, which the branch above does.
			batteryIconView.setVisibility(View.GONE);
			batteryTextView.setVisibility(View.GONE);
			batteryTextView.setText("");
		}
	}
	
	/**
	 * Draws the five slot icons at the given alpha. Each view is tinted with its slotColor, and
	 * the matching slotCount from LightManagerService is written below it. The bitmaps must come
	 * in slot order because colours and counts are taken from the service by position, not from
	 * the bitmaps.
	 */
	public static void updateIconRow (Bitmap bIcon1, Bitmap bIcon2, Bitmap bIcon3, Bitmap bIcon4, Bitmap bIcon5, float fIconAlpha)
	{
		// Every view is made visible first, so a previous call with all five icons null, which set
		// them GONE, does not keep the row hidden.
		iconView1.setVisibility(View.VISIBLE);
		iconView2.setVisibility(View.VISIBLE);
		iconView3.setVisibility(View.VISIBLE);
		iconView4.setVisibility(View.VISIBLE);
		iconView5.setVisibility(View.VISIBLE);
		countView1.setVisibility(View.VISIBLE);
		countView2.setVisibility(View.VISIBLE);
		countView3.setVisibility(View.VISIBLE);
		countView4.setVisibility(View.VISIBLE);
		countView5.setVisibility(View.VISIBLE);		
			
		// icon_size 1 and 2 give centred 50 dp and 70 dp icons with no counts; any other value
		// gives 30 dp icons fitted to the end with counts shown.
		switch (Integer.parseInt(preferences.getString(context.getString(R.string.icon_size_key), context.getString(R.string.icon_size_defaultvalue))))
		{
			case 1: countView1.setVisibility(View.GONE);
					countView2.setVisibility(View.GONE);
					countView3.setVisibility(View.GONE);
					countView4.setVisibility(View.GONE);
					countView5.setVisibility(View.GONE);
					
					iconView1.setScaleType(ImageView.ScaleType.FIT_CENTER);	
					iconView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iconView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iconView4.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iconView5.setScaleType(ImageView.ScaleType.FIT_CENTER);
					
					// Only the height is written into the existing layout params; the width stays
					// as the layout defined it.
					iconView1.getLayoutParams().height = DisplayUtils.dpToPx(50);	
					iconView2.getLayoutParams().height = DisplayUtils.dpToPx(50);
					iconView3.getLayoutParams().height = DisplayUtils.dpToPx(50);
					iconView4.getLayoutParams().height = DisplayUtils.dpToPx(50);
					iconView5.getLayoutParams().height = DisplayUtils.dpToPx(50);					
					
					break;
			case 2: countView1.setVisibility(View.GONE);
				    countView2.setVisibility(View.GONE);
				    countView3.setVisibility(View.GONE);
				    countView4.setVisibility(View.GONE);
				    countView5.setVisibility(View.GONE);
					
					iconView1.setScaleType(ImageView.ScaleType.FIT_CENTER);	
					iconView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iconView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iconView4.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iconView5.setScaleType(ImageView.ScaleType.FIT_CENTER);
					
					iconView1.getLayoutParams().height = DisplayUtils.dpToPx(70);	
					iconView2.getLayoutParams().height = DisplayUtils.dpToPx(70);
					iconView3.getLayoutParams().height = DisplayUtils.dpToPx(70);
					iconView4.getLayoutParams().height = DisplayUtils.dpToPx(70);
					iconView5.getLayoutParams().height = DisplayUtils.dpToPx(70);					
				
					break;
			default: countView1.setVisibility(View.VISIBLE);
				     countView2.setVisibility(View.VISIBLE);
				     countView3.setVisibility(View.VISIBLE);
				     countView4.setVisibility(View.VISIBLE);
				     countView5.setVisibility(View.VISIBLE);
				
				     // FIT_END pushes the small icon to the end of its view, so it sits against
				     // the count text.
				     iconView1.setScaleType(ImageView.ScaleType.FIT_END);	
					 iconView2.setScaleType(ImageView.ScaleType.FIT_END);
					 iconView3.setScaleType(ImageView.ScaleType.FIT_END);
					 iconView4.setScaleType(ImageView.ScaleType.FIT_END);
					 iconView5.setScaleType(ImageView.ScaleType.FIT_END);
					
					 iconView1.getLayoutParams().height = DisplayUtils.dpToPx(30);	
					 iconView2.getLayoutParams().height = DisplayUtils.dpToPx(30);
					 iconView3.getLayoutParams().height = DisplayUtils.dpToPx(30);
					 iconView4.getLayoutParams().height = DisplayUtils.dpToPx(30);
					 iconView5.getLayoutParams().height = DisplayUtils.dpToPx(30);					
					
					 break;
		}
		
		// Slot 1 pairs the bitmap passed as bIcon1 with slotColor1 and slotCount1.
		iconView1.setImageBitmap(bIcon1);
		iconView1.setAlpha(fIconAlpha);
		// setColorFilter with a plain colour uses SRC_ATOP, so the icon's opaque pixels take the
		// slot colour and its transparent pixels stay clear.
		iconView1.setColorFilter(LightManagerService.slotColor1);
		iconView1.invalidate();
		
		countView1.setAlpha(fIconAlpha);
		countView1.setTextColor(LightManagerService.slotColor1);
		countView1.invalidate();
		
		// Counts above 9 show as 9+ and 0 shows nothing; for example 12 gives 9+ and 3 gives 3.
		if (LightManagerService.slotCount1 > 9)
			countView1.setText("9+");
		else
		{
			if (LightManagerService.slotCount1 == 0)
				countView1.setText("");
			else
				countView1.setText(String.valueOf(LightManagerService.slotCount1));
		}
		
		// A null bitmap clears the image but leaves the view visible, so the slot keeps its place
		// in the row unless all five are null.
		iconView2.setImageBitmap(bIcon2);
		iconView2.setAlpha(fIconAlpha);
		iconView2.setColorFilter(LightManagerService.slotColor2);
		iconView2.invalidate();
		
		countView2.setAlpha(fIconAlpha);
		countView2.setTextColor(LightManagerService.slotColor2);
		countView2.invalidate();
		
		// A negative count passes neither test and is shown as its number.
		if (LightManagerService.slotCount2 > 9)
			countView2.setText("9+");
		else
		{
			if (LightManagerService.slotCount2 == 0)
				countView2.setText("");
			else
				countView2.setText(String.valueOf(LightManagerService.slotCount2));
		}
		
		iconView3.setImageBitmap(bIcon3);
		iconView3.setAlpha(fIconAlpha);
		iconView3.setColorFilter(LightManagerService.slotColor3);
		iconView3.invalidate();
		
		countView3.setAlpha(fIconAlpha);
		countView3.setTextColor(LightManagerService.slotColor3);
		countView3.invalidate();
		
		if (LightManagerService.slotCount3 > 9)
			countView3.setText("9+");
		else
		{
			if (LightManagerService.slotCount3 == 0)
				countView3.setText("");
			else
				countView3.setText(String.valueOf(LightManagerService.slotCount3));
		}
		
		iconView4.setImageBitmap(bIcon4);
		iconView4.setAlpha(fIconAlpha);
		iconView4.setColorFilter(LightManagerService.slotColor4);
		iconView4.invalidate();
		
		countView4.setAlpha(fIconAlpha);
		countView4.setTextColor(LightManagerService.slotColor4);
		countView4.invalidate();
		
		if (LightManagerService.slotCount4 > 9)
			countView4.setText("9+");
		else
		{
			if (LightManagerService.slotCount4 == 0)
				countView4.setText("");
			else
				countView4.setText(String.valueOf(LightManagerService.slotCount4));
		}
		
		iconView5.setImageBitmap(bIcon5);
		iconView5.setAlpha(fIconAlpha);
		iconView5.setColorFilter(LightManagerService.slotColor5);
		iconView5.invalidate();
		
		countView5.setAlpha(fIconAlpha);
		countView5.setTextColor(LightManagerService.slotColor5);
		countView5.invalidate();
		
		if (LightManagerService.slotCount5 > 9)
			countView5.setText("9+");
		else
		{
			if (LightManagerService.slotCount5 == 0)
				countView5.setText("");
			else
				countView5.setText(String.valueOf(LightManagerService.slotCount5));
		}
		
		// The whole row, counts included, is hidden and the count text cleared only when every
		// slot is empty.
		if ((bIcon1 == null) && (bIcon2 == null) && (bIcon3 == null) && (bIcon4 == null) && (bIcon5 == null))
		{
			iconView1.setVisibility(View.GONE);
			iconView2.setVisibility(View.GONE);
			iconView3.setVisibility(View.GONE);
			iconView4.setVisibility(View.GONE);
			iconView5.setVisibility(View.GONE);
			countView1.setVisibility(View.GONE);
			countView2.setVisibility(View.GONE);
			countView3.setVisibility(View.GONE);
			countView4.setVisibility(View.GONE);
			countView5.setVisibility(View.GONE);
			
			countView1.setText("");
			countView2.setText("");
			countView3.setText("");
			countView4.setText("");
			countView5.setText("");
		}
	}
	
	/**
	 * Places up to eleven status bitmaps into the status views at the given alpha. Individual null
	 * bitmaps leave their view visible with no image; the views are hidden only when all eleven
	 * are null.
	 */
	public static void updateStatusIcons (Bitmap bIcon1, Bitmap bIcon2, Bitmap bIcon3, Bitmap bIcon4, Bitmap bIcon5, Bitmap bIcon6, Bitmap bIcon7, Bitmap bIcon8, Bitmap bIcon9, Bitmap bIcon10, Bitmap bIcon11, float fIconAlpha)
	{
		// Restores visibility first so that a previous all-null call does not keep the status
		// icons hidden.
		statusView1.setVisibility(View.VISIBLE);
		statusView2.setVisibility(View.VISIBLE);
		statusView3.setVisibility(View.VISIBLE);
		statusView4.setVisibility(View.VISIBLE);
		statusView5.setVisibility(View.VISIBLE);
		statusView6.setVisibility(View.VISIBLE);
		statusView7.setVisibility(View.VISIBLE);
		statusView8.setVisibility(View.VISIBLE);
		statusView9.setVisibility(View.VISIBLE);
		statusView10.setVisibility(View.VISIBLE);
		statusView11.setVisibility(View.VISIBLE);
			
		// No colour filter is applied here, so status icons keep the colours of their bitmaps,
		// unlike the slot icons.
		statusView1.setImageBitmap(bIcon1);
		statusView1.setAlpha(fIconAlpha);
		statusView1.invalidate();
		
		statusView2.setImageBitmap(bIcon2);
		statusView2.setAlpha(fIconAlpha);
		statusView2.invalidate();
		
		statusView3.setImageBitmap(bIcon3);
		statusView3.setAlpha(fIconAlpha);
		statusView3.invalidate();
		
		statusView4.setImageBitmap(bIcon4);
		statusView4.setAlpha(fIconAlpha);
		statusView4.invalidate();
	
		statusView5.setImageBitmap(bIcon5);
		statusView5.setAlpha(fIconAlpha);
		statusView5.invalidate();
		
		statusView6.setImageBitmap(bIcon6);
		statusView6.setAlpha(fIconAlpha);
		statusView6.invalidate();
	
		statusView7.setImageBitmap(bIcon7);
		statusView7.setAlpha(fIconAlpha);
		statusView7.invalidate();
		
		statusView8.setImageBitmap(bIcon8);
		statusView8.setAlpha(fIconAlpha);
		statusView8.invalidate();
	
		statusView9.setImageBitmap(bIcon9);
		statusView9.setAlpha(fIconAlpha);
		statusView9.invalidate();
		
		statusView10.setImageBitmap(bIcon10);
		statusView10.setAlpha(fIconAlpha);
		statusView10.invalidate();
	
		statusView11.setImageBitmap(bIcon11);
		statusView11.setAlpha(fIconAlpha);
		statusView11.invalidate();
	
		// Same all-empty rule as the icon row, applied to the eleven status views.
		if ((bIcon1 == null) && (bIcon2 == null) && (bIcon3 == null) && (bIcon4 == null) && (bIcon5 == null) && (bIcon6 == null) && (bIcon7 == null) && (bIcon8 == null) && (bIcon9 == null) && (bIcon10 == null) && (bIcon11 == null))
		{
			statusView1.setVisibility(View.GONE);
			statusView2.setVisibility(View.GONE);
			statusView3.setVisibility(View.GONE);
			statusView4.setVisibility(View.GONE);
			statusView5.setVisibility(View.GONE);
			statusView6.setVisibility(View.GONE);
			statusView7.setVisibility(View.GONE);
			statusView8.setVisibility(View.GONE);
			statusView9.setVisibility(View.GONE);
			statusView10.setVisibility(View.GONE);
			statusView11.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows or hides the date according to the show_screen_date preference, using the caller's
	 * alpha and the datetime_size preference.
	 */
	public static void updateDateDisplay (float fIconAlpha)
	{
		// dateContainer, like timeContainer, is null only before the first onCreate.
		if (dateContainer != null)
		{
			if (preferences.getBoolean(context.getString(R.string.show_screen_date_key), false))
			{			
				dateTextView.setVisibility(View.VISIBLE);
				dateTextView.setAlpha(fIconAlpha);
				dateTextView.setTextColor(Color.WHITE);
				dateTextView.invalidate();
		
				// Size 1 gives 34 sp, size 2 gives 44 sp and anything else 24 sp, the same scale
				// as the battery text.
				switch (Integer.parseInt(preferences.getString(context.getString(R.string.datetime_size_key), context.getString(R.string.datetime_size_defaultvalue))))
				{
					case 1: dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
						
							break;
					case 2: dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
	
							break;
					default: dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
						
							break;
				}
				
				// getBestDateTimePattern rearranges the skeleton weekday, two-digit day and
				// abbreviated month into the order and separators the default locale prefers, and
				// the result is formatted with the current time.
				dateTextView.setText(DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "E dd MMM"), Calendar.getInstance().getTime()));
			}
			else
				dateTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-renders slots and status icons and re-attaches the slot touch listeners; it also closes
	 * the screen when nothing is left to show. It is run from onCreate and again from light sensor
	 * events, so the listeners are replaced with fresh ones each time.
	 */
	public static void refreshIcons ()
	{
		// Any exception from starting the task or attaching listeners is swallowed, so a failure
		// ends the refresh part-way with no message.
		try
		{
			// Refresh Icon Row
			if ((iconContainer != null) || (statusContainer != null))
			{
				// Passes the five slot icons followed by twelve status bitmaps to ScreenModeBitmapTask,
				// in that order, as one Bitmap array.
				new ScreenModeBitmapTask().execute(new Bitmap[] {LightManagerService.slotIcon1, LightManagerService.slotIcon2, LightManagerService.slotIcon3, LightManagerService.slotIcon4, LightManagerService.slotIcon5, LightManagerService.batteryIcon, LightManagerService.signalIcon, LightManagerService.mobileNetworkIcon, LightManagerService.noWifiIcon, LightManagerService.wifiOnIcon, LightManagerService.ringerModeIcon, LightManagerService.mobileDataIcon, LightManagerService.bluetoothIcon, LightManagerService.wifiHotspotIcon, LightManagerService.airplaneModeIcon, LightManagerService.gpsIcon, LightManagerService.nfcIcon});
				
				// Check if Screen needs to be Closed Manually when there are no Notifications (No Icons, No Time and No Date)
				if ((LightManagerService.getActiveIconCount() == 0) && (!preferences.getBoolean(context.getString(R.string.show_screen_time_key), false)) && (!preferences.getBoolean(context.getString(R.string.show_screen_date_key), false)))
				{
					// finish is requested only on the instance still recorded; the listeners below
					// are still attached afterwards because finish does not destroy the activity
					// at once.
					if (activityInstance != null)
					{
						// The flag is set before finish so that it is already true when onDestroy
						// later runs.
						LightManagerService.screenModeClosing = true;
					
						activityInstance.finish();
					}
				}

				// Each slot view, icon and count alike, tags its touches with its slot number and
				// passes them to the shared gestureDetector, whose ScreenTouchListener reads that
				// number back on a double tap.
				iconView1.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						// setSource overwrites the event's input source; the number only has to
						// survive until the detector hands the event to onDoubleTap.
						e.setSource(1);
						// Returning the detector's result consumes the touch whenever the detector
						// handles it, which keeps these touches from reaching the activity's own
						// double-tap handler that closes the screen.
						return(gestureDetector.onTouchEvent(e));
					}
				});
				
				countView1.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(1);
						return(gestureDetector.onTouchEvent(e));
					}
				});
				
				iconView2.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(2);
						return(gestureDetector.onTouchEvent(e));
					}
				});
				
				countView2.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(2);
						return(gestureDetector.onTouchEvent(e));
					}
				});
				
				iconView3.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(3);
						return(gestureDetector.onTouchEvent(e));
					}
				});
				
				countView3.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(3);
						return(gestureDetector.onTouchEvent(e));
					}
				});
				
				iconView4.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(4);
						return(gestureDetector.onTouchEvent(e));
					}
				});
				
				countView4.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(4);
						return(gestureDetector.onTouchEvent(e));
					}
				});
				
				iconView5.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(5);
						return(gestureDetector.onTouchEvent(e));
					}
				});		
				
				countView5.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch (View v, MotionEvent e)
					{
						e.setSource(5);
						return(gestureDetector.onTouchEvent(e));
					}
				});
			}
		}
		catch (Exception exception)
		{
			// nothing
		}
	}

	/**
	 * Closes the recorded instance after marking the close in LightManagerService; it does nothing
	 * when no instance is recorded.
	 */
	public static void closeScreenMode ()
	{
		if (activityInstance != null)
		{
			LightManagerService.screenModeClosing = true;
			
			activityInstance.finish();
		}
	}
	
	/**
	 * Schedules a check ten seconds out that finishes the activity only if
	 * LightManagerService.closeScreenModeRequested is still true then. Example: calls at 0 s and 4
	 * s cancel the first timer, so the single check happens at 14 s.
	 */
	public static void startFinishTimer ()
	{
		if (activityInstance != null)
		{
			// Start Timer to Close Screen Mode if Still Requested
			if (finishTimer != null)
			{
				// Cancelling the old timer before replacing it ensures only one pending check
				// exists.
				finishTimer.cancel();
				finishTimer = null;
			}
						
			// The 5-second tick interval is unused; only onFinish matters.
			finishTimer = new CountDownTimer(10000, 5000) 
				{
					@Override
					public void onTick (long millisUntilFinished) 
					{
						// nothing
					}

					@Override
					public void onFinish() 
					{
						// The flag is read when the timer ends, not when it was started, so
						// clearing it within the ten seconds keeps the screen open. Unlike
						// closeScreenMode, this path does not set screenModeClosing.
						if (LightManagerService.closeScreenModeRequested)
							activityInstance.finish();
						
						// The field is cleared so a later startFinishTimer or onDestroy sees no
						// pending timer.
						finishTimer.cancel();
						finishTimer = null;
					}
				}.start();
		}
	}
		
	/* Shift Icon Position for Positional Burn-In Feature */
	public static void shiftForBurnIn ()
	{
		// Each call moves the status container down by burnInStep through its top margin. Once
		// the offset would push the stacked containers past the bottom, it restarts at a random
		// 0-49 px. Example: heightPixels 1920 gives a step of 128. With 600 px of container
		// heights the limit is 1920 - 600 - 50 - 128 = 1142, so a start of 20 steps 148, 276, ...,
		// 1044, then 1172 exceeds the limit and a new random start is drawn.
		if ((iconContainer != null) || (statusContainer != null))
		{
			// The offset is advanced before the limit check, so the value applied this call may be
			// the one that then triggers the reset for the next call.
			burnInOffset = burnInOffset + burnInStep;
			
			// The margin params are built from the current params, and the LinearLayout params
			// wrapped around them carry over width and height while setMargins zeroes the left,
			// right and bottom margins.
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(statusContainer.getLayoutParams());
	        marginParams.setMargins(0, burnInOffset, 0, 0);
			statusContainer.setLayoutParams(new LinearLayout.LayoutParams(marginParams));
			
			// getHeight returns 0 for views not yet laid out, so on the call from onCreate the
			// limit is heightPixels - 50 - burnInStep; for 1920 px that is 1920 - 50 - 128 = 1742.
			int iContainersHeight = statusContainer.getHeight() + timeContainer.getHeight() + dateContainer.getHeight() + iconContainer.getHeight();
					
			// If the four containers together are taller than the screen, the limit is negative
			// and every call draws a new random start.
			if (burnInOffset > (displayMetrics.heightPixels - iContainersHeight - 50 - burnInStep)) // Pixel Burn-In Protection based on Icon/Text Size (Get Height and Subtract) 
				burnInOffset = (new Random()).nextInt(50);
		}
	}
	
	/**
	 * Sets window brightness from ambientLight plus a user offset, stepping from 0.03 to 0.3 as
	 * the sum crosses 0, 1, 3, 5, 10, 20, 40, 80 and 160. The offset is the brightness preference
	 * minus 100, and nothing changes unless it is above 0. Example: a preference of 105 gives an
	 * offset of 5; with 3 lux the sum is 8, which falls in the up-to-10 band, giving 0.15. With
	 * 200 lux the sum is 205, above 160, giving 0.3.
	 */
	public void adjustBrightness ()
	{
		// The preference is stored as an int, while its default comes from a string resource that
		// is parsed.
		float fBrightnessOffset = preferences.getInt(context.getString(R.string.screen_brightness_key), Integer.parseInt(context.getString(R.string.screen_brightness_defaultvalue))) - 100;
		
		// With an offset of 0 or less the brightness stays where onCreate or the last adjustment
		// left it, starting at 0.
		if (fBrightnessOffset > 0)
		{
			if ((ambientLight + fBrightnessOffset) <= 0) // Very Dark
				layoutParams.screenBrightness = (float) 0.03;
			else if ((ambientLight + fBrightnessOffset) <= 1) // Darker
				layoutParams.screenBrightness = (float) 0.06;
			else if ((ambientLight + fBrightnessOffset) <= 3) // Dark
				layoutParams.screenBrightness = (float) 0.09;
			else if ((ambientLight + fBrightnessOffset) <= 5) // Dark-ish
				layoutParams.screenBrightness = (float) 0.12;
			else if ((ambientLight + fBrightnessOffset) <= 10) // Normal
				layoutParams.screenBrightness = (float) 0.15;
			else if ((ambientLight + fBrightnessOffset) <= 20) // Normal-ish
				layoutParams.screenBrightness = (float) 0.18;
			else if ((ambientLight + fBrightnessOffset) <= 40) // Bright
				layoutParams.screenBrightness = (float) 0.21;
			else if ((ambientLight + fBrightnessOffset) <= 80) // Brighter
				layoutParams.screenBrightness = (float) 0.24;
			else if ((ambientLight + fBrightnessOffset) <= 160) // Very Bright
				layoutParams.screenBrightness = (float) 0.27;
			else
				layoutParams.screenBrightness = (float) 0.3;
			
			// Writing the attributes back is what applies the new brightness; editing layoutParams
			// alone has no visible effect.
			getWindow().setAttributes(layoutParams);
		}
	}
	
	@Override
	public final void onAccuracyChanged(Sensor s, int i)
	{
		// nothing
	}
	
	/**
	 * Builds the screen and starts it: statics, window setup, views, burn-in seed, system-bar
	 * hiding, gestures, the light sensor, the timeout, and finally the first slot fill and render.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// Assigned before super.onCreate so the static helpers see this instance as current from
		// the start.
		activityInstance = this;
		context = this;
		int iScreenModeTimeout = 0;
	
		// Preferences are loaded first because every following step, including the timeout choice,
		// reads them.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);		
		
		super.onCreate(savedInstanceState);
		
		/* Set Brightness */
	    layoutParams = getWindow().getAttributes();
	    // 0 is the darkest window brightness, overriding the user's brightness until
	    // adjustBrightness raises it; buttonBrightness 0 dims the button backlight to its lowest.
	    layoutParams.screenBrightness = 0;
	    layoutParams.buttonBrightness = 0;
	    getWindow().setAttributes(layoutParams);
	    
		/* Hide Title & Action Bar */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// getActionBar returns null when the theme has no action bar, so this line needs a theme
		// that provides one.
		getActionBar().hide();

		// The layout has to be inflated before the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.screen_mode);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Views go into static fields so the static update methods can reach them without an
		// instance; each new onCreate overwrites them with its own views.
		iconContainer = (LinearLayout) findViewById(R.id.llIcons);
		iconView1 = (ImageView) findViewById(R.id.ivIcon1);
		iconView2 = (ImageView) findViewById(R.id.ivIcon2);
		iconView3 = (ImageView) findViewById(R.id.ivIcon3);
		iconView4 = (ImageView) findViewById(R.id.ivIcon4);
		iconView5 = (ImageView) findViewById(R.id.ivIcon5);
		
		countView1 = (TextView) findViewById(R.id.tvCount1);
		countView2 = (TextView) findViewById(R.id.tvCount2);
		countView3 = (TextView) findViewById(R.id.tvCount3);
		countView4 = (TextView) findViewById(R.id.tvCount4);
		countView5 = (TextView) findViewById(R.id.tvCount5);
		
		statusContainer = (LinearLayout) findViewById(R.id.llStatuses);
		batteryIconView = (ImageView) findViewById(R.id.ivBatteryLevel);
		batteryTextView = (TextView) findViewById(R.id.tvBatteryLevel);
		statusView1 = (ImageView) findViewById(R.id.ivStatus1);
		statusView2 = (ImageView) findViewById(R.id.ivStatus2);
		statusView3 = (ImageView) findViewById(R.id.ivStatus3);
		statusView4 = (ImageView) findViewById(R.id.ivStatus4);
		statusView5 = (ImageView) findViewById(R.id.ivStatus5);
		statusView6 = (ImageView) findViewById(R.id.ivStatus6);
		statusView7 = (ImageView) findViewById(R.id.ivStatus7);
		statusView8 = (ImageView) findViewById(R.id.ivStatus8);
		statusView9 = (ImageView) findViewById(R.id.ivStatus9);
		statusView10 = (ImageView) findViewById(R.id.ivStatus10);
		statusView11 = (ImageView) findViewById(R.id.ivStatus11);
		
		timeContainer = (LinearLayout) findViewById(R.id.llShowTime);
		timeTextView = (TextView) findViewById(R.id.tvTime);
		dateContainer = (LinearLayout) findViewById(R.id.llShowDate);
		dateTextView = (TextView) findViewById(R.id.tvDate);
					
		displayMetrics = new DisplayMetrics();
		// Fills displayMetrics with the real pixel size of the default display, which burnInStep
		// is derived from next.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Integer division, for example 1280 px gives 85.
		burnInStep = displayMetrics.heightPixels / 15;
		// Seeds the burn-in offset with a random value from 0 to 49 so each start begins at a
		// slightly different height.
		burnInOffset = (new Random()).nextInt(50);	
					
		// Show over Lock Screen and Keep Screen On
	    Window window = getWindow();
	    // FLAG_SHOW_WHEN_LOCKED shows the activity above the keyguard, FLAG_TURN_SCREEN_ON wakes
	    // the display when it starts, and FLAG_KEEP_SCREEN_ON holds off the system screen timeout
	    // while it is shown.
	    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    // Set to use Full Screen
	    final View decorView = getWindow().getDecorView();
	    // The system clears HIDE_NAVIGATION on any user interaction, which is what the listener
	    // below reacts to.
	    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() 
    	{
    		@Override
    		public void onSystemUiVisibilityChange (int visibility) 
    		{
    			// Runs when the status bar has reappeared; a three-second timer then hides both
    			// bars again.
    			if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) 
    			{	
		            // Each reappearance starts a new timer and stores it in the static field that
		            // onDestroy cancels.
		            uiVisibilityTimer = new CountDownTimer(3000, 1000) 
		            {
		                 @Override
		                 public void onTick(long millisUntilFinished) 
		                 {
		                     // nothing
		                 }
		
		                 @Override
		                 public void onFinish()
		                 {
		                	 decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		                 }
		            }.start();
    			}
    		}
    	});

	    
	    // Gesture Detection for Opening App
	    gestureCompat = new GestureDetectorCompat(this, this);
	    gestureCompat.setOnDoubleTapListener(this);
	    // The static detector is created here, before refreshIcons attaches the slot listeners
	    // that use it.
	    gestureDetector = new GestureDetector(this, new ScreenTouchListener());
	    
	    // Light Sensor for Brightness
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is only looked up here; registration happens in onResume so readings stop
		// while the activity is paused.
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
	
		// Screen Timeout (Screen Off)
		if (timeoutTimer != null)
		{
			// A timeout left running by an earlier instance is cancelled so it cannot close this
			// one.
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		
		// Preference values map to 5, 10, 30, 60, 180 and 300 minutes for 0 to 5, 20 minutes for 7
		// and 2 minutes for 8; any other value, such as 6, leaves 0 and no timer is started.
		switch (Integer.parseInt(preferences.getString(getString(R.string.screen_mode_timeout_key), getString(R.string.screen_mode_timeout_defaultvalue))))
		{
			case 0: iScreenModeTimeout = 300000;
			 		
					break;
			case 1: iScreenModeTimeout = 600000;
	
					break;
			case 2: iScreenModeTimeout = 1800000;
	
					break;
			case 3: iScreenModeTimeout = 3600000;
			
					break;
			case 4: iScreenModeTimeout = 10800000;
					
					break;
			case 5: iScreenModeTimeout = 18000000;
			
					break;
			case 7: iScreenModeTimeout = 1200000;
					  
					break;
			case 8: iScreenModeTimeout = 120000;
				
					break;
		}
			
		// A timeout of 0 means the screen stays until something else closes it.
		if (iScreenModeTimeout > 0)
		{
			// The 60-second ticks are ignored; only onFinish acts.
			timeoutTimer = new CountDownTimer(iScreenModeTimeout, 60000) 
			{
				@Override
				public void onTick (long millisUntilFinished) 
				{
					// nothing
				}
	
				@Override
				public void onFinish() 
				{
					// While a test keeps its flags (keepFlags) when the timeout ends,
					// nothing happens and the timer is not restarted. The screen then stays open
					// until it is closed another way.
					if (!LightManagerService.keepFlags)
					{
						// Marks the close before asking LightManagerService to stop and reset
						// screen mode, and only then finishes.
						LightManagerService.screenModeClosing = true;
		     
					 	LightManagerService.stopScreenMode();
					 	LightManagerService.resetScreenMode();
					 
						finish();
					}
			 	}
			}.start();
		}
		
		// The slots are filled before refreshIcons reads them, so the first render already shows
		// the current notifications.
		checkNotifications();		
		
		// Runs before layout, so container heights are still 0 here, as described at
		// shiftForBurnIn.
		shiftForBurnIn();		
			
		// The first render may finish the activity at once when there are no icons and neither the
		// time nor the date is enabled.
		refreshIcons();
		
		// Uses the initial ambientLight of 100 because no sensor reading has arrived yet.
		adjustBrightness();
	}	
	
	@Override
	protected void onDestroy() 
	{
		// The shared static state belongs to a newer instance once activityInstance points elsewhere.
		if (activityInstance == this)
		{
			// Cancels all three timers so none fires into a destroyed activity.
			if (timeoutTimer != null)
			{
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			
			if (finishTimer != null)
			{
				finishTimer.cancel();
				finishTimer = null;
			}
			
			if (uiVisibilityTimer != null)
			{
				uiVisibilityTimer.cancel();
				uiVisibilityTimer = null;
			}
			
			// Clearing the instance makes closeScreenMode and startFinishTimer do nothing until
			// the next onCreate.
			activityInstance = null;
			// On the timeout path stopScreenMode has already been called, so it runs a second time
			// here.
			LightManagerService.stopScreenMode();
			// Clearing these two containers is what turns refreshIcons and shiftForBurnIn into
			// no-ops after destruction; the other view fields keep their old references.
			iconContainer = null;
			statusContainer = null;
		}

	    // super.onDestroy runs for every instance, current or not.
	    super.onDestroy();	    
	}
	
	/**
	 * A double tap outside the slot views closes the screen through finish without setting
	 * screenModeClosing, unlike closeScreenMode.
	 */
	@Override
	public boolean onDoubleTap (MotionEvent event)
	{
		finish();
		
		return(true);
	}

	/**
	 * Returning true marks these gesture callbacks as handled; none of them has any other effect.
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return(true);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return(true);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY)
	{
		return(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Starts as true so Back, Menu and Search are reported as handled and do not reach the
		// default behaviour.
		boolean bReturn = true;
				
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back does not close the screen; it only hides the system bars again.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} 
		else if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH))
		{
			// Disabled
		}
		else
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_VOLUME_UP:
			                						 
					// When volume control is off the key is still consumed, so the volume does not
					// change at all.
					if (preferences.getBoolean(context.getString(R.string.enable_volume_control_key), false))
					{
						// Raise volume level one notch 
						audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					}
				    
					break;
				    
				case KeyEvent.KEYCODE_VOLUME_DOWN:
			                						 
					if (preferences.getBoolean(context.getString(R.string.enable_volume_control_key), false))
					{
						// Lower volume level one notch 
						audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					}
	        
					break;
				    
				default:
			                						 
					// Keys not listed above fall through to the default Activity handling and
					// report its result.
					bReturn =  super.onKeyDown(keyCode, event);
	        
					break;
			}
		}
		
	    return(bReturn);
	}
	
	@Override
	public void onLongPress(MotionEvent e)
	{
		// nothing
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Stops light readings while paused, paired with the registration in onResume.
		sensorManager.unregisterListener(this);		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// SENSOR_DELAY_NORMAL sets the requested reading rate; light sensors report on change, so
		// a steady room may produce no new readings.
		sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return(true);
	}
	
	@Override
	public final void onSensorChanged (SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_LIGHT)
		{
			// The first value of a light event is the illuminance in lux, which adjustBrightness
			// adds to the user offset.
			ambientLight = event.values[0];
			
			// The refresh runs only for readings taken when the wall-clock second is a multiple of
			// 5, for example at second 10 but not 11. Several readings in that second each refresh
			// again, and with no readings nothing refreshes.
			if ((Calendar.getInstance().get(Calendar.SECOND) % 5) == 0)
			{
				refreshIcons();
				adjustBrightness();				
			}
		}
	}
	
	@Override
	public void onShowPress (MotionEvent e)
	{
		// nothing
	}
	
	@Override
	public boolean onSingleTapConfirmed (MotionEvent e)
	{
		return(true);
	}
	
	@Override
	public boolean onSingleTapUp (MotionEvent e)
	{
		return(true);
	}

	@Override
	public boolean onTouchEvent (MotionEvent event)
	{ 
	    // The activity's detector sees every touch that reaches the activity, and super still runs
	    // so default handling is kept.
	    this.gestureCompat.onTouchEvent(event); 
	
	    return super.onTouchEvent(event);
	}
}
