package unnamed;

/**
 * A screen part that may take the back key before its host does.
 */
public interface BackHandler {
    /**
     * @return true when the back press was handled here.
     */
    boolean onBackPressed();
}
