/*
 * Binds the font store list, where each StoreElement is either a sign (group) item or a font item
 * with a banner image and a buy button. bindElement fills the static part through bindSignItem or
 * bindFreeItem. For font products, it then picks one of four button states from StoreManager:
 * indeterminate download, percentage progress, installed, or download. Products that StoreManager
 * does not report as available get a price or free label through bindPriceButton. Banners are
 * scaled to a shared itemWidth and loaded with Glide while the fragment is visible.
 */
package com.jalralin.instashot.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.StoreLanguageHelper;
import com.jalralin.instashot.store.element.StoreLanguage;
import com.jalralin.instashot.store.element.SignElement;
import com.jalralin.instashot.widget.CircularProgressView;
import com.jalralin.utils.MediaUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welrolin.screenrecorder.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ImageSize;
import unnamed.StoreManager;
import unnamed.TransformedImageTarget;

public class StoreFontListAdapter extends XBaseAdapter {
    private Context context;
    private Fragment fragment;
    private int itemWidth;
    private int cornerRadius;
    private String language;
    private StoreManager downloadManager;

    public StoreFontListAdapter(Context context, Fragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        // Banner width is the base screen size minus the store item margin on both sides. Every
        // banner in the list uses this width.
        itemWidth = MediaUtils.getScreenMinSize(this.context) - this.context.getResources().getDimensionPixelSize(com.jalralin.instashot.R.dimen.store_item_margin) * 2;
        // This 4dp value is also reused as the padding between the buy button's icon and its text.
        cornerRadius = MediaUtils.dpToPx(this.context, 4.0F);
        language = MediaUtils.getLanguageCode(this.context, false);

        downloadManager = StoreManager.getInstance();
    }

    /**
     * Keeps the item width and scales the height by height/width. For example, a 750x300 sign
     * banner (ratio 0.4) at an itemWidth of 1020 gets a height of 408.
     */
    private ImageSize getScaledSize(ImageSize imageSize) {
        float ratio = (float) imageSize.getHeight() / (float) imageSize.getWidth();
        return new ImageSize(itemWidth, Math.round(itemWidth * ratio));
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_store_font;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindElement((XBaseViewHolder) baseViewHolder, (StoreElement) item);
    }

    /**
     * Returns an empty string when the sign is null or has no entry for the current language, so
     * the title view is cleared rather than left with a recycled value.
     */
    private String getTitleText(SignElement sign) {
        if (sign != null) {
            StoreLanguage storeLanguage = StoreLanguageHelper.findLanguage(sign.languages, language);
            if (storeLanguage != null) {
                return storeLanguage.title;
            }
        }

        return "";
    }

    /**
     * Also returns an empty string when there is no sale page or no entry for the current
     * language. This text becomes the fallback price passed to StoreManager.getDisplayText.
     */
    private String getPriceText(FontElement fontElement) {
        if (fontElement != null && fontElement.salePage != null) {
            StoreLanguage storeLanguage = StoreLanguageHelper.findLanguage(fontElement.salePage.languages, language);
            if (storeLanguage != null) {
                return storeLanguage.price;
            }
        }

        return "";
    }

    /**
     * Used for products that StoreManager does not report as available. An activeType of 1 shows
     * "free" with an ad icon tinted black; any other value shows the label from getDisplayText,
     * built from the font id and localized price, with no icon.
     */
    private void bindPriceButton(XBaseViewHolder xBaseViewHolder, FontElement fontElement) {
        if (fontElement.activeType == 1) {
            xBaseViewHolder.setTextResAutoSize(R.id.btn_buy, com.jalralin.instashot.R.string.free, true);
            xBaseViewHolder.setCompoundDrawablesRes(R.id.btn_buy, com.jalralin.instashot.R.drawable.icon_playad, 0, 0, 0);
            xBaseViewHolder.setCompoundDrawablePadding(R.id.btn_buy, cornerRadius);
            xBaseViewHolder.setCompoundDrawableTint(R.id.btn_buy, 0, Color.BLACK);
        } else {
            xBaseViewHolder.setWallText(R.id.btn_buy, downloadManager.getDisplayText(fontElement.getFontId(), getPriceText(fontElement), false));
            xBaseViewHolder.setCompoundDrawablesRes(R.id.btn_buy, 0, 0, 0, 0);
        }

        // Passing true to setGone keeps the view shown and false removes it, so this shows the
        // button and hides the progress layout.
        xBaseViewHolder.setGone(R.id.btn_buy, true);
        xBaseViewHolder.setGone(R.id.downloadProgressLayout, false);
    }

