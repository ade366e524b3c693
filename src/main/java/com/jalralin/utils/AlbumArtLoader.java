/*
 * Decodes album artwork from the Android media store into small square thumbnails and caches them
 * in memory through the ImageCache base class, which calls processBitmap with each request's data
 * and target size. processBitmap turns the data into a numeric id. loadAlbumArt then tries
 * decodeAlbumArt and falls back to the bundled default drawable, while decodeAlbumArt samples and
 * scales the image. The single instance is created on the first getInstance call and reads
 * AppContext.getContext(), so that context must already be available. The class also holds the
 * built-in music catalogue and static helpers for file names and media item lists.
 */
package com.jalralin.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.MediaItem;
import com.jalralin.instashot.store.bean.MusicBean;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AlbumArtLoader extends ImageCache {
    private static AlbumArtLoader instance;

    /**
     * Shared by every decode: the bounds pass and the pixel pass both write into these options, so
     * their fields carry over from one call to the next.
     */
    private static final BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Fifteen built-in tracks, the first six flagged as recommended. Arrays.asList gives a
     * fixed-size list, so add or remove throws UnsupportedOperationException.
     */
    public static final List<MusicBean> MUSIC_LIST = Arrays.asList(
            new MusicBean().setName("Good time 01").setAssetName("Good_time_01").setRecommended(true),
            new MusicBean().setName("Good time 02").setAssetName("Good_time_02").setRecommended(true),
            new MusicBean().setName("Busy shoes").setAssetName("Busy_shoes").setRecommended(true),
            new MusicBean().setName("A little trip").setAssetName("A_little_trip").setRecommended(true),
            new MusicBean().setName("Journey 01").setAssetName("Journey_01").setRecommended(true),
            new MusicBean().setName("Journey 02").setAssetName("Journey_02").setRecommended(true),
            new MusicBean().setName("Go easy 01").setAssetName("Go_easy_01").setRecommended(false),
            new MusicBean().setName("Go easy 02").setAssetName("Go_easy_02").setRecommended(false),
            new MusicBean().setName("Memory").setAssetName("Memory").setRecommended(false),
            new MusicBean().setName("Battle now 01").setAssetName("Battle_now_01").setRecommended(false),
            new MusicBean().setName("Battle now 02").setAssetName("Battle_now_02").setRecommended(false),
            new MusicBean().setName("This is life").setAssetName("This_is_life").setRecommended(false),
            new MusicBean().setName("Silence theme").setAssetName("Silence_theme").setRecommended(false),
            new MusicBean().setName("InstaShot theme").setAssetName("InstaShot_theme").setRecommended(false),
            new MusicBean().setName("To the space").setAssetName("To_the_space").setRecommended(false)
    );

    private final int thumbWidth;
    private final int thumbHeight;

    /**
     * Creates the loader on first use; later calls return the same object and the same memory
     * cache.
     */
    public static AlbumArtLoader getInstance() {
        if (instance == null) {
            instance = new AlbumArtLoader();
        }
        return instance;
    }

    static {
        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, which halves
        // thumbnail memory but drops the alpha channel.
        thumbOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        thumbOptions.inDither = true;

        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = true;
    }

    private AlbumArtLoader() {
        super(AppContext.getContext());
        // The cache is memory-only: the disk layer is switched off and a quarter fraction is
        // passed as the memory cache size.
        final CacheConfig.ImageCacheParams cacheParams = new CacheConfig.ImageCacheParams(mContext, "thumbs");
        cacheParams.diskCacheEnabled = false;
        cacheParams.setMemCacheSizePercent(0.25f);
        addImageCache(mContext, cacheParams);

        // Thumbnails are square, 40 dp on each side, converted to pixels for the current screen
        // density.
        thumbWidth = MediaUtils.dpToPx(AppContext.getContext(), 40.0f);
        thumbHeight = thumbWidth;

        /* 使用默认图片 Drawable */
        try {
            // If loading fails, defaultArt stays null, and the checks in loadAlbumArt handle that
            // case.
            defaultArt = (BitmapDrawable) AppContext.getContext().getResources().getDrawable(R.drawable.img_album);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    /**
     * Drops everything from the last dot on. "song.mp3" gives "song", "a.b.c" gives "a.b" and
     * ".mp3" gives an empty string. A name without a dot, an empty string or null is returned
     * unchanged.
     */
    public static String stripExtension(String name) {
        if (!TextUtils.isEmpty(name)) {
            final int lastDot = name.lastIndexOf('.');
            if (lastDot > -1 && (lastDot < name.length())) {
                name = name.substring(0, lastDot);
            }
        }
        return name;
    }

    /**
     * Two items match when both item type and path are equal; TextUtils.equals treats two null
     * paths as equal. Neither list nor item may be null.
     */
    public static boolean containsItem(List<MediaItem> list, MediaItem item) {
        for (int i = 0; i < list.size(); i++) {
            final MediaItem listItem = list.get(i);
            if (listItem.getItemType() == item.getItemType() && TextUtils.equals(listItem.getPath(), item.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same matching rule as containsItem and returns the first matching index, or -1 when
     * nothing matches.
     */
    public static int indexOfItem(List<MediaItem> list, MediaItem item) {
        for (int i = 0; i < list.size(); i++) {
            final MediaItem listItem = list.get(i);
            if (listItem.getItemType() == item.getItemType() && TextUtils.equals(listItem.getPath(), item.getPath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected Bitmap processBitmap(Object data, int maxWidth, int maxHeight, ImageCache.ImageWorkerParams workerParams) {
        // The cache data key is converted through its string form, so it must read as a long,
        // otherwise Long.valueOf throws NumberFormatException.
        return loadAlbumArt(AppContext.getContext(), Long.valueOf(String.valueOf(data)), maxWidth, maxHeight);
    }

    /**
     * Null when the drawable could not be loaded in the constructor.
     */
    private BitmapDrawable defaultArt;

    private Bitmap loadAlbumArt(final Context context, final long songId, int maxWidth, int maxHeight) {
        // An id of -1 goes straight to the default art; if there is none, the id is still looked
        // up in the media store.
        if (songId == -1) {
            if (defaultArt != null) {
                return defaultArt.getBitmap();
            }
        }

        Bitmap artwork = decodeAlbumArt(context, songId, maxWidth, maxHeight);
        if (artwork != null)
            return artwork;
        // Null is returned only when decoding failed and the default drawable also fails the
        // ImageUtils validity check.
        if (!ImageUtils.isBitmapDrawableValid(defaultArt))
            return null;
        return defaultArt.getBitmap();
    }

    private static Bitmap decodeAlbumArt(final Context context, final long albumId, int maxWidth, int maxHeight) {
        Bitmap bm = null;
        // The target width is reduced by one before both the sampling loop and the final scale, so
        // a request for 120 x 120 yields 119 x 120.
        maxWidth -= 1;
        ContentResolver res = context.getContentResolver();
        // The id is appended to the album-art content URI, so 7 gives .../albumart/7.
        final Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                int sampleSize = 1;

                // Compute the closest power-of-two scale factor
                // and pass that to thumbOptions.inSampleSize, which will
                // result in faster decoding and better quality
                thumbOptions.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated.
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, thumbOptions);
                int nextWidth = thumbOptions.outWidth >> 1;
                int nextHeight = thumbOptions.outHeight >> 1;
                // Doubles the sample size while the next halving still exceeds both limits. For a
                // 1000 x 1000 image with limits 119 x 120, the halvings 500, 250 and 125 pass and
                // 62 stops, so sampleSize becomes 8 and about 125 x 125 pixels are decoded.
                while (nextWidth > maxWidth && nextHeight > maxHeight) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }

                thumbOptions.inSampleSize = sampleSize;
                // This must be cleared before the second decode, which otherwise returns no
                // bitmap.
                thumbOptions.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, thumbOptions);

                // After the pixel decode, outWidth and outHeight describe the sampled result.
                // Unless that result already matches exactly, it is scaled to maxWidth x maxHeight
                // without keeping the aspect ratio.
                if (bm != null && (thumbOptions.outWidth != maxWidth || thumbOptions.outHeight != maxHeight)) {
                    final Bitmap b = Bitmap.createScaledBitmap(bm, maxWidth, maxHeight, true);
                    // createScaledBitmap may hand back the same object when no scaling is needed,
                    // so the source is recycled only when a distinct copy exists.
                    if (b != bm) {
                        bm.recycle();
                        bm = b;
                    }
                }

            } catch (final FileNotFoundException ignored) {
                // A missing artwork file or any decoding error yields null, which loadAlbumArt
                // replaces with the default art.
                bm = null;
            } catch (Exception e) {
                bm = null;
            } finally {
                try {
                    // The descriptor is closed on every path; a failure while closing is ignored
                    // because the bitmap is already decoded or null.
                    if (fd != null)
                        fd.close();
                } catch (final IOException ignored) {
                }
            }
        }
        return bm;
    }
}
