/*
 * Lists what the animated-sticker presenter needs from its screen: download progress and result
 * states, the parsed list or an empty state, the loading and download-button content, and a ready
 * flag. The presenter uses the ready flag to choose timeline placement and the edit type.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.jalralin.instashot.store.bean.AnimationStickerBean;

import java.util.List;

public interface AnimationStickerView extends BaseStickerView<AnimationStickerPresenter> {

    void showDownloadError();

    void setDownloadProgress(int progress);

    void showDownloadSuccess();

    void showStickerList(List<AnimationStickerBean.ItemsBean> items, String folderName, boolean fromLocal);

    boolean getUserVisibleHint();

    void showEmptyView();

    void showStickerFolder(String folderName, int videoLength);

    void showDuration(long duration);

    boolean isViewReady();
    void setLoading(boolean isLoading);
    void setDownloadIcon(Drawable drawable);
    void setDownloadText(String text);
}
