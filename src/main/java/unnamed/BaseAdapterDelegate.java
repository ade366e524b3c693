/*
 * Shared base for the wall adapter delegates. It holds the context, thumbnail loader and square
 * thumbnail size used by every subclass. It also provides the background duration lookup: video
 * info is read on the IO scheduler, and on the main thread the duration is cached back into the
 * item and written to the view only if the view still shows that item.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalralin.appwall.AppCompatWallView;
import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.baseutils.cache.CacheUtils;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate;
import com.zenvafen.filepicker.entity.DocumentItem;
import com.zenvafen.filepicker.entity.AudioItem;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.utils.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

abstract class BaseAdapterDelegate<T extends MediaItem> extends AbsListItemAdapterDelegate<T, MediaItem, XBaseViewHolder> {
    private final String tag = "DiffBaseAdapterDelegate";

    Context context;
    ThumbnailLoader imageLoader;
    /**
     * Computed once from the context and used as both width and height of each thumbnail request.
     */
    int cacheSize;

    BaseAdapterDelegate(Context context, ThumbnailLoader imageLoader) {
        this.context = context;
        this.cacheSize = CacheUtils.getThumbnailSize(context);
        this.imageLoader = imageLoader;
    }

    String formatDuration(long duration) {
        return AppUtils.formatDuration(duration);
    }

    /**
     * Callers must set the view's tag to the item's path before calling, or the text is never
     * updated.
     */
    void loadVideoDuration(Context context, AppCompatWallView view, MediaItem item) {
        Observable.fromCallable(() -> {
                    VideoFileInfo info = new VideoFileInfo();
                    // a result of 1 means the file info was read
                    if (VideoEditor.getVideoInfo(context, item.getPath(), info) != 1) {
                        // RxJava 2 does not emit null, so this return reaches the error callback
                        // rather than the success one.
                        return null;
                    }
                    return info;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // The duration is multiplied by 1000 to get milliseconds. For example, 12.5
                    // becomes 12500, which is stored and formatted.
                    if (view != null && info != null && info.getDuration() > 0) {
                        // Storing the value in the item lets the next bind take the direct-format
                        // branch instead of fetching again.
                        if (item instanceof DocumentItem) {
                            ((DocumentItem) item).setPageCount((long) (info.getDuration()* 1000));
                        } else if (item instanceof AudioItem) {
                            ((AudioItem) item).setSampleRate((long) (info.getDuration()* 1000));
                        }

                        // The view may have been recycled for another item while the lookup ran;
                        // matching the tag against the path prevents writing a stale duration.
                        if (view.getTag() != null && view.getTag() instanceof String) {
                            if (TextUtils.equals((CharSequence) view.getTag(), item.getPath()))  {
                                view.setText(formatDuration((long) (info.getDuration()* 1000)));
                            }
                        }

                        Log.e(tag,"getDurationTask success:");
                    }
                }, th -> Log.e(tag,"getDurationTask occur exception", th),
                        () -> Log.e(tag,"getDurationTask finished")
                );
    }
}
