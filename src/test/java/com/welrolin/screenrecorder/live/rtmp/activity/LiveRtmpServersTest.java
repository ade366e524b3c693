/*
 * Walks the RTMP server screens end to end: the add/edit screen writes servers to the database
 * read through XRecorderDbHelper, the list screen shows, edits, picks and deletes them, and the
 * settings screen hands the picked one to the live screen. Each screen the app starts is taken
 * from the application's record of started activities and built by hand with that intent, so
 * extras pass between screens as on a device. Work the screens do after a tap is awaited with
 * waitUntil, which runs the main looper for up to 10 s.
 */
package com.welrolin.screenrecorder.live.rtmp.activity;

import static com.welrolin.screenrecorder.live.LiveTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.live.rtmp.bean.RTMPServerInfo;
import com.welrolin.screenrecorder.live.sdk.screen.StartRTMPLiveScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.XRecorderDbHelper;

@RunWith(RobolectricTestRunner.class)
public class LiveRtmpServersTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Fills the add/edit screen the app just opened and saves; returns the screen it opens next. */
    private Intent saveServer(Intent addScreen, String name, String url, String key) throws InterruptedException {
        // Built from the intent the app started, so whatever the caller put in it, such as a
        // server to edit, reaches the screen.
        Activity add = Robolectric.buildActivity(RTMPAddServerActivity.class, addScreen).setup().get();
        ((EditText) add.findViewById(R.id.server_name_et)).setText(name);
        ((EditText) add.findViewById(R.id.server_url_et)).setText(url);
        ((EditText) add.findViewById(R.id.server_key_et)).setText(key);
        add.findViewById(R.id.save_tv).performClick();
        // The screen may finish after the click returns, so the test polls; false means it had not
        // finished within 10 s.
        assertTrue(waitUntil(add::isFinishing));
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<RTMPServerInfo> saved() {
        // Read straight from the database, so asserts check what was stored rather than what a
        // list shows.
        return XRecorderDbHelper.getInstance().getServerList();
    }

    /** Taps a view of a row, or the row itself for viewId 0. */
    private static void clickInRow(RecyclerView list, int row, int viewId) {
        // A RecyclerView creates its rows' view holders only when laid out; without this,
        // findViewHolderForAdapterPosition gives null and the next line throws.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        android.view.View item = list.findViewHolderForAdapterPosition(row).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    @Test
    public void serversAreAddedEditedListedPickedAndDeleted() throws Exception {
        // The first server comes from the platform page and opens the RTMP live screen.
        RTMPAddServerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), false, null, 0);
        Intent live = saveServer(shadowOf(app).getNextStartedActivity(), "Home", "rtmp://live.example.invalid/app", "k1");
        assertEquals(StartRTMPLiveScreenActivity.class.getName(), live.getComponent().getClassName());
        // The first server saved is stored as the selected one.
        assertEquals(1, saved().size());
        assertTrue(saved().get(0).isSelected());

        RTMPServerListActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), null, true);
        ActivityController<RTMPServerListActivity> listController =
                Robolectric.buildActivity(RTMPServerListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        RecyclerView list = listController.get().findViewById(R.id.recycler_view);
        // The count is awaited, since the list may fill its adapter after setup.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1));

        // Add a second one from the list.
        listController.get().findViewById(R.id.add_tv).performClick();
        // newIntent hands the screen opened after saving back to the existing list, which should
        // then show both servers.
        listController.newIntent(saveServer(shadowOf(app).getNextStartedActivity(), "Studio", "rtmps://studio.example.invalid/live", "k2"));
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 2 && saved().size() == 2));

        // Edit the second.
        clickInRow(list, 1, R.id.server_edit_iv);
        listController.newIntent(saveServer(shadowOf(app).getNextStartedActivity(), "Studio", "rtmps://studio.example.invalid/live2", "k3"));
        assertTrue(waitUntil(() -> "rtmps://studio.example.invalid/live2".equals(saved().get(1).getUrl())));
        assertEquals("k3", saved().get(1).getKey());
        // Editing replaced the row instead of adding one.
        assertEquals(2, list.getAdapter().getItemCount());

        // Pick the second: it is saved as the selected one and goes to the settings, whose back
        // starts the RTMP live screen with it.
        clickInRow(list, 1, 0);
        // A one-element array lets the lambda keep the intent it polled, since a lambda can
        // capture only effectively final locals.
        Intent[] next = {null};
        assertTrue(waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertTrue(saved().get(1).isSelected() && !saved().get(0).isSelected());
        Activity settings = Robolectric.buildActivity(RTMPSettingsActivity.class, next[0]).setup().get();
        settings.findViewById(R.id.back_iv).performClick();
        Intent live2 = shadowOf(app).getNextStartedActivity();
        assertEquals(StartRTMPLiveScreenActivity.class.getName(), live2.getComponent().getClassName());
        // The settings' back passes the picked server, with its edited address, in the
        // "CurrentServerBean" extra.
        assertEquals("rtmps://studio.example.invalid/live2", live2.<RTMPServerInfo>getParcelableExtra("CurrentServerBean").getUrl());

        // Delete the selected one from the list the settings open: the other becomes selected.
        settings.findViewById(R.id.server_rl).performClick();
        RecyclerView list2 = Robolectric.buildActivity(RTMPServerListActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> list2.getAdapter().getItemCount() == 2));
        // Row 1 is Studio, the selected server, so this deletes the selected one.
        clickInRow(list2, 1, R.id.server_delete_iv);
        assertTrue(waitUntil(() -> saved().size() == 1));
        assertEquals("Home", saved().get(0).getName());
        // Awaited on its own, as the selection may move after the row is removed.
        assertTrue(waitUntil(() -> saved().get(0).isSelected()));
    }

    @Test
    public void anAddressThatIsNotRtmpIsNotSaved() throws Exception {
        RTMPAddServerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), false, null, 0);
        Activity add = Robolectric.buildActivity(RTMPAddServerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Four addresses the screen must reject: empty, a scheme other than rtmp, no host, and a
        // space in the host.
        for (String url : new String[]{"", "http://example.invalid/live", "rtmp://", "rtmp:// spaced/live"}) {
            ((EditText) add.findViewById(R.id.server_url_et)).setText(url);
            add.findViewById(R.id.save_tv).performClick();
            // Each rejected save shows the invalid_server_info toast.
            assertEquals(app.getString(R.string.invalid_server_info), ShadowToast.getTextOfLatestToast());
        }
        // A rejected save keeps the screen open and stores nothing.
        assertFalse(add.isFinishing());
        assertEquals(0, saved().size());
    }
}
