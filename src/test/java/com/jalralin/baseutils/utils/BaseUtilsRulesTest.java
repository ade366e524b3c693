/*
 * Robolectric tests of the base utilities: file names and paths, file moves and deletes, and
 * storage space checks. They also cover the per-tag action throttle, MD5 hex, zip extraction that
 * refuses paths leaving the target folder, log file rotation, and dp to px conversion. Logger and
 * ActionThrottle are called through static methods.
 */
package com.jalralin.baseutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;



import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseUtilsRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filePathsAndNames() throws Exception {
        String dir = tmp.getRoot().getPath();
        // Returns a path made of the prefix, a generated part and the suffix, for a file that does
        // not exist yet.
        String first = FileUtils.buildFilePath(dir + "/Video_", ".profile");
        assertTrue(first.startsWith(dir + "/Video_") && first.endsWith(".profile"));
        // Writing the file takes the name, so the next call has to produce a different one.
        assertTrue(FileUtils.writeText(first, "{\"a\":1}"));
        // an existing name is not handed out again
        String second = FileUtils.buildFilePath(dir + "/Video_", ".profile");
        assertNotEquals(first, second);
        assertEquals("{\"a\":1}", FileUtils.readText(first));
        // A missing file reads as null, not as an empty string.
        assertNull(FileUtils.readText(dir + "/missing.json"));

        assertEquals("mp4", FileUtils.getFileExtension("/a.b/clip.mp4"));
        // A leading dot is not an extension, and the dot in the folder a.b is ignored.
        assertEquals("", FileUtils.getFileExtension("/a.b/.nomedia"));
        assertEquals("", FileUtils.getFileExtension("/a.b/clip"));
        assertEquals("a.b", FileUtils.getParentFolderName("/x/a.b/clip.mp4"));
        assertEquals("/sdcard/My Clip.mp4", PathUtils.toPath("file:///sdcard/My%20Clip.mp4"));
        assertEquals("/sdcard/a.mp4", PathUtils.toPath("/sdcard/a.mp4"));
        assertEquals("", PathUtils.toPath(null));

        // rename replaces the target; delete removes a folder with what it holds
        File target = new File(dir, "sub/deeper/t.txt");
        // The rename succeeds even though sub/deeper does not exist yet.
        assertTrue(FileUtils.rename(new File(first), target));
        assertEquals("{\"a\":1}", FileUtils.readText(target.getPath()));
        assertFalse(FileUtils.exists(first));
        assertTrue(FileUtils.delete(dir + "/sub"));
        assertFalse(FileUtils.exists(dir + "/sub"));
        assertTrue("a missing file counts as deleted", FileUtils.deleteFile(dir + "/sub"));
        assertFalse(FileUtils.isFileValid(dir + "/missing"));
    }

    @Test
    public void storageChecks() {
        String dir = tmp.getRoot().getPath();
        // A path that does not exist reports 0 bytes free, so no request fits.
        assertEquals(0, StorageUtils.getAvailableSpace(dir + "/missing"));
        assertFalse(StorageUtils.hasEnoughSpace(dir + "/missing", 1));
        // hasEnoughSpace takes megabytes. With F whole megabytes free, F fits and F + 1 does not.
        long freeMb = StorageUtils.getAvailableSpace(dir) / 1024 / 1024;
        assertTrue(StorageUtils.hasEnoughSpace(dir, freeMb));
        assertFalse(StorageUtils.hasEnoughSpace(dir, freeMb + 1));
    }

    @Test
    public void throttleLetsOneActionPassPerInterval() {
        // The first call for a tag passes, and a second call within 250 ms is refused.
        assertTrue(ActionThrottle.tryAcquire("save", 250));
        assertFalse(ActionThrottle.tryAcquire("save", 250));
        assertTrue("tags are throttled apart", ActionThrottle.tryAcquire("share", 250));
        // The shadow clock moves on by 249 ms: still within the interval, so the call is refused.
        // One more millisecond brings it to exactly 250, and the call passes.
        shadowOf(Looper.getMainLooper()).idleFor(249, TimeUnit.MILLISECONDS);
        assertFalse(ActionThrottle.tryAcquire("save", 250));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertTrue(ActionThrottle.tryAcquire("save", 250));
    }

    @Test
    public void md5Hex() {
        // The MD5 digest of "abc", as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Utils().md5Hex("abc"));
        assertEquals("", new Md5Utils().toHex(null));
    }

    @Test
    public void unzipKeepsEntriesInsideTheTarget() throws Exception {
        // The helper takes entry names and contents in pairs.
        File good = zip("good.zip", "pack/info.json", "{}", "pack/img/1.png", "png");
        File out = tmp.newFolder("out");
        assertTrue(ZipUtils.unzip(good, out));
        assertEquals("{}", FileUtils.readText(new File(out, "pack/info.json").getPath()));
        assertTrue(new File(out, "pack/img/1.png").isFile());

        // The entry name climbs out of the target. unzip must refuse the archive and write nothing
        // beside out2.
        File evil = zip("evil.zip", "../escaped.txt", "x");
        File out2 = tmp.newFolder("out2");
        assertFalse(ZipUtils.unzip(evil, out2));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void loggerWritesAndRotatesItsFile() {
        String dir = tmp.getRoot().getPath() + "/.log";
        Logger.setEnabled(true);
        Logger.setWriteToFile(true);
        // The first log file is named from this prefix with index 0.
        Logger.init(dir, "instashot");
        Logger.info("BaseUtilsRulesTest", "first line");
        // Writes are flushed so the line is on disk before it is read.
        Logger.flush();
        String text = FileUtils.readText(dir + "/instashot0.log");
        assertTrue(text, text.contains("BaseUtilsRulesTest: first line"));

        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            line.append('x');
        }
        // Writes (MAX_FILE_SIZE / 1000 + 21) lines of 1000 characters, more than one file may
        // hold, which forces a rotation to instashot1.log.
        for (int i = 0; i <= Logger.MAX_FILE_SIZE / 1000 + 20; i++) {
            Logger.d("fill", line.toString());
        }
        Logger.flush();
        assertTrue(new File(dir, "instashot1.log").isFile());
        assertTrue(new File(dir, "instashot0.log").length() < Logger.MAX_FILE_SIZE);
        // Logger's settings are static and outlive this test, so it is initialised again with
        // nulls at the end.
        Logger.init(null, null);
    }

    @Test
    public void dimensionsFollowTheDisplayDensity() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        float density = context.getResources().getDisplayMetrics().density;
        // 8 dp is 8 × density, rounded to the nearest pixel.
        assertEquals(Math.round(8 * density), DimensionUtils.dpToPx(context, 8f));
    }

    /**
     * Arguments alternate entry name and content. Each entry is closed before the next one starts.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }
}
