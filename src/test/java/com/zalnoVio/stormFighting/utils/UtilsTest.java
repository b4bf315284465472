/*
 * Robolectric checks for small helpers: the countdown in RandomUtils.nextInt,
 * SmartUtils.hasSimCard reading the SIM state, and which of LogUtils and Log write to the log.
 */
package com.zalnoVio.stormFighting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nextIntCountsDownThenStoresAValueBetweenReversedBounds() {
        // A fresh RandomUtils returns false for 299 calls and true on the 300th.
        RandomUtils random = new RandomUtils(app);
        for (int i = 0; i < 299; i++) {
            assertFalse(random.nextInt(3, 2));
        }
        assertTrue(random.nextInt(3, 2));

        // The value stored between the bounds 2 and 3 is 2: one more call counts down, then a tap.
        assertFalse(random.nextInt(3, 2));
        assertTrue(random.nextInt(3, 2));
    }

    @Test
    public void hasSimCardOnlyWhenTheSimIsReady() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Only SIM_STATE_READY counts as having a SIM; a PIN-locked card counts as none.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(SmartUtils.hasSimCard(app));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertFalse(SmartUtils.hasSimCard(app));
    }

    @Test
    public void logUtilsLogsEventsAtInfoWhileLogStaysSilent() {
        LogUtils.handlerTouchBegin();
        Log.e("not while DEBUG is false");

        // LogUtils writes one INFO entry under its tag, while Log.e leaves its own tag empty.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tag--------");
        assertEquals(1, logs.size());
        assertEquals(android.util.Log.INFO, logs.get(0).type);
        assertEquals("handler touch begin", logs.get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("---------------------").isEmpty());
    }
}
