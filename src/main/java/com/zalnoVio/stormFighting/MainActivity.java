/*
 * Launch screen that gets a PSP game image ready and hands it to the PPSSPP emulator activity. A
 * tap on the start button looks in the app's files/data folder for an .iso or .cso file and plays
 * it at once. Otherwise, once storage permission is granted, it unzips the first .obb in the app's
 * external obb folder into files/data, using the signing-key hash as the archive password. zip4j
 * extracts on its own thread while an AsyncTask polls its progress monitor and drives the progress
 * bar. The task then moves any extracted PSP folder to external storage and calls playGame, which
 * shows an ad and starts the emulator.
 */
package com.zalnoVio.stormFighting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnoVio.stormFighting.utils.AsyncTaskExecutor;
import com.zalnoVio.stormFighting.utils.HashKeyUtils;
import com.zalnoVio.stormFighting.utils.SmartUtils;
import com.zalnoVio.stormFighting.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.apache.commons.io.FileUtils;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 101;
    private ImageView startBtn;
    private ProgressBar downloading;
    private LinearLayout layoutDownload;
    /**
     * Password for encrypted archives, read once in onCreate; it is null when the signature lookup
     * fails.
     */
    private String hashKey;
    private TextView downloadingText;
    /**
     * Built once in init with a Cancel button that closes the activity; checkStoragePermission
     * adds the OK button each time it shows the dialog.
     */
    private AlertDialog.Builder warningStoragePermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hashKey = HashKeyUtils.getHashKey(MainActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // SmartUtils.init casts this context to Activity for Unity Ads, so it must receive the
        // activity itself. It also starts ad loading and may fetch remote config in the
        // background.
        SmartUtils.init(this);
        setContentView(R.layout.activity_main);
        // init looks up views from activity_main, so it must run after setContentView.
        init();
    }

    private void init() {
        startBtn = findViewById(R.id.start);
        startBtn.setOnClickListener(this);
        layoutDownload = findViewById(R.id.layout_download);
        layoutDownload.setVisibility(View.INVISIBLE);
        downloading = findViewById(R.id.downloading);
        downloading.setProgress(0);
        downloadingText = findViewById(R.id.text_download);
        warningStoragePermission = new AlertDialog.Builder(this);
        warningStoragePermission.setCancelable(false);
        warningStoragePermission.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        warningStoragePermission.setMessage(getString(R.string.request_permission_storage_message));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                preparing();
                break;
        }
    }

    private void preparing() {
        // An already extracted game skips both permission and unzip. Otherwise extraction waits
        // for storage permission. When permission is missing, checkStoragePermission returns false
        // and extracting is called later from onRequestPermissionsResult.
        if (getFileGame() != null) {
            playGame();
        } else if (checkStoragePermission()) {
            extracting();
        }
    }

    /**
     * Returns the absolute path of the first entry in files/data, in listFiles order, whose path
     * ends in iso or cso, for example .../data/game.iso. It returns null when the folder is absent
     * or holds no such file. The suffix test has no dot, so any name ending in those letters
     * matches.
     */
    private String getFileGame() {
        File f = new File(getFilesDir(), "data");
        if (f.exists()) {
            File[] ar = f.listFiles();
            for (File file : ar) {
                String path = file.getAbsolutePath();
                if (path.endsWith("iso") || path.endsWith("cso")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private void extracting() {

        // The button is disabled and shows the unzip image so that a second tap can't start
        // another extraction while this one runs.
        layoutDownload.setVisibility(View.VISIBLE);
        startBtn.setImageResource(R.drawable.unzip);

        startBtn.setClickable(false);
        downloading.setIndeterminate(true);

        // OBB files are read from <external storage>/Android/obb/<package name>; only the first
        // entry ending in .obb, in listing order, is unzipped.
        File f = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getPackageName());
        if (f.exists() && f.list().length > 0) {
            File[] ar = f.listFiles();
            for (File file : ar) {
                if (file.getAbsolutePath().endsWith(".obb")) {
                    unzip(file.getAbsolutePath());
                    break;
                }
            }
        }
    }

    private void playGame() {
        // An ad is shown before either outcome, and the keep-screen-on flag set in onCreate is
        // cleared because extraction is over.
        SmartUtils.showAds(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String game = getFileGame();
        // Reached when extraction produced no .iso/.cso file, for example a wrong password or a
        // failed unzip; the start button is given back so the user can try again.
        if (!StringUtils.valid(game)) {
            Toast.makeText(MainActivity.this, "Extract Error.\n Please contact support", Toast.LENGTH_SHORT).show();
            layoutDownload.setVisibility(View.INVISIBLE);
            startBtn.setImageResource(R.drawable.start);
            startBtn.setClickable(true);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.fromFile(new File(game)), MainActivity.this, Class.forName("org.ppsspp.ppsspp.PpssppActivity")));
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission() {
        // Below Android M storage access is granted at install, so the method returns true. From M
        // on, a missing grant returns false and shows the warning dialog. Its OK button requests
        // the permission, and the answer arrives in onRequestPermissionsResult.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    warningStoragePermission.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
                        }
                    });
                    warningStoragePermission.show();
                } else {
                    warningStoragePermission.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
                        }
                    });
                    warningStoragePermission.show();
                }
            }
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION:
                // An empty grantResults array counts as a denial; Android can pass one when the
                // request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    extracting();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.permission_storage_denied), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Opens the archive, sets the password if the archive is encrypted, refuses any entry that
     * would land outside files/data, then starts extractAll. With setRunInThread(true), zip4j
     * extracts on its own thread and extractAll returns at once. Completion is therefore learned
     * only by polling the progress monitor in the AsyncTask below.
     */
    private void unzip(final String fromPath) {

        try {
            ZipFile zipFile = new ZipFile(fromPath);
            zipFile.setRunInThread(true);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(hashKey);
            }

            final String destPath = new File(getFilesDir(), "data").getAbsolutePath();
            // The check runs before any file is written, so a refused archive leaves files/data
            // untouched and ends in the catch block.
            if (!entriesStayInside(zipFile, destPath)) {
                throw new ZipException("Archive entry outside destination folder");
            }
            zipFile.extractAll(destPath);

            final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
            // The Boolean result feeds onPostExecute; progress values are zip4j percentages from 0
            // to 100.
            AsyncTask<ProgressMonitor, Integer, Boolean> task = new AsyncTask<ProgressMonitor, Integer, Boolean>() {
                private boolean running = true;

                @Override
                protected Boolean doInBackground(ProgressMonitor... progressMonitors) {
                    ProgressMonitor monitor = progressMonitors[0];
                    // Busy-polls with no sleep until the monitor leaves the busy state; any state
                    // other than busy or ready ends the loop as a failure.
                    while (running) {
                        try {
                            switch (monitor.getState()) {
                                case ProgressMonitor.STATE_BUSY: {
                                    publishProgress(monitor.getPercentDone());
                                    break;
                                }
                                // Ready again means zip4j has finished; its result tells success
                                // from an error such as a wrong password.
                                case ProgressMonitor.STATE_READY: {
                                    running = false;
                                    return monitor.getResult() == ProgressMonitor.RESULT_SUCCESS;
                                }
                                default: {
                                    running = false;
                                    return false;
                                }
                            }
                        } catch (Exception e) {
                            running = false;
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                protected void onProgressUpdate(final Integer... values) {
                    super.onProgressUpdate(values);
                    // For example, 42 sets the bar to 42 and the label to 42%. A value of 100 or
                    // more switches back to the indeterminate bar while zip4j finishes.
                    int percent = values[0];
                    if (percent >= 100) {
                        downloading.setIndeterminate(true);
                    } else {
                        downloading.setIndeterminate(false);
                        downloading.setProgress(percent);
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadingText.setText(String.format(Locale.ENGLISH, "%d%%", values[0]));
                            }
                        });
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    downloading.setIndeterminate(true);
                    startBtn.setImageResource(R.drawable.unzip);

                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    // playGame() runs whether or not the extraction succeeded; it shows its own
                    // error when no game file is found.
                    if (getApplicationContext() != null) {
                        // A failed extraction can leave an empty or broken game file; it is removed
                        // so that it is neither played nor moved out.
                        if (!success) {
                            deleteRecursive(new File(destPath));
                        }

                        // Move an extracted PSP folder to external storage, replacing any old one
                        File savePSP = new File(destPath, "PSP");
                        if (savePSP.exists()) {
                            File oldSave = new File(Environment.getExternalStorageDirectory(), "PSP");
                            if (oldSave.exists()) {
                                // The old folder is removed first because
                                // FileUtils.moveDirectoryToDirectory throws an IOException when
                                // the destination already holds a PSP folder.
                                deleteRecursive(oldSave);
                            }
                            try {
                                FileUtils.moveDirectoryToDirectory(savePSP, Environment.getExternalStorageDirectory(), true);
                            } catch (IOException e) {
                                // A failed move is only printed; playGame still runs after it.
                                e.printStackTrace();
                            }
                        }


                        playGame();
                    }
                }
            };
            // The monitor is passed as the task's only parameter and is read in doInBackground as
            // progressMonitors[0].
            AsyncTaskExecutor.executeConcurrently(task, progressMonitor);
        } catch (Exception e) {
            e.printStackTrace();
            // An archive that can't be opened or is refused ends like a failed extraction.
            playGame();
        }
    }

    /**
     * Resolves each entry name against destDir as a canonical path, which removes .. parts, and
     * requires the result to sit under the canonical destination. A separator is appended to both
     * sides so that a sibling such as data2 doesn't pass for data. For destDir /x/data, entry
     * ../evil gives /x/evil/, which fails, while a/b.iso gives /x/data/a/b.iso/, which passes. An
     * IOException while resolving paths propagates to unzip's catch.
     */
    private static boolean entriesStayInside(ZipFile zipFile, String destDir) throws ZipException, IOException {
        String base = new File(destDir).getCanonicalPath() + File.separator;
        for (Object header : zipFile.getFileHeaders()) {
            String target = new File(destDir, ((FileHeader) header).getFileName()).getCanonicalPath();
            if (!(target + File.separator).startsWith(base)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes children before the folder itself, because File.delete fails on a non-empty
     * directory. Failures are ignored, and a missing path does nothing.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory.listFiles())
            deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
