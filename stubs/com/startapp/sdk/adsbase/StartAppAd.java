// Stand-in for the StartApp ad SDK's ad (ads are not part of this project): no splash or
// interstitial ever shows.
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }
}
