// Stand-in for Google Mobile Ads (ads are a service that is not rebuilt): it never loads an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
