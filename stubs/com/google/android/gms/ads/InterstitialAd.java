// Stand-in for the ad service's InterstitialAd (the real one is not served here): no network.
// loadAd drops any ready ad and makes a new one ready LOAD_MS later on the main thread;
// show logs the ad unit, clears ready and tells the listener it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    public static final long LOAD_MS = 1000;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ready = () -> loaded = true;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = false;
        handler.removeCallbacks(ready);
        handler.postDelayed(ready, LOAD_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Log.i("InterstitialAd", "Showing interstitial ad " + adUnitId);
        loaded = false;
        // The listener is told it closed at once, with no onAdOpened first, unlike the real
        // interstitial, which reports closing only after the user dismisses it.
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
