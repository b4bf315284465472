/*
 * Stand-in for the Facebook Audience Network interstitial ad, which can't be had here: only the
 * members that SmartUtils calls. A load makes the ad ready; show() consumes it and counts it in
 * shows.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public static int shows;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        // Ready at once; the real SDK loads over the network.
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shows++;
        }
    }
}
