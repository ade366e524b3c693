/*
 * Image project profile: adds the image ratio, the collage flag, and the image, container and
 * background sections to the shared project fields. applyDraft captures a ProjectData's workspace
 * into JSON strings. openProfile restores a saved profile by parsing it into a temporary instance
 * and copying every field into this one.
 */
package com.jalralin.workspace.config;

import android.content.Context;
import android.graphics.Matrix;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import unnamed.MatrixJsonAdapter;
import unnamed.WorkspaceData;
import unnamed.WorkspaceReporter;

public class ImageProjectProfile extends BaseProjectProfile {

    /**
     * Layout width divided by layout height. applyDraft sets it only when a grid container exists;
     * otherwise it stays 1.0.
     */
    @SerializedName("ImageRatio")
    public float imageRatio = 1.0f;

    @SerializedName("IsCollageMode")
    public boolean isCollageMode;

    @SerializedName("ImageConfig")
    public ImageConfig imageConfig = new ImageConfig(context);

    @SerializedName("ContainerConfig")
    public ContainerConfig containerConfig = new ContainerConfig(context);

    @SerializedName("BackgroundConfig")
    public BackgroundConfig backgroundConfig = new BackgroundConfig(context);

    public ImageProjectProfile(Context context) {
        super(context);
    }

    /**
     * Chains through both base versions, each of which builds and discards an intermediate Gson;
     * only the Gson built here is kept. It adds creators for the three image sections and repeats
     * the Matrix adapter and the modifier exclusions on the same builder.
     */
    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);
        gsonBuilder.registerTypeAdapter(ImageConfig.class,
            new BaseInstanceCreator<ImageConfig>(ctx) {
                @Override
                public ImageConfig createInstance(Type type) {
                    return new ImageConfig(context);
                }
            });

        gsonBuilder.registerTypeAdapter(ContainerConfig.class,
            new BaseInstanceCreator<ContainerConfig>(ctx) {
                @Override
                public ContainerConfig createInstance(Type type) {
                    return new ContainerConfig(context);
                }
            });
        gsonBuilder.registerTypeAdapter(BackgroundConfig.class,
            new BaseInstanceCreator<BackgroundConfig>(ctx) {
                @Override
                public BackgroundConfig createInstance(Type type) {
                    return new BackgroundConfig(context);
                }
            });
        gsonBuilder.registerTypeAdapter(Matrix.class, new MatrixJsonAdapter());
        gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
        return gsonBuilder.create();
    }

    /**
     * Parse failures are printed, reported as -1003 and logged, and the method then returns false.
     * It also returns false when the JSON is null or empty, because the parse yields null.
     */
    @Override
    public boolean openProfile(Context context, String json) {
        ImageProjectProfile profile = null;
        try {
            profile = gson.fromJson(json, new TypeToken<ImageProjectProfile>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
            WorkspaceReporter.reportError(false, -1003);
            Logger.error("ImageProjectProfile", "Open image profile occur exception", e);
        }
        if (profile == null) {
            return false;
        }

        // The copied sections are the parsed profile's own objects, and each carries the Gson its
        // creator built.
        this.version = profile.version;
        this.imageRatio = profile.imageRatio;
        this.isCollageMode = profile.isCollageMode;
        this.coverConfig = profile.coverConfig;
        this.textConfig = profile.textConfig;
        this.stickerConfig = profile.stickerConfig;
        this.animationConfig = profile.animationConfig;
        this.imageConfig = profile.imageConfig;
        this.containerConfig = profile.containerConfig;
        this.backgroundConfig = profile.backgroundConfig;

        this.enabledDrawWatermarkLeft = profile.enabledDrawWatermarkLeft;
        this.enabledDrawWatermarkLogo = profile.enabledDrawWatermarkLogo;
        return true;
    }

    /**
     * Returns false for a non-null container with no items, but by then the base call has already
     * written the version, the text, sticker and animation sections, and the watermark fields. A
     * null container passes this check.
     */
    @Override
    public boolean applyDraft(Context context, ProjectData draft) {
        super.applyDraft(context, draft);

        WorkspaceData data = draft.workspaceData;

        if (data.gridContainerItem != null && data.gridContainerItem.getItemCount() <= 0) {
            Logger.log(getClass().getSimpleName(),
                "create image project profile failed, ContainerItem size <= 0");
            return false;
        }

        this.isCollageMode = AppPreferences.isCollageMode(context);

        // A null draft item is written as the string "null".
        this.imageConfig.configJson = gson.toJson(data.gridImageItems);
        this.containerConfig.configJson = gson.toJson(data.gridContainerItem);
        this.backgroundConfig.configJson = gson.toJson(data.backgroundItem);

        if (data.gridContainerItem != null) {
            // Multiplying by 1.0f makes the division floating point, so a 1080 by 1920 layout
            // gives 0.5625. A zero height gives Infinity rather than an exception.
            this.imageRatio = 1.0f * data.gridContainerItem.getLayoutWidth() / data.gridContainerItem.getLayoutHeight();
            // Without a container, coverConfig keeps whatever JSON it held before.
            this.coverConfig.configJson = gson.toJson(data.gridContainerItem.getBackgroundItem());
        }

        return true;
    }
}
