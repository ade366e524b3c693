/*
 * Glide decoder that turns an audio file's cover art into a bitmap, reading from the path given at
 * construction and ignoring the source argument. It first looks the path up in the media store and
 * streams the album-art content URI for the track's id. When no id is found, it reads the picture
 * embedded in the file's tags instead. The result is decoded as RGB_565, shrunk to the smaller
 * requested dimension and wrapped in a resource backed by Glide's shared bitmap pool.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.FileNotFoundException;
import java.io.InputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;

public class AudioAlbumArtDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {
    private BitmapPool bitmapPool;
    private String path;
    private Context appContext;

    public AudioAlbumArtDecoder(String path, Context context) {
        this.path = path;
        appContext = context.getApplicationContext();
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws FileNotFoundException {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 drops alpha and uses two bytes per pixel, half of what ARGB_8888 needs.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Uri albumArtUri = getAlbumArtUri(appContext, path);
        if (albumArtUri != null) {
            // If the track has an id but no album art, this throws FileNotFoundException out of
            // decode rather than falling back to the embedded picture.
            InputStream inputStream = appContext.getContentResolver().openInputStream(albumArtUri);
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                FileUtils.closeQuietly(inputStream);
            }
        }else {
            byte[] picData = extractEmbeddedPicture(path);
            if (picData != null) {
                bitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length, options);
            }
        }
        // Bounds the bitmap by the smaller target side, e.g. a 300x200 request scales to 200; the
        // original is recycled only when a different bitmap came back.
        Bitmap scaledBitmap = BitmapUtils.scaleToSize(bitmap, Math.min(width, height));
        if (scaledBitmap != bitmap) {
            DisplayUtils.recycle(bitmap);
            bitmap = scaledBitmap;
        }
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    private static Uri getAlbumArtUri(Context context, String path) {
        long audioId = getAudioId(context, path);
        // An id of 0 stands for no match, so decode takes the embedded-picture path.
        return audioId == 0 ? null : Uri.parse("content://media/external/audio/media/" + audioId + "/albumart");
    }

    private static long getAudioId(Context context, String path) {
        long audioId = 0;
        Cursor cursor = null;
        try {
            // Matches the DATA column exactly against the path and keeps only the first row's id.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    audioId = cursor.getLong(0);
                }
            }
        }catch (Exception e){
            audioId = 0;
        }finally {
            AppUtils.closeQuietly(cursor);
        }
        return audioId;
    }

    /**
     * Returns null when the file has no embedded picture or the retriever fails; the retriever is
     * released either way.
     */
    private final static byte[] extractEmbeddedPicture(String audioFilePath) {
        MediaMetadataRetriever mmr = null;
        byte[] picData = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(audioFilePath);
            picData = mmr.getEmbeddedPicture();
        } catch (Exception e) {
        }
        finally {
            try {
                if(null != mmr) {
                    mmr.release();
                    mmr = null;
                }
            } catch (Exception ex) {
            }
        }
        return picData;
    }

    @Override
    public String getId() {
        // Fixed id that Glide mixes into its cache key, identical for every path and size.
        return "CustomAudioBitmapDecoder";
    }
}
