/*
 * Runs the photo editor: onCreate builds the views, clears ItemManager unless the intent carries a
 * cell index, registers for EventBus, and posts presenter.onCreate until the preview has been laid
 * out. ImageEditPresenter then drives the screen through the ImageEditView callbacks: canvas size,
 * save button, fragments and the loading flag. Tool-menu choices arrive as FragmentEntry events. A
 * save runs from the button through presenter.saveImage, this saveImage and
 * PhotoGridManager.savePhotoGrid, then back to onSaveStart and onSaveFinished. onSaveFinished
 * reloads the photos and opens the result screen. The loading flag blocks a second save while one
 * runs.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemListenerAdapter;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.PhotoGridManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.utils.EventBusHelper;
import com.welrolin.screenrecorder.activities.RecordResultActivity;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;

import unnamed.FragmentEntry;
import unnamed.FragmentHelper;
import unnamed.ImageEditPresenter;
import unnamed.ImageEditView;

/**
 * The photo editor's screen. ImageEditPresenter opens the photos (the "Key.File.Paths" extra,
 * or the intent's data for a shared picture), hands crop and brush to their screens, which
 * start this screen again with the edited state, and asks for the save; the screen shows the
 * canvas (ItemView), the tool menu (ImageButtonFragment), writes the new image and opens the
 * result screen on it.
 */
