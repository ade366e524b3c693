package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.SoundEffectItem;
import com.jalralin.playback.MediaPlaybackService;
import com.welrolin.screenrecorder.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import storeserver.StoreContentServer;
import unnamed.LabelEntry;
import unnamed.StoreManager;

/** Adding a sound effect: a pack of the store config is listed, its sound downloaded and handed to the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorMediaSoundEffectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoreContentServer server;

    public static class Editor {
        LabelEntry effect;

        @Subscribe
        public void onEffect(LabelEntry entry) {
            effect = entry;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = new StoreContentServer();
        // the store is made once per process; this test needs one that reads this server's config
        java.lang.reflect.Field instance = StoreManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPreferences.getPreferences(app).edit()
                .putString("savePath", tmp.getRoot().getAbsolutePath())
                .putString("cloudBaseUrl", server.url() + "/")
                .putInt("serverStoreVersion", 2)
                .commit();
        // the sound panels preview through the app's media service, bound as the system would
        MediaPlaybackService player = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                player.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            EditorMediaScreens.idle();
        }
        assertTrue(done.call());
    }

    /** A tenth of a second of 8 kHz 16-bit mono silence as a WAV file. */
    private static byte[] wav() {
        int samples = 800;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return b.array();
    }

    @Test
    public void aStoreSoundEffectIsDownloadedAndHandedToTheEditor() throws Exception {
        byte[] sound = wav();
        server.put("/store/store_config.json", "{\"version\": 2, \"category\": {\"effect\": ["
                + "{\"id\": \"cartoon\", \"title\": \"Cartoon\", \"items\": ["
                + "{\"id\": \"pop\", \"title\": \"Pop\", \"duration\": \"00:01\","
                + " \"sourceURL\": \"" + server.url() + "/effects/pop.wav\"}]}]}}")
                .put("/effects/pop.wav", sound);

        AppCompatActivity editor = EditorMediaScreens.openEditorOnAClip();
        StoreManager store = StoreManager.getInstance();
        await(() -> store.getElements(8).size() == 1);

        // the music panel's effect tab shows the store's sound effect packs
        MusicBrowserFragment music = (MusicBrowserFragment) EditorMediaScreens.open(editor, MusicBrowserFragment.class, new Bundle());
        music.getView().findViewById(R.id.music_effect_btn).performClick();
        EditorMediaScreens.idle();
        SoundEffectWallFragment wall = (SoundEffectWallFragment) music.getChildFragmentManager()
                .findFragmentByTag(SoundEffectWallFragment.class.getName());
        assertNotNull(wall);
        EditorMediaScreens.layOut(wall.mEffectRecyclerView);
        assertEquals(1, wall.mEffectRecyclerView.getAdapter().getItemCount());
        assertEquals("Cartoon", ((TextView) wall.mEffectRecyclerView.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.audio_name)).getText().toString());

        // the pack opens its sounds; tapping the sound downloads it
        EditorMediaScreens.tapRow(wall.mEffectRecyclerView, 0);
        SoundEffectDetailsFragment sounds = (SoundEffectDetailsFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(SoundEffectDetailsFragment.class.getName());
        assertNotNull(sounds);
        androidx.recyclerview.widget.RecyclerView list = sounds.getView().findViewById(R.id.recyclerView);
        EditorMediaScreens.layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        SoundEffectItem pop = store.getElements(8).get(0).asSoundEffectGroup().items.get(0);
        assertTrue(pop.isCloud());
        EditorMediaScreens.tapRow(list, 0);
        await(() -> !pop.isCloud());
        assertEquals(sound.length, new File(pop.getFilePath()).length());
        assertTrue(server.requests.contains("/effects/pop.wav"));

        // the downloaded sound's Use button hands it to the editor
        Editor bus = new Editor();
        EventBus.getDefault().register(bus);
        EditorMediaScreens.layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_use).performClick();
        EventBus.getDefault().unregister(bus);
        assertNotNull(bus.effect);
        assertEquals(pop.getFilePath(), bus.effect.label);
    }
}
