package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemListenerAdapter;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.PhotoGridManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.utils.SaveUtils;
import com.welrolin.screenrecorder.activities.RecordResultActivity;
import com.welrolin.screenrecorder.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo editor's screen: opened on one picture, its path in "Key.File.Paths". The picture
 * and the items on it live in ItemManager; crop and brush go to their own screens, which come
 * back here with the edited state; save writes a new image and opens the result screen on it.
 */
public class ImageEditActivity extends BaseActivity implements View.OnClickListener,
        PhotoGridManager.LoadCallback, PhotoGridManager.SaveCallback {
    private ItemView itemView;
    private EditText inputEditText;
    private ItemManager itemManager;
    private PhotoGridManager gridManager;
    private boolean loaded;
    private String savedPath;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        ArrayList<String> paths = new ArrayList<>(1);
        paths.add(Uri.fromFile(new File(path)).toString());
        intent.putExtra("Key.File.Path", paths.get(0));
        intent.putStringArrayListExtra("Key.File.Paths", paths);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        itemView = (ItemView) findViewById(R.id.item_view);
        inputEditText = (EditText) findViewById(R.id.edittext_input);
        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.btn_rotate90).setOnClickListener(this);
        findViewById(R.id.btn_brush).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        itemManager = ItemManager.getInstance(this);
        // the delete handle of a selected text or sticker takes it off the photo
        itemView.addItemListener(new GraphicItemListenerAdapter() {
            @Override
            public void onItemRemoved(BaseItem item) {
                itemManager.deleteItem(item);
                itemView.invalidate();
            }
        });
        gridManager = PhotoGridManager.getInstance(this);
        Intent intent = getIntent();
        // The crop and brush screens come back with the selected cell's index: the items stay.
        // Any other entry starts a new edit.
        int selectedIndex = intent.getIntExtra("Key.Selected.Item.Index", -1);
        if (!intent.hasExtra("Key.Selected.Item.Index")) {
            itemManager.release();
        } else if (selectedIndex != -1 && itemManager.getGridContainer() != null) {
            // the crop or the new photo goes to the cell that was edited
            itemManager.getGridContainer().selectItemAt(selectedIndex);
        }
        // a shared picture comes as the intent's data, the picker's and the result screen's as paths
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> given = intent.getStringArrayListExtra("Key.File.Paths");
        String shared = UriUtils.getPathFromUri(this, intent.getData());
        if (shared != null) {
            paths.add(shared);
        } else if (given != null) {
            for (String path : given) {
                paths.add(PathUtils.toPath(path));
            }
        }
        ISCropFilter cropFilter = intent.getParcelableExtra("Key.Crop.Filter");
        itemView.post(() -> loadImages(paths, cropFilter));
    }

    private void loadImages(ArrayList<String> paths, ISCropFilter cropFilter) {
        if (paths.isEmpty()) {
            return;
        }
        int width = itemView.getWidth() > 0 ? itemView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = itemView.getHeight() > 0 ? itemView.getHeight() : width;
        gridManager.setGridSize(width, height);
        gridManager.loadImages(paths, cropFilter, this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onLoadReady() {
    }

    @Override
    public void onLoadStart() {
        loaded = false;
    }

    @Override
    public void onLoadFinished(boolean success) {
        loaded = success;
        itemView.invalidate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_crop) {
            openEditor(ImageCropActivity.class);
        } else if (id == R.id.btn_brush) {
            openEditor(ImageBrushActivity.class);
        } else if (id == R.id.btn_rotate90) {
            rotateImage();
        } else if (id == R.id.btn_text) {
            addText();
        } else if (id == R.id.btn_save) {
            saveImage();
        }
    }

    /**
     * Crop and brush get the photo, its crop (turned by the photo's rotation) and its colour
     * filter; they start this screen again when they are done.
     */
    private void openEditor(Class<?> editor) {
        GridImageItem imageItem = itemManager.getGridImageItem();
        if (!ItemUtils.isGridImage(imageItem) || imageItem.getFileUri() == null) {
            return;
        }
        GridContainerItem container = itemManager.getGridContainer();
        int selectedIndex = container.getSelectedIndex();
        itemManager.clearSelection();
        Intent intent = new Intent(this, editor);
        intent.putExtra("filePath", PathUtils.pathToUri(imageItem.getFileUri()).toString());
        intent.putExtra("Key.Selected.Item.Index", selectedIndex);
        intent.putStringArrayListExtra("Key.File.Paths", container.getFilePaths());
        intent.putExtra("isHorizontalImage", imageItem.checkOriginalBounds());
        if (imageItem.getGpuFilter().hasEffect()) {
            intent.putExtra("gpuFilter", imageItem.getGpuFilter());
        }
        if (imageItem.getCropFilter() != null) {
            try {
                ISCropFilter cropFilter = (ISCropFilter) imageItem.getCropFilter().clone();
                if (editor == ImageBrushActivity.class) {
                    Matrix matrix = new Matrix(imageItem.getCropFilter().getMatrix());
                    matrix.postConcat(imageItem.getImageMatrix());
                    cropFilter.setMatrix(matrix);
                }
                intent.putExtra("Key.Crop.Filter", cropFilter.rotate(imageItem.getRotation()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * A quarter turn clockwise goes the crop screen's way: the photo's crop turned and applied
     * again, which re-lays the photo in its cell.
     */
    private void rotateImage() {
        GridImageItem imageItem = itemManager.getGridImageItem();
        if (!ItemUtils.isGridImage(imageItem) || !loaded) {
            return;
        }
        try {
            ISCropFilter cropFilter = imageItem.getCropFilter() != null
                    ? (ISCropFilter) imageItem.getCropFilter().clone() : new ISCropFilter();
            gridManager.loadImages(itemManager.getGridContainer().getFilePaths(), cropFilter.rotate(90), this);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /** The typed words become a text item on the photo, or the selected text item's words. */
    private void addText() {
        String text = inputEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextItem textItem = itemManager.getSelectedTextItem();
        if (textItem == null) {
            GridContainerItem container = itemManager.getGridContainer();
            textItem = new TextItem(this);
            textItem.setLayoutWidth(container.getLayoutWidth());
            textItem.setLayoutHeight(container.getLayoutHeight());
            textItem.setText(text);
            textItem.init();
            textItem.setStartTime(0);
            textItem.setEndTime(Integer.MAX_VALUE);
            itemManager.addItem(textItem);
        } else {
            textItem.setText(text);
            textItem.updateTextLayout();
        }
        inputEditText.setText("");
        itemView.invalidate();
    }

    private void saveImage() {
        if (!loaded) {
            return;
        }
        itemManager.clearSelection();
        // each save writes a new file, named from the time
        String savePath = SaveUtils.getImageSavePath(this, false);
        final String basePath = new File(savePath).getParent();
        gridManager.setSavePath(savePath);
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
    }

    @Override
    public void onSaveFinished(int error, String path) {
        if (error == 0 && path != null) {
            savedPath = path;
            RecordResultActivity.start(this, path, 2);
        }
    }

    /** Leaves the editor. */
    public void closeEditor(boolean toggleSelection) {
        finish();
    }

    public String getSavedPath() {
        return savedPath;
    }

    /** A purchase changed whether ads show; the screen shows none of its own. */
    public void updateAdsState() {
    }
}
