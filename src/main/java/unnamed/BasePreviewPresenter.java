package unnamed;

import androidx.annotation.NonNull;

/**
 * Base of the presenters of the small panels shown over the editor's preview (text style,
 * alignment and font, the guide's video choice).
 */
public abstract class BasePreviewPresenter<V> extends BasePresenter<V> {

    /**
     * Adds no state to BasePresenter; the view goes straight on.
     */
    public BasePreviewPresenter(@NonNull V view) {
        super(view);
    }
}
