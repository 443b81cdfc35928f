// Stand-in for the Facebook Audience Network SDK (ads are a service that is not rebuilt): it never loads an ad.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
