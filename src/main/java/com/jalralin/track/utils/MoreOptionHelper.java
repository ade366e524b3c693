/*
 * Copies timeline items in two ways: audio clips through their copy constructor, and other clips
 * by writing them to JSON with a configured Gson and reading that JSON back into a new object.
 * Depending on the method, each copy then has its row and column cleared, its time range split at
 * a given time, or its start linked to the source. Every public method catches any exception and
 * returns null instead.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Matrix;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.utils.StickerImageCache;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import unnamed.ClipTimelineUtils;
import unnamed.MatrixJsonAdapter;

/**
 * 辅助item clone的工具类
 */

public class MoreOptionHelper {

    private final String tag = "MoreOptionHelper";

    /**
     * Built once in the constructor from gsonBuilder and shared by every clone call.
     */
    private Gson gson;
    private GsonBuilder gsonBuilder;
    private Context context;

    public MoreOptionHelper(Context context) {
        gsonBuilder = new GsonBuilder();
        this.context = context;
        gson = buildGson(context);
    }

    private Gson buildGson(Context context) {
        // 16, 128 and 8 are java.lang.reflect.Modifier FINAL, TRANSIENT and STATIC, so fields with
        // those modifiers are neither written nor read. The instance creators make fromJson build
        // these five types through their own constructors, passing this helper's context (or null
        // for the two audio types), before fields are filled from the JSON.
        return gsonBuilder
            .registerTypeAdapter(Matrix.class, new MatrixJsonAdapter())
            .excludeFieldsWithModifiers(16, 128, 8)
            .registerTypeAdapter(AnimationItem.class, new BaseInstanceCreator<AnimationItem>(context) {
                @Override
                public AnimationItem createInstance(Type type) {
                    return new AnimationItem(context);
                }
            })
            .registerTypeAdapter(StickerItem.class, new BaseInstanceCreator<StickerItem>(context) {
                @Override
                public StickerItem createInstance(Type type) {
                    return new StickerItem(context);
                }
            })
            .registerTypeAdapter(TextItem.class, new BaseInstanceCreator<TextItem>(context) {
                @Override
                public TextItem createInstance(Type type) {
                    return new TextItem(context);
                }
            })
            .registerTypeAdapter(AudioClipInfo.class, new BaseInstanceCreator<AudioClipInfo>(context) {
                @Override
                public AudioClipInfo createInstance(Type type) {
                    return new AudioClipInfo(null);
                }
            })
            .registerTypeAdapter(com.jalralin.instashot.common.AudioClip.class, new BaseInstanceCreator<com.jalralin.instashot.common.AudioClip>(context) {
                @Override
                public com.jalralin.instashot.common.AudioClip createInstance(Type type) {
                    return new com.jalralin.instashot.common.AudioClip(null);
                }
            })
            .create();
    }

    /**
     * 为新的item设置必要的信息
     *
     * @param item item
     */
    private void initItem(VideoClip item) {
        // An animation item gets its frame provider from the StickerImageCache instance for this
        // context; a text item re-applies its font by its stored name, then refreshes its paint,
        // text layout and layout in that sequence. Other types come back as read.
        if (item instanceof AnimationItem) {
            ((AnimationItem) item).setFrameProvider(StickerImageCache.getInstance(context));
        } else if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            textItem.setFont(textItem.getFontName());
            textItem.updatePaint();
            textItem.updateTextLayout();
            textItem.updateLayout();
        }
    }

    private void resetIndexes(VideoClip clip) {
        // Sets both row and column to -1, so the copy carries none of the source's grid position.
        clip.row = -1;
        clip.column = -1;
    }

    public com.jalralin.instashot.common.AudioClip copyItemAtTime(com.jalralin.instashot.common.AudioClip item, long startTimeUs) {
        try {
            // Unlike copyItem, this keeps whatever row and column the copy constructor gave;
            // ClipTimelineUtils.splitTimeRange then receives the source, the copy and startTimeUs.
            com.jalralin.instashot.common.AudioClip newClip = new com.jalralin.instashot.common.AudioClip(item);
            ClipTimelineUtils.splitTimeRange(item, newClip, startTimeUs);
            return newClip;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(tag, "copy item failed", e);
        }
        return null;
    }

    public com.jalralin.instashot.common.AudioClip copyItem(com.jalralin.instashot.common.AudioClip item) {
        try {
            // The copy has its indexes reset and is linked to the source through
            // ClipTimelineUtils.linkClipStart; a failure here is only printed, not sent to Logger,
            // before null is returned.
            com.jalralin.instashot.common.AudioClip newClip = new com.jalralin.instashot.common.AudioClip(item);
            resetIndexes(newClip);
            ClipTimelineUtils.linkClipStart(item, newClip);
            return newClip;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 克隆一个标记项
     *
     * @param item   要克隆的item
     * @param clazz  item的类型
     * @param offset 时间
     * @return 克隆之后的item
     */
    public <T extends VideoClip> T cloneItemAtTime(T item, Class<T> clazz, long offset) {
        try {
            // Both toJson and fromJson use clazz, so only clazz's non-excluded fields travel and
            // the copy is built as clazz itself.
            String json = gson.toJson(item, clazz);
            T newItem = gson.fromJson(json, clazz);
            // initItem runs on the fresh object before the time split; row and column stay as read
            // from the JSON.
            initItem(newItem);

            ClipTimelineUtils.splitTimeRange(item, newItem, offset);

            return newItem;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(tag, "copy item failed", e);
        }
        return null;
    }

    /**
     * 克隆一个标记项
     *
     * @param item  要克隆的item
     * @param clazz item的类型
     * @return 克隆之后的item
     */
    public <T extends VideoClip> T cloneItemReset(T item, Class<T> clazz) {
        try {
            String json = gson.toJson(item, clazz);
            // Same round trip as cloneItemAtTime, but with the indexes cleared and no timeline
            // call, so the time fields stay as serialized.
            T newItem = gson.fromJson(json, clazz);
            initItem(newItem);
            resetIndexes(newItem);

            return newItem;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(tag, "copy item failed", e);
        }
        return null;
    }

    /**
     * 克隆一个标记项
     *
     * @param item  要克隆的item
     * @param clazz item的类型
     * @return 克隆之后的item
     */
    public <T extends VideoClip> T cloneItemKeepingState(T item, Class<T> clazz) {
        try {
            String json = gson.toJson(item, clazz);
            // Same as cloneItemReset, then links the copy's start to the source; failures are
            // printed only.
            T newItem = gson.fromJson(json, clazz);
            initItem(newItem);
            resetIndexes(newItem);

            ClipTimelineUtils.linkClipStart(item, newItem);
            return newItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
