package com.jalralin.instashot.store.bean;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.CloudUrls;

import java.io.File;

import unnamed.AnimationStickerParser;

/**
 * The download of one animated sticker pack, known by its folder name: where its zip comes from
 * (the sticker folder of the material server), where it is kept and unpacked, and how far it got.
 */
public class StoreBean {
    private String name;
    private int progress;
    private long startTime;
    private Exception exception;

    public StoreBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return name;
    }

    public String getUrl() {
        String emojiUrl = CloudUrls.getTwitterEmojiUrl();
        return emojiUrl.substring(0, emojiUrl.lastIndexOf('/') + 1) + name + ".zip";
    }

    public String getUnzipDir(Context context) {
        return AnimationStickerParser.getStickerRootDir(context, name);
    }

    public String getZipPath(Context context) {
        return new File(getUnzipDir(context), ".zip").getAbsolutePath();
    }

    public String getTempPath(Context context) {
        return getZipPath(context) + ".tmp";
    }

    /** The pack's info.json: present once the pack is unpacked. */
    public String getSavePath(Context context) {
        return AnimationStickerParser.getInfoJsonPath(context, name);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StoreBean && TextUtils.equals(name, ((StoreBean) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
