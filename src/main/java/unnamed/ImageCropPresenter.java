/*
 * Presenter for the crop view with no behavior of its own beyond its log tag.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ImageCropPresenter extends BasePresenter<CropView> {

    public ImageCropPresenter(@NonNull CropView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return "ImageCropPresenter";
    }
}
