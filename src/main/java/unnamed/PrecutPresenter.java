package unnamed;

/**
 * A presenter that trims a clip before it is added (the import screen); VideoPrecutDelegate
 * keeps the trims of the clips chosen for it.
 */
public interface PrecutPresenter {
}
