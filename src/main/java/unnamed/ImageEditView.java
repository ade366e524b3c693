package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * View contract of the photo editor's screen, as ImageEditPresenter drives it.
 */
public interface ImageEditView extends GridView<ImageEditPresenter> {
    /** The view whose size the canvas follows. */
    View getPreviewLayout();

    /**
     * With addToBackStack true, back returns to the screen as it was.
     */
    void startFragment(Class fragmentClass, Bundle args, boolean addToBackStack);

    /** The canvas took this size. */
    void setLayoutSize(int layoutWidth, int layoutHeight);

    /** Opens the crop or brush screen; this screen gives way to it. */
    void startEditActivity(Intent intent);

    /** Writes the edited photo to outputPath and shows the result. */
    void saveImage(String outputPath, ArrayList<String> sourcePaths);

    void showSaveFailed(boolean reportable, String message, int errorCode);

    /** The screen was opened again from the crop or the result screen. */
    void setReturnedFromEdit(boolean returned);

    /** The photos could not be opened. */
    void setLoadFailed(boolean failed);

    /** The photo keeps its own ratio (position mode 7). */
    void setOriginalRatioMode(boolean originalRatio);

    boolean isLoading();

    /**
     * true once the screen is closing; nothing more should be started on it.
     */
    boolean isFinishing();

    /** A text item asks to be edited. */
    void editTextItem();

    /** A text item was touched or took another's place. */
    void onTextItemTouched();

    /**
     * An item left the canvas.
     */
    void onItemRemoved();

    void resetEditState();
}
