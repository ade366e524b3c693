package unnamed;

/**
 * View contract of the photo crop screen, bound to ImageCropPresenter.
 */
public interface CropView extends BaseView<ImageCropPresenter> {
}
