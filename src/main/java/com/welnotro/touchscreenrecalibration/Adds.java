package com.welnotro.touchscreenrecalibration;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial in a static field, so each new Adds replaces the ad that any earlier
 * instance created and loaded.
 */
public class Adds
{
    public static InterstitialAd mInterstitialAd ;
    private static Handler mHandler = new Handler();

    // --------------------------------------------------------------------------------
    // Constructor for add initialisation
    // --------------------------------------------------------------------------------
    public Adds( Context context ){
        initialise( context );
    }

    // --------------------------------------------------------------------------------
    // Set the valriables for initializing the add
    // --------------------------------------------------------------------------------
    private void initialise( Context context ) {

        mInterstitialAd = new InterstitialAd( context );
        mInterstitialAd.setAdUnitId( "ca-app-pub-0000000000000000/0000000000" );
        mInterstitialAd.setAdListener( new AdListener() {

            @Override
            public void onAdClosed()
            {
                // An interstitial is shown once per load, so a new load starts on every close to
                // have one ready for the next showAdd call.
                requestNewInterstitial();
            }
        } );
        requestNewInterstitial();
    }

    // --------------------------------------------------------------------------------
    // Request for new add
    // --------------------------------------------------------------------------------
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd( adRequest );
    }

    // --------------------------------------------------------------------------------
    // Show the add at a particular time
    // --------------------------------------------------------------------------------
    public void showAdd( long time ) {

        //Run after the particular time
        mHandler.postDelayed(new Runnable() {
            // Loaded state is checked when the delay ends, not when showAdd is called; if nothing
            // is loaded then, this call shows nothing and does not retry.
            @Override
            public void run() {
                //Is add loaded, show it
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }, time );
        // Runs at once, before the delayed show, so a load is already requested by the time the
        // delay ends; a ready ad is kept, as a new load would drop it.
        if ( !mInterstitialAd.isLoaded() ) {
            requestNewInterstitial();
        }
    }
}
