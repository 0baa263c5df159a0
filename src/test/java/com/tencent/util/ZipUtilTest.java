/*
 * Tests ZipUtil.unzip in its three forms (archive path with target, stream with target, bare
 * archive path) against archives built on the fly in a temporary folder. zip() writes each named
 * entry, so assertUnzipped can compare a file's content with its own entry path. Further tests
 * check that an entry climbing out of the target, or a missing archive, makes unzip return false.
 */
package com.tencent.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... names) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Names ending in "/" become empty directory entries. A file entry holds its own
                // name as UTF-8, so "dir/sub/a.txt" holds those 13 bytes.
                if (!name.endsWith("/")) out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }

    private void assertUnzipped(File target) throws IOException {
        assertTrue(new File(target, "dir").isDirectory());
        assertArrayEquals("dir/sub/a.txt".getBytes("UTF-8"),
                Files.readAllBytes(new File(target, "dir/sub/a.txt").toPath()));
    }

    @Test
    public void unzipsByPathAndByStream() throws IOException {
        // "dir/sub" has no entry of its own, so unzip must create it to place a.txt.
        File archive = zip("dir/", "dir/sub/a.txt");
        File byPath = new File(tmp.getRoot(), "byPath");
        assertTrue(ZipUtil.unzip(archive.getPath(), byPath.getPath()));
        assertUnzipped(byPath);

        File byStream = new File(tmp.getRoot(), "byStream");
        assertTrue(ZipUtil.unzip(new FileInputStream(archive), byStream.getPath()));
        assertUnzipped(byStream);
    }

    @Test
    public void refusesAnEntryOutsideTheTargetAndAMissingArchive() throws IOException {
        // "../evil.txt" would resolve into the temporary root beside "out", which the exists check
        // below inspects.
        File archive = zip("../evil.txt");
        File target = new File(tmp.getRoot(), "out");
        assertFalse(ZipUtil.unzip(archive.getPath(), target.getPath()));
        assertFalse(ZipUtil.unzip(new FileInputStream(archive), target.getPath()));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // The one-argument form with an archive that does not exist returns false rather than
        // throwing.
        assertFalse(ZipUtil.unzip(new File(tmp.getRoot(), "none.zip").getPath()));
    }

    @Test
    public void unzipsABareFileNameNextToIt() throws IOException {
        // Both paths are relative to the working directory. The finally block deletes a.txt before
        // its directory, because File.delete fails on a non-empty directory.
        File archive = new File("ZipUtilTest.zip"), out = new File("ZipUtilTest-out");
        try {
            Files.copy(zip("ZipUtilTest-out/a.txt").toPath(), archive.toPath());
            // The one-argument form extracts beside the archive, so "ZipUtilTest-out/a.txt" lands
            // in the working directory.
            assertTrue(ZipUtil.unzip(archive.getName()));
            assertTrue(new File(out, "a.txt").isFile());
        } finally {
            new File(out, "a.txt").delete();
            out.delete();
            archive.delete();
        }
    }
}
