package unnamed;

/**
 * The request client an HttpBaseActivity holds; the activity releases it when destroyed. No
 * screen of the app creates one, so it holds nothing to release.
 */
public class ApiClient {

    /**
     * There is nothing to free, so repeated calls have no effect.
     */
    public void release() {
    }
}
