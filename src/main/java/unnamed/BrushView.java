package unnamed;

/**
 * View contract of the brush screen, bound to ImageBrushPresenter.
 */
public interface BrushView extends BaseView<ImageBrushPresenter> {
}
