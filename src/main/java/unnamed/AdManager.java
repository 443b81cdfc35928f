/*
 * Keeps one process-wide instance that holds at most one interstitial. If a loaded ad is held, a
 * call shows it and defers the callback until the ad is dismissed. Otherwise the call starts
 * loading an ad for a later call and runs the callback straight away. isInternetOn only delegates
 * to the home activity's network check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renvemex.screencapture.activities.Start_Application_Activity;

/**
 * Shows an interstitial before a screen opens: the callback runs once the ad is dismissed, or at
 * once when no ad is loaded, and the next ad is then requested.
 */
public class AdManager {

    private static AdManager instance;
    private InterstitialAd interstitialAd;

    public interface AdCallback {
        void callbackCall();
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static boolean isInternetOn(Context context) {
        return Start_Application_Activity.isNetworkAvailable(context);
    }

    public void displayInterstitial(Activity activity, final AdCallback callback) {
        // An ad that was created but has not finished loading falls through here and is replaced
        // by a fresh load.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    callback.callbackCall();
                }
            });
            interstitialAd.show();
            // Dropping the shown ad means the next call finds none loaded, so that call runs its
            // callback at once and loads a new ad.
            interstitialAd = null;
            return;
        }
        interstitialAd = new InterstitialAd(activity, "IMG_16_9_APP_INSTALL#INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
        // Runs without waiting for the load, so the first call on the instance never shows an ad.
        callback.callbackCall();
    }
}
