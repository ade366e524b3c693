package com.jalralin.appwall.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.VideoEditActivity;
import com.welrolin.screenrecorder.R;
import com.zenvafen.filepicker.StoreMediaPickerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.FragmentHelper;

/** The editor's media picker lists the device's videos (the media store filled by the test). */
@RunWith(RobolectricTestRunner.class)
public class StorePickerScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void videoWallListsTheDevicesVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File movies = tmp.newFolder("Movies");
        File a = new File(movies, "a.mp4");
        File b = new File(movies, "b.mp4");
        a.createNewFile();
        b.createNewFile();
        StoreMediaPickerTest.FakeMediaStore.VIDEOS.clear();
        StoreMediaPickerTest.FakeMediaStore.VIDEOS.add(new Object[]{1L, a.getAbsolutePath(), 100L});
        StoreMediaPickerTest.FakeMediaStore.VIDEOS.add(new Object[]{2L, b.getAbsolutePath(), 200L});
        Robolectric.setupContentProvider(StoreMediaPickerTest.FakeMediaStore.class, MediaStore.AUTHORITY);

        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.showFileSelection(new Bundle());

        RecyclerView wall = null;
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            VideoWallFragment page = (VideoWallFragment) FragmentHelper.findFragment(activity, VideoSelectionFragment.class)
                    .getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof VideoWallFragment).findFirst().orElse(null);
            wall = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.wallRecyclerView);
            if (wall != null && wall.getAdapter().getItemCount() == 2) {
                break;
            }
        }
        // "Recent" is the folder shown first: both videos
        assertEquals(2, wall.getAdapter().getItemCount());
    }
}
