/*
 * Presenter for the brush view with no behavior of its own beyond its log tag.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ImageBrushPresenter extends BasePresenter<BrushView> {

    public ImageBrushPresenter(@NonNull BrushView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return "ImageBrushPresenter";
    }
}
