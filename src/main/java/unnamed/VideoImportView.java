package unnamed;

import android.net.Uri;

public interface VideoImportView extends FragmentView<VideoSelectionPresenter> {
    /**
     * cutOnly is true for videos over three minutes and false for long selected items.
     */
    void openImportPreview(Uri uri, int clipIndex, boolean cutOnly);

    void showCheckingProgress(boolean visible);

    void updateSpaceInfo(int clipCount, long spaceSize);

    void updateSelectedCount(int imagesClipCount, int videoClipCount);

    void setRecorderName(String recorderName);

    void scrollToPosition(int position);

    void closeSelection();

    void refreshSelection();

    void selectPosition(int photoPosition, int modePosition);

    void seekToClip(int currentVideoIndex, int target);
}
