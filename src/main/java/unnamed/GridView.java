package unnamed;

/**
 * View contract of the photo grid screens: BaseGridImagePresenter redraws the canvas through it
 * and tells it whether a text item is the selected one.
 */
public interface GridView<P extends BaseGridImagePresenter> extends EditView<P> {
    void requestRender(int flags);

    /**
     * true when a text item is the selected one.
     */
    void setTextItemSelected(boolean selected);
}
