/*
 * Getters and setters for a config URL, a zipped flag and an allowed flag, kept in the app's
 * package-named preferences file, which RandomUtils also uses.
 */
package com.zalnoVio.stormFighting.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class ShareUtils {

    private static final String ALLOWED = "allowed";
    private SharedPreferences sharedPreferences;
    private static final String URL = "url";
    private static final String ZIPPED = "zipped";

    /**
     * Writes use apply, so they reach disk in the background but are visible at once to reads
     * through the same preferences.
     */
    public void setUrl(String url) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(URL, url);
        editor.apply();
    }

    public String getUrl() {
        // Returns null until setUrl has stored a value.
        return sharedPreferences.getString(URL, null);
    }

    public void setZipped(boolean zipped) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ZIPPED, zipped);
        editor.apply();
    }

    public boolean getZipped() {
        // An unset flag reads as true.
        return sharedPreferences.getBoolean(ZIPPED, true);
    }

    public ShareUtils(@NonNull Context context) {
        this.sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }


    public void setAllowed(boolean isAllowed) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ALLOWED, isAllowed);
        editor.apply();
    }

    public boolean isAllowed() {
        // An unset flag reads as false.
        return sharedPreferences.getBoolean(ALLOWED, false);
    }
}
