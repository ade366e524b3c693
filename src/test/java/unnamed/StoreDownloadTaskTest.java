/*
 * Runs DownloadTask synchronously through run() against a local StoreContentServer, recording each
 * callback as a string in calls. One test serves a 20000-byte body and expects the file, made
 * under a subfolder that does not exist yet, to hold exactly those bytes, with progress 100 and
 * then success as the last two calls. The other asks for a path the server lacks and expects a
 * single failed 404 call, no file, and the request logged by the server.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import storeserver.StoreContentServer;

/** Store downloads from the content server: the file, its progress, and a failure's code. */
public class StoreDownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoreContentServer server;
    private final List<String> calls = new ArrayList<>();

    private final DownloadTask.Callback callback = new DownloadTask.Callback() {
        @Override
        public void onProgress(int progress) {
            calls.add("progress " + progress);
        }

        @Override
        public void onSuccess(String path) {
            calls.add("success " + path);
        }

        @Override
        public void onFailed(int code, Exception e) {
            calls.add("failed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StoreContentServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsIntoTheGivenFile() throws Exception {
        byte[] body = new byte[20000];
        // A nonzero last byte makes a truncated or zero-padded file fail the array comparison.
        body[19999] = 7;
        server.put("/sticker/pack.zip", body);
        String path = new File(tmp.getRoot(), "sub/pack.zip.tmp").getPath();

        new DownloadTask(server.url() + "/sticker/pack.zip", path, callback).run();

        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        // Only the last two calls are pinned, because the number and values of earlier progress
        // reports depend on how the body is read in chunks.
        assertEquals("progress 100", calls.get(calls.size() - 2));
        assertEquals("success " + path, calls.get(calls.size() - 1));
    }

    @Test
    public void reportsTheServersCodeAndLeavesNoFile() {
        String path = new File(tmp.getRoot(), "gone.ttf.tmp").getPath();

        new DownloadTask(server.url() + "/fonts/gone.ttf", path, callback).run();

        assertEquals(1, calls.size());
        assertEquals("failed 404", calls.get(0));
        assertFalse(new File(path).exists());
        assertTrue(server.requests.contains("/fonts/gone.ttf"));
    }
}
