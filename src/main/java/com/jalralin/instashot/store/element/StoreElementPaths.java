package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.utils.MediaUtils;

import java.io.File;

/**
 * Where store downloads are kept on the device.
 */
public class StoreElementPaths {

    /** The folder of one sticker pack, inside the sticker folder. */
    public static String getStickerFolder(Context context, String stickerId) {
        return MediaUtils.getStickerDir(context) + File.separator + stickerId;
    }

    /** A named folder inside the store folder, made when missing. */
    public static String getFolderPath(Context context, String folder) {
        File dir = new File(MediaUtils.getStoreDir(context), folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A named folder inside the sticker folder, made when missing. */
    public static String getRootDir(Context context, String folder) {
        File dir = new File(MediaUtils.getStickerDir(context), folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
