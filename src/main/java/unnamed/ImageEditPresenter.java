/*
 * Drives the photo edit screen. It gathers image paths from saved state, the intent's data URI,
 * its path extra or the stored grid, and sizes the render area from a ratio. It then hands the
 * paths to PhotoGridManager, whose load callbacks switch the view's loading, touch and save state.
 * Menu events rotate the image or open the crop or brush screen with the selected cell's combined
 * matrix and filters, and those screens return through onCreate. A size listener, registered in
 * the constructor and removed in onDestroy, re-lays out the preview. Saving checks the environment
 * first and reports which edits were used afterwards.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.baseutils.utils.ActionThrottle;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.PhotoGridManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.ImageBrushActivity;
import com.jalralin.instashot.ImageCropActivity;
import com.jalralin.instashot.ImageEditActivity;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.SizeChangeListener;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.DisplayInfo;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.image.ImageButtonFragment;
import com.jalralin.instashot.fragment.image.ImageTextFragment;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ReportUtils;
import com.jalralin.utils.SaveUtils;
import com.jalralin.utils.ToastUtils;
import com.welrolin.screenrecorder.utils.UriUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageEditPresenter extends BaseGridImagePresenter<ImageEditView> implements PhotoGridManager.LoadCallback {
	private RatioAdjusterHolder gridLayoutHelper;
	/**
	 * Set in onCreate from the returned crop filter and intent extras, and read only by saveImage
	 * to pick analytics events.
	 */
	private boolean hasCropped;
	private boolean hasBrushed;
	private boolean hasMosaic;
	/**
	 * Kept as a field because each evaluation of this::applyTemplateLayout makes a new object, so
	 * onDestroy must remove this exact instance to unregister it.
	 */
	private SizeChangeListener sizeChangeListener;
	private GridContainerManager previewCache;
	public ImageEditPresenter(@NonNull ImageEditView view) {
		super(view);
		sizeChangeListener = this::applyTemplateLayout;
		previewCache = GridContainerManager.create(mContext);
		gridLayoutHelper = RatioAdjusterHolder.create(mContext, this);
		clipManager.addSizeChangeListener(view.getPreviewLayout(), sizeChangeListener);
	}

	/**
	 * The width and height passed in are not used. The display rect is recomputed from the
	 * template ratio, and only when needsLayoutAdjust finds that the current layout size no longer
	 * matches. The step is skipped while the text or sticker fragment is open.
	 */
	private void applyTemplateLayout(ClipManager source, int width, int height) {
		if (isTextOrStickerShowing()) {
			return;
		}
		if (needsLayoutAdjust()) {
			float templateRatio = getCurrentImageRatio();
			onDisplaySizeChanged(clipManager.calculateDisplayRect(templateRatio));
		}
	}

	@Override
	public void onCreate(Intent intent, Bundle savedInstanceState, Bundle intentBundle) {
		super.onCreate(intent, savedInstanceState, intentBundle);
		// intentBundle is passed in the saved-state slot, so paths stored under Key.Selected.Paths
		// in it take precedence over the intent's own data.
		ArrayList<String> filePaths = collectFilePaths(intent, intentBundle);
		boolean enabledEntryCollage = intent.getBooleanExtra("Key.Entry.Collage", false);
		boolean isFromCropActivity = intent.getBooleanExtra("Key.From.Crop.Page", false);
		boolean isFromResultActivity = intent.getBooleanExtra("Key.From.Result.Page", false);
		boolean isFromRestoreAction = intent.getBooleanExtra("Key.From.Restore.Action", false);
		Logger.i(getTag(), "enabledEntryCollage=" + enabledEntryCollage + ", isFromCropActivity=" + isFromCropActivity
				+ ", isFromResultActivity=" + isFromResultActivity + ", isFromRestoreAction=" + isFromRestoreAction);
		// 加入UI
		if (!view.isFragmentShown(ImageButtonFragment.class)) {
			// The button fragment is started only if it is not already shown, so it is never added
			// twice.
			view.startFragment(ImageButtonFragment.class, null, false);
		}
		if (isFromResultActivity || isFromCropActivity) {
			view.setReturnedFromEdit(true);
		}

		// 直接进入编辑界面 确定使用什么比例
		if (enabledEntryCollage || isFromRestoreAction || (filePaths != null && filePaths.size() > 0)) {
			// openCropEditor and openBrushEditor put both extras on the intent that leaves this
			// screen, and the edit screens send them back here.
			ISCropFilter cropFilter = intent.getParcelableExtra("Key.Crop.Filter");
			int selectedIndex = intent.getIntExtra("Key.Selected.Item.Index", -1);
			// The selected index defaults to -1, so the grid lookup and selection only happen
			// when the crop screen (Done or Cancel) names a real item: the crop applies to that cell.
			if ((cropFilter != null || isFromCropActivity) && selectedIndex != -1) {
				setSelectedItem(gridContainer.getItemAt(selectedIndex));
			}
			if (cropFilter != null) {
				hasCropped = cropFilter.isCropped();
			}
			// These flags are ORed, so once a brush or mosaic edit has been reported, it stays
			// recorded for the save analytics.
			hasBrushed = hasBrushed || intent.getBooleanExtra("hasDoodle", false);
			hasMosaic = hasMosaic || intent.getBooleanExtra("hasMosaic", false);
			// When collectFilePaths yields null, nothing is loaded here, even if the collage or
			// restore flag chose this branch.
			if(filePaths != null) {
				loadImageItems(filePaths, cropFilter);
			}
		} else {
			// Reached only when no paths were found and neither the collage flag nor the restore
			// flag is set. The raw extras are then treated as URI strings and resolved off the
			// main thread.
			List<String> uriList = intent.getStringArrayListExtra("Key.File.Paths");
			loadImages(uriList);
		}
	}

	/**
	 * Returns true when either side is zero or negative.
	 */
	private boolean isSizeInvalid(ImageSize imageSize) {
		return imageSize.getWidth() <= 0 || imageSize.getHeight() <= 0;
	}

	private boolean isTextOrStickerShowing() {
		return view.isFragmentShown(ImageTextFragment.class) || view.isFragmentShown(StickerFragment.class);
	}

	/**
	 * 检测当前渲染尺寸与按Layout比例计算出的尺寸是否不同
	 *
	 * @return 不同且有效 = true
	 */
	private boolean needsLayoutAdjust() {
		// Without a grid container nothing has been laid out yet, so no adjustment is reported.
		if (gridContainer == null) {
			return false;
		}
		float templateRatio = getCurrentImageRatio();
		// The target rect is computed for the layout's own ratio, so a mismatch means the display
		// area changed, not the ratio. For example, a layout of 1000x750 with a new target of
		// 800x600 gives true.
		float layoutRatio = (float) gridContainer.getLayoutWidth() / gridContainer.getLayoutHeight();
		ImageSize curRenderSize = new ImageSize(gridContainer.getLayoutWidth(), gridContainer.getLayoutHeight());
		Rect dstRect = clipManager.calculateDisplayRect(layoutRatio);
		ImageSize dstRenderSize = new ImageSize(dstRect.width(), dstRect.height());
		// The exception is built only for its message. It is logged and never thrown.
		RenderSizeIllegalException exception = new RenderSizeIllegalException("Render size illegal, layoutRatio=" + layoutRatio + ", templateRatio="
				+ templateRatio + ", curRenderSize=" + curRenderSize + ", dstRenderSize=" + dstRenderSize);
		Logger.i(getTag(), exception.getMessage());
		if (isSizeInvalid(dstRenderSize)) {
			Logger.i(getTag(), exception.getMessage());
		}
		// True only when the target differs from the current size and has positive width and
		// height.
		return !dstRenderSize.equals(curRenderSize) && dstRenderSize.getWidth() > 0 && dstRenderSize.getHeight() > 0;
	}

	/**
	 * Tries each source in order and keeps the first one that gives a non-empty list, then passes
	 * the result through PathUtils.filterImagePaths.
	 */
	private ArrayList<String> collectFilePaths(Intent intent, Bundle savedInstanceState) {
		// 1.savedInstanceState 程序被终止恢复
		ArrayList<String> resultPaths = null;
		if (savedInstanceState != null) {
			resultPaths = savedInstanceState.getStringArrayList("Key.Selected.Paths");
			Logger.i(getTag(), "from savedInstanceState get file paths:" + resultPaths);
		}
		// 2.intent 的 Uri 数据
		if (resultPaths == null || resultPaths.size() <= 0) {
			Uri imgUri = intent.getData();
			String pathFromUri = UriUtils.getPathFromUri(mContext, imgUri);
			if(pathFromUri != null) {
				resultPaths = new ArrayList<>(1);
				resultPaths.add(pathFromUri);
			}
		}
		// 3.intent 附带的文件路径
		if(resultPaths == null || resultPaths.size() <= 0){
			resultPaths = intent.getStringArrayListExtra("Key.File.Paths");
			Logger.i(getTag(), "from Intent get file paths:" + resultPaths);
		}
				// 重新加载存储的地址
		if((resultPaths == null || resultPaths.size()<= 0 ) && gridContainer != null){
			boolean fromRestoreAction = intent.getBooleanExtra("Key.From.Restore.Action", false);
			if(fromRestoreAction){
				resultPaths = new ArrayList<>(gridContainer.getFilePaths());
				Logger.i(getTag(), "from Image Workspace file paths:" + resultPaths);
			}
		}
		ArrayList<String> checkPaths = PathUtils.filterImagePaths(resultPaths);
		Logger.i(getTag(), "from checkPaths=" + checkPaths);
		return checkPaths;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key that collectFilePaths reads first, so a recreated screen reloads
		// the same images.
		outState.putStringArrayList("Key.Selected.Paths", gridContainer.getFilePaths());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleanup runs only when the activity is really finishing. A text item that is still
		// selected in the text fragment and has no custom text is deleted, so it does not remain
		// on the picture.
		if (view.isFinishing()) {
			Logger.i(getTag(), "Activity Finishing:release= is finish");
			graphicItemManager.clearGridCache();
			TextItem textItem = graphicItemManager.getSelectedTextItem();
			if (textItem != null && view.isFragmentShown(ImageTextFragment.class)) {
				if (!ItemUtils.hasCustomText(mContext, textItem)) {
					graphicItemManager.deleteItem(textItem);
				}
			}
		}
	}

	/**
	 * Each URI is resolved to a file path on the io scheduler, and only paths whose files exist
	 * are kept. An empty result ends in FileNotFoundException, which shows a toast, hides the
	 * indicator and marks the load as failed. The onComplete call after onError is ignored by
	 * RxJava's create emitter.
	 */
	private void loadImages(final List<String> uriQueue) {
		view.setLoadingIndicator(true);
		Observable.create((ObservableOnSubscribe<List<String>>) ob -> {
			List<String> filePaths = new ArrayList<>();
			for (String uriString : uriQueue) {
				Uri uri = Uri.parse(uriString);
				String filePath = MediaUtils.getFilePathFromUri(mContext, uri);
				if (FileUtils.fileExists(filePath)) {
					filePaths.add(filePath);
				}
			}
			if (filePaths.size() <= 0) {
				Logger.i(getTag(), "file not found exception");
				ob.onError(new FileNotFoundException("file not found exception"));
			} else {
				ob.onNext(filePaths);
			}
			ob.onComplete();
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(filePaths -> {
			if (filePaths != null) {
				loadImageItems(filePaths, null);
				Logger.i(getTag(), "loadCloudImageTask success, saveInputStream success");
			}
		}, throwable -> {
			ToastUtils.showToastDuration(mContext, mContext.getResources().getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT);
			view.setLoadingIndicator(false);
			view.setLoadFailed(true);
			Logger.e(getTag(), "loadCloudImageTask failed, saveInputStream occur exception", throwable);
		}, () -> {});
	}

	@Override
	public String getTag() {
		return "ImageEditPresenter";
	}

	/**
	 * Order matters. computeCropRect sets the view's layout size, then the global render rect and
	 * the manager's grid size are set, and only then does loading start with this presenter as the
	 * callback.
	 */
	private void loadImageItems(List<String> paths, ISCropFilter cropProperty) {
		PhotoGridManager manager = PhotoGridManager.getInstance(mContext);
		// 先为 Render 根据比例计算宽高
		Rect dstRect = computeCropRect(paths, cropProperty);
		setRenderSize(dstRect.width(), dstRect.height());
		manager.setGridSize(dstRect.width(), dstRect.height());
		manager.loadImages(paths, cropProperty, this);
	}

	/**
	 * Ignored while loading. If a cell is selected, the first tap only clears the selection. A
	 * click refused by the throttle, or a null menu, gives -1. Id 14 rotates and 161 opens the
	 * brush screen, both returning at once. Id 9 opens the crop screen and then falls through to
	 * the grid-flag reset like any other id.
	 */
	public void processSwitchMenuEvent(AppCompatActivity activity, FragmentEntry menu) {
		if (view.isLoading()) {
			return;
		}
		if (tryDismissSelection()) {
			return;
		}
		int position;
		if (menu != null && ActionThrottle.tryAcquireDefault("sclick:button-click")) {
			position = menu.getFragmentId();
		} else {
			position = -1;
		}
		if (position != 9) {
			if (position == 14) {
				rotateImage();
				return;
			}
			if (position == 161) {
				openBrushEditor();
				return;
			}
		} else {
			openCropEditor();
		}
		if (gridContainer != null && gridContainer.isGridFlag()) {
			graphicItemManager.setGridFlags(false);
			graphicItemManager.clearSelection();
		}
		Logger.i(getTag(), "processSwitchMenuEvent failed: tag == null");
	}

	/**
	 * Returns whether a cell was selected. When one was, it clears the selection and the grid flag
	 * and requests a redraw.
	 */
	public boolean tryDismissSelection() {
		boolean isSelect = gridContainer.isGridFlag();
		if (isSelect) {
			graphicItemManager.clearSelection();
			graphicItemManager.setGridFlags(false);
			view.requestRender(31);
		}
		return isSelect;
	}

	/**
	 * Rejects an item that is not a grid image or has no file URI. The matrix is the crop filter's
	 * matrix followed by the image matrix, because postConcat applies the image matrix after the
	 * crop.
	 */
	private void openBrushEditor() {
		final GridImageItem imageItem = graphicItemManager.getGridImageItem();
		if (!ItemUtils.isGridImage(imageItem)) {
			Logger.i(getTag(), "processCropImage failed: imageItem invalid");
			return;
		}
		if (imageItem.getFileUri() == null) {
			Logger.i(getTag(), "processCropImage failed: path == null");
			return;
		}
		// Read before clearSelection, and sent as Key.Selected.Item.Index so that onCreate can
		// select the same cell when the screen returns.
		int lastSelectedIndex = gridContainer.getSelectedIndex();
		graphicItemManager.updateAllItems();
		graphicItemManager.clearGridCache();
		graphicItemManager.clearSelection();
		Matrix matrix = new Matrix(imageItem.getCropFilter().getMatrix());
		matrix.postConcat(imageItem.getImageMatrix());
		float[] unsafetyMatrixValues = new float[9];
		matrix.getValues(unsafetyMatrixValues);
		Uri uri = PathUtils.pathToUri(imageItem.getFileUri());
		Intent intent = new Intent(mContext, ImageBrushActivity.class);
		intent.putExtra("filePath", uri.toString());
		intent.putExtra("Key.Selected.Item.Index", lastSelectedIndex);
		intent.putStringArrayListExtra("Key.File.Paths", gridContainer.getFilePaths());
		intent.putExtra("isHorizontalImage", imageItem.checkOriginalBounds());
		// The GPU filter is added only when it changes the picture.
		if (imageItem.getGpuFilter().hasEffect()) {
			intent.putExtra("gpuFilter", imageItem.getGpuFilter());
		}
		if (imageItem.getCropFilter() != null) {
			try {
				// The filter is cloned so that applying the matrix does not change the live item's
				// filter. The image matrix already holds the item's rotation.
				ISCropFilter isCropFilter = (ISCropFilter) imageItem.getCropFilter().clone();
				isCropFilter.setMatrix(matrix);
				intent.putExtra("Key.Crop.Filter", isCropFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		view.startEditActivity(intent);
	}

	/**
	 * Builds the same intent shape as openBrushEditor, with two differences. The combined matrix
	 * is also sent as its nine getValues floats under matrixValues. The cloned crop filter is sent
	 * rotated by the item's rotation instead of having the matrix set on it.
	 */
	public void openCropEditor() {
		ReportUtils.appendLog("ImageEdit:Crop");
		EditTracker.track("Crop");
		final GridImageItem imageItem = graphicItemManager.getGridImageItem();
		if (!ItemUtils.isGridImage(imageItem)) {
			Logger.i(getTag(), "processCropImage failed: imageItem invalid");
			return;
		}
		if (imageItem.getFileUri() == null) {
			Logger.i(getTag(), "processCropImage failed: path == null");
			return;
		}
		int lastSelectedIndex = gridContainer.getSelectedIndex();
		graphicItemManager.updateAllItems();
		graphicItemManager.clearGridCache();
		graphicItemManager.clearSelection();
		Matrix matrix = new Matrix(imageItem.getCropFilter().getMatrix());
		matrix.postConcat(imageItem.getImageMatrix());
		// 根据当前裁剪状态计算默认的需要裁剪的边框参数，进入裁剪编辑界面
		float[] unsafetyMatrixValues = new float[9];
		matrix.getValues(unsafetyMatrixValues);
		Uri uri = PathUtils.pathToUri(imageItem.getFileUri());
		Intent intent = new Intent(mContext, ImageCropActivity.class);
		intent.putExtra("filePath", uri.toString());
		intent.putExtra("Key.Selected.Item.Index", lastSelectedIndex);
		intent.putStringArrayListExtra("Key.File.Paths", gridContainer.getFilePaths());
		intent.putExtra("matrixValues", unsafetyMatrixValues);
		intent.putExtra("isHorizontalImage", imageItem.checkOriginalBounds());
		if (imageItem.getGpuFilter().hasEffect()) {
			intent.putExtra("gpuFilter", imageItem.getGpuFilter());
		}
		if (imageItem.getCropFilter() != null) {
			try {
				ISCropFilter isCropFilter = (ISCropFilter) imageItem.getCropFilter().clone();
				intent.putExtra("Key.Crop.Filter", isCropFilter.rotate(imageItem.getRotation()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		view.startEditActivity(intent);
	}

	/**
	 * Exits at once, without the confirmation dialog.
	 */
	public void handleBack(AppCompatActivity activity) {
		exitEditor(activity, false);
	}

	public void showExitDialog(AppCompatActivity activity) {
		// When the ExitOnEditorBack preference is true, the process ends right here and no dialog
		// is shown.
		if(AppPreferences.getPreferences(mContext).getBoolean("ExitOnEditorBack", false)){
			System.exit(0);
		}
		Logger.i(getTag(), "点击Back按钮");
		ReportUtils.appendLog("ImageEdit:Back");
		new AlertDialog.Builder(new ContextThemeWrapper(activity, com.welrolin.screenrecorder.R.style.AlertDialogDark)).setMessage(R.string.exit_before_save_dlg_title).setPositiveButton(
				R.string.exit_before_save_dlg_confirm, (dialog, which) -> {
					exitEditor(activity, false);
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 退出编辑
	 */
	private void exitEditor(AppCompatActivity activity, boolean toggleSelection) {
		((ImageEditActivity) activity).closeEditor(false);
	}

	private void resetEditState() {
		view.resetEditState();
	}

	/**
	 * 计算ContentLayout的宽高
	 *
	 * @param paths       需要载入的图片路径
	 * @param cropFilter 图片属性
	 */
	private Rect computeCropRect(List<String> paths, ISCropFilter cropFilter) {
		// The ratio defaults to the saved preference, and only a single path in mode 7 overrides
		// it. With a crop filter and a grid item, the crop ratio is used. With neither, the file's
		// own aspect is used. With only the item, its width over height is used, and a 0/0 result
		// (NaN) falls back to the file aspect.
		float ratio = AppPreferences.getImageRatio(mContext);
		// 从首页选择的模式的单张图片修正比例(原图)
		if (paths != null && paths.size() == 1 && getImagePositionMode() == 7) {
			String path = PathUtils.toPath(paths.get(0));
			ImageSize imageSize = ImageUtils.getImageSize(path);
			GridImageItem imageItem = graphicItemManager.getGridImageItem();
			Logger.i(getTag(), "imageItem=" + imageItem + ", path=" + path + ", filter=" + cropFilter + ", size=" + imageSize);
			if (cropFilter != null && ItemUtils.isGridImage(imageItem)) {
				ratio = cropFilter.getCropRatio();
				Logger.i(getTag(), "对原图Crop，比例就是Crop之后的宽高比\ncase-从编辑到Crop界面，打勾或者打叉回到编辑页做一些处理, ratio=" + ratio);
			} else if (cropFilter == null && !ItemUtils.isGridImage(imageItem)) {
				ratio = ImageUtils.getAspectRatio(imageSize);
				Logger.i(getTag(), "获取原始图片的宽高比\ncase-从首页选了一张图做原图模式, ratio=" + ratio);
			} else if (cropFilter == null && ItemUtils.isGridImage(imageItem)) {
				ratio = (float) imageItem.getWidth() / imageItem.getHeight();
				if (Float.isNaN(ratio)) {
					ratio = ImageUtils.getAspectRatio(imageSize);
				}
				Logger.i(getTag(), "获取Item本身的宽高比\ncase-从结果页返回编辑页, ratio=" + ratio);
			}
			// 本身旋转了90度, 修正比例(否则单张图片比例就会反)
			if (ItemUtils.isGridImage(imageItem) && imageItem.getRotation() % 180.0f != 0 && cropFilter == null) {
				ratio = 1.0f / ratio;
				Logger.i(getTag(), "1.0F / ratio = " + ratio);
			}
		}
		// The rect is also pushed to the view as its layout size before it is returned for the
		// render size.
		Rect rect = clipManager.calculateDisplayRect(ratio);
		view.setLayoutSize(rect.width(), rect.height());
		return rect;
	}

	/**
	 * 设置渲染尺寸，宽高无效时只记录日志
	 */
	public void setRenderSize(int width, int height) {
		// A size that is not positive leaves DisplayInfo.renderRect as it was and is only logged.
		if (width > 0 && height > 0) {
			DisplayInfo.renderRect.set(0, 0, width, height);
		} else {
			Logger.i(getTag(), new RenderSizeIllegalException("Render size illegal, width=" + width + ", height=" + height).getMessage());
		}
	}

	public void saveImage(BaseActivity activity) {
		// The started flag is written before the environment check, so it is set even when the
		// save is refused.
		AppPreferences.getPreferences(mContext).edit().putBoolean("ImageSaveStarted", true).apply();
		int tips = PhotoGridManager.checkSaveEnvironment(AppPreferences.getImageSaveFolder());
		// Any nonzero code from checkSaveEnvironment stops the save before clips are released.
		if (tips != 0) {
			showSaveError(tips);
			return;
		}
		clipManager.releaseClips();
		String outputFilePath = SaveUtils.getImageSavePath(activity, false);
		AppPreferences.setSavingProcessId(mContext, -1);
		// Stores the current position mode, so getImagePositionMode returns it the next time the
		// screen opens.
		AppPreferences.getPreferences(mContext).edit().putInt("ImagePositionMode", gridContainer.getPositionMode()).apply();
		view.saveImage(outputFilePath, gridContainer.getFilePaths());
		if (hasCropped) {
			Analytics.trackEvent("PhotoEditSave", "Crop");
		}
		if (hasBrushed) {
			Analytics.trackEvent("PhotoEditSave", "Brush");
		}
		if (hasMosaic) {
			Analytics.trackEvent("PhotoEditSave", "Mosaic");
		}
		if (ItemManager.getInstance(activity).getTextItemCount() > 0) {
			Analytics.trackEvent("PhotoEditSave", "Text");
		}
	}

	private void showSaveError(int errorCode) {
		// Codes 256, 257 and 261 get their own hint strings, and any other code gets the generic
		// failure text. The first argument follows the code exactly as written in each case.
		switch (errorCode) {
			case 256:
				view.showSaveFailed(false, mContext.getString(R.string.sd_card_not_mounted_hint), errorCode);
				break;
			case 257:
				view.showSaveFailed(false, mContext.getString(R.string.sd_card_space_not_enough_hint), errorCode);
				break;
			case 261:
				view.showSaveFailed(true, mContext.getString(R.string.oom_tip), errorCode);
				break;
			default:
				view.showSaveFailed(true, mContext.getString(R.string.save_image_failed_hint), errorCode);
				break;
		}
	}

	/**
	 * A text item opens text editing, and a sticker is deleted and the selection cleared. A redraw
	 * is requested in every case.
	 */
	public void onItemUpdated(BaseItem baseItem) {
		if (ItemUtils.isText(baseItem)) {
			view.editTextItem();
		}
		if (ItemUtils.isSticker(baseItem)) {
			graphicItemManager.deleteItem(baseItem);
			graphicItemManager.clearSelection();
		}
		view.requestRender(31);
	}

	public void onItemDragged(BaseItem baseItem) {

	}

	public void onItemTouched(BaseItem baseItem) {
		if (ItemUtils.isText(baseItem)) {
			view.onTextItemTouched();
		}
	}

	/**
	 * When the new item is the grid container, the grid's current image item is remapped. When it
	 * is a grid image, that image remaps its own points.
	 */
	public void onItemReplaced(BaseItem currentItem, BaseItem newItem) {
		if (ItemUtils.isText(newItem)) {
			view.onTextItemTouched();
		}
		if (ItemUtils.isGridContainer(newItem)) {
			GridImageItem imageItem = graphicItemManager.getGridImageItem();
			if (imageItem != null) {
				imageItem.updateMappedPoints();
			}
		}
		if (ItemUtils.isGridImage(newItem)) {
			GridImageItem imageItem = (GridImageItem) newItem;
			imageItem.updateMappedPoints();
		}
		view.requestRender(1);
	}

	public void onItemSwapped(BaseItem currentItem, BaseItem newItem) {
	}

	public void onItemRemoved(BaseItem currentItem, BaseItem newItem) {
		if (ItemUtils.isGridContainer(newItem)) {

		}
		view.onItemRemoved();
	}

	public void onItemClick(View clickedView, BaseItem baseItem) {
		// 单指点击Item
		if (baseItem != null) {
			graphicItemManager.clearSelection();
		}
	}

	@Override
	public void onLoadStart() {
		// Touch and save stay disabled from here until a successful onLoadFinished enables them
		// again.
		view.setLoadingIndicator(true);
		view.setTouchEnabled(false);
		view.setSaveEnabled(false);
	}

	@Override
	public void onLoadReady() {
		// Only while the position setting has not been used and the saved mode is 7 does the
		// selected cell get mode 7.
		if (!com.jalralin.graphicproc.GraphicsConfigFacade.isPositionUsed(mContext) && getImagePositionMode() == 7) {
			GridImageItem imageItem = gridContainer.getSelectedItem();
			if (imageItem != null) {
				imageItem.setPositionMode(7);
			}
		}
	}

	@Override
	public void onLoadFinished(boolean success) {
		// The indicator is hidden on every finish. After a failed load, touch and save stay
		// disabled as onLoadStart left them.
		view.setLoadingIndicator(false);
		if (success) {
			saveWorkspace();
			view.setTouchEnabled(true);
			view.setSaveEnabled(true);
			view.setOriginalRatioMode(isOriginalRatioMode());
		}
		view.requestRender(31);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the same listener instance that the constructor registered.
		clipManager.removeSizeChangeListener(sizeChangeListener);
	}

	/**
	 * The layout mode chosen for the photo: 7 keeps the photo's own ratio, the default for a
	 * photo opened from a screenshot or a share.
	 */
	private int getImagePositionMode() {
		// saveImage writes this key, and 7 is used until it has been written.
		return AppPreferences.getPreferences(mContext).getInt("ImagePositionMode", 7);
	}
}
