// Stand-in for Google Mobile Ads (ads are a service that is not rebuilt): it never loads an ad.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER
}
