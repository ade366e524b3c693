/*
 * Drives the detail screen for one store font. It finds the font by id in the category 3 element
 * list from StoreManager, pushes the font's state to a FontDetailView, and runs a download path
 * that either downloads directly, shows a rewarded ad, or hands off to purchase depending on
 * activeType. The constructor registers this presenter with StoreManager as a sort listener and an
 * element-state listener, and onDestroy removes both registrations. Sort changes look up the font
 * again and redraw the screen, while element-state callbacks for the same id switch the button
 * state. currentElement is shared by all these paths and stays null until the list holds the font.
 */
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
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.FontGroupElement;
import com.jalralin.instashot.store.element.SalePage;
import com.jalralin.instashot.store.element.SalePageRepository;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.IntentUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;

import java.util.List;

public class FontDetailPresenter extends BasePresenter<FontDetailView>
        implements RewardedAdListener, StoreSortListener, StoreElementStateListener {

    private RewardedAdController adCard;
    private String languageCode;

    /**
     * Null when no id was given or the id is not in elements.
     */
    private FontElement currentElement;

    private StoreManager storeManager;
    private List<StoreElement> elements;

    private final String TAG = "StoreFontDetailPresenter";

    public FontDetailPresenter(@NonNull FontDetailView view) {
        super(view);

        adCard = RewardedAdController.getInstance();
        languageCode = MediaUtils.getLanguageCode(appContext, false);

        storeManager = StoreManager.getInstance();
        storeManager.addCategoryListener(this);
        storeManager.addStoreListener(this);
        // Taken at construction so onCreate can search it before any sort callback arrives.
        elements = storeManager.getElements(3);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState,
                         Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);

        // Here the id is read from savedInstanceState; onSortChanged reads it from the view's
        // arguments instead.
        String selectedFontId = getSelectedFontId(savedInstanceState);
        currentElement = findFontElement(selectedFontId);

        updateView();

        // The progress indicator stays visible until a font is found, and the loading and buy
        // controls appear only once one is.
        view.setProgressVisible(currentElement == null);
        view.setLoading(currentElement != null);
        view.setBuyVisible(currentElement != null);
    }

    /**
     * Returns the sale page name for the current language code, or an empty string when the font,
     * its sale page or the looked-up page is missing.
     */
    private String getLocalizedName(FontElement font) {
        if (font != null && font.salePage != null) {
            SalePage salePage = SalePageRepository.findSalePage(
                font.salePage.pageId, languageCode);
            if (salePage != null) {
                return salePage.name;
            }
        }
        return "";
    }

    /**
     * Picks one button state. For an available font, download state 0 shows unlock and a positive
     * state is shown as progress. A negative state shows the error state if a file exists at the
     * download URL, and the paid button otherwise. For an unavailable font, activeType 1 shows the
     * download button, and any other type replaces the description with StoreManager's display
     * text.
     */
    private void updateView() {
        if (currentElement == null) {
            return;
        }

        // Title and button share the same text: "1" followed by the font string.
        view.setTitle(getFontCountText());
        view.setDescription(currentElement.title);
        view.setButtonText(getFontCountText());
        view.setLicenseItems(currentElement.salePage.getLicenseItems());

        if (storeManager.isAvailable(currentElement.getId())) {
            int downloadState = storeManager.getDownloadState(currentElement);
            if (downloadState == 0) {
                view.showUnlockButton();
            } else if (downloadState > 0) {
                view.setProgress(downloadState);
            } else if (FileUtils.fileExists(currentElement.getDownloadUrl())) {
                view.showErrorState();
            } else {
                view.showPaidButton();
            }
        } else {
            if (currentElement.activeType == 1) {
                view.showDownloadButton();
            } else {
                String pageName = getLocalizedName(currentElement);
                view.setDescription(storeManager.getDisplayText(
                    currentElement.getId(), pageName, false));
            }
        }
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
        // Undoes the listener registrations, so the singletons stop calling back into a destroyed
        // presenter.
        super.onDestroy();

        adCard.unregisterListener(this);
        storeManager.removeCategoryListener(this);
        storeManager.removeStoreListener(this);
    }

    public void processBuyWithUnlockFont(Activity activity) {
        if (currentElement == null) {
            Logger.log(TAG, "processBuyWithUnlockFont failed, store element is null");
            return;
        }

        Analytics3.logEvent("List/Download");

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToastRes(appContext, R.string.no_network, Toast.LENGTH_LONG);
            return;
        }

        if (currentElement.copyright) {
            Bundle arguments = BundleBuilder.create()
                .putString("Key.Selected.Store.Font",
                    currentElement.getId())
                .putString("Key.License.Url",
                    currentElement.licenseUrl).getBundle();
            view.showCopyrightConfirm(arguments);
        } else {
            download(activity);
        }
    }

    public void confirmCopyrightAndDownload(Activity activity) {
        if (currentElement != null) {
            download(activity);
        } else {
            Logger.log(TAG, "Confirm copyright and download failed, mCurrentFontElement == null");
        }
    }

    /**
     * activeType 0, or a font that is already available, downloads at once. Type 1 shows a
     * rewarded ad whose completion reaches onAdFinished, which downloads the font. Type 2 goes to
     * StoreManager's purchase flow. Both callers ensure currentElement is non-null.
     */
    private void download(Activity activity) {
        if (currentElement.activeType == 0 ||
            storeManager.isAvailable(currentElement.getId())) {
            storeManager.downloadElement(currentElement);
        } else {
            // 1: unlocked by a rewarded ad, 2: unlocked by purchase
            if (currentElement.activeType == 1) {
                adCard.showRewardedAd(view.getActivity(), this, new Runnable() {
                    @Override
                    public void run() {
                        // currentElement is checked again because a later sort change can set it
                        // to null.
                        if (currentElement != null) {
                            PurchasePrefs.setBooleanFlag(appContext,
                                currentElement.getId(), false);
                        }
                    }
                });
            } else if (currentElement.activeType == 2) {
                storeManager.onElementSelected(activity, currentElement);
            }
        }
    }

    /**
     * Any exception raised while building or starting the browser intent is caught and logged, and
     * the screen stays as it was.
     */
    public void openLicenseUrl(Activity activity) {
        try {
            activity.startActivity(IntentUtils.viewUrlIntent(currentElement.licenseUrl));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, "open web browser occur exception", e);
        }
    }

    /**
     * The count is fixed at 1. If the font string is "Font", the result is "1 Font".
     */
    private String getFontCountText() {
        return String.format("%s %s", 1, appContext.getResources().getString(R.string.font));
    }

    private String getSelectedFontId(Bundle savedInstanceState) {
        return (savedInstanceState != null) ?
            savedInstanceState.getString("Key.Selected.Store.Font", null) : null;
    }

    /**
     * Searches top-level fonts by id and calls findFont on each group, returning the first match
     * in list order. Logs and returns null when nothing matches.
     */
    private FontElement findFontElement(String selectedFontId) {
        for (StoreElement storeElement : this.elements) {
            if (storeElement.isFont() && TextUtils.equals(
                storeElement.getId(), selectedFontId)) {
                return (FontElement) storeElement;
            }
            if (storeElement.isGroup()) {
                FontElement fontElement = ((FontGroupElement) storeElement)
                    .findFont(selectedFontId);
                if (fontElement != null) {
                    return fontElement;
                }
            }
        }
        Logger.log(TAG, "Font element selection failed, selectedFontId=" + selectedFontId);
        return null;
    }

    /**
     * The ad callbacks only toggle the progress indicator, except onAdFinished, which also starts
     * the download that the ad unlocked.
     */
    @Override
    public void onAdRequested() {
        Logger.log(TAG, "onLoadStarted");
        view.setProgressVisible(true);
    }

    @Override
    public void onAdPlaybackEnded() {
        Logger.log(TAG, "onLoadFinished");
        view.setProgressVisible(false);
    }

    @Override
    public void onAdFinished() {
        view.setProgressVisible(false);
        if (currentElement != null) {
            storeManager.downloadElement(currentElement);
        }
        Logger.log(TAG, "onRewardedCompleted");
    }

    @Override
    public void onAdCancelled() {
        view.setProgressVisible(false);
    }

    @Override
    public void onSortChanged(int category, List<StoreElement> elements) {
        // Only category 3 updates concern this screen. The font is looked up again in the new list
        // and the view is redrawn, the same steps as in onCreate.
        if (category == 3) {
            this.elements = elements;

            String selectedFontId = getSelectedFontId(view.getArguments());
            currentElement = findFontElement(selectedFontId);

            updateView();

            view.setProgressVisible(currentElement == null);
            view.setLoading(currentElement != null);
            view.setBuyVisible(currentElement != null);
        }
    }

    @Override
    public void onElementAdded(StoreElement element) {
        // Each element-state callback ignores other ids. An added element shows unlock, progress
        // forwards its value, an info change shows the error state, and an error shows the paid
        // button.
        if (currentElement != null && TextUtils.equals(element.getId(), currentElement.getId())) {
            view.showUnlockButton();
        }
    }

    @Override
    public void onElementProgress(StoreElement element, int progress) {
        if (currentElement != null && TextUtils.equals(element.getId(), currentElement.getId())) {
            view.setProgress(progress);
        }
    }

    @Override
    public void onElementInfoChanged(StoreElement element, String resName) {
        if (currentElement != null && TextUtils.equals(element.getId(), currentElement.getId())) {
            view.showErrorState();
        }
    }

    @Override
    public void onElementError(StoreElement element, int errorCode) {
        if (currentElement != null && TextUtils.equals(element.getId(), currentElement.getId())) {
            view.showPaidButton();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