    /**
     * Fills the item by its kind first. Both the buy button and the banner are then registered as
     * child click targets for every item, before any early return.
     */
    protected void bindElement(XBaseViewHolder xBaseViewHolder, StoreElement storeElement) {
        if (storeElement.isSignItem()) {
            bindSignItem(xBaseViewHolder, storeElement.getSignElement());
        } else if (storeElement.isFontItem()) {
            bindFreeItem(xBaseViewHolder, storeElement.getFontElement());
        }

        xBaseViewHolder.addOnClickListener(R.id.btn_buy);
        xBaseViewHolder.addOnClickListener(R.id.store_banner);

        // Sign items and items without a product id stop here, keeping the button text set by
        // bindSignItem or bindFreeItem.
        if (storeElement.getProductId() == null || storeElement.isSignItem()) {
            return;
        }

        // A download state of 0 means started but without progress, and a positive value is a
        // progress amount. A negative state falls through to checking whether the font file
        // already exists on disk.
        if (downloadManager.isAvailable(storeElement.getProductId())) {
            int downloadState = downloadManager.getDownloadState(storeElement);
            if (downloadState == 0) {
                showDownloading(xBaseViewHolder);
            } else if (downloadState > 0) {
                showProgress(xBaseViewHolder, downloadState);
            } else if (FileUtils.exists(storeElement.getFilePath())) {
                showInstalled(xBaseViewHolder);
            } else {
                showDownloadButton(xBaseViewHolder);
            }
        } else {
            bindPriceButton(xBaseViewHolder, storeElement.getFontElement());
        }
    }

    /**
     * Switches the spinner to indeterminate only when it is not already, so rebinding does not
     * restart it. The button is hidden and loses its click listener while the download runs.
     */
    public void showDownloading(XBaseViewHolder xBaseViewHolder) {
        CircularProgressView circularProgressView = xBaseViewHolder.getView(R.id.downloadProgress);
        if (!circularProgressView.isIndeterminate()) {
            circularProgressView.setIndeterminate(true);
            circularProgressView.setColor(0x1d1d1d);
        }

        xBaseViewHolder.setGone(R.id.btn_buy, false);
        xBaseViewHolder.setOnClickListener(R.id.btn_buy, null);
        xBaseViewHolder.setGone(R.id.downloadProgressLayout, true);
    }

    /**
     * Leaves indeterminate mode once real progress arrives, then sets the value, with the button
     * kept hidden.
     */
    public void showProgress(XBaseViewHolder xBaseViewHolder, int progress) {
        CircularProgressView downloadProgress = xBaseViewHolder.getView(R.id.downloadProgress);
        if (downloadProgress.isIndeterminate()) {
            downloadProgress.setIndeterminate(false);
            downloadProgress.setColor(0xFF989898);
        }

        downloadProgress.setProgress(progress);

        xBaseViewHolder.setGone(R.id.btn_buy, false);
        xBaseViewHolder.setGone(R.id.downloadProgressLayout, true);
    }

    /**
     * Replaces the label with an installed icon and removes the click listener, so an installed
     * font's button does nothing when tapped.
     */
    public void showInstalled(XBaseViewHolder xBaseViewHolder) {
        xBaseViewHolder.setCharText(R.id.btn_buy, (CharSequence) null);
        xBaseViewHolder.setCompoundDrawablesRes(R.id.btn_buy, com.jalralin.instashot.R.drawable.icon_installed, 0, 0, 0);
        xBaseViewHolder.setOnClickListener(R.id.btn_buy, null);

        xBaseViewHolder.setGone(R.id.btn_buy, true);
        xBaseViewHolder.setGone(R.id.downloadProgressLayout, false);
    }

