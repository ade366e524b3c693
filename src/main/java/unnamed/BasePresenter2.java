package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.MediaClipManager;

/**
 * Base of the helpers that do one part of a presenter's work: they hold the presenter's view,
 * the presenter itself and the clip list.
 */
public abstract class BasePresenter2<V, P> {
    protected final Context context;
    protected final V view;
    protected final P presenter;
    /** The same presenter under the name the freeze delegate uses. */
    protected final P freezePresenter;
    protected final MediaClipManager clipManager;

    public BasePresenter2(@NonNull Context context, @NonNull V view, @NonNull P presenter) {
        this.context = context;
        this.view = view;
        this.presenter = presenter;
        // Set to the same object as presenter, never to another.
        this.freezePresenter = presenter;
        // The clip list is the one MediaClipManager.getInstance gives for this context.
        this.clipManager = MediaClipManager.getInstance(context);
    }

    /**
     * Nothing to free at this level.
     */
    public void destroy() {
    }
}
