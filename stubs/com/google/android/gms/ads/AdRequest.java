// Stand-in for Google Mobile Ads (ads are a service that is not rebuilt): it never loads an ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
