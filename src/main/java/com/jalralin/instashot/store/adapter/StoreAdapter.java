/*
 * Drives the sticker store list in a RecyclerView: up to two header cards (a Pro card at position
 * 0 and a remove-ads card at position 1) come first, then one banner card per sticker product. How
 * many headers there are depends on the subscription and remove-ads state read from PurchasePrefs
 * on every call. So getHeaderCount, getItemViewType and every position-to-item mapping must agree.
 * A full bind routes each holder to the Pro, remove-ads or product binder. A partial bind with the
 * "progress" payload only redraws the download progress or button. Clicks go to the fragment,
 * which gets the product, product id or card id from tags set on the clicked view.
 */
package com.jalralin.instashot.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.instashot.store.bean.PriceInfo;
import com.jalralin.instashot.store.fragment.StoreStickerListFragment;
import com.jalralin.instashot.widget.CircularProgressView;
import com.jalralin.utils.ViewUtils;
import com.jalralin.utils.MediaUtils;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ImageSize;
import unnamed.CloudStickerManager;
import unnamed.PurchasePrefs;
import unnamed.TransformedImageTarget;

/**
 * Position layout: 0 = Pro card unless subscribed, 1 = remove-ads card only when neither
 * subscribed nor remove-ads bought, and product i sits at i + getHeaderCount().
 */
