/*
 * Base presenter for editing screens that ties shared singletons (draft saver, item manager, clip
 * manager, filter and effect packs) to a draft workspace that subclasses supply through
 * createWorkspace. The constructor may reopen that workspace when needRestoreFromGc allows it.
 * Later, onPause (when the view stays) or onDestroy (when the view is removed, for subclasses
 * other than the image and video editors) calls saveWorkspace. That method either queues an async
 * save of createProjectState or discards the draft. The class also checks filter purchase state,
 * keeps grid selection in step and places the watermark item.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.GraphicsConfigReset;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.mvp.presenter.VideoEditPresenter;
import com.jalralin.workspace.BaseWorkspace;
import com.jalralin.workspace.DraftSaver;
import com.welrolin.screenrecorder.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseEditPresenter<V extends EditView>
        extends BasePresenter<V> implements ItemRatioAdjuster.SizeCallback {
    private static final String TAG = "BaseEditPresenter";

    /**
     * When false, saveWorkspace discards the workspace instead of saving it, so the draft is
     * dropped on exit.
     */
    protected boolean shouldSaveWorkspace = true;

    private List<FilterInfo> purchasedFilters;
    private List<FilterInfo> purchasedEffects;

    private DraftSaver workspaceManager;
    protected ItemManager mGraphicItemManager;
    /** The item manager and the canvas under the names the video presenters use. */
    protected ItemManager graphicItemManager;
    protected ClipManager mLayoutController;
    private BaseWorkspace workspace;
    protected ClipManager clipManager;
    /**
     * Built last in the constructor with this as its SizeCallback, so size changes reach
     * onSizeChanged and then the view.
     */
    @NonNull protected ItemRatioAdjuster lifecycleHelper;

    public BaseEditPresenter(@NonNull V view) {
        super(view);
        String dir = AppPreferences.getDraftPath(mContext);
        workspaceManager = DraftSaver.getInstance();
        mGraphicItemManager = ItemManager.getInstance(mContext);
        graphicItemManager = mGraphicItemManager;
        // Runs during this constructor, before a subclass's own fields are set, so overrides must
        // not read them; the default null turns off every restore and save path below.
        workspace = createWorkspace(dir);
        clipManager = ClipManager.getInstance(mContext);
        mLayoutController = clipManager;
        purchasedFilters = FilterManager.getInstance().getFilterPacks(mContext);
        purchasedEffects = FilterManager.getInstance().getEffectPacks(mContext);

        // Only a return of 1 from open() is logged; any other value is ignored and construction
        // goes on.
        if (needRestoreFromGc()) {
            int state = workspace.open();
            if (state == 1) {
                Logger.log(TAG, "Restore item from Gc success");
            }
        }
        lifecycleHelper = ItemRatioAdjuster.create(mContext, this);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        // Graphics config is reset only on a fresh start, so a screen recreated from saved state
        // keeps its settings.
        if (savedInstanceState == null) {
            GraphicsConfigReset.reset(mContext);
        }
    }

    /**
     * True only for an ImageEditPresenter whose item manager holds no grid container.
     */
    private boolean isImageEditorWithoutGrid() {
        return this instanceof ImageEditPresenter && mGraphicItemManager.getGridContainer() == null;
    }

    private boolean isVideoEditor() {
        return this instanceof VideoEditPresenter;
    }

    private boolean needRestoreFromGc() {
        if (isImageEditorWithoutGrid() || isVideoEditor()) {
            return workspace != null && workspace.needRestoreFromGc(mContext);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Covers a pause where the screen stays, such as locking the device; a removed view is
        // left to onDestroy.
        if (workspace != null && !mView.isRemoving() && shouldSaveWorkspaceOnExit()) {
            saveWorkspace();
            Logger.log(TAG, "Lock screen: Not remove fragment or activity, save workspace");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Video and image editor subclasses never save through this path; other subclasses save
        // only when the view is actually being removed.
        if (workspace != null && mView.isRemoving()
                && shouldSaveWorkspaceOnExit()
                && !(this instanceof VideoEditPresenter)
                && !(this instanceof ImageEditPresenter)) {
            saveWorkspace();
            Logger.log(TAG, "Finish activity: Finishing fragment or activity, save workspace");
        }
    }

    /**
     * Subclasses return false to skip saving in both onPause and onDestroy.
     */
    protected boolean shouldSaveWorkspaceOnExit() {
        return true;
    }

    protected BaseWorkspace createWorkspace(String dir) {
        return null;
    }

    /**
     * Both ids empty counts as purchased. Otherwise both must pass isItemAvailable, so a single
     * empty id decides the result by whatever isItemAvailable returns for it.
     */
    protected boolean isPurchasedPair(String filterId, String effectId) {
        if (TextUtils.isEmpty(filterId) && TextUtils.isEmpty(effectId)) {
            return true;
        }

        boolean isPurchasedFilter = FilterPackLoader.isItemAvailable(mContext, filterId);
        boolean isPurchasedEffect = FilterPackLoader.isItemAvailable(mContext, effectId);
        Logger.log(TAG, "isPurchasedFilter=" + isPurchasedFilter + ", isPurchasedEffect=" + isPurchasedEffect);
        return isPurchasedFilter && isPurchasedEffect;
    }

    protected boolean isPurchasedItem(FilterConfig config) {
        // Ids are looked up in the packs loaded in the constructor; an id not found there yields a
        // null product id, and two misses return true.
        FilterInfo f = FilterFinder.findFilterById(purchasedFilters, config.getFilterId());
        FilterInfo e = FilterFinder.findFilterById(purchasedEffects, config.getEffectId());
        return isPurchasedPair(f == null ? null : f.getProductId(),
                e == null ? null : e.getProductId());
    }

    /**
     * Base state carries only workspaceData; subclasses such as StickerPresenter add timeline data
     * on top.
     */
    protected ProjectData createProjectState() {
        ProjectData state = new ProjectData();
        state.workspaceData = ItemValidator.collectRestoreInfo(mContext);
        return state;
    }

    /**
     * Does nothing without a workspace; the save itself is handed to the draft saver and runs
     * asynchronously.
     */
    protected void saveWorkspace() {
        if (workspace != null) {
            if (shouldSaveWorkspace) {
                ProjectData state = createProjectState();
                workspaceManager.saveAsync(workspace, state);
            } else {
                workspace.discard();
                Logger.log(TAG, "Clear Workspace, Do not keep the draft");
            }
        }
    }

    protected void saveWorkspaceDelayed() {
        // Delay is 1000 ms / 100 = 10 ms, long enough to let the current main-thread work finish
        // first.
        HandlerUtils.postDelayed(this::saveWorkspace, TimeUnit.SECONDS.toMillis(1) / 100);
    }

    /**
     * Null is logged and ignored. A grid image is also selected inside the grid container, so both
     * selections match.
     */
    protected void setSelectedItem(BaseItem baseItem) {
        if (baseItem == null) {
            Logger.log(TAG, "setSelectedItem failed: baseItem == null");
            return;
        }

        mGraphicItemManager.selectItem(baseItem);
        GridContainerItem container = mGraphicItemManager.getGridContainer();
        if (ItemUtils.isGridImage(baseItem) && ItemUtils.isGridContainer(container)) {
            container.selectItem((GridImageItem) baseItem);
        }
    }

    protected void updateWatermark(float layoutScale, int layoutWidth, int layoutHeight) {
        WatermarkItem item = mGraphicItemManager.getFrontItem();
        // The watermark is created only when none exists and ads should be shown; it starts with
        // its badge hidden and unlocked.
        if (item == null && BillingManager.getInstance(mContext).shouldShowAds()) {
            item = new WatermarkItem(mContext, R.drawable.ic_remove_watermark, R.drawable.watermark_save);
            item.setBadgeShown(false);
            item.setLocked(false);
            mGraphicItemManager.addItem(item);
        }
        if (item != null) {
            item.setLayoutWidth(layoutWidth);
            item.setLayoutHeight(layoutHeight);
            item.setLayoutScale(layoutScale);
            item.updateLayout();
        }
        // The UI is refreshed even when no watermark exists.
        mView.refreshUi(1);
    }

    /**
     * Unlike updateWatermark this never adds an item, and it acts only when getFrontItem passes
     * ItemUtils.isFrontItem; the scale arrives as an int.
     */
    protected void updateWatermarkAlpha(int layoutScale, int layoutWidth, int layoutHeight) {
        WatermarkItem item = mGraphicItemManager.getFrontItem();
        if (ItemUtils.isFrontItem(item)) {
            item.setLayoutWidth(layoutWidth);
            item.setLayoutHeight(layoutHeight);
            item.setLayoutScale(layoutScale);
            item.updateLayout();
        }
        mView.refreshUi(1);
    }

    protected void updateWatermarkVisibility(boolean visible) {
        WatermarkItem item = mGraphicItemManager.getFrontItem();
        if (ItemUtils.isFrontItem(item)) {
            // Passing true shows the badge only if item.isShown() already returns true; false
            // always hides it.
            item.setBadgeShown(item.isShown() && visible);
        }
        mView.refreshUi(1);
    }

    public void setWatermarkEnabled(boolean enabled) {
        WatermarkItem watermarkItem = mGraphicItemManager.getFrontItem();
        if (ItemUtils.isFrontItem(watermarkItem)) {
            // Badge and lock are set together, so an enabled watermark is also locked.
            watermarkItem.setBadgeShown(enabled);
            watermarkItem.setLocked(enabled);
        }
        mView.refreshUi(1);
    }

    @Override
    public void onSizeChanged(int videoWidth, int videoHeight) {
        mView.onVideoSizeChanged(videoWidth, videoHeight);
    }
}
