/*
 * Runs SmartUtils.getConfig against a ConfigServer on loopback and reads back what it stored
 * through ShareUtils. The fetch runs as an AsyncTask on a paused executor, so each fetch is run
 * with runAll() and its result delivered by idling the main looper. One test covers a good answer
 * and the check that init then fetches nothing more; the other covers a 404 and a server that is
 * down.
 */
package com.zalnoVio.stormFighting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import config.example.ConfigServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SmartUtilsTest {

    private final PausedExecutorService background = new PausedExecutorService();
    private Application app;
    private ShareUtils shared;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reads the same stored values that SmartUtils writes, so the test can check them.
        shared = new ShareUtils(app);
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** The app's config URL stays as it is; the proxy settings (host set by the build) send its request to the server. */
    private void getConfigFrom(ConfigServer server) {
        // Only the port changes between servers, because each ConfigServer binds a free loopback
        // port.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        SmartUtils.getConfig(app);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getConfigStoresTheServersAnswerAndInitFetchesNoMore() throws Exception {
        // enable 1 is read as allowed, data as the stored URL, and zipped 0 as false.
        ConfigServer server = new ConfigServer("{\"enable\":1,\"data\":\"http://game.example/main.obb\",\"zipped\":0}");
        try {
            getConfigFrom(server);
        } finally {
            server.stop();
        }

        assertTrue(shared.isAllowed());
        assertEquals("http://game.example/main.obb", shared.getUrl());
        assertFalse(shared.getZipped());

        // init must queue no fetch while a URL is stored.
        SmartUtils.init(Robolectric.buildActivity(Activity.class).get());
        assertFalse("nothing is fetched while a URL is stored", background.hasQueuedTasks());
    }

    @Test
    public void noAnswerOrABadOneStoresNotAllowed() throws Exception {
        ConfigServer server = new ConfigServer(null);
        // Setting allowed to true first ensures that a false afterwards comes from this fetch.
        shared.setAllowed(true);
        getConfigFrom(server);
        assertFalse("a 404", shared.isAllowed());

        // After stop the connection itself fails, which must also store not allowed.
        server.stop();
        shared.setAllowed(true);
        getConfigFrom(server);
        assertFalse("a server that is down", shared.isAllowed());
    }
}
