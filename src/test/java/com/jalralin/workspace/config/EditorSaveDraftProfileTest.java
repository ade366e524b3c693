/*
 * Builds a ProjectData by hand with one trimmed, sped-up MediaClip and one music clip, and applies
 * it to a VideoProjectProfile. The profile is serialised with its own gson, and the JSON is opened
 * in a fresh profile. The reopened clip and audio configs must give back the speed, the total
 * duration, the clip's path and trim points, and the music's path and start. A project whose clip
 * list is empty must make applyDraft return false.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.instashot.data.ClipManagerInfo;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.VideoFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.WorkspaceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video draft's profile: written from the project, read back from its JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorSaveDraftProfileTest {

    @Test
    public void videoDraftProfileReadsBackFromItsJson() {
        Context context = RuntimeEnvironment.getApplication();
        VideoFileInfo info = new VideoFileInfo();
        info.setPath("/sdcard/clip.mp4");
        info.setDuration(8);
        info.setHasVideo(true);
        info.setWidth(1280);
        info.setHeight(720);
        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        // Trims 1 s to 5 s, 4 s of source. At speed 2 that plays in 2 s, the 2_000_000 total
        // checked after the round trip.
        clip.trim(1_000_000L, 5_000_000L);
        clip.setSpeed(2f);
        // Fully qualified because the imported videoengine AudioClip is the type read back from
        // the opened profile.
        com.jalralin.instashot.common.AudioClip music = new com.jalralin.instashot.common.AudioClip();
        music.path = "/sdcard/music.m4a";
        music.startTime = 500_000L;

        ProjectData draft = new ProjectData();
        draft.workspaceData = new WorkspaceData();
        draft.workspaceData.textItems = new ArrayList<>();
        draft.speed = 2;
        draft.aspectRatio = 16 / 9.0;
        draft.totalDuration = clip.getDuration();
        // toClipInfo converts the clip into the MediaClipInfo form that ProjectData holds.
        draft.clipInfos = Collections.<MediaClipInfo>singletonList(clip.toClipInfo());
        draft.audioClips = Collections.singletonList(music);
        VideoProjectProfile profile = new VideoProjectProfile(context);
        assertTrue(profile.applyDraft(context, draft));

        VideoProjectProfile opened = new VideoProjectProfile(context);
        // Serialising with the profile's own gson and reopening from the string covers the whole
        // JSON round trip.
        assertTrue(opened.openProfile(context, profile.gson.toJson(profile)));
        ClipManagerInfo clips = opened.mediaClipConfig.toClipData();
        assertEquals(2.0, clips.speed, 0);
        assertEquals(2_000_000L, clips.totalDuration);
        // The restored clip keeps its source trim times of 1 s and 5 s, not times scaled by the
        // speed.
        MediaClip restored = new MediaClip(clips.mediaClipInfos.get(0));
        assertEquals("/sdcard/clip.mp4", restored.getPath());
        assertEquals(1_000_000L, restored.getStartTime());
        assertEquals(5_000_000L, restored.getEndTime());
        AudioClip sound = opened.audioClipConfig.toAudioData().audioClips.get(0);
        assertEquals("/sdcard/music.m4a", sound.path);
        assertEquals(500_000L, sound.startTime);

        // a project without clips makes no draft
        draft.clipInfos = new ArrayList<>();
        assertFalse(new VideoProjectProfile(context).applyDraft(context, draft));
    }
}
