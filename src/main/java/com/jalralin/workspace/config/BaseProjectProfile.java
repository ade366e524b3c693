/*
 * Top-level saved project shared by video and image projects: version, watermark flags, and the
 * cover, text, sticker and animation sections. applyDraft fills it from a live ProjectData by
 * serializing item lists into each section's configJson. Subclasses' openProfile parses a saved
 * profile and copies its fields into this one. upgrade lets the sections rewrite JSON written by
 * older versions.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.common.ProjectData;
import com.jalralin.utils.MediaUtils;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import unnamed.WorkspaceData;

public abstract class BaseProjectProfile extends BaseProfileConfig {

    /**
     * Set from MediaUtils.getVersionCode in applyDraft.
     */
    @SerializedName("Version")
    public int version;

    @SerializedName("EnabledDrawWatermarkLeft")
    public boolean enabledDrawWatermarkLeft = true;

    @SerializedName("EnabledDrawWatermarkLogo")
    public boolean enabledDrawWatermarkLogo = true;

    /**
     * These initializers run after the base constructor has set context, so every section is
     * created with the same Context.
     */
    @SerializedName("CoverConfig")
    public CoverConfig coverConfig = new CoverConfig(context);

    @SerializedName("TextConfig")
    public TextItemConfig textConfig = new TextItemConfig(context);

    @SerializedName("StickerConfig")
    public StickerConfig stickerConfig = new StickerConfig(context);

    @SerializedName("AnimationConfig")
    public AnimationConfig animationConfig = new AnimationConfig(context);

    public BaseProjectProfile(Context context) {
        super(context);
    }

    /**
     * Registers creators so that Gson builds the profile subclasses and every section through
     * their Context constructors, which gives each parsed section its own Gson. None of these
     * classes has a no-argument constructor for Gson to call.
     */
    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);
        gsonBuilder.registerTypeAdapter(VideoProjectProfile.class,
            new BaseInstanceCreator<VideoProjectProfile>(ctx) {
                @Override
                public VideoProjectProfile createInstance(Type type) {
                    return new VideoProjectProfile(context);
                }
            });
        gsonBuilder.registerTypeAdapter(ImageProjectProfile.class,
            new BaseInstanceCreator<ImageProjectProfile>(ctx) {
                @Override
                public ImageProjectProfile createInstance(Type type) {
                    return new ImageProjectProfile(context);
                }
            });

        gsonBuilder.registerTypeAdapter(CoverConfig.class, new BaseInstanceCreator<CoverConfig>(ctx) {
            @Override
            public CoverConfig createInstance(Type type) {
                return new CoverConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(TextItemConfig.class, new BaseInstanceCreator<TextItemConfig>(ctx) {
            @Override
            public TextItemConfig createInstance(Type type) {
                return new TextItemConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(StickerConfig.class, new BaseInstanceCreator<StickerConfig>(ctx) {
            @Override
            public StickerConfig createInstance(Type type) {
                return new StickerConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(AnimationConfig.class, new BaseInstanceCreator<AnimationConfig>(ctx) {
            @Override
            public AnimationConfig createInstance(Type type) {
                return new AnimationConfig(context);
            }
        });
        return gsonBuilder.create();
    }


    /**
     * Always returns true here. Subclasses call it first and then run their own checks, which may
     * return false after these fields have already been updated.
     */
    public boolean applyDraft(Context context, ProjectData draft) {
        WorkspaceData data = draft.workspaceData;
        version = MediaUtils.getVersionCode(context);

        textConfig.configJson = gson.toJson(data.textItems);
        stickerConfig.configJson = gson.toJson(data.stickerItems);
        animationConfig.configJson = gson.toJson(data.animationItems);

        // Both flags take the same value: false when there is no primary item, otherwise whether
        // that item is shown.
        enabledDrawWatermarkLeft = data.primaryItem != null
            && data.primaryItem.isShown();

        enabledDrawWatermarkLogo = data.primaryItem != null
            && data.primaryItem.isShown();

        return true;
    }

    /**
     * Each section is null-checked because openProfile replaces the sections with those of the
     * parsed profile. The profile argument is passed through unchanged.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int currentVersion) {
        if (textConfig != null) {
            textConfig.onUpgrade(profile, oldVersion, currentVersion);
        }
        if (stickerConfig != null) {
            stickerConfig.upgrade(profile, oldVersion, currentVersion);
        }
        if (animationConfig != null) {
            animationConfig.upgrade(profile, oldVersion, currentVersion);
        }
    }

    public abstract boolean openProfile(Context context, String json);
}
