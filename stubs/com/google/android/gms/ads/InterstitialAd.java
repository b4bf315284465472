/*
 * Stand-in for the AdMob SDK's interstitial ad, which can't be had here: only the members that
 * SmartUtils calls. A load makes the ad ready; show() consumes it, counts it in shows and closes
 * it again at once, as a user would, so the listener hears onAdOpened and onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public static int shows;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Ready, with onAdLoaded called at once; the real SDK calls back later, after a network
        // load.
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shows++;
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
