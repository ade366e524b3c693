/*
 * Shows crop-ratio choices in three row layouts keyed by item type: 1 is text, 2 is image, and 3
 * is image plus text in a container. The row at selectedPosition is marked selected and tinted
 * with the selected colour, and other rows get the unselected colour. Each row's view is sized
 * from the item's width and height.
 */
package com.jalralin.instashot.adapter.videoadapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.utils.ViewUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welrolin.screenrecorder.R;

import unnamed.CropRatioItem;

public class VideoCropAdapter extends BaseMultiItemQuickAdapter<CropRatioItem, BaseViewHolder> {

    /**
     * Defaults to 0, so the first row is shown as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public VideoCropAdapter() {
        super(null);
        // These type numbers must match the values the items return from getItemType.
        addItemType(1, R.layout.item_crop_ratio_text);
        addItemType(2, R.layout.item_crop_ratio_image);
        addItemType(3, R.layout.item_crop_ratio_image_text);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row so that both the previous and the new selection are redrawn.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, CropRatioItem item) {
        convertByType(helper, item);
    }

    protected void convertByType(BaseViewHolder helper, CropRatioItem item) {
        // Selection follows the position, not the item, so if the list changes the highlight stays
        // at the same index.
        boolean isSelected = helper.getAdapterPosition() == selectedPosition;
        switch (item.getItemType()) {
            case 1:
                bindTextItem(helper, item, isSelected);
                break;
            case 2:
                bindImageItem(helper, item, isSelected);
                break;
            case 3:
                bindLayoutItem(helper, item, isSelected);
            // Item types other than 1, 2 and 3 bind nothing.
            default:
                break;
        }
    }

    private void bindTextItem(BaseViewHolder helper, CropRatioItem item, boolean isSelected) {
        TextView textView = helper.getView(R.id.ratio_text);
        helper.setBackgroundRes(R.id.ratio_text, com.jalralin.instashot.R.drawable.bg_item_crop_selector);
        textView.setText(item.getText());
        textView.setSelected(isSelected);
        textView.setTextColor(Color.parseColor(isSelected ? "#272727" : "#A8A8A8"));

        // The item's width and height become the view's layout params, in pixels. Setting the
        // params back makes the new size take effect.
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = item.getWidth();
        layoutParams.height = item.getHeight();
        textView.setLayoutParams(layoutParams);
    }

    private void bindImageItem(BaseViewHolder helper, CropRatioItem item, boolean isSelected) {
        ImageView imageView = helper.getView(R.id.ratio_imageView);
        helper.setBackgroundRes(R.id.ratio_imageView, com.jalralin.instashot.R.drawable.bg_item_crop_selector);
        // Image
        imageView.setImageResource(item.getImageRes());
        imageView.setSelected(isSelected);
        ViewUtils.setImageColorFilter(imageView, Color.parseColor(isSelected ? "#272727" : "#A8A8A8"));

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = item.getWidth();
        layoutParams.height = item.getHeight();
        imageView.setLayoutParams(layoutParams);
    }

    private void bindLayoutItem(BaseViewHolder helper, CropRatioItem item, boolean isSelected) {
        TextView textView = helper.getView(R.id.ratio_text);
        View mLayout = helper.getView(R.id.item_ratio_layout);
        ImageView mImageView = helper.getView(R.id.ratio_imageView);
        helper.setBackgroundRes(R.id.item_ratio_layout, com.jalralin.instashot.R.drawable.bg_item_crop_selector);
        textView.setText(item.getText());
        textView.setTextColor(Color.parseColor(isSelected ? "#272727" : "#A8A8A8"));
        // Image
        mImageView.setImageResource(item.getImageRes());
        ViewUtils.setImageColorFilter(mImageView, Color.parseColor(isSelected ? "#272727" : "#A8A8A8"));

        // For this type the selected state goes on the container, which carries the selector
        // background, rather than on its text or image.
        mLayout.setSelected(isSelected);

        // The container is resized, not its children.
        ViewGroup.LayoutParams layoutParams = mLayout.getLayoutParams();
        layoutParams.width = item.getWidth();
        layoutParams.height = item.getHeight();
        mLayout.setLayoutParams(layoutParams);
    }
}
