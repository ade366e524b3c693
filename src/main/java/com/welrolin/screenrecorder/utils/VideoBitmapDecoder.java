/*
 * Glide decoder that produces a bitmap for a video file. The outer class only forwards the
 * source's file descriptor to a FileDescriptorBitmapDecoder, which calls the nested decoder with
 * the shared bitmap pool. That nested decoder either grabs a frame at a fixed time, or, with the
 * frame time of -1 used here, first asks the media store for a thumbnail of the video whose path
 * matches. If no usable thumbnail comes back, it falls back to Glide's own frame decoder on the
 * descriptor. Failures surface as IOException.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;

import java.io.IOException;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;

public class VideoBitmapDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {
    private FileDescriptorBitmapDecoder frameDecoder;

    public VideoBitmapDecoder(String path, Context context) {
        // With a null context no frame decoder is built, and decode then always returns null.
        if(context != null){
            frameDecoder = new FileDescriptorBitmapDecoder(
                    new VideoThumbnailDecoder(path, context, -1),
                    Glide.get(context).getBitmapPool(),
                    DecodeFormat.DEFAULT);
        }
    }

    @Override
    public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        ParcelFileDescriptor resource;
        Resource<Bitmap> result = null;
        // Null is returned when the source carries no file descriptor or no frame decoder exists.
        if ((resource = source.getFileDescriptor()) != null && frameDecoder != null) {
            result = frameDecoder.decode(resource, width, height);
        }
        return result;
    }

    private static Long getVideoId(Context context, String path) {
        Long videoId = null;
        Cursor cursor = null;
        try {
            // LIKE treats % and _ in the path as wildcards; null comes back when nothing matches
            // or the query fails.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    videoId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return videoId;
    }

    /**
     * Returns null instead of propagating exceptions or OutOfMemoryError from the media store.
     */
    private static Bitmap createThumbnail(Context context, long id, int kind) {
        try {
            return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, kind, new BitmapFactory.Options());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getId() {
        // Fixed id that Glide mixes into its cache key, the same for every path.
        return "CustomVideoBitmapDecoder";
    }

    private static class VideoThumbnailDecoder extends com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder {

        private Context appContext;
        private String path;
        /**
         * Values above zero pick a frame by time; zero or negative, such as the -1 passed by the
         * outer constructor, selects the thumbnail route.
         */
        private long frameTimeSec;

        private VideoThumbnailDecoder(String path, Context context, long frameTimeSec) {
            this.path = path;
            this.frameTimeSec = frameTimeSec;
            appContext = context.getApplicationContext();
        }

        @Override
        public Bitmap decode(ParcelFileDescriptor resource, BitmapPool pool, int outWidth, int outHeight, DecodeFormat decodeFormat) throws IOException {
            Bitmap bitmap = null;
            Exception bitmapDecodeException = null;
            // a positive frame time grabs that frame; otherwise the media store thumbnail is tried before the default decoder
            if(frameTimeSec > 0){
                try {
                    bitmap = extractFrame(path, outWidth, outHeight, frameTimeSec);
                } catch (Exception e) {
                    bitmapDecodeException = e;
                }
                // Only an exception with no bitmap throws; a frame that simply came back null
                // returns null.
                if(bitmap == null && bitmapDecodeException != null){
                    throw new IOException(bitmapDecodeException);
                }
            }else {
                Long videoId = getVideoId(appContext, path);
                if(videoId != null){
                    // Below 96 pixels on the longer side the micro thumbnail suffices, e.g. 80x60
                    // gets MICRO_KIND while 200x100 gets MINI_KIND.
                    int tbKind = Math.max(outWidth, outHeight) < 96 ? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND;
                    bitmap = createThumbnail(appContext, videoId, tbKind);
                }
                if(DisplayUtils.isUsable(bitmap)) {
                    return bitmap;
                }
                try {
                    // Glide's VideoBitmapDecoder reads a frame straight from the file descriptor.
                    bitmap = super.decode(resource, pool, outWidth, outHeight, decodeFormat);
                } catch (Exception e) {
                    bitmapDecodeException = e;
                }
                if (bitmap == null && bitmapDecodeException != null) {
                    // IOExceptions are rethrown unchanged and others are wrapped, so decode keeps
                    // its IOException contract.
                    if (bitmapDecodeException instanceof IOException) {
                        throw (IOException) bitmapDecodeException;
                    } else {
                        throw new IOException(bitmapDecodeException);
                    }
                }
            }
            return bitmap;
        }

        /**
         * Returns null if an OutOfMemoryError occurs; the retriever is released in every case.
         */
        private Bitmap extractFrame(String path, int w, int h, long frameAtSec) {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime(frameAtSec * 1000);
                return BitmapUtils.scaleToFit(bitmap, w, h);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                DisplayUtils.recycle(bitmap);
                try {
                    retriever.release();
                    retriever = null;
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

}
