package unnamed;

import android.os.Bundle;

/**
 * View contract of the photo editor's panels (ImageEditFragment): a grid view that can open
 * another panel, show or hide the background and size and place the edit canvas. The video
 * editor's contract of the same name is com.jalralin.mvp.view.BaseEditView.
 */
public interface BaseEditView<P extends BaseGridImagePresenter> extends GridView<P> {
    void startFragment(Class fragmentClass, Bundle bundle, boolean isAdd);

    void setBackgroundVisible(boolean visible);

    /**
     * The size the edit canvas is laid out at, width then height.
     */
    void setLayoutSize(int layoutWidth, int layoutHeight);

    void setLayoutOffset(int targetTop);
}
