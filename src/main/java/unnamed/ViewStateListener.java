/*
 * Callback pair reporting when a view is shown and when it is hidden.
 */
package unnamed;

public interface ViewStateListener {
    void onShow();

    void onHide();
}
