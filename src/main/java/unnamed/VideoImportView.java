package unnamed;

import android.net.Uri;

/**
 * The video import selection screen as its presenter and VideoSelectionDelegate drive it.
 */
public interface VideoImportView extends FragmentView<VideoSelectionPresenter> {
    /**
     * Opens the import preview; forceImport (cut only) is true for videos over three minutes and
     * false for long selected items.
     */
    void onMediaPicked(Uri uri, int clipIndex, boolean forceImport);

    /** The checking (pre-examine) progress dialog on or off. */
    void showPreExamineFragment(boolean show);

    /** Moves the timeline to the applied clip. */
    void setProgress(int clipIndex, long progress);

    void setDurationText(String text);

    /** Asks whether to go on without the clips that failed the check. */
    void showConfirmExamineFragment(int failedCount);

    /** Checking progress: current of max clips. */
    void showLoadingProgress(int current, int max);

    /** The edit layout follows the render size. */
    void updateEditLayout(int width, int height);

    void setApplyButtonColors(int normalColor, int pressedColor);

    void finishVideoSelection();

    void refreshItemView();
}
