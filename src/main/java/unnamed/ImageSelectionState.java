package unnamed;

/**
 * The photo grid presenters' selection record, created with the presenter.
 */
public class ImageSelectionState {
}
