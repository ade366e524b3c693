/*
 * Callbacks an edit presenter uses to drive its screen: UI refresh, loading and touch state, bar
 * visibility, fragment checks and display, and video size changes.
 */
package unnamed;

public interface EditView<P extends BaseEditPresenter> extends BaseView<P> {
    void refreshUi(int flags);
    void setLoadingIndicator(boolean show);
    void setTouchEnabled(boolean enable);
    void setSaveEnabled(boolean enable);
    void setTopBarVisible(boolean visible);
    void setBottomBarVisible(boolean visible);
    boolean isSelectedFull();
    int getWatermarkMode();
    boolean isFragmentShown(Class clazz);
    boolean isRemoving();
    void showFragment(Class clazz);
    void onVideoSizeChanged(int videoWidth, int videoHeight);
}
