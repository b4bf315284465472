/*
 * Checks ExtractAllFilesWithInputStreams.unzip(archive path, target path, password), which reports
 * success as a boolean instead of throwing. One test extracts an encrypted archive, and the other
 * makes sure bad input gives false.
 */
package com.zalnoVio.stormFighting.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnoVio.stormFighting.Archives;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractAllFilesWithInputStreamsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unzipExtractsWithThePasswordIntoANewFolder() throws Exception {
        File game = temp.newFile("game.iso");
        Files.write(game.toPath(), new byte[]{4, 2});
        File archive = new File(temp.getRoot(), "main.obb");
        // The password is passed exactly as given, trailing newline included, both here and to
        // unzip.
        Archives.encrypted(archive, "secret\n", game);
        // Neither new nor new/data exists yet, so unzip must create the target folder and its
        // parents.
        File into = new File(temp.getRoot(), "new/data");

        assertTrue(ExtractAllFilesWithInputStreams.unzip(archive.getPath(), into.getPath(), "secret\n"));
        assertArrayEquals(new byte[]{4, 2}, Files.readAllBytes(new File(into, "game.iso").toPath()));
    }

    @Test
    public void unzipRefusesAnEscapingEntryAndAFileThatIsNotAZip() throws Exception {
        File archive = new File(temp.getRoot(), "escape.obb");
        Archives.plain(archive, "../data2/x");
        File into = temp.newFolder("data");

        // A null password is used for plain archives; the escaping entry makes the call return
        // false, and nothing is written next to the target folder.
        assertFalse(ExtractAllFilesWithInputStreams.unzip(archive.getPath(), into.getPath(), null));
        assertFalse(new File(temp.getRoot(), "data2/x").exists());

        File notZip = temp.newFile("not.obb");
        Files.write(notZip.toPath(), "not a zip".getBytes());
        // A file that is not a zip also gives false instead of an exception.
        assertFalse(ExtractAllFilesWithInputStreams.unzip(notZip.getPath(), into.getPath(), null));
    }
}
