/*
 * Runs an LED test from a checkbox preference. Each click toggles the box and calls
 * executeLedTest, which reads color, flash-rate, on-time and static-mode choices from the default
 * shared preferences and turns them into the LED fields of a Notification. The notification is
 * posted through LightManagerService's notification manager under one of two ids, depending on the
 * operating mode; when test_enable_key is off, the test light is cancelled instead. The Context
 * lives in a static field set by the XML constructor, so static executeLedTest depends on an
 * instance having been constructed and uses the most recent one's context.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Toast;

public class LedTestCheckBoxPreference extends CheckBoxPreference
{
    /**
     * Static, so every instance shares it and each XML-built instance overwrites it;
     * executeLedTest reads it because it has no instance of its own.
     */
    private static Context context;
    /**
     * Static like context; assigned at the start of each executeLedTest run and checked for null
     * in its catch.
     */
    private static SharedPreferences prefs;

    /**
     * Leaves the static context untouched, so it depends on an instance built with the
     * two-argument constructor.
     */
    protected LedTestCheckBoxPreference()
    {
        super(null);
    }

    public LedTestCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LedTestCheckBoxPreference.context = context;
    }

    @Override
    protected void onClick()
    {
        // super.onClick toggles the checkbox first, then the test runs with its alert shown.
        super.onClick();

        executeLedTest(true);
    }

    /**
     * Static so it can run without an instance; with doAlert false it skips the dialog but
     * otherwise posts or cancels the light the same way.
     */
    public static void executeLedTest(boolean doAlert)
    {
        // Stays -1 unless the flash-rate choice parses to 0 through 5. Any value other than 0
        // takes the off-time formula below rather than the static-mode branch.
        int signal = -1;

        try
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // With the test switched off, the else branch at the end cancels the test light
            // instead of posting one.
            if(prefs.getBoolean(context.getString(R.string.test_enable_key), false))
            {
                if(doAlert)
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setMessage(context.getString(R.string.test_alert_message));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }

                // Int fields start at 0, so a color index outside 0 to 9 leaves ledARGB at 0, and
                // an on-time index outside 0 to 5 leaves ledOnMS at 0.
                final Notification notification = new Notification();

                // Indexes 0 to 8 read a user-editable hex for each named color, and 9 reads the
                // test's own custom color. A non-numeric stored index throws NumberFormatException
                // into the catch.
                switch (Integer.parseInt(prefs.getString(context.getString(R.string.test_color_key), context.getString(R.string.test_color_defaultvalue))))
                {
                    case 0:
                        String red = prefs.getString(context.getString(R.string.color_map_red_key), context.getString(R.string.color_map_red_default));
                        if(LightManagerService.isValidHexColor(red))
                        {
                            // For a valid six-digit hex, parseColor returns an opaque color, and
                            // subtracting 16777216 (0x01000000) lowers only the alpha byte:
                            // "ff0000" gives 0xFFFF0000, minus 0x01000000 is 0xFEFF0000.
                            notification.ledARGB = Color.parseColor("#" + red) - 16777216;
                        }
                        else
                        {
                            // An invalid stored hex falls back to a fixed color with full alpha.
                            notification.ledARGB = Color.RED;
                        }
                        break;
                    case 1:
                        String orange = prefs.getString(context.getString(R.string.color_map_orange_key), context.getString(R.string.color_map_orange_default));
                        if(LightManagerService.isValidHexColor(orange))
                        {
                            notification.ledARGB = Color.parseColor("#" + orange) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.rgb(255, 96, 0);
                        }
                        break;
                    case 2:
                        String yellow = prefs.getString(context.getString(R.string.color_map_yellow_key), context.getString(R.string.color_map_yellow_default));
                        if(LightManagerService.isValidHexColor(yellow))
                        {
                            notification.ledARGB = Color.parseColor("#" + yellow) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.YELLOW;
                        }
                        break;
                    case 3:
                        String green = prefs.getString(context.getString(R.string.color_map_green_key), context.getString(R.string.color_map_green_default));
                        if(LightManagerService.isValidHexColor(green))
                        {
                            notification.ledARGB = Color.parseColor("#" + green) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.GREEN;
                        }
                        break;
                    case 4:
                        String blue = prefs.getString(context.getString(R.string.color_map_blue_key), context.getString(R.string.color_map_blue_default));
                        if(LightManagerService.isValidHexColor(blue))
                        {
                            notification.ledARGB = Color.parseColor("#" + blue) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.BLUE;
                        }
                        break;
                    case 5:
                        String pink = prefs.getString(context.getString(R.string.color_map_pink_key), context.getString(R.string.color_map_pink_default));
                        if(LightManagerService.isValidHexColor(pink))
                        {
                            notification.ledARGB = Color.parseColor("#" + pink) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.rgb(255, 0, 255);
                        }
                        break;
                    case 6:
                        String purple = prefs.getString(context.getString(R.string.color_map_purple_key), context.getString(R.string.color_map_purple_default));
                        if(LightManagerService.isValidHexColor(purple))
                        {
                            notification.ledARGB = Color.parseColor("#" + purple) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.rgb(99, 0, 255);
                        }
                        break;
                    case 7:
                        String white = prefs.getString(context.getString(R.string.color_map_white_key), context.getString(R.string.color_map_white_default));
                        if(LightManagerService.isValidHexColor(white))
                        {
                            notification.ledARGB = Color.parseColor("#" + white) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.WHITE;
                        }
                        break;
                    case 8:
                        String cyan = prefs.getString(context.getString(R.string.color_map_cyan_key), context.getString(R.string.color_map_cyan_default));
                        if(LightManagerService.isValidHexColor(cyan))
                        {
                            notification.ledARGB = Color.parseColor("#" + cyan) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.CYAN;
                        }
                        break;
                    case 9:
                        // With nothing stored, the custom color takes the white default resource
                        // as its fallback value.
                        String custom = prefs.getString(context.getString(R.string.test_custom_color_key), context.getString(R.string.color_map_white_default));
                        if(LightManagerService.isValidHexColor(custom))
                        {
                            notification.ledARGB = Color.parseColor("#" + custom) - 16777216;
                        }
                        else
                        {
                            notification.ledARGB = Color.WHITE;
                        }
                        break;
                }

                // The chosen number becomes the blink-cycle length in seconds, because the
                // off-time below is signal * 1000 minus the on-time; 0 selects the static modes.
                switch (Integer.parseInt(prefs.getString(context.getString(R.string.test_flashrate_key), context.getString(R.string.test_flashrate_defaultvalue))))
                {
                    case 0:
                        signal = 0;
                        break;
                    case 1:
                        signal = 1;
                        break;
                    case 2:
                        signal = 2;
                        break;
                    case 3:
                        signal = 3;
                        break;
                    case 4:
                        signal = 4;
                        break;
                    case 5:
                        signal = 5;
                        break;
                    default:
                        break;
                }

                notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;

                // Applies when the release string is "N" or the SDK level is 24 or higher;
                // otherwise vibrate is left unset.
                if(Build.VERSION.RELEASE.equals("N") || android.os.Build.VERSION.SDK_INT >= 24)
                {
                    notification.vibrate = new long[] { 0 };
                }

                // LG devices other than the Nexus 4 default to the second static mode
                String static_led = String.valueOf(0);
                if(android.os.Build.MANUFACTURER.toLowerCase().contains("lge"))
                {
                    if(!Build.MODEL.contains("Nexus 4"))
                    {
                        static_led = String.valueOf(1);
                    }
                }

                // On-time index values 0, 1, 4 and 5 give fixed durations and 3 gives 0 ms. Value
                // 2 gives 1000 ms, or 999 ms when the static-mode preference, defaulting to
                // static_led, is 1.
                switch (Integer.parseInt(prefs.getString(context.getString(R.string.led_turn_on_time_key), context.getString(R.string.led_turn_on_time_defaultvalue))))
                {
                    case 0:
                        notification.ledOnMS = 500;
                        break;
                    case 1:
                        notification.ledOnMS = 750;
                        break;
                    case 2:
                        if(Integer.parseInt(prefs.getString(context.getString(R.string.led_static_key), static_led)) == 1)
                        {
                            notification.ledOnMS = 999;
                        }
                        else
                        {
                            notification.ledOnMS = 1000;
                        }
                        break;
                    case 3:
                        notification.ledOnMS = 0;
                        break;
                    case 4:
                        notification.ledOnMS = 100;
                        break;
                    case 5:
                        notification.ledOnMS = 300;
                        break;
                }

                // With signal 0, the static mode replaces both durations. A mode value outside 0
                // to 2 keeps the on-time chosen above and an off-time of 0.
                if(signal == 0)
                {
                    switch (Integer.parseInt(prefs.getString(context.getString(R.string.led_static_key), static_led)))
                    {
                        case 0:
                            notification.ledOnMS = 500;
                            notification.ledOffMS = 0;
                            break;
                        case 1:
                            // Mode 1 pairs a very long on-time with a 1 ms off-time, and mode 2
                            // uses the same on-time with no off-time.
                            notification.ledOnMS = 99999000;
                            notification.ledOffMS = 1;
                            break;
                        case 2:
                            notification.ledOnMS = 99999000;
                            notification.ledOffMS = 0;
                            break;
                    }
                }
                else
                {
                    // The off-time fills the rest of the cycle: signal 3 with on-time 750 gives
                    // 2250 ms off and 3000 ms per blink, while signal 1 with on-time 1000 gives 0.
                    notification.ledOffMS = signal * 1000 - notification.ledOnMS;
                }

                // In operating mode 1, the service's LEDs are reset and refreshed before the test
                // posts under id 8916. In any other mode, every notification from the manager is
                // cancelled and the test posts under id 8905.
                if(Integer.parseInt(prefs.getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue))) == 1)
                {
                    LightManagerService.resetLeds();

                    LightManagerService.refreshLed(false);

                    LightManagerService.notificationManager.notify(8916, notification);
                }
                else
                {
                    LightManagerService.notificationManager.cancelAll();

                    LightManagerService.notificationManager.notify(8905, notification);
                }
            }
            else
            {
                // When the test is switched off, mode 1 goes through
                // LightManagerService.cancelLight, and any other mode cancels only id 8905, the id
                // used above.
                if(Integer.parseInt(prefs.getString(context.getString(R.string.operating_mode_key), context.getString(R.string.operating_mode_defaultvalue))) == 1)
                {
                    LightManagerService.cancelLight(19, false, true);
                }
                else
                {
                    LightManagerService.notificationManager.cancel(8905);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure above, including a bad number in a preference, only shows a toast, and
            // only while show_toast_key is on (on by default). With no context, prefs was never
            // set and nothing can be shown.
            if(prefs != null && prefs.getBoolean(context.getString(R.string.show_toast_key), true))
            {
                Toast.makeText(context, "CustomCheckBoxPreference fnExecuteLEDTesting() - " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
