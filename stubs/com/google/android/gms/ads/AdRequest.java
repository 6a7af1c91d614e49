// Stand-in for the ad service's AdRequest (the real one is not served here): only what Adds calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
