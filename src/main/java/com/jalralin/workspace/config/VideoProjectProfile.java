/*
 * Video project profile: adds media clip and audio clip sections to the shared project fields.
 * applyDraft serializes a ProjectData's clips, cover and audio into section JSON. openProfile
 * restores a saved profile by parsing it into a temporary instance and copying its fields. upgrade
 * migrates older profiles, which includes clearing cached .nic files.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.lang.reflect.Type;

import unnamed.WorkspaceReporter;

public class VideoProjectProfile extends BaseProjectProfile {


    @SerializedName("MediaClipConfig")
    public MediaClipConfig mediaClipConfig = new MediaClipConfig(context);

    @SerializedName("AudioClipConfig")
    public AudioClipConfig audioClipConfig = new AudioClipConfig(context);

    public VideoProjectProfile(Context context) {
        super(context);
    }

    /**
     * The base chain has already registered the profile, section and Matrix handling on the same
     * builder; only the two video sections are added here.
     */
    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);

        gsonBuilder.registerTypeAdapter(MediaClipConfig.class,
            new BaseInstanceCreator<MediaClipConfig>(ctx) {
                @Override
                public MediaClipConfig createInstance(Type type) {
                    return new MediaClipConfig(context);
                }
            });
        gsonBuilder.registerTypeAdapter(AudioClipConfig.class,
            new BaseInstanceCreator<AudioClipConfig>(ctx) {
                @Override
                public AudioClipConfig createInstance(Type type) {
                    return new AudioClipConfig(context);
                }
            });
        return gsonBuilder.create();
    }

    /**
     * Parse failures are reported as -3 with the video flag set and are logged, and the method
     * then returns false. A null JSON string also returns false, because the parse yields null.
     */
    @Override
    public boolean openProfile(Context context, String json) {
        VideoProjectProfile profile = null;
        try {
            profile = gson.fromJson(json, VideoProjectProfile.class);
        } catch (Throwable e) {
            e.printStackTrace();
            WorkspaceReporter.reportError(true, -3);
            Logger.error("VideoProjectProfile", "Open image profile occur exception", e);
        }
        if (profile == null) {
            return false;
        }

        this.version = profile.version;
        this.coverConfig = profile.coverConfig;
        this.textConfig = profile.textConfig;
        this.stickerConfig = profile.stickerConfig;
        this.animationConfig = profile.animationConfig;
        this.mediaClipConfig = profile.mediaClipConfig;
        this.audioClipConfig = profile.audioClipConfig;

        this.enabledDrawWatermarkLeft = profile.enabledDrawWatermarkLeft;
        this.enabledDrawWatermarkLogo = profile.enabledDrawWatermarkLogo;
        return true;
    }

    /**
     * Returns false when the draft has no clips, after the base call has already written the
     * shared fields. Otherwise it replaces the clip scalars and the clip, cover and audio JSON.
     */
    @Override
    public boolean applyDraft(Context context, ProjectData draft) {
        super.applyDraft(context, draft);

        if (draft.clipInfos == null || draft.clipInfos.size() <= 0) {
            Logger.log(getClass().getSimpleName(),
                "create video project profile failed, cancel import first video or other exception");
            return false;
        }
        // These values are stored in MCC_0, MCC_1 and MCC_2 and come back out through
        // MediaClipConfig.toClipData.
        this.mediaClipConfig.clipValueOne = draft.speed;
        this.mediaClipConfig.clipValueTwo = draft.aspectRatio;
        this.mediaClipConfig.clipValueThree = draft.totalDuration;

        this.mediaClipConfig.configJson = gson.toJson(draft.clipInfos);
        this.coverConfig.configJson = gson.toJson(draft.cover);
        this.audioClipConfig.configJson = gson.toJson(draft.audioClips);
        return true;
    }

    /**
     * The base sections upgrade first, then the media and audio sections, whose upgrade methods
     * are empty. The cache cleanup for versions below 262 runs last.
     */
    @Override
    public void upgrade(BaseProjectProfile profile, int oldVersion, int currentVersion) {
        super.upgrade(profile, oldVersion, currentVersion);
        if (mediaClipConfig != null) {
            mediaClipConfig.upgrade(profile, oldVersion, currentVersion);
        }
        if (audioClipConfig != null) {
            audioClipConfig.upgrade(profile, oldVersion, currentVersion);
        }
        if (oldVersion < 262) { // delete the .nic files
            FileUtils.deleteFilesInDirectory(context,
                MediaUtils.getCacheDir(context),
                (dir, name) -> isNicFile(dir, name), false);
        }
    }

    /**
     * Matches on the file name suffix alone and is case-sensitive, so "a.nic" matches and "a.NIC"
     * does not. The directory argument is ignored.
     */
    private static boolean isNicFile(File file, String name) {
        return name.endsWith(".nic");
    }
}
