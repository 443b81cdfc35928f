/*
 * Lazily creates one shared instance, whose only job is to build a plain AdRequest with no extras
 * for the gallery banner to load.
 */
package com.renvemex.screencapture;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad request for the gallery's banner.
 */
public class AppController {

    private static AppController instance;

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
