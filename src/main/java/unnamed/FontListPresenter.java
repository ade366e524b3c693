package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.advertisement.card.RewardedAdController;
import com.jalralin.advertisement.card.RewardedAdListener;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.FontGroupElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class FontListPresenter extends BasePresenter<FontListView>
        implements RewardedAdListener, StoreSortListener, StoreElementStateListener {

    private RewardedAdController adCard;

    /**
     * Row whose download was last requested. -1 means none, and onAdFinished ignores any value
     * outside the list.
     */
    private int selectedIndex = -1;

    private StoreManager storeManager;
    /**
     * Rows currently shown. Null until onCreate or a sort callback sets it.
     */
    private List<StoreElement> elements;

    private final String TAG = "StoreFontListPresenter";

    public FontListPresenter(@NonNull FontListView view) {
        super(view);

        adCard = RewardedAdController.getInstance();

        storeManager = StoreManager.getInstance();
        storeManager.addCategoryListener(this);
        storeManager.addStoreListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState,
                         Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);

        // The key holds an int row index here. Without a bundle the index is -1 and the full list
        // is shown.
        elements = getElementsByType(getSelectedFontId(savedInstanceState));
        view.setElements(elements);
        // A null list leaves the empty view hidden; only a non-null empty list shows it.
        view.setEmptyVisible(elements != null &&
            elements.size() <= 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saved so that a rewarded ad finishing after recreation still downloads the right row.
        savedInstanceState.putInt("mSelectedStoreElementIndex", selectedIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        selectedIndex = savedInstanceState.getInt("mSelectedStoreElementIndex", -1);
    }

    /**
     * Returns a new list of a group's children when the index is in range and names a group, and
     * the full category list otherwise. For example, index 2 naming a group of 5 fonts yields 5
     * rows, while -1, or a font at index 2, yields every category element.
     */
    private List<StoreElement> getElementsByType(int selectedFontId) {
        List<StoreElement> elements = storeManager.getElements(3);
        if (selectedFontId >= 0 && selectedFontId < elements.size()) {
            if (elements.get(selectedFontId).isGroup()) {
                FontGroupElement groupElement = elements.get(selectedFontId)
                    .asGroup();
                return new ArrayList<StoreElement>(groupElement.children);
            }
        }
        return elements;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adCard != null) {
            adCard.cancelTimeout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        adCard.unregisterListener(this);
        storeManager.removeCategoryListener(this);
        storeManager.removeStoreListener(this);
    }

    /**
     * Ignores a null list and out-of-range positions. A group opens its unlock item, a font
     * becomes the selected font, and any other kind does nothing.
     */
    public void onItemClick(int position) {
        if (elements == null || position < 0 || position >= elements.size()) {
            return;
        }

        StoreElement storeElement = elements.get(position);
        if (storeElement.isGroup()) {
            view.showUnlockItem(position);
        } else if (storeElement.isFont()) {
            view.setSelectedFont(storeElement.getId());
        }
    }

    private int getSelectedFontId(Bundle savedInstanceState) {
        return (savedInstanceState != null) ?
            savedInstanceState.getInt("Key.Selected.Store.Font", -1) : -1;
    }

    public void onItemDownload(Activity activity, int position) {
        if (elements == null || position < 0 || position >= elements.size()) {
            return;
        }

        // Set before any early return, so a group row or an offline attempt also updates it.
        selectedIndex = position;

        StoreElement storeElement = elements.get(position);
        if (storeElement.isGroup()) {
            view.showUnlockItem(position);
            return;
        }

        Analytics3.logEvent("List/Download");

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToastRes(appContext, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }

        FontElement fontElement = storeElement.asFont();
        if (fontElement.copyright) {
            Bundle arguments = BundleBuilder.create()
                .putString("Key.Selected.Store.Font",
                    fontElement.getId())
                .putString("Key.License.Url",
                    fontElement.licenseUrl).getBundle();
            view.showCopyrightConfirm(arguments);
        } else {
            download(activity, fontElement);
        }
    }

    public void onFontDownload(Activity activity, String selectedFontId) {
        StoreElement element = findElement(selectedFontId);
        if (element != null && element.isFont()) {
            download(activity, element.asFont());
        } else {
            Logger.log(TAG, "Confirm copyright and download failed, Not a font element");
        }
    }

    /**
     * Type 0, or a font that is already available, downloads now. Type 1 shows a rewarded ad whose
     * completion downloads the row at selectedIndex. Type 2 enters purchase.
     */
    private void download(Activity activity, FontElement font) {
        if (font.activeType == 0 ||
            storeManager.isAvailable(font.getId())) {
            storeManager.downloadElement(font);
        } else {
            // 1: unlocked by a rewarded ad, 2: unlocked by purchase
            if (font.activeType == 1) {
                adCard.showRewardedAd(view.getActivity(), this, new Runnable() {
                    @Override
                    public void run() {
                        PurchasePrefs.setBooleanFlag(appContext,
                            font.getId(), false);
                    }
                });
            } else if (font.activeType == 2) {
                storeManager.onElementSelected(activity, font);
            }
        }
    }

    /**
     * Linear search by id. Returns the first matching index, or -1 when the list is null or has no
     * match.
     */
    private int indexOfElement(StoreElement element) {
        if (elements == null) {
            return -1;
        }
        for (int index = 0; index < elements.size(); index++) {
            if (TextUtils.equals(elements.get(index).getId(), element.getId())) {
                return index;
            }
        }
        return -1;
    }

    private StoreElement findElement(String elementId) {
        if (elements == null || elementId == null) {
            return null;
        }
        for (int i = 0; i < elements.size(); i++) {
            StoreElement element = elements.get(i);
            if (TextUtils.equals(element.getId(), elementId)) {
                return element;
            }
        }
        return null;
    }

    @Override
    public void onAdRequested() {
        Logger.log(TAG, "onLoadStarted");
        // While an ad loads, the empty view serves as the loading indicator. It is hidden again
        // when playback ends, finishes or is cancelled.
        view.setEmptyVisible(true);
    }

    @Override
    public void onAdPlaybackEnded() {
        Logger.log(TAG, "onLoadFinished");
        view.setEmptyVisible(false);
    }

    @Override
    public void onAdFinished() {
        view.setEmptyVisible(false);
        // Downloads only if selectedIndex still points into the list at a font.
        if (elements != null && selectedIndex >= 0 &&
            selectedIndex < elements.size()) {
            StoreElement element = elements.get(selectedIndex);
            if (element.isFont()) {
                storeManager.downloadElement(element.asFont());
            }
        }
        Logger.log(TAG, "onRewardedCompleted");
    }

    @Override
    public void onAdCancelled() {
        view.setEmptyVisible(false);
    }

    @Override
    public void onSortChanged(int category, List<StoreElement> elements) {
        // Only category 3 updates are taken. They replace the rows entirely, even when a group's
        // children were being shown.
        if (category == 3) {
            this.elements = elements;
            this.view.setElements(elements);
            this.view.setEmptyVisible(elements != null &&
                elements.size() <= 0);
        }
    }

    @Override
    public void onElementAdded(StoreElement element) {
        // Each state callback maps the element to a row by id and skips elements not shown. An
        // info change and an error both reset that row to its download button.
        int index = indexOfElement(element);
        if (index != -1) {
            view.setSelected(index);
        }
    }

    @Override
    public void onElementProgress(StoreElement element, int progress) {
        int index = indexOfElement(element);
        if (index != -1) {
            view.updateProgress(progress, index);
        }
    }

    @Override
    public void onElementInfoChanged(StoreElement element, String resName) {
        int index = indexOfElement(element);
        if (index != -1) {
            view.showDownloadButton(index);
        }
    }

    @Override
    public void onElementError(StoreElement element, int errorCode) {
        int index = indexOfElement(element);
        if (index != -1) {
            view.showDownloadButton(index);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
