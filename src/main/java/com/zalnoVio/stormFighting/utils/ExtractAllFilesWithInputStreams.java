/*
 * Extracts a zip archive into a folder on the calling thread and reports success as a boolean,
 * after checking that no entry would be written outside that folder.
 */
package com.zalnoVio.stormFighting.utils;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ExtractAllFilesWithInputStreams {

    /**
     * Extracts the whole archive into destPath, creating the folder first if needed.
     * Returns false on a zip error.
     */
    public static boolean unzip(String fromPath, String destPath, String password) {
        try {
            File folder = new File(destPath);
            if (!folder.exists()) {
                if (folder.mkdirs()) {
                    Log.i("Create folder before extract");
                }
            }
            ZipFile zipFile = new ZipFile(fromPath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }

            // A refused archive is turned into a ZipException before anything is written, so it
            // gets the same false return as a broken or wrong-password archive.
            if (!entriesStayInside(zipFile, destPath)) {
                throw new ZipException("Archive entry outside destination folder");
            }
            zipFile.extractAll(destPath);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same canonical-path test as MainActivity, but an IOException while resolving paths
     * counts as an entry outside the folder and yields false.
     */
    private static boolean entriesStayInside(ZipFile zipFile, String destDir) throws ZipException {
        try {
            String base = new File(destDir).getCanonicalPath() + File.separator;
            for (Object header : zipFile.getFileHeaders()) {
                String target = new File(destDir, ((FileHeader) header).getFileName()).getCanonicalPath();
                if (!(target + File.separator).startsWith(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