    /**
     * Registers the child click again because showDownloading and showInstalled may have cleared
     * the listener on this recycled holder.
     */
    public void showDownloadButton(XBaseViewHolder xBaseViewHolder) {
        xBaseViewHolder.setTextResAutoSize(R.id.btn_buy, com.jalralin.instashot.R.string.download, true);
        xBaseViewHolder.setCompoundDrawablesRes(R.id.btn_buy, 0, 0, 0, 0);
        xBaseViewHolder.addOnClickListener(R.id.btn_buy);

        xBaseViewHolder.setGone(R.id.btn_buy, true);
        xBaseViewHolder.setGone(R.id.downloadProgressLayout, false);
    }

    /**
     * Skips the load when the URL is null or the fragment is not visible. The override sizes the
     * decoded image to the scaled banner size.
     */
    private void loadBanner(BaseViewHolder baseViewHolder, String url, ImageSize imageSize) {
        View loadingView = baseViewHolder.getView(R.id.image_loading);
        View reloadView = baseViewHolder.getView(R.id.image_reload);
        ImageView imageView = baseViewHolder.getView(R.id.store_banner);

        if (url != null && fragment.isVisible()) {
            Glide.with(fragment.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(new ColorDrawable(0xFFCFCFCF)).dontAnimate().override(imageSize.getWidth(), imageSize.getHeight()).into(new TransformedImageTarget(imageView, loadingView, reloadView, url));
        }
    }

    private void bindSignItem(XBaseViewHolder vh, SignElement sign) {
        vh.setTextResAutoSize(R.id.btn_buy, com.jalralin.instashot.R.string.check, true);
        vh.setGone(R.id.storeFontDesLayout, true);
        vh.setImageResource(R.id.storeSignImageView, com.jalralin.instashot.R.drawable.icon_shop_group);
        vh.setCompoundDrawablesRes(R.id.btn_buy, 0, 0, 0, 0);
        vh.setCharText(R.id.store_out_title, (CharSequence) getTitleText(sign));

        // Sign banners use a fixed 750x300 aspect instead of a size from the data.
        ImageSize imageSize = getScaledSize(new ImageSize(750, 300));

        vh.setLayoutWidth(R.id.store_banner, imageSize.getWidth());
        vh.setLayoutHeight(R.id.store_banner, imageSize.getHeight());

        loadBanner(vh, sign.bannerUrl, imageSize);
    }

    private void bindFreeItem(XBaseViewHolder vh, FontElement fontElement) {
        vh.setTextResAutoSize(R.id.btn_buy, com.jalralin.instashot.R.string.free, true);
        vh.setGone(R.id.storeFontDesLayout, false);

        // An activeType of 0 shows a plain "free" label, and any other value adds the black-tinted
        // ad icon.
        if (fontElement.activeType == 0) {
            vh.setCompoundDrawablesRes(R.id.btn_buy, 0, 0, 0, 0);

        } else {
            vh.setCompoundDrawablesRes(R.id.btn_buy, com.jalralin.instashot.R.drawable.icon_playad, 0, 0, 0);
            vh.setCompoundDrawablePadding(R.id.btn_buy, cornerRadius);
            vh.setCompoundDrawableTint(R.id.btn_buy, 0, Color.BLACK);
        }

        // fontElement.salePage is read without a null check here, unlike in getPriceText.
        ImageSize imageSize = getScaledSize(fontElement.salePage.imageSize);

        vh.setLayoutWidth(R.id.store_banner, imageSize.getWidth());
        vh.setLayoutHeight(R.id.store_banner, imageSize.getHeight());

        loadBanner(vh, fontElement.salePage.imageUrl, imageSize);
    }
}
