package com.zalnoVio.stormFighting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/** Makes the archives that the tests extract. */
public class Archives {

    /** An archive encrypted with the password, holding each file or folder of sources. */
    public static void encrypted(File archive, String password, File... sources) throws ZipException {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        // Standard ZIP encryption, not AES.
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword(password);
        ZipFile zipFile = new ZipFile(archive);
        for (File source : sources) {
            if (source.isDirectory()) {
                // addFolder keeps the folder's own name, so a folder PSP gives entries such as
                // PSP/new.sav.
                zipFile.addFolder(source, parameters);
            } else {
                zipFile.addFile(source, parameters);
            }
        }
    }

    /** A plain archive with one entry under the given name, such as "../data2/x". */
    public static void plain(File archive, String entry) throws IOException {
        // java.util.zip writes the entry name as given, so a "../" name reaches the archive
        // unchanged.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry(entry));
            // One byte gives the entry some content.
            out.write(1);
        }
    }
}
