/*
 * Presenter for a color board. It lists the cached store elements of category 7 that are free
 * colors. It applies a chosen color by saving its id to preferences and refreshing the online
 * color client. Colors that are neither free nor available are gated behind a rewarded ad. The
 * pending color id is shared between onColorSelected and onAdFinished and survives recreation
 * through the instance-state Bundle. Listeners are attached to the store and color client in the
 * constructor and detached in onDestroy.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.advertisement.card.RewardedAdController;
import com.jalralin.advertisement.card.RewardedAdListener;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.ColorCollection;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.BackgroundElement;

import java.util.ArrayList;
import java.util.List;

public class ColorBoardPresenter extends BasePresenter<ColorCollectionView>
        implements RewardedAdListener, StoreElementDataListener, StoreGroupListener {

    private final String logTag = "ColorBoardPresenter";

    private RewardedAdController rewardAdManager;
    private StoreManager storeManager;
    private OnlineColorClient colorManager;

    /**
     * Id of the most recently tapped color. It is set before any ad is shown, so onAdFinished
     * applies the color the user picked. It is saved under "mApplyColorId".
     */
    private String applyColorId;

    @Override
    public void onAdFinished() {
        // Reward path: applies the pending id, shows it as the title and clears the loading state.
        applyColor(applyColorId);
        view.setTitle(applyColorId);
        view.setLoading(false);
        Logger.info(logTag, "onRewardedCompleted");
    }

    @Override
    public void onAdRequested() {
        Logger.info(logTag, "onLoadStarted");
        view.setLoading(true);
    }

    @Override
    public void onAdCancelled() {
        view.setLoading(false);
    }

    @Override
    public void onAdPlaybackEnded() {
        Logger.info(logTag, "onLoadFinished");
        view.setLoading(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches from all three long-lived managers so they stop calling into this presenter
        // after its view is gone.
        rewardAdManager.unregisterListener(this);
        storeManager.removeDownloadListener(this);
        colorManager.removeGroupListener(this);
    }

    private boolean isFreeColor(StoreElement element) {
        // Only ColorCollection instances with category 0 pass; every other store element type is
        // dropped.
        return element instanceof ColorCollection && ((ColorCollection) element).category == 0;
    }

    private List<ColorCollection> loadFreeColors() {
        // Category 7 is the same key used to fetch colorManager and to filter onDataChanged. The
        // result is a new list, which is empty when nothing matches.
        List<StoreElement> list = storeManager.getCachedElements(7);
        List<ColorCollection> res = new ArrayList<>();
        for (StoreElement element : list) {
            if (isFreeColor(element)) {
                res.add((ColorCollection) element);
            }
        }
        return res;
    }

    private void applyColor(String key) {
        // The id is persisted first, then the same key is handed to the color client to refresh.
        AppPreferences.setAppliedColorId(appContext, key);
        colorManager.refreshColors(key);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        // On recreation the id is not read from preferences, because onRestoreInstanceState
        // supplies it from the Bundle.
        if (savedInstanceState == null) {
            applyColorId = AppPreferences.getAppliedColorId(appContext);
        }

        view.setColors(loadFreeColors());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mApplyColorId", applyColorId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        applyColorId = savedInstanceState.getString("mApplyColorId");
    }

    @Override
    public void onDataChanged(int type, List<StoreElement> elements) {
        // Only updates for type 7 rebuild the list; changes to other store categories are ignored.
        if (type == 7) {
            view.setColors(loadFreeColors());
        }
    }

    @Override
    public void onElementRemoved(StoreElement element) {

    }

    @Override
    public void onGroupLoaded(String name, List<BackgroundElement> collectionList) {
        view.setTitle(name);
    }

    private void applyColorSelection(ColorCollection c) {
        // Run as the ad callback; it writes false under this color's id through PurchasePrefs.
        PurchasePrefs.setBooleanFlag(appContext, c.getId(), false);
    }

    public void onColorSelected(ColorCollection c) {
        applyColorId = c.getId();

        // unlockType 0 means free. A free color, or one whose productId the store reports as
        // available, is applied at once with no ad.
        boolean isFree = c.unlockType == 0;
        if (isFree || storeManager.isAvailable(c.productId)) {
            applyColor(c.getId());
            return;
        }

        // Only unlockType 1 shows an ad. Any other locked type just records applyColorId and does
        // nothing more.
        if (c.unlockType == 1) {
            rewardAdManager.showRewardedAd(view.getActivity(), this, () -> applyColorSelection(c));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardAdManager != null) {
            // Cancels the ad controller's timeout while paused; the null check guards the case
            // where the field is not set.
            rewardAdManager.cancelTimeout();
        }
    }

    public ColorBoardPresenter(@NonNull ColorCollectionView view) {
        super(view);

        rewardAdManager = RewardedAdController.getInstance();
        storeManager = StoreManager.getInstance();
        // The cast relies on category 7 resolving to an OnlineColorClient; any other type throws
        // ClassCastException here.
        colorManager = (OnlineColorClient) storeManager.getCategory(7);

        storeManager.addDownloadListener(this);
        colorManager.addGroupListener(this);
    }

    @Override
    public String getTag() {
        return logTag;
    }
}
