/*
 * Reads the Wi-Fi hotspot state by calling WifiManager's getWifiApState through reflection and
 * mapping the result onto WifiApState.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

public class WifiApController {

    private final WifiManager wifiManager;

    public WifiApController(final Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public enum WifiApState {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    public WifiApState getApState() {
        try {
            final Method method = wifiManager.getClass().getMethod("getWifiApState");

            int state = ((Integer) method.invoke(wifiManager));

            // normalize states reported with an offset of 10
            if (state >= 10) {
                state = state - 10;
            }
            return WifiApState.class.getEnumConstants()[state];
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return WifiApState.WIFI_AP_STATE_FAILED;
        }
    }

    public boolean isApEnabled() {
        return getApState() == WifiApState.WIFI_AP_STATE_ENABLED;
    }

}
