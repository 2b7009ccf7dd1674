// Stand-in for the Google Mobile Ads class of this name (the ads library is not served here).
// It loads and shows no ad; only the members this app calls exist.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
