/*
 * Drives MainActivity under Robolectric from launch to handing a game to PpssppActivity. Setup
 * gives the installed package a signing certificate and routes every AsyncTask onto a paused
 * executor, so background work runs only when a test calls background.runAll(), and main-thread
 * work runs only when the main looper is idled. The helpers chain together: launch, then tapStart
 * (click and idle), then tapStartToExtract (grant storage, tap, run background work, idle again so
 * results reach the views). The tests cover a game already extracted, the permission dialog, a
 * good encrypted OBB opened with HashKeyUtils.getHashKey, and three archives that must end in the
 * extract-error state.
 */
package com.zalnoVio.stormFighting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zalnoVio.stormFighting.utils.HashKeyUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.ppsspp.ppsspp.PpssppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds only the source files that go into archives; the OBB itself is written under
     * Robolectric's external storage directory.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Queued tasks wait here until runAll(), which lets a test see pending work with
     * hasQueuedTasks() and decide when background results are delivered.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private Application app;

    @Before
    public void installSigned() {
        // Every test starts from a fresh application, so files and toasts from earlier tests are
        // gone.
        app = RuntimeEnvironment.getApplication();
        // An installed APK has a signing certificate, and the archive password is made from it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        // This must happen before launch, because launching already queues the config fetch that
        // startShowsTheStartImageWithTheDownloadPanelHidden checks for.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private MainActivity launch() {
        // Going through the launcher intent also checks that the manifest makes MainActivity the
        // entry point; setup() then takes it through create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static void tapStart(MainActivity activity) {
        activity.findViewById(R.id.start).performClick();
        // The click may post its dialog or other work to the main looper, so idling is needed
        // before the test can see it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With storage permission granted, taps start and lets the extraction of the OBB finish. */
    private MainActivity tapStartToExtract() {
        // Granting before launch means the tap goes straight to extraction, with no permission
        // dialog to answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        tapStart(activity);
        // Runs the extraction and any queued config fetch; the following idle delivers their
        // results, which are posted back to the main looper.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertPlays(MainActivity activity, File game) {
        // getNextStartedActivity consumes the intent it returns, so each started activity can be
        // checked only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PpssppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(game), started.getData());
        // After handing off the game, the start screen is expected to close itself.
        assertTrue(activity.isFinishing());
    }

    /** The extraction failed: the error shows and the start button can be tapped again. */
    private static void assertExtractError(MainActivity activity) {
        // This exact toast text, with its newline and space, is what the test expects after a
        // failed extraction.
        assertEquals("Extract Error.\n Please contact support", ShadowToast.getTextOfLatestToast());
        ImageView start = activity.findViewById(R.id.start);
        assertTrue(start.isClickable());
        // The image must be back to R.drawable.start, not the unzip image shown while extraction
        // runs.
        assertEquals(R.drawable.start, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        // Nothing may have been started, so a broken archive never reaches the emulator.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private File obb() {
        // The archive is expected at <external storage>/Android/obb/<package name>/main.obb; the
        // parent folders are created so that Archives can write the file there.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName() + "/main.obb");
        obb.getParentFile().mkdirs();
        return obb;
    }

    @Test
    public void startShowsTheStartImageWithTheDownloadPanelHidden() {
        MainActivity activity = launch();

        ImageView start = activity.findViewById(R.id.start);
        assertEquals(R.drawable.start, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        // No config is stored yet, so it is asked for.
        assertTrue(background.hasQueuedTasks());
    }

    @Test
    public void tapStartPlaysAnExtractedGame() throws Exception {
        // An existing filesDir/data/game.iso is the only setup, so a tap must play at once, with
        // no permission request and no extraction.
        File game = new File(app.getFilesDir(), "data/game.iso");
        game.getParentFile().mkdirs();
        assertTrue(game.createNewFile());
        MainActivity activity = launch();

        tapStart(activity);

        assertPlays(activity, game);
    }

    /**
     * Without a game or permission, tapping shows the explanation dialog first; its positive
     * button requests WRITE_EXTERNAL_STORAGE with request code 101.
     */
    @Test
    public void tapStartWithoutGameAsksForStoragePermission() {
        MainActivity activity = launch();
        tapStart(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.request_permission_storage_message), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty result array is treated like a denial, so the two answers give two toasts with
        // the denied message.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());

        // No background work is run after the grant, so the test sees the in-progress state: panel
        // visible, unzip image, start not clickable.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ImageView start = activity.findViewById(R.id.start);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        assertEquals(R.drawable.unzip, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertFalse(start.isClickable());
    }

    @Test
    public void cancelOnThePermissionDialogFinishes() {
        MainActivity activity = launch();
        tapStart(activity);

        // Cancelling the explanation dialog ends the activity instead of returning to the start
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapStartExtractsTheObbMovesPspAndPlays() throws Exception {
        // Bytes 7, 8, 9 let the test compare the extracted game with its source.
        File iso = temp.newFile("game.iso");
        Files.write(iso.toPath(), new byte[]{7, 8, 9});
        File psp = temp.newFolder("PSP");
        assertTrue(new File(psp, "new.sav").createNewFile());
        // A save that already exists in external PSP must be gone once the archive's PSP folder
        // has been moved in.
        File oldSave = new File(Environment.getExternalStorageDirectory(), "PSP/old.sav");
        oldSave.getParentFile().mkdirs();
        assertTrue(oldSave.createNewFile());
        // The archive password comes from the signature set in installSigned, so the same app can
        // open it.
        Archives.encrypted(obb(), HashKeyUtils.getHashKey(app), iso, psp);

        MainActivity activity = tapStartToExtract();

        File game = new File(app.getFilesDir(), "data/game.iso");
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(game.toPath()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PSP/new.sav").exists());
        assertFalse(oldSave.exists());
        // The PSP folder is moved out of filesDir/data, not copied.
        assertFalse(new File(app.getFilesDir(), "data/PSP").exists());
        assertPlays(activity, game);
    }

    @Test
    public void anArchiveWithAnEntryOutsideTheFolderIsRefused() throws Exception {
        // zip4j itself refuses "../x", not a sibling folder whose name starts like the target's.
        Archives.plain(obb(), "../data2/x");

        MainActivity activity = tapStartToExtract();

        // An entry named ../data2/x must not create the sibling folder data2.
        assertFalse(new File(app.getFilesDir(), "data2/x").exists());
        assertExtractError(activity);
    }

    @Test
    public void anArchiveWithNoGameEndsInExtractError() throws Exception {
        // The entry extracts normally, yet with no game.iso the attempt still counts as failed.
        Archives.plain(obb(), "readme.txt");

        MainActivity activity = tapStartToExtract();

        assertTrue(new File(app.getFilesDir(), "data/readme.txt").exists());
        assertExtractError(activity);
    }

    @Test
    public void anArchiveWithAnotherPasswordEndsInExtractError() throws Exception {
        File iso = temp.newFile("game.iso");
        Files.write(iso.toPath(), new byte[]{7, 8, 9});
        // The archive is encrypted with a password the app does not derive, so nothing may be
        // extracted.
        Archives.encrypted(obb(), "another password", iso);

        MainActivity activity = tapStartToExtract();

        assertFalse(new File(app.getFilesDir(), "data/game.iso").exists());
        assertExtractError(activity);
    }
}
