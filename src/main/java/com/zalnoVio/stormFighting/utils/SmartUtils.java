/*
 * Sets up and shows interstitial ads from AdMob, Unity Ads and Facebook, and fetches a remote JSON
 * config that is stored through ShareUtils. init loads all three ad networks, then requests the
 * config unless the enable check already passes and a URL is stored. showAds picks at most one
 * ready network per call. It is gated by a minimum gap since the last stamp on one clock that all
 * networks share. Ad objects and that clock are static, so they outlive the activity that created
 * them.
 */
package com.zalnoVio.stormFighting.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class SmartUtils {


    private static final String ADMOB_INTERSTITIAL_ADS = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String FACEBOOK_INTERSTITIAL_ADS = "YOUR_FACEBOOK_PLACEMENT_ID";
    private static final String UNITY_INTERSTITIAL_ADS = "YOUR_UNITY_GAME_ID";
    private static final String URL_ALLOW = "http://config.example/app/index.php";
    /**
     * Minimum gaps in milliseconds since the last stamp on oldShow before each network may show
     * again.
     */
    private static final long BETWEEN_DURATION_ADMOB = 12000;
    private static final long BETWEEN_DURATION_UNITY = 8000;
    private static final long BETWEEN_DURATION_FACEBOOK = 6000;
    private static final long GAME_ENABLE = 1483393728512L;
    private static InterstitialAd facebookInterstitialAd;
    private static com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Time of the last passing ad check, in milliseconds. It is -1 until the first check, which
     * passes and only stamps the time.
     */
    private static long oldShow = -1;

    public static void init(Context activity) {
        // Ads start loading whether or not the config is fetched. The config is requested when
        // checkGameEnable fails or no URL is stored yet. The fetch runs in the background, so its
        // results reach ShareUtils only later.
        initAds(activity);
        if (!checkGameEnable(activity) || !StringUtils.valid(new ShareUtils(activity).getUrl())) {
            getConfig(activity);
        }
    }

    public static void getConfig(final Context activity) {
        AsyncTaskExecutor.executeConcurrently(new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                try {
                    // Any response is parsed as JSON: data is stored as the URL, zipped is stored
                    // as true only when it equals 1, and enable equal to 1 makes the result true.
                    // A null response, which comes from a timeout, an error or a status other than
                    // 200 or 201, skips the stores and yields false. A JSON parse error also
                    // yields false.
                    String response = getContent(URL_ALLOW, 15000);
                    boolean isAllow = false;
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (activity != null) {
                            new ShareUtils(activity).setUrl(jsonObject.optString("data"));
                            new ShareUtils(activity).setZipped(jsonObject.optInt("zipped") == 1);
                        }
                        if (jsonObject.optInt("enable") == 1) {
                            isAllow = true;
                        } else {
                            isAllow = false;
                        }
                    }
                    return isAllow;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean allowed) {
                super.onPostExecute(allowed);
                if (activity != null) {
                    // The allowed flag is written on the main thread after the fetch, so a failed
                    // fetch stores false over any earlier value.
                    new ShareUtils(activity).setAllowed(allowed);
                }
            }
        });
    }

    public static boolean checkGameEnable(Context context) {
        // True when the current time is past GAME_ENABLE or a previous fetch stored allowed as
        // true.
        return System.currentTimeMillis() > GAME_ENABLE || new ShareUtils(context).isAllowed();
    }

    /**
     * Performs a GET with the same timeout for connect and read; getConfig passes 15000 ms. Only
     * statuses 200 and 201 return a body, rebuilt line by line with each line ending in a newline.
     * Other statuses, a malformed URL or an I/O error give null. The finally block closes the
     * connection on every path.
     */
    private static String getContent(String address, int timeout) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();
            int status = connection.getResponseCode();


            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }


            return null;


        } catch (MalformedURLException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ex) {
            }
        }
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasSim = false;
        // Only SIM_STATE_READY counts; absent, locked and unknown states all give false.
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                hasSim = true;
                break;
            default:
                hasSim = false;
                break;
        }
        return hasSim;
    }


    public static void initAds(Context context) {
        // initUnity casts the context to Activity, so callers must pass an activity.
        initUnity(context);
        initAdmob(context);
        initFacebookAds(context);
    }

    private static void initUnity(Context activity) {
        UnityAds.initialize((Activity) activity, UNITY_INTERSTITIAL_ADS, null);
    }

    public static void initFacebookAds(Context context) {
        facebookInterstitialAd = new InterstitialAd(context, FACEBOOK_INTERSTITIAL_ADS);
        facebookInterstitialAd.loadAd();
    }

    /**
     * The three enable checks share oldShow and differ only in their gap. For example, 7000 ms
     * after the last stamp, the AdMob (12000) and Unity (8000) checks fail, while the Facebook
     * (6000) check passes and restamps the clock.
     */
    private static boolean admobEnable() {
        boolean result = true;
        if (oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {
            result = (System.currentTimeMillis() - oldShow) >= BETWEEN_DURATION_ADMOB;
            if (result) {
                oldShow = System.currentTimeMillis();
            }
        }
        return result;
    }

    private static boolean unityEnable() {
        boolean result = true;
        if (oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {
            result = (System.currentTimeMillis() - oldShow) >= BETWEEN_DURATION_UNITY;
            if (result) {
                oldShow = System.currentTimeMillis();
            }
        }
        return result;
    }

    private static boolean facebookEnable() {
        boolean result = true;
        if (oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {
            result = (System.currentTimeMillis() - oldShow) >= BETWEEN_DURATION_FACEBOOK;
            if (result) {
                oldShow = System.currentTimeMillis();
            }
        }
        return result;
    }


    private static void initAdmob(Context activity) {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ADS);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Static fields are initialized in textual order when the class loads, before initAdmob can
     * run, so this listener exists by the time it is attached. After an ad closes, a new one is
     * requested so that the next showAds call can find an ad loaded.
     */
    private static AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    };

    /**
     * Tries AdMob on about half of calls (nextInt(100) > 50 is 49 of 100), then Unity, then
     * Facebook. An enable check that passes restarts the shared clock, so each network's check
     * runs only once its ad is ready.
     */
    public static void showAds(Context mContext) {


        if (new Random().nextInt(100) > 50 && interstitialAd != null && interstitialAd.isLoaded() && admobEnable()) {
            interstitialAd.show();
        } else {

            // Unity and Facebook are reached only when AdMob was skipped by the random draw, was
            // not loaded, or was shown too recently.
            if (UnityAds.isReady() && unityEnable()) {
                UnityAds.show((Activity) mContext);

            } else if (facebookInterstitialAd.isAdLoaded() && facebookEnable()) {
                facebookInterstitialAd.show();
            }
        }
    }


    /**
     * Unity-only variant of showAds, under the same 8000 ms gap and the shared clock.
     */
    public static void showUnityAds(Context mContext) {
        if (UnityAds.isReady() && unityEnable()) {
            UnityAds.show((Activity) mContext);

        }
    }
}
