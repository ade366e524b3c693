package unnamed;

/**
 * View contract of the picker's photo preview, bound to ImagePreviewPresenter.
 */
public interface ImagePreviewView extends BaseView<ImagePreviewPresenter> {
}
