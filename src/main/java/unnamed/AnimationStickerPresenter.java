/*
 * Drives an animated-sticker panel. onCreate resolves the sticker entry, either from a selected
 * index or from JSON saved in preferences. It then registers for download events under the folder
 * name and starts parsing that folder; onParsed fills the view's list. A download either starts
 * directly or first goes through a rewarded ad, whose onAdFinished starts the same download.
 * Download callbacks report progress, and a success re-parses the folder. Adding an item preloads
 * its frames into the shared image cache, builds an AnimationItem and, when the view is ready,
 * places it on the playback timeline before adding and selecting it.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.advertisement.card.RewardedAdController;
import com.jalralin.advertisement.card.RewardedAdListener;
import com.jalralin.baseutils.cache.BitmapLoader;
import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.DisplayInfo;
import com.jalralin.instashot.store.bean.AnimationStickerBean;
import com.jalralin.instashot.store.bean.StoreBean;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.mvp.presenter.PlaybackController;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.utils.BitmapCacheManager;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.StickerImageCache;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴纸逻辑处理器
 */
public class AnimationStickerPresenter extends BaseStickerPresenter<AnimationStickerView>
        implements RewardedAdListener, BitmapLoader.LoadListener, AnimationStickerDownloadHelper.AnimationStickerDownloadListener, AnimationStickerParser.ParserCallback {

    /**
     * Playback source whose current position becomes the start time of a new item and the duration
     * shown to the view.
     */
    private PlaybackController timeSource;
    /**
     * Stays null when neither the index nor saved state yields an entry; getFolderName then falls
     * back to the fragment arguments.
     */
    private StoreStickerBean stickerBean;
    /**
     * Created in onCreate and used as the registration key with the download helper until
     * onDestroy removes it.
     */
    private StoreBean downloadBean;
    private RewardedAdController advertisementCard;
    /**
     * Root sticker directory, which addAnimationSticker prefixes to each item's relative cover
     * path.
     */
    private String folderPath;

    private CloudStickerManager stickerManager;

    public AnimationStickerPresenter(@NonNull AnimationStickerView view) {
        super(view);
        timeSource = VideoPlayerManager.getInstance();
        advertisementCard = RewardedAdController.getInstance();
        folderPath = MediaUtils.getStickerDir(mContext);
        stickerManager = CloudStickerManager.getInstance();
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.onCreate(intent, bundle, bundle1);
        // -1 means no index was passed, so the lookup is skipped and saved state is tried next.
        int id = -1;
        if (bundle != null) {
            id = bundle.getInt("Key.Selected.Store.Sticker", -1);
        }
        if (id != -1) {
            stickerBean = stickerManager.findStickerByIndex(id);
        }
        if (stickerBean == null) {
            restoreStickerBean(bundle1);
        }

        // Must run after stickerBean is resolved, because getFolderName reads it; the same name
        // keys the download registration and the per-folder purchase flag.
        downloadBean = new StoreBean().setName(getFolderName());
        AnimationStickerDownloadHelper.getInstance().addListener(downloadBean, this);
        // Parsing starts right away, and its results arrive through onParsed.
        AnimationStickerParser.parseAnimationSticker(mContext, this);
        view.showStickerFolder(getFolderName(), 84);

        // Only when ads are off, or the flag for this folder is not set, is the icon cleared and
        // the plain download text shown.
        if(!BillingManager.getInstance(AppContext.get()).shouldShowAds() || !PurchasePrefs.getBooleanFlag(mContext,downloadBean.getName())){
            view.setDownloadIcon(null);
            view.setDownloadText(mContext.getResources().getString(R.string.download));
        }
    }

    /**
     * True when nothing exists yet at the download's save path.
     */
    public boolean needsDownload(){
      return !FileUtils.fileExists(downloadBean.getSavePath(mContext));
    }

    public StoreStickerBean getStickerBean() {
        return stickerBean;
    }

    /**
     * Returns null when there is no entry and no arguments bundle; addAnimationSticker rejects
     * that through its isEmpty check.
     */
    public String getFolderName() {
        if (stickerBean != null) {
            return stickerBean.name;
        }

        return view.getArguments() != null
                ? view.getArguments().getString("Key.Ani.Sticker.Folder.Name")
                : null;
    }

    /**
     * Pairs with onSaveInstanceState: the bundle holds only the package id, and the entry's JSON
     * is read from preferences under that id. An empty stored value or a JSON error leaves
     * stickerBean null.
     */
    private void restoreStickerBean(@Nullable Bundle bundle) {
        try {
            if (bundle != null && stickerBean == null) {
                String packageId = bundle.getString("packageID", "");
                String stickerJson = AppPreferences.getPrefs(mContext).getString(packageId, "");
                if (!TextUtils.isEmpty(stickerJson)) {
                    stickerBean = StoreStickerBean.fromJson(new JSONObject(stickerJson));
                    Logger.info("AnimationStickerPresenter", "restore storeStickerBean from bundle, name=" + stickerBean.name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.info("AnimationStickerPresenter", "restore storeStickerBean occur exception");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (stickerBean != null) {
            // The full JSON goes to preferences rather than the bundle, so that restoreStickerBean
            // can rebuild the entry from the id alone.
            bundle.putString("packageID", stickerBean.packageId);
            AppPreferences.getPrefs(mContext).edit().putString(stickerBean.packageId, stickerBean.json).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (advertisementCard != null) {
            // Stops any pending rewarded-ad timeout while the screen is paused.
            advertisementCard.cancelTimeout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registrations and frees the bitmap cache the frames were loaded
        // into.
        advertisementCard.unregisterListener(this);
        BitmapCacheManager.getInstance(mContext).release();
        AnimationStickerDownloadHelper.getInstance().removeListener(downloadBean);
    }

    /**
     * 下载动画贴纸资源
     */
    public void download(FragmentActivity fragmentActivity) {
        // Checks the network first. It shows the ad when ads apply, or when the user is not
        // subscribed and this folder's flag is set; for example, a subscribed user with ads off
        // downloads directly. With a null activity the ad branch does nothing.
        Analytics3.log("Animation/Download:" + getFolderName());
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToastRes(mContext, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }

        if(BillingManager.getInstance(AppContext.get()).shouldShowAds()
                ||(!PurchasePrefs.isSubscribed(mContext) && PurchasePrefs.getBooleanFlag(mContext,downloadBean.getName()))){
            if(fragmentActivity!=null){
                advertisementCard.showRewardedAd(fragmentActivity, this,new Runnable() {
                    @Override
                    public void run() {
                        // The runnable handed to the ad controller clears this folder's flag and
                        // restores the plain download label.
                        PurchasePrefs.setBooleanFlag(mContext,downloadBean.getName(),false);
                        view.setDownloadIcon(null);
                        view.setDownloadText(mContext.getResources().getString(R.string.download));
                    }
                });
            }
        }else{
            AnimationStickerDownloadHelper.getInstance().startDownload(mContext, downloadBean, this);
        }
    }

    /**
     * Cover path relative to the sticker folder, as built by the parser.
     */
    public String getItemFileName(AnimationStickerBean.ItemsBean itemsBean){
        return AnimationStickerParser.getCoverPath(getFolderName(), itemsBean);
    }

    /**
     * 添加动画贴纸到界面上显示
     */
    public void addAnimationSticker(AnimationStickerBean.ItemsBean itemsBean) {
        // A null item or an empty folder name adds nothing.
        if (itemsBean == null || TextUtils.isEmpty(getFolderName())) {
            Logger.info("AnimationStickerPresenter", "processAddAnimationSticker failed: itemsBean == null");
            return;
        }

        // Absolute cover path, made as the sticker root, a separator, then the cover path relative
        // to the folder.
        String itemPath = folderPath + File.separator + AnimationStickerParser.getCoverPath(getFolderName(), itemsBean);
        List<String> itemPaths = Arrays.asList(AnimationStickerParser.getItemPaths(mContext, getFolderName(), itemsBean));
        // An item with no frame paths is ignored before any cache or item work.
        if (itemPaths.size() <= 0) {
            return;
        }

        // Frames are requested in the background at the default border size, so the cache can
        // serve them to the item below; onLoaded takes no further action.
        if (view.isViewReady()) {
            //异步加载图片到缓存
            StickerImageCache.getInstance(mContext)
                    .loadBitmaps(itemPaths, BorderItemUtils.DEFAULT_SIZE.getWidth(), BorderItemUtils.DEFAULT_SIZE.getHeight(), this);
        }

        Logger.info("AnimationStickerPresenter", "点击选取贴纸:" + itemPath);
        AnimationItem newRes = new AnimationItem(mContext);
        newRes.setLayoutWidth(DisplayInfo.renderRect.width());
        newRes.setLayoutHeight(DisplayInfo.renderRect.height());

        // The ready state also decides the edit type named in the analytics event.
        String type = view.isViewReady() ? "VideoEdit" : "ImageEdit";
        // Shows the current playback position when the view is ready, otherwise 0.
        view.showDuration(view.isViewReady() ? timeSource.getCurrentPosition() : 0);

        newRes.setFrameProvider(StickerImageCache.getInstance(mContext));
        // Only a successful setPaths leads to the item being positioned on the timeline, sized,
        // added, selected and logged, in that order.
        if (newRes.setPaths(itemPath, itemPaths)) {
            placeItem(newRes);
            newRes.updateBounds();
            graphicItemManager.addItem(newRes);
            graphicItemManager.notifyItemsChanged();
            setSelectedItem(newRes);
            view.refreshUi(31);
            Analytics.logEvent(mContext, type, "Edit", "SelectedAnimationSticker/" + itemPath);
        }
    }

    /**
     * 设置动画贴纸在时间轴上的位置
     */
    private void placeItem(AnimationItem newRes) {
        // Timeline placement happens only when the view is ready; otherwise the item keeps its own
        // timing.
        if (!view.isViewReady() || newRes == null) {
            return;
        }

        // Starts the item at the current playback position with the default duration.
        ClipTimelineUtils.setClipTimes(newRes, timeSource.getCurrentPosition(), 0L, ClipTimelineUtils.getDefaultDuration());
    }

    /**
     * 激励视频回调
     */

    @Override
    public void onAdRequested() {
        // Ad callbacks toggle the loading indicator: it is shown on request and hidden on end,
        // finish or cancel.
        view.setLoading(true);
    }

    @Override
    public void onAdPlaybackEnded() {
        view.setLoading(false);
    }

    @Override
    public void onAdFinished() {
        view.setLoading(false);
        // Starts the download only when a download entry exists.
        if (downloadBean == null) {
            return;
        }

        // The reward is the download itself, started the same way as the non-ad branch of
        // download.
        AnimationStickerDownloadHelper.getInstance().startDownload(mContext, downloadBean, this);
    }

    @Override
    public void onAdCancelled() {
        view.setLoading(false);
    }

    /**
     * Cloud, local asset and directory paths the parser uses, all derived from the current folder
     * name.
     */
    @Override
    public String getCloudJsonPath() {
        return AnimationStickerParser.getInfoJsonPath(mContext, getFolderName());
    }

    @Override
    public String getAssetFileName() {
        return AnimationStickerParser.getLocalInfoJsonPath(mContext, getFolderName());
    }

    @Override
    public String getStickerDir() {
        return getFolderName();
    }

    @Override
    public void onStart() {
        Logger.info("AnimationStickerPresenter", "onParserStarted");
    }

    /**
     * The empty view appears only when the panel is visible to the user and the list is null or
     * empty; a non-empty list is shown whether the panel is visible or not.
     */
    @Override
    public void onParsed(List<AnimationStickerBean.ItemsBean> list, boolean containLiveItem) {
        if (view.getUserVisibleHint()) {
            if (list == null || list.size() <= 0) {
                view.showEmptyView();
            }
        }
        if (list != null && list.size() > 0) {
            view.showStickerList(list, getFolderName(), containLiveItem);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.error("AnimationStickerPresenter", "onParserFailed", throwable);
    }

    @Override
    public void onComplete() {
        Logger.info("AnimationStickerPresenter", "onParserFinished");
    }

    @Override
    public void onStart(StoreBean downloadBean) {
        Logger.info("AnimationStickerPresenter", "downloadStart:" + downloadBean.getName());
        // Resets the progress display to 0 at the start of each download.
        view.setDownloadProgress(0);
    }

    @Override
    public void onProgress(StoreBean downloadBean, int progress) {
        Logger.info("AnimationStickerPresenter", "downloadProgress:" + downloadBean.getName());
        view.setDownloadProgress(progress);
    }

    @Override
    public void onSuccess(StoreBean downloadBean) {
        Logger.info("AnimationStickerPresenter", "downloadSuccess:" + downloadBean.getName());
        // Re-parsing after a download lets the newly saved items reach onParsed and the list.
        AnimationStickerParser.parseAnimationSticker(mContext, this);
        view.showDownloadSuccess();
    }

    @Override public void onError(StoreBean cloudFileInfo, int errorCode, Exception ex) {
        Logger.info("AnimationStickerPresenter", "downloadFailed:" + cloudFileInfo.getName());
        ToastUtils.showToastRes(mContext, R.string.download_failed, Toast.LENGTH_SHORT);
        view.showDownloadError();
        // Reads the flag for this presenter's own downloadBean, not for the callback's argument,
        // and restores the plain label when that flag is not set.
        if(!PurchasePrefs.getBooleanFlag(mContext,downloadBean.getName())){
            view.setDownloadIcon(null);
            view.setDownloadText(mContext.getResources().getString(R.string.download));
        }
    }

    @Override
    public void getPosition() {

    }

    public void onStart3() {

    }

    @Override
    public void onLoaded(List<String> list, List<Bitmap> list1) {

    }

    public void onError2(Throwable ex) {

    }
}
