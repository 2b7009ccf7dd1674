/*
 * Hands 17 bitmaps from a background thread to the UI thread. There, applyBrightness picks one
 * dimming factor from ambient light and the brightness setting and passes it, with the bitmaps, to
 * ScreenModeActivity's update methods. doInBackground only packs the array into a list, while
 * onPostExecute, which AsyncTask runs on the main thread, does the screen updates. execute must
 * receive a Bitmap array of at least 17 elements.
 */
package com.dramevel.lightmanager2;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ScreenModeBitmapTask extends AsyncTask {
    /**
     * Copies the first 17 bitmaps in order; any beyond that are dropped, and fewer than 17 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected List<Bitmap> buildBitmapList(Bitmap... params) {
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(params[0]);
        bitmapList.add(params[1]);
        bitmapList.add(params[2]);
        bitmapList.add(params[3]);
        bitmapList.add(params[4]);
        bitmapList.add(params[5]);
        bitmapList.add(params[6]);
        bitmapList.add(params[7]);
        bitmapList.add(params[8]);
        bitmapList.add(params[9]);
        bitmapList.add(params[10]);
        bitmapList.add(params[11]);
        bitmapList.add(params[12]);
        bitmapList.add(params[13]);
        bitmapList.add(params[14]);
        bitmapList.add(params[15]);
        bitmapList.add(params[16]);

        return bitmapList;
    }

    protected void applyBrightness(List<Bitmap> bitmapList) {
        float brightnessFactor;

        int currentScreenBrightness = ScreenModeActivity.preferences.getInt(ScreenModeActivity.context.getString(R.string.screen_brightness_key),
                Integer.parseInt(ScreenModeActivity.context.getString(R.string.screen_brightness_defaultvalue)));
        // The arithmetic stays integer until the assignment: a brightness of 30 gives 27000 /
        // 10000 = 2, not 2.7, so the boost moves in whole steps.
        float brightnessBoost = currentScreenBrightness * currentScreenBrightness * currentScreenBrightness / 10000;

        // Maps ambientLight plus boost onto a factor from 0.1 to 1.0, with thresholds roughly
        // doubling. Example: ambientLight 0 plus boost 12 falls in the "≤ 20" band, giving 0.6.
        if (ScreenModeActivity.ambientLight + brightnessBoost <= 0.0f) brightnessFactor = 0.1f;
        else if (ScreenModeActivity.ambientLight + brightnessBoost <= 1.0f) brightnessFactor = 0.2f;
        else if (ScreenModeActivity.ambientLight + brightnessBoost <= 3.0f) brightnessFactor = 0.3f;
        else if (ScreenModeActivity.ambientLight + brightnessBoost <= 5.0f) brightnessFactor = 0.4f;
        else if (ScreenModeActivity.ambientLight + brightnessBoost <= 10.0f) brightnessFactor = 0.5f;
        else if (ScreenModeActivity.ambientLight + brightnessBoost <= 20.0f) brightnessFactor = 0.6f;
        else if (ScreenModeActivity.ambientLight + brightnessBoost <= 40.0f) brightnessFactor = 0.7f;
        else if (ScreenModeActivity.ambientLight + brightnessBoost <= 80.0f) brightnessFactor = 0.8f;
        else if (ScreenModeActivity.ambientLight + brightnessBoost <= 160.0f) brightnessFactor = 0.9f;
        else brightnessFactor = 1.0f;

        // Index order matters: 0 to 4 go to the icon row, 5 to the battery and 6 to 16 to the
        // status icons; time and date receive only the factor.
        ScreenModeActivity.updateIconRow(
                bitmapList.get(0),
                bitmapList.get(1),
                bitmapList.get(2),
                bitmapList.get(3),
                bitmapList.get(4),
                brightnessFactor);
        ScreenModeActivity.updateBatteryDisplay(bitmapList.get(5), brightnessFactor);
        ScreenModeActivity.updateStatusIcons(
                bitmapList.get(6),
                bitmapList.get(7),
                bitmapList.get(8),
                bitmapList.get(9),
                bitmapList.get(10),
                bitmapList.get(11),
                bitmapList.get(12),
                bitmapList.get(13),
                bitmapList.get(14),
                bitmapList.get(15),
                bitmapList.get(16),
                brightnessFactor);
        ScreenModeActivity.updateTimeDisplay(brightnessFactor);
        ScreenModeActivity.updateDateDisplay(brightnessFactor);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs params to be an actual Bitmap array.
        return buildBitmapList((Bitmap[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyBrightness((List<Bitmap>)result);
    }
}
