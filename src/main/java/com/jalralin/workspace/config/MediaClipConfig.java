/*
 * Stores the video clip list as a JSON array string plus three scalar fields, and assembles them
 * into a ClipManagerInfo.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.ClipManagerInfo;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MediaClipConfig extends BaseProfileConfig {

    /**
     * Written as MCC_0 but also read from the key "e"; MCC_1 pairs with "f" and MCC_2 with "g" in
     * the same way. toClipData uses these three as speed, aspect ratio and total duration.
     */
    @SerializedName(value = "MCC_0", alternate = "e")
    public double clipValueOne;

    @SerializedName(value = "MCC_1", alternate = "f")
    public double clipValueTwo;

    @SerializedName(value = "MCC_2", alternate = "g")
    public long clipValueThree;


    public MediaClipConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);
        return gsonBuilder.registerTypeAdapter(MediaClipInfo.class,
            new BaseInstanceCreator<MediaClipInfo>(ctx) {
                @Override
                public MediaClipInfo createInstance(Type type) {
                    return new MediaClipInfo();
                }
            })
            .create();
    }

    /**
     * Empty; VideoProjectProfile.upgrade calls it alongside the other sections.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int currentVersion) {
    }

    /**
     * Copies the scalars before parsing. A parse failure therefore still returns a holder with
     * speed, aspect ratio and duration set, and with mediaClipInfos left at its default.
     */
    public ClipManagerInfo toClipData() {
        ClipManagerInfo clipData = new ClipManagerInfo();
        try {
            clipData.speed = clipValueOne;
            clipData.aspectRatio = clipValueTwo;
            clipData.totalDuration = clipValueThree;
            clipData.mediaClipInfos = gson.fromJson(configJson, new TypeToken<List<MediaClipInfo>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return clipData;
    }
}
