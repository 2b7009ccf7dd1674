// Stand-in for the Google Mobile Ads class of this name (the ads library is not served here).
// It loads and shows no ad; only the members this app calls exist.
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
