/*
 * BasePresenter limited to BaseView views, adding only a constructor.
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class SimplePresenter<V extends BaseView> extends BasePresenter<V> {
    public SimplePresenter(@NonNull V view) {
        super(view);
    }
}
