// Stand-in for the ad service's AdListener (the real one is not served here): only what Adds calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
