/*
 * Keeps a countdown in the app's package-named preferences and reports when it runs out, then
 * restarts it at a random value.
 */
package com.zalnoVio.stormFighting.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Random;

public class RandomUtils {

    private static final String NUMBER_TAP_REMAIN = "number_tap";
    private SharedPreferences sharedPreferences;


    public RandomUtils(@NonNull Context context) {
        this.sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }


    /**
     * Each call lowers the stored count by one and returns false. Once the count read is 1 or
     * less, it returns true and stores a new count in [min, max). With the default of 300, the
     * first true comes on the 300th call. from and to must differ, because Random.nextInt(0)
     * throws.
     */
    public boolean nextInt(int from, int to) {
        boolean isTap = false;
        int currentTapRemain = sharedPreferences.getInt(NUMBER_TAP_REMAIN, 300);
        if (currentTapRemain <= 1) {
            isTap = true;
        }
        int nextTapRemain;

        if (isTap) {
            // Orders the bounds, so reversed ones such as (500, 200) give a value in [200, 500).
            int min = Math.min(from, to);
            to = Math.max(from, to);
            from = min;
            nextTapRemain = from + (new Random()).nextInt(to - from);
        } else {
            nextTapRemain = currentTapRemain - 1;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NUMBER_TAP_REMAIN, nextTapRemain);
        editor.apply();

        return isTap;
    }
}
