/*
 * Stand-in for the Unity Ads SDK, which can't be had here: only the members that SmartUtils
 * calls. initialize() loads an ad and makes it ready; show() consumes it and counts it in shows.
 */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public static int shows;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, Object listener) {
        // Ready at once with the arguments ignored; the real SDK becomes ready later.
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        if (ready) {
            ready = false;
            shows++;
        }
    }
}
