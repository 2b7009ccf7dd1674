// Stand-in for the Google Mobile Ads class of this name (the ads library is not served here).
// It loads and shows no ad; only the members this app calls exist.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view: loadAd requests nothing, so the listener is never called and the view stays as set. */
public class NativeExpressAdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private VideoOptions videoOptions;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }
}
