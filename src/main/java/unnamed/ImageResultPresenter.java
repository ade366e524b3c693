/*
 * Minimal presenter for a BaseMvpView whose only added behavior is returning its log tag from
 * getTag.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ImageResultPresenter extends SimplePresenter<BaseMvpView> {

    private final String logTag = "ImageResultPresenter";

    public ImageResultPresenter(@NonNull BaseMvpView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return logTag;
    }
}
