// Stand-in for the Google Mobile Ads class of this name (the ads library is not served here).
// It loads and shows no ad; only the members this app calls exist.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when an ad has loaded; the stand-in never loads one. */
    public void onAdLoaded() {
    }
}
