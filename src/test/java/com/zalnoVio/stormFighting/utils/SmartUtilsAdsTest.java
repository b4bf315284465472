package com.zalnoVio.stormFighting.utils;

import static org.junit.Assert.assertEquals;

import com.unity3d.ads.UnityAds;

import org.junit.Test;

/**
 * Runs outside Robolectric on the real clock, so that SmartUtils starts with no ad shown yet and
 * no AdMob ad loaded.
 */
public class SmartUtilsAdsTest {

    @Test
    public void showAdsFallsBackFromAdmobUnderTheSharedRateLimit() {
        SmartUtils.initFacebookAds(null);
        // Makes one Unity ad ready.
        UnityAds.initialize(null, "game", null);

        SmartUtils.showAds(null);
        assertEquals("Unity stands in for the AdMob ad that isn't loaded", 1, UnityAds.shows);

        // A Unity ad is ready again, so only the rate limit keeps both calls from showing it.
        UnityAds.initialize(null, "game", null);
        SmartUtils.showAds(null);
        SmartUtils.showUnityAds(null);
        assertEquals("nothing is shown inside the rate limit", 1, UnityAds.shows);
        assertEquals(0, com.facebook.ads.InterstitialAd.shows);
    }
}
