/*
 * Maps timeline items to what their track views show: a thumbnail, a fill colour, a label and a
 * source Uri. Stickers get their thumbnail synchronously through EmojiLoader.loadCachedBitmap, and
 * animation items get theirs asynchronously through StickerImageResizer. Text, sticker and
 * animation items use fixed colours, and any other clip uses its own color field.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.utils.NoOpImageListener;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.StickerImageResizer;

public class TimelineItemViews {

    /**
     * A sticker bitmap is set only when valid, so an invalid or missing one leaves the view's
     * current image. Items that are neither sticker nor animation leave the view unchanged.
     */
    public static void loadItemImage(Context context, ImageView view, BaseItem item, int width, int height) {
        if (ItemUtils.isSticker(item)) {
            Uri uri = ((StickerItem) item).getUri();
            Bitmap bitmap = EmojiLoader.loadCachedBitmap(context, uri);
            if (ImageUtils.isBitmapValid(bitmap)) {
                view.setImageBitmap(bitmap);
            }
        } else if (item instanceof AnimationItem) {
            AnimationItem anim = (AnimationItem) item;
            Uri animUri = PathUtils.pathToUri(anim.getPathKey());
            // Loaded at 500 by 500. A fresh load and a memory-cache hit both wrap the bitmap in a
            // new BitmapDrawable built with the view's resources before setting it.
            StickerImageResizer.getInstance(context).loadImage(animUri, view, 500, 500,
                    new NoOpImageListener() {
                        @Override
                        public void onLoadFinished(Object tag, ImageView imageView, BitmapDrawable drawable) {
                            super.onLoadFinished(tag, imageView, drawable);
                            if (imageView != null) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageView.getResources(), drawable.getBitmap());
                                imageView.setImageDrawable(bitmapDrawable);
                            }
                        }

                        @Override
                        public void onMemoryHit(Object tag, ImageView imageView, BitmapDrawable drawable) {
                            super.onMemoryHit(tag, imageView, drawable);
                            if (imageView != null) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageView.getResources(), drawable.getBitmap());
                                imageView.setImageDrawable(bitmapDrawable);
                            }
                        }
                    });
        }
    }

    public static int getItemColor(VideoClip item) {
        if (item instanceof TextItem) {
            return Color.parseColor("#6E3DFF");
        }
        if ((item instanceof StickerItem) || (item instanceof AnimationItem)) {
            return Color.parseColor("#D1C85D");
        }
        return item.color;
    }

    /**
     * Audio clips show their name and text items their text; anything else gets an empty label
     * rather than null.
     */
    public static String getItemText(VideoClip item) {
        if (item instanceof AudioClip) {
            return ((AudioClip) item).getName();
        }
        if (item instanceof TextItem) {
            return ((TextItem) item).getText();
        }
        return "";
    }

    /**
     * Animation items hold a file path, so it is turned into a Uri; other item types return null.
     */
    public static Uri getItemUri(VideoClip item) {
        if (item instanceof StickerItem) {
            return ((StickerItem) item).getUri();
        }
        if (item instanceof AnimationItem) {
            return MediaUtils.fileToUri(((AnimationItem) item).getPathKey());
        }
        return null;
    }
}