public class ImageEditActivity extends BaseActivity implements ImageEditView, View.OnClickListener,
        PhotoGridManager.SaveCallback {
    private ImageEditPresenter presenter;
    private ItemView itemView;
    private View previewLayout;
    private EditText inputEditText;
    private View saveButton;
    private ItemManager itemManager;
    /**
     * Set only through setLoadingIndicator (true from onSaveStart, false from onSaveFinished); it
     * blocks the save click and makes isLoaded false.
     */
    private boolean loading;
    private boolean returnedFromEdit;
    /**
     * The output path of the last save that reported error 0.
     */
    private String savedPath;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        ArrayList<String> paths = new ArrayList<>(1);
        // The file path becomes a file URI string, and the same string fills both extras. No index
        // extra is put, so onCreate starts a new edit.
        paths.add(Uri.fromFile(new File(path)).toString());
        intent.putExtra("Key.File.Path", paths.get(0));
        intent.putStringArrayListExtra("Key.File.Paths", paths);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        previewLayout = findViewById(R.id.middle_layout);
        itemView = (ItemView) findViewById(R.id.item_view);
        inputEditText = (EditText) findViewById(R.id.edittext_input);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        // saving opens once the photos are loaded
        saveButton.setEnabled(false);

        itemManager = ItemManager.getInstance(this);
        // The crop and brush screens come back with the edited cell's index: the items stay.
        // Any other entry starts a new edit.
        if (!getIntent().hasExtra("Key.Selected.Item.Index")) {
            // Both exits of ImageCropActivity put the index, so a cancelled crop keeps the items
            // as well; start() puts none.
            itemManager.release();
        }
        // the delete handle of a selected text or sticker takes it off the photo
        itemView.addItemListener(new GraphicItemListenerAdapter() {
            @Override
            public void onItemRemoved(BaseItem item) {
                // The item leaves ItemManager before the presenter hears of it.
                itemManager.deleteItem(item);
                presenter.onItemRemoved(item, null);
            }
        });
        // Unregistered in onDestroy; until then, FragmentEntry events reach onEvent.
        EventBusHelper.getInstance().register(this);
        presenter = new ImageEditPresenter(this);
        // the photos are laid out once the preview has its size
        Intent intent = getIntent();
        // The presenter already exists when this runs. The intent and savedInstanceState are
        // captured by the lambda so the delayed call still gets them.
        previewLayout.post(() -> presenter.onCreate(intent, intent.getExtras(), savedInstanceState));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly: the presenter's exit dialog decides.
        presenter.showExitDialog(this);
    }

    /** The tool menu's crop, rotate and brush buttons. */
    @Subscribe
    public void onEvent(FragmentEntry menu) {
        presenter.processSwitchMenuEvent(this, menu);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_text) {
            addText();
        } else if (v.getId() == R.id.btn_save && !loading) {
            presenter.saveImage(this);
        }
    }

    /** The typed words become a text item on the photo, or the selected text item's words. */
    private void addText() {
        String text = inputEditText.getText().toString();
        GridContainerItem container = itemManager.getGridContainer();
        // Without typed text or a photo container there is nothing to place.
        if (TextUtils.isEmpty(text) || container == null) {
            return;
        }
        // A selected text item means an edit of its words; with no selection, a new item is made.
        TextItem textItem = itemManager.getSelectedTextItem();
        if (textItem == null) {
            textItem = new TextItem(this);
            // A new text item takes the container's layout size, so it is placed in the same
            // coordinates as the photo.
            textItem.setLayoutWidth(container.getLayoutWidth());
            textItem.setLayoutHeight(container.getLayoutHeight());
            textItem.setText(text);
            textItem.init();
            // a photo has no timeline: the text shows from 0 on
            textItem.cutEnd = Integer.MAX_VALUE;
            itemManager.addItem(textItem);
        } else {
            textItem.setText(text);
            textItem.updateTextLayout();
        }
        // Clearing the input means the next addText with the same field starts from empty.
        inputEditText.setText("");
        itemView.invalidate();
    }

    /** Leaves the editor. */
    public void closeEditor(boolean toggleSelection) {
        finish();
    }

    @Override
    public void saveImage(String outputPath, ArrayList<String> sourcePaths) {
        // The output's folder, together with the "edit_" prefix, is what the grid manager is asked
        // to save with; the full path is set separately just before.
        final String basePath = new File(outputPath).getParent();
        PhotoGridManager gridManager = PhotoGridManager.getInstance(this);
        gridManager.setSavePath(outputPath);
        gridManager.savePhotoGrid(new PhotoGridManager.SaveRequest() {
            public String getPrefix() {
                return "edit_";
            }

            public String getBasePath() {
                return basePath;
            }
        }, this);
    }

    @Override
    public void onSaveStart() {
        setLoadingIndicator(true);
    }

    @Override
    public void onSaveFinished(int error, String path) {
        // The loading flag is cleared first, so Save can be pressed again whatever the outcome.
        setLoadingIndicator(false);
        // the save took the photo's selection and bitmaps; the editor stays open under the result
        GridContainerItem container = itemManager.getGridContainer();
        container.resetSelection();
        // The photos are loaded again with the presenter as the callback.
        PhotoGridManager.getInstance(this).loadImages(container.getFilePaths(), null, presenter);
        // Only error 0 with a non-null path counts as success; anything else shows the failure
        // toast instead.
        if (error == 0 && path != null) {
            savedPath = path;
            RecordResultActivity.start(this, path, 2);
        } else {
            Toast.makeText(this, R.string.save_image_failed_hint, Toast.LENGTH_SHORT).show();
        }
    }

    public String getSavedPath() {
        return savedPath;
    }

    public boolean isLoaded() {
        // Loaded means the presenter has enabled Save and no save is in progress.
        return saveButton.isEnabled() && !loading;
    }

    public boolean isReturnedFromEdit() {
        return returnedFromEdit;
    }

    /** A purchase changed whether ads show; the screen shows none of its own. */
    public void updateAdsState() {
    }

    // ---- ImageEditView

    @Override
    public View getPreviewLayout() {
        return previewLayout;
    }

    @Override
    public void startFragment(Class fragmentClass, Bundle args, boolean addToBackStack) {
        FragmentHelper.addFragment(this, fragmentClass, args, addToBackStack);
    }

    @Override
    public void showFragment(Class clazz) {
        startFragment(clazz, null, true);
    }

    @Override
    public boolean isFragmentShown(Class clazz) {
        return FragmentHelper.findFragment(this, clazz) != null;
    }

    /** The canvas is the largest rectangle of the photo's ratio in the preview, centred. */
    @Override
    public void setLayoutSize(int layoutWidth, int layoutHeight) {
        // A zero or negative size is ignored, and the canvas keeps its previous size.
        if (layoutWidth > 0 && layoutHeight > 0) {
            // The cast relies on ItemView's parent being a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemView.getLayoutParams();
            params.width = layoutWidth;
            params.height = layoutHeight;
            itemView.setLayoutParams(params);
        }
    }

    @Override
    public void startEditActivity(Intent intent) {
        // The crop and brush screens later start a new ImageEditActivity, so this one is finished
        // rather than kept below them.
        startActivity(intent);
        finish();
    }

    @Override
    public void showSaveFailed(boolean reportable, String message, int errorCode) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setReturnedFromEdit(boolean returned) {
        returnedFromEdit = returned;
    }

    @Override
    public void setLoadFailed(boolean failed) {
        // A failed load closes the editor; false changes nothing.
        if (failed) {
            finish();
        }
    }

    @Override
    public void setOriginalRatioMode(boolean originalRatio) {
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoadingIndicator(boolean show) {
        // Only the flag is stored; no indicator is drawn.
        loading = show;
    }

    @Override
    public void editTextItem() {
        TextItem textItem = itemManager.getSelectedTextItem();
        if (textItem != null) {
            // Loading the selected item's words into the input means the next addText replaces
            // them.
            inputEditText.setText(textItem.getText());
        }
    }

    @Override
    public void onTextItemTouched() {
        itemView.invalidate();
    }

    @Override
    public void onItemRemoved() {
        itemView.invalidate();
    }

    @Override
    public void resetEditState() {
        // The selection is cleared before the redraw, so no handles stay drawn.
        itemManager.clearSelection();
        itemView.invalidate();
    }

    @Override
    public void requestRender(int flags) {
        itemView.invalidate();
    }

    @Override
    public void refreshUi(int flags) {
        itemView.invalidate();
    }

    @Override
    public void setTextItemSelected(boolean selected) {
    }

    @Override
    public void setTouchEnabled(boolean enable) {
        itemView.setEnabled(enable);
    }

    @Override
    public void setSaveEnabled(boolean enable) {
        saveButton.setEnabled(enable);
    }

    @Override
    public void setTopBarVisible(boolean visible) {
        // Save is the only control this screen treats as the top bar.
        saveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
        findViewById(R.id.bottom_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSelectedFull() {
        return false;
    }

    @Override
    public int getWatermarkMode() {
        return 0;
    }

    @Override
    public boolean isRemoving() {
        // Reported as removing as soon as finish has been called.
        return isFinishing();
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // The reported size is used as the canvas size, with the same positive-size check.
        setLayoutSize(videoWidth, videoHeight);
    }
}
