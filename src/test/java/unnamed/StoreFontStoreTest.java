/*
 * Robolectric tests run StoreManager against StoreContentServer, a local server whose paths the
 * test fills with a store config and font bytes. setUp points the save path at a temporary folder
 * and the cloud base URL at the server, with a stored store version of 2, all before the store is
 * used. Each test waits for the listed elements, downloads one and reads the result from listener
 * events, files on disk and toasts. One test covers a listed, downloaded font and one that fails
 * with 404; the other covers a font address carrying a query string.
 */
package unnamed;

import static com.jalralin.instashot.fragment.video.EditorMediaScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.ColorCollection;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.StoreElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import storeserver.StoreContentServer;

/** The store: config from the content server, fonts and backgrounds listed, a download, a failed one. */
@RunWith(RobolectricTestRunner.class)
public class StoreFontStoreTest {
    /**
     * A new folder for each test, deleted after it, so downloaded fonts never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoreContentServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new server for each test, stopped in tearDown.
        server = new StoreContentServer();
        // commit writes at once, so the store reads these values on its first use.
        AppPreferences.getPreferences(app).edit()
                .putString("savePath", tmp.getRoot().getAbsolutePath())
                .putString("cloudBaseUrl", server.url() + "/")
                .putInt("serverStoreVersion", 2)
                .commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsDownloadsAndReportsFailure() throws Exception {
        // 2048 zero bytes; only the size is checked once the file is downloaded.
        byte[] font = new byte[2048];
        // Both fonts are listed, but only lobster.ttf is put, so the request for gone.ttf gets no
        // content and fails.
        server.put("/store/store_config.json", "{\"version\": 2, \"category\": {\"font\": ["
                + "{\"sourceType\": 3, \"fontId\": \"lobster\", \"title\": \"Lobster\", \"fontName\": \"lobster\","
                + " \"sourceURL\": \"" + server.url() + "/fonts/lobster.ttf\"},"
                + "{\"sourceType\": 3, \"fontId\": \"gone\", \"title\": \"Gone\", \"fontName\": \"gone\","
                + " \"sourceURL\": \"" + server.url() + "/fonts/gone.ttf\"}]}}")
                .put("/fonts/lobster.ttf", font);

        StoreManager store = StoreManager.getInstance();
        List<String> events = new ArrayList<>();
        store.addCategoryListener(new StoreElementStateListener() {
            // Events are kept as text, for example "start lobster", "done lobster" or "error gone
            // 404"; progress is ignored.
            @Override public void onElementAdded(StoreElement e) { events.add("start " + e.getId()); }
            @Override public void onElementInfoChanged(StoreElement e, String info) { events.add("done " + e.getId()); }
            @Override public void onElementProgress(StoreElement e, int p) { }
            @Override public void onElementError(StoreElement e, int state) { events.add("error " + e.getId() + " " + state); }
        });
        // await polls until the config has been fetched and both fonts are listed.
        await(() -> store.getElements(3).size() == 2);
        // the backgrounds (colour packs) are listed beside the fonts
        assertFalse(store.getElements(7).isEmpty());
        // The first entry is cast to ColorCollection, and its colours must not be empty.
        assertFalse(((ColorCollection) store.getElements(7).get(0)).colors.isEmpty());

        FontElement lobster = (FontElement) store.getElements(3).get(0);
        assertEquals("Lobster", lobster.title);
        // Nothing is on disk before the download, so the length below proves the download wrote
        // the file.
        assertFalse(new File(lobster.getLocalPath()).exists());

        store.downloadElement(lobster);
        await(() -> events.contains("done lobster"));
        assertEquals(2048, new File(lobster.getLocalPath()).length());
        // A finished download also puts the font among the cached elements.
        assertTrue(store.getCachedElements(3).contains(lobster));

        store.downloadElement(store.getElements(3).get(1));
        // The error state given for the missing font is 404.
        await(() -> events.contains("error gone 404"));
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // The server records each path asked for, so this shows the config came from the server.
        assertTrue(server.requests.contains("/store/store_config.json"));
    }

    @Test
    public void aFontWhoseAddressHasAQueryIsDownloaded() throws Exception {
        server.put("/store/store_config.json", "{\"version\": 2, \"category\": {\"font\": ["
                + "{\"sourceType\": 3, \"fontId\": \"lobster\", \"title\": \"Lobster\", \"fontName\": \"lobster\","
                + " \"sourceURL\": \"" + server.url() + "/fonts/lobster.ttf?v=2\"}]}}")
                .put("/fonts/lobster.ttf", new byte[2048]);
        StoreManager store = StoreManager.getInstance();
        await(() -> store.getElements(3).size() == 1);
        StoreElement lobster = store.getElements(3).get(0);
        store.downloadElement(lobster);
        await(() -> new File(lobster.getLocalPath()).length() == 2048);
    }
}