public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list shown is bound only while the fragment's activity exists and is not finishing; the
     * fragment also acts as the click listener for buy buttons and banners.
     */
    private Context mContext;
    private StoreStickerListFragment mFragment;

    /**
     * Items may be null, in which case only the header cards are counted.
     */
    private List<StoreStickerBean> mItems;
    /**
     * Holds the remote image and localized title and price for the remove-ads card; if null,
     * built-in defaults are used instead.
     */
    private StoreStickerBean mHeader;

    /**
     * Width of every banner image: the shorter screen side minus the store margin on both sides.
     */
    private int mCardWidth;
    private int mIconSize;
    private int mThumbnailHeight;
    private int mTextWidth;
    /**
     * Gap between the buy button's icon and its text, used only for free products.
     */
    private int mDrawablePadding;
    /**
     * Language code used as the first key into each product's localizedInfo map.
     */
    private String mLanguage;

    /**
     * All sizes are worked out once here. If the screen size or language changes later, a new
     * adapter is needed to pick them up.
     */
    public StoreAdapter(Context context, StoreStickerListFragment fragment, List<StoreStickerBean> items, StoreStickerBean header) {
        mContext = context;
        mFragment = fragment;

        mItems = items;
        mHeader = header;

        int screenMinSize = MediaUtils.getScreenMinSize(mContext);
        // Worked example: a shorter screen side of 1080 px and a 32 px margin give 1080 - 64 =
        // 1016 px.
        mCardWidth = screenMinSize - context.getResources().getDimensionPixelSize(R.dimen.store_item_margin) * 2;
        mIconSize = DimensionUtils.dpToPx(mContext, 40.0f);
        mThumbnailHeight = DimensionUtils.dpToPx(mContext, 210.0f);
        mTextWidth = screenMinSize - DimensionUtils.dpToPx(mContext, 48.0f);
        // Density-based 4dp. At density 2.75, 4 * 2.75 = 11 px.
        mDrawablePadding = Math.round(4 * mContext.getResources().getDisplayMetrics().density);
        mLanguage = MediaUtils.getLanguageCode(mContext, false);
    }

    /**
     * Subscribers see no header, so position 0 is already a product. Buyers of remove-ads see only
     * the Pro card. Everyone else sees both cards.
     */
    private int getHeaderCount() {
        if (PurchasePrefs.isSubscribed(mContext)) { //VIP用户
            return 0;
        }

        if (PurchasePrefs.isFlagSet(mContext, "com.jalralin.instashot.remove.ads")) { //购买去水印但不是VIP
            return 1;
        }

        return 2;
    }

    /**
     * True exactly when getHeaderCount returns 2, i.e. when position 1 is the remove-ads card and
     * not a product.
     */
    private boolean needsProHeader() {
        return !PurchasePrefs.isSubscribed(mContext) && !PurchasePrefs.isFlagSet(mContext, "com.jalralin.instashot.remove.ads");
    }

    /**
     * A null argument keeps the current value; if both are null nothing is redrawn.
     */
    public void updateData(List<StoreStickerBean> items, StoreStickerBean header) {
        if (items != null) {
            mItems = items;
        }

        if (header != null) {
            mHeader = header;
        }

        if (items != null || header != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sends the "progress" payload for every matching row, not only the first one. The partial
     * bind then updates just the progress view and keeps the image and titles.
     */
    public void updateProgress(String productId) {
        if (mItems != null) {
            for (int i = 0, size = mItems.size(); i < size; ++i) {
                if (TextUtils.equals(productId, mItems.get(i).productId)) {
                    // The header count is re-read on each pass, so the offset follows the current
                    // purchase state.
                    notifyItemChanged(getHeaderCount() + i, "progress");
                }
            }
        }
    }

    /**
     * Forces a full rebind of the row for this product id. The remove-ads id always maps to
     * position 1; for other ids only the first matching row is refreshed.
     */
    public void refreshItem(String productId) {
        if (mItems != null && productId != null) {
            // This happens before the item search because the remove-ads card is not in mItems.
            if (productId.equals("com.jalralin.instashot.remove.ads")) {
                notifyItemChanged(1);
                return;
            }

            for (int i = 0, size = mItems.size(); i < size; ++i) {
                if (mItems.get(i).productId.equals(productId)) {
                    notifyItemChanged(i + getHeaderCount());
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 inflates a product banner; any other type inflates the Pro card.
        if (viewType == 2) {
            return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.welrolin.screenrecorder.R.layout.item_store_banner, parent, false));
        }

        return new ProViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.welrolin.screenrecorder.R.layout.item_store_pro, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with getHeaderCount. With the two values given here, position 0 is the
        // Pro card whenever the user is not subscribed, including when getHeaderCount returns 1.
        if (position == 0 && !PurchasePrefs.isSubscribed(mContext)) { //非VIP且position=0的时候使用ProViewHolder
            return 1;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Header positions always get a full bind. At position 1 this also covers a product row
        // when the header count is 1.
        if (position <= 1 || payloads == null) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
        // Position is mapped back to a product by taking away the current header count. If the
        // header count changed after the notify, this index would point to another row.
        StoreStickerBean product = mItems.get(position - getHeaderCount());

        // Only the progress state is refreshed, and only while the product's flag in PurchasePrefs
        // is false. Otherwise the row is fully rebound so the price or download state is drawn
        // again.
        if (payloads.indexOf("progress") >= 0 && !PurchasePrefs.getBooleanFlag(AppContext.getContext(), product.productId)) {
            // A null progress means no download is running for this product, so the button is
            // shown instead.
            Integer progress = CloudStickerManager.getInstance().getDownloadProgress(product.productId);

            if (progress != null) {
                bindProgress(bannerViewHolder, product, progress);
            } else {
                bindDownloadButton(bannerViewHolder, product);
            }

            return;
        }

        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Swaps the buy button for the progress ring and removes its click listener, so taps are
     * ignored while downloading.
     */
    private void bindProgress(BannerViewHolder holder, StoreStickerBean product, Integer progress) {
        // Zero means the download has started but reports no amount yet. The ring then spins with
        // the dark color. Any other value shows a grey ring filled to that amount. The mode and
        // color are only changed when the mode actually changes.
        if (progress == 0) {
            if (!holder.mProgressView.isIndeterminate()) {
                holder.mProgressView.setIndeterminate(true);
                holder.mProgressView.setColor(0xFF1D1D1D);
            }
        } else {
            if (holder.mProgressView.isIndeterminate()) {
                holder.mProgressView.setIndeterminate(false);
                holder.mProgressView.setColor(0xFF989898);
            }

            holder.mProgressView.setProgress(progress);
        }

        holder.mProgressLayout.setVisibility(View.VISIBLE);
        holder.mBuyButton.setVisibility(View.GONE);
        // The keyed download flag and the plain tag are separate tag slots on the view; both are
        // reset here so a recycled button does not keep an old product or flag.
        holder.mBuyButton.setTag(com.welrolin.screenrecorder.R.id.tag_download_flag, Boolean.FALSE);
        holder.mBuyButton.setTag(product);
        holder.mBuyButton.setOnClickListener(null);
    }

    /**
     * If the file is already on disk, shows an inert "installed" icon. If not, shows a Download
     * button tagged with the product and with the download flag set to TRUE, and the fragment gets
     * the click.
     */
    private void bindDownloadButton(BannerViewHolder holder, StoreStickerBean product) {
        if (CloudStickerManager.isStickerDownloaded(mContext, product.productId)) {
            holder.mBuyButton.setText(null);
            holder.mBuyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_installed, 0, 0, 0);
            holder.mBuyButton.setTag(com.welrolin.screenrecorder.R.id.tag_download_flag, Boolean.FALSE);
            holder.mBuyButton.setTag(null);
            holder.mBuyButton.setOnClickListener(null);
            holder.mProgressLayout.setVisibility(View.GONE);
            holder.mBuyButton.setVisibility(View.VISIBLE);
        } else {
            //用户已购买未下载的商品
            holder.mBuyButton.setText(R.string.download);
            holder.mBuyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.mBuyButton.setTag(product);
            holder.mBuyButton.setTag(com.welrolin.screenrecorder.R.id.tag_download_flag, Boolean.TRUE);
            holder.mBuyButton.setOnClickListener(mFragment);
            holder.mProgressLayout.setVisibility(View.GONE);
            holder.mBuyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full bind. If the fragment is gone or its activity is finishing, the holder is left as it
     * was, so Glide is not started on a dead context.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mFragment == null || mFragment.getActivity() == null || mFragment.getActivity().isFinishing()) {
            return;
        }

        if (holder instanceof ProViewHolder) {
            bindProBanner((ProViewHolder) holder);
            return;
        }

        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // Resets the padding that bindPrice may have set on a recycled holder; bindPrice sets
            // it again for free products.
            bannerViewHolder.mBuyButton.setCompoundDrawablePadding(0);

            // Position 1 is the remove-ads card only when two headers are shown; with a single
            // header it is the first product.
            if (position == 1 && needsProHeader()) { //非VIP且未购买去水印
                bindRemoveAdsCard(bannerViewHolder);
                return;
            }

            bindBannerCard(bannerViewHolder, position);
        }
    }

    /**
     * Binds one product row: it picks the localized text, shows the download, progress or price
     * state, sets the badge image and bottom margin, then loads the banner image. The last product
     * gets a bottom margin equal to its top margin, and the others are reset to 0 because holders
     * are recycled.
     */
    private void bindBannerCard(BannerViewHolder bannerViewHolder, int position) {
        int realPosition = position - getHeaderCount();
        StoreStickerBean product = mItems.get(realPosition);

        // Title and price fall back from the device language to "en", then to whichever entry the
        // map returns first. If the map is empty, priceInfo stays null and the titles keep their
        // previous text.
        PriceInfo priceInfo = product.content.localizedInfo.get(mLanguage);
        if (priceInfo == null) {
            priceInfo = product.content.localizedInfo.get("en");
            if (priceInfo == null && product.content.localizedInfo.size() > 0) {
                priceInfo = product.content.localizedInfo.entrySet().iterator().next().getValue();
            }
        }

        // Subscribers, and non-subscribers whose flag for this product is false, get the download
        // or progress state. Only non-subscribers with the flag set to true get the price button.
        if (PurchasePrefs.isSubscribed(mContext) || !PurchasePrefs.getBooleanFlag(mContext, product.productId)) {
            if (priceInfo != null) {
                bannerViewHolder.mInternalTitle.setText(priceInfo.title);
                bannerViewHolder.mOutTitle.setText(priceInfo.title);
            }

            Integer progress = CloudStickerManager.getInstance().getDownloadProgress(product.productId);

            if (progress != null) {
                bindProgress(bannerViewHolder, product, progress);
            } else {
                bindDownloadButton(bannerViewHolder, product);
            }
        } else {
            bindPrice(bannerViewHolder, product, priceInfo);
        }

        //设置动画Gif占位图
        if (product.animated) {
            // Any exception, such as the resource not being an AnimationDrawable, is printed and
            // the row still binds.
            try {
                bannerViewHolder.mSignImage.setImageResource(R.drawable.store_animaton_sticker_drawable);
                AnimationDrawable animationDrawable = (AnimationDrawable) bannerViewHolder.mSignImage.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            bannerViewHolder.mSignImage.setImageResource(R.drawable.icon_shop_emoji);
        }

        //隐藏文本"贴纸"标签
        bannerViewHolder.mTypeText.setVisibility(View.GONE);
        bannerViewHolder.mTypeText.setText(R.string.sticker_text);
        bannerViewHolder.mTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_stickerclass, 0, 0, 0);

        //隐藏去除水印标签
        bannerViewHolder.mRemoveAdImage.setImageBitmap(null);
        bannerViewHolder.mRemoveAdImage.setVisibility(View.GONE);

        //底部留空
        if (realPosition == mItems.size() - 1) {
            ((ViewGroup.MarginLayoutParams) bannerViewHolder.itemView.getLayoutParams()).bottomMargin = ((ViewGroup.MarginLayoutParams) bannerViewHolder.itemView.getLayoutParams()).topMargin;
        } else {
            ((ViewGroup.MarginLayoutParams) bannerViewHolder.itemView.getLayoutParams()).bottomMargin = 0;
        }

        // The image path is relative; it is turned into a full URL below.
        String imagePath = product.content.imagePath;
        // The banner keeps a fixed 750:300 ratio. With a 1016 px card, 1016 * 300 / 750 = 406.4,
        // which rounds to 406 px.
        ImageSize imageSize = new ImageSize(750, 300);
        int width = mCardWidth;
        int height = Math.round(width * (float) imageSize.getHeight() / (float) imageSize.getWidth());

        bannerViewHolder.mBannerImage.getLayoutParams().width = width;
        bannerViewHolder.mBannerImage.getLayoutParams().height = height;

        //隐藏大的商品标题
        bannerViewHolder.mInternalTitle.setVisibility(View.GONE);

        // The product is stored under the store-card key so that a banner tap can tell which
        // product was chosen.
        bannerViewHolder.mBannerImage.setTag(com.welrolin.screenrecorder.R.id.tag_store_card, product);
        bannerViewHolder.mBannerImage.setOnClickListener(mFragment);

        String cachePath = CloudStickerManager.getFullUrl(imagePath);

        // Loads at exactly the card size with a grey placeholder. The target also receives the
        // loading and reload views and the URL for this row.
        Glide.with(mFragment.getContext())
                .load(cachePath)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(new ColorDrawable(0xFFCFCFCF))
                .dontAnimate()
                .override(width, height)
                .into(new TransformedImageTarget(bannerViewHolder.mBannerImage, bannerViewHolder.mLoadingView, bannerViewHolder.mReloadView, cachePath));
    }

    /**
     * Free products (priceType 1) get a "free" label with a black-tinted icon and the padding. All
     * other products show the formatted SKU price with no icon. The button then gets the product
     * tag and the fragment as its listener, even when priceInfo is null.
     */
    private void bindPrice(BannerViewHolder holder, StoreStickerBean product, PriceInfo priceInfo) {
        if (priceInfo != null) {
            if (product.priceType == 1) { //免费
                holder.mBuyButton.setText(R.string.free);
                holder.mBuyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_playad, 0, 0, 0);
                holder.mBuyButton.setCompoundDrawablePadding(mDrawablePadding);
                // Index 0 is the left drawable that was just set.
                ViewUtils.tintDrawable(holder.mBuyButton.getCompoundDrawables()[0], Color.BLACK);
            } else { //显示价格
                holder.mBuyButton.setText(CloudStickerManager.getInstance().formatStickerText(product.skuId, priceInfo.price, false));
                holder.mBuyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            holder.mInternalTitle.setText(priceInfo.title);
            holder.mOutTitle.setText(priceInfo.title);
        }

        holder.mBuyButton.setTag(com.welrolin.screenrecorder.R.id.tag_download_flag, Boolean.FALSE);
        holder.mBuyButton.setTag(product);
        holder.mBuyButton.setOnClickListener(mFragment);

        holder.mProgressLayout.setVisibility(View.GONE);
        holder.mBuyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the remove-ads card from mHeader when it is available. Any title or price that stays
     * empty afterwards falls back to the string resource or to a fixed price.
     */
    private void bindRemoveAdsCard(BannerViewHolder holder) {
        //设置头部第一个去水印商品
        String title = null;
        String price = null;
        String imagePath = null;

        ImageSize imageSize = new ImageSize(750, 300);

        if (mHeader != null && mHeader.content != null) {
            // The remote image is used only when both the path and the size are present. Otherwise
            // the bundled image and the 750:300 ratio are used.
            if (!TextUtils.isEmpty(mHeader.content.imagePath) && mHeader.content.imageSize != null) {
                imagePath = CloudStickerManager.getFullUrl(mHeader.content.imagePath);
                imageSize = mHeader.content.imageSize;
            }

            // Title and price fall back to "en" separately, so a localized title can appear next
            // to the English price.
            PriceInfo priceInfo = mHeader.content.localizedInfo.get(mLanguage);
            PriceInfo defaultPriceInfo = mHeader.content.localizedInfo.get("en");

            if (priceInfo != null) {
                title = priceInfo.title;
                price = priceInfo.price;
            }

            if (TextUtils.isEmpty(title) && defaultPriceInfo != null) {
                title = defaultPriceInfo.title;
            }

            if (TextUtils.isEmpty(price) && defaultPriceInfo != null) {
                price = defaultPriceInfo.price;
            }
        }

        if (TextUtils.isEmpty(title)) {
            title = mContext.getResources().getString(R.string.remove_ads);
        }

        if (TextUtils.isEmpty(price)) {
            price = "$1.99";
        }

        //设置动画占位图
        holder.mSignImage.setImageResource(R.drawable.icon_shop_function);
        //隐藏文本"贴纸"标签
        holder.mTypeText.setVisibility(View.GONE);
        //设置大的商品标题
        holder.mInternalTitle.setText(title);
        holder.mOutTitle.setText(title);
        //隐藏去除水印标签
        holder.mRemoveAdImage.setVisibility(View.GONE);

        // With the header's own image size, the height follows its ratio. For example, 750x375 on
        // a 1016 px card gives 508 px.
        int width = mCardWidth;
        int height = Math.round(width * (float) imageSize.getHeight() / (float) imageSize.getWidth());
        holder.mBannerImage.getLayoutParams().width = width;
        holder.mBannerImage.getLayoutParams().height = height;

        //显示大的商品标题
        holder.mInternalTitle.setVisibility(View.VISIBLE);

        //去水印
        holder.itemView.setOnClickListener(null);
        // Once subscribed or bought, the button shows the installed icon and does nothing.
        // Otherwise it shows the price and is tagged with the remove-ads id.
        if (PurchasePrefs.isSubscribed(mContext) || PurchasePrefs.isFlagSet(mContext, "com.jalralin.instashot.remove.ads")) {
            holder.mBuyButton.setText(null);
            holder.mBuyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_installed, 0, 0, 0);
            holder.mBuyButton.setTag(com.welrolin.screenrecorder.R.id.tag_download_flag, Boolean.FALSE);
            holder.mBuyButton.setTag(null);
            holder.mBuyButton.setOnClickListener(null);
        } else {
            holder.mBuyButton.setText(CloudStickerManager.getInstance().formatStickerText("com.jalralin.instashot.remove.ads", price, false));
            holder.mBuyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.mBuyButton.setTag(com.welrolin.screenrecorder.R.id.tag_download_flag, Boolean.FALSE);
            holder.mBuyButton.setTag("com.jalralin.instashot.remove.ads");
            holder.mBuyButton.setOnClickListener(mFragment);
        }

        // The whole banner is tagged with the remove-ads id under the store-card key, so tapping
        // the image also reaches the fragment.
        holder.mBannerImage.setTag(com.welrolin.screenrecorder.R.id.tag_store_card, "com.jalralin.instashot.remove.ads");
        holder.mBannerImage.setOnClickListener(mFragment);

        // With no usable remote image, the bundled drawable is loaded through a target that is not
        // given the loading and reload views.
        if (TextUtils.isEmpty(imagePath)) {
            Glide.with(mFragment.getContext()).load(R.drawable.toppic_newestremovewatermark)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(new ColorDrawable(0xFF05BAFF))
                    .dontAnimate()
                    .override(width, height)
                    .into(new TransformedImageTarget(holder.mBannerImage));
        } else {
            String imageUrl = imagePath;
            Glide.with(mFragment.getContext()).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(new ColorDrawable(0xFF05BAFF))
                    .dontAnimate()
                    .override(width, height)
                    .into(new TransformedImageTarget(holder.mBannerImage, holder.mLoadingView, holder.mReloadView, imageUrl));
        }

        // These are hidden after the request is issued, so the loading or reload state left by a
        // recycled product card does not carry over.
        holder.mLoadingView.setVisibility(View.GONE);
        holder.mReloadView.setVisibility(View.GONE);
    }

    /**
     * The card's animation view is sized to the 750:300 banner ratio and tagged with the Pro
     * billing id under the store-card key. Its image and animation are set up once, in the holder
     * constructor.
     */
    private void bindProBanner(ProViewHolder holder) {
        ImageSize imageSize = new ImageSize(750, 300);

        int width = mCardWidth;
        int height = Math.round(width * (float) imageSize.getHeight() / (float) imageSize.getWidth());

        holder.mBannerAnimation.getLayoutParams().width = width;
        holder.mBannerAnimation.getLayoutParams().height = height;

        TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.mAllPremiumText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Text shrinks uniformly between 5 and 12 sp, in 1 sp steps, so that it fits the space.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.mAllPremiumText, 5, 12, 1, TypedValue.COMPLEX_UNIT_SP);

        // Holds a resource id, not a product, which is how the fragment can tell a Pro tap from a
        // product tap.
        holder.mBannerAnimation.setTag(com.welrolin.screenrecorder.R.id.tag_store_card, com.welrolin.screenrecorder.R.id.tag_billing_pro);
        holder.mBannerAnimation.setOnClickListener(mFragment);
    }


    @Override
    public int getItemCount() {
        // Header cards are always counted, even when there are no products.
        return mItems == null ? getHeaderCount() : mItems.size() + getHeaderCount();
    }

    /**
     * Holds the views of a product or remove-ads card; every binder sets or resets these fields
     * because holders are reused across both card kinds.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private final TextView mInternalTitle;
        private final TextView mOutTitle;
        private final TextView mBuyButton;
        private final ImageView mBannerImage;
        private final ImageView mRemoveAdImage;
        private final TextView mTypeText;

        /**
         * The progress ring sits inside mProgressLayout; only the layout is shown or hidden.
         */
        private final CircularProgressView mProgressView;
        private final View mProgressLayout;
        private final View mLoadingView;
        private final View mReloadView;
        private final ImageView mSignImage;

        /**
         * Each view is looked up once here, so the binders never call findViewById.
         */
        private BannerViewHolder(View itemView) {
            super(itemView);

            mInternalTitle = (TextView) itemView.findViewById(com.welrolin.screenrecorder.R.id.store_internal_title);
            mOutTitle = (TextView) itemView.findViewById(com.welrolin.screenrecorder.R.id.store_out_title);
            mBuyButton = (TextView) itemView.findViewById(com.welrolin.screenrecorder.R.id.btn_buy);
            mBannerImage = (ImageView) itemView.findViewById(com.welrolin.screenrecorder.R.id.store_banner);
            mRemoveAdImage = (ImageView) itemView.findViewById(com.welrolin.screenrecorder.R.id.store_remove_ad);
            mTypeText = (TextView) itemView.findViewById(com.welrolin.screenrecorder.R.id.store_type_text);

            mProgressView = (CircularProgressView) itemView.findViewById(com.welrolin.screenrecorder.R.id.downloadProgress);
            mProgressLayout = itemView.findViewById(com.welrolin.screenrecorder.R.id.downloadProgressLayout);
            mLoadingView = itemView.findViewById(com.welrolin.screenrecorder.R.id.image_loading);
            mReloadView = itemView.findViewById(com.welrolin.screenrecorder.R.id.image_reload);
            mSignImage = (ImageView) itemView.findViewById(com.welrolin.screenrecorder.R.id.storeSignImageView);
        }
    }

    /**
     * The Pro card keeps the same image and animation for as long as the holder lives, so a bind
     * only has to size it and set the click tag.
     */
    private class ProViewHolder extends RecyclerView.ViewHolder {
        private final TextView mOutTitleText;
        private final TextView mAllPremiumText;
        private final LottieAnimationView mBannerAnimation;
        private final ImageView mLogoImage;
        private final LottieAnimationView mPopularAnimation;

        /**
         * Starts the image load and the animation when the holder is created, not on each bind.
         */
        ProViewHolder(View itemView) {
            super(itemView);

            mOutTitleText = (TextView) itemView.findViewById(com.welrolin.screenrecorder.R.id.store_out_title);
            mAllPremiumText = (TextView) itemView.findViewById(com.welrolin.screenrecorder.R.id.allPremiumTextView);
            mBannerAnimation = (LottieAnimationView) itemView.findViewById(com.welrolin.screenrecorder.R.id.store_banner);
            mLogoImage = (ImageView) itemView.findViewById(com.welrolin.screenrecorder.R.id.logoProImageView);
            mPopularAnimation = (LottieAnimationView) itemView.findViewById(com.welrolin.screenrecorder.R.id.popular_image);

            loadBannerImage();
            startPopularAnimation();
        }

        /**
         * Loops the animation without end, plays it while the view is attached and pauses it while
         * detached. If any loading step throws, a static image is shown instead.
         */
        private void startPopularAnimation() { //加载动画
            try {
                mPopularAnimation.setImageAssetsFolder("pro_popular_images/");
                mPopularAnimation.setAnimation("ani_pro_popular.json");
                mPopularAnimation.setRepeatCount(LottieDrawable.INFINITE);
                mPopularAnimation.playAnimation();

                mPopularAnimation.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        mPopularAnimation.playAnimation();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        mPopularAnimation.pauseAnimation();
                    }
                });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mPopularAnimation.setImageResource(R.drawable.sign_popular);
            }
        }

        /**
         * Loads a bundled drawable into the banner view, with no size override.
         */
        private void loadBannerImage() { //本地资源加载图片
            Glide.with(mFragment.getContext())
                    .load(R.drawable.bg_btnpro)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(new ColorDrawable(0xD6367E))
                    .dontAnimate()
                    .into(new TransformedImageTarget(mBannerAnimation));
        }
    }
}
