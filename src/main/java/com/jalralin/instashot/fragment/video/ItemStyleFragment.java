/*
 * Edits one color-related style of a selected item: text color, background, border or blur, chosen
 * by the byte from getStyleType, which is 0 here and may be overridden by subclasses. onCreate
 * builds the swatch list and adapter. showStickerItem turns a TextStyleState into a selected
 * swatch index and a seek bar progress. Swatch taps go through ColorAdapter.onClick to
 * applyOption, and seek bar moves go through onProgressChanged, and both push the change to
 * TextStylePresenter. selectedIndex and progress are the shared state that the adapter and seek
 * bar read, and refreshStickers redraws the activity's ItemView.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.view.DrawStickerView;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;

import unnamed.ColorPalette;
import unnamed.FragmentHelper;
import unnamed.TextStylePresenter;
import unnamed.TextStyleState;

public class ItemStyleFragment extends CommonMvpFragment<DrawStickerView, TextStylePresenter> implements SeekBar.OnSeekBarChangeListener, DrawStickerView {

    protected SeekBar seekBar;

    /**
     * The swatch colors; for any style type other than 0, index 0 is Color.TRANSPARENT, which
     * stands for no color.
     */
    private int[] options;
    /**
     * The last seek bar value seen; onProgressChanged forwards a value to the presenter only when
     * it differs from this one.
     */
    private int progress;
    private int selectedIndex = 0;
    private boolean hasNoneItem;

    private ColorAdapter adapter;
    private ItemView itemView;
    private TextView tipsText;
    private TextView percentText;

    /**
     * Going by the presenter calls each value reaches, 0 is text color, 1 is background, 2 is
     * border and 3 is blur.
     */
    private byte styleType;

    @Override
    protected TextStylePresenter createPresenter(@NonNull DrawStickerView drawStickerView) {
        return new TextStylePresenter(drawStickerView);
    }

    @Override
    public void refreshStickers(){
        if(this.itemView != null) {
            this.itemView.invalidate();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before buildOptions, which depends on hasNoneItem.
        styleType = getStyleType();

        hasNoneItem = styleType != 0;

        // Builds the list only once per instance.
        if (options == null) {
            buildOptions();
        }

        // Created here, after attach, because ColorAdapter's field initializers convert dp values
        // with getContext().
        adapter = new ColorAdapter();
    }

    @Override
    public void showStickerItem(TextStyleState state){
        if(state != null) {
            switch (styleType){
                case 1:
                    // Background type -1 selects index 0, the transparent no-color option that
                    // this style always has.
                    if(state.getBackgroundType() == -1){
                        selectedIndex = 0;

                    }else {
                        int[] colors = state.getBackgroundColors();
                        if(colors != null) {
                            selectedIndex = MiscUtils.indexOfInt(options, colors[0]);
                            if(selectedIndex == -1){
                                selectedIndex = 0;
                            }
                        }
                    }
                    progress = state.getOpacity();
                    break;
                case 0:
                    int[] colors = state.getTextColors();
                    if (colors != null) {
                        selectedIndex = MiscUtils.indexOfInt(options, colors[0]);
                        if(selectedIndex == -1){
                            selectedIndex = 0;
                        }
                    }
                    progress = state.getOpacity();
                    break;
                case 2:
                    selectedIndex = MiscUtils.indexOfInt(options, state.getBorderColor());
                    if(selectedIndex == -1){
                        selectedIndex = 0;
                    }

                    // Border width is held in progress as width times four, the inverse of
                    // onProgressChanged; width 12.5 gives progress 50.
                    progress = (int) (state.getBorderWidth() * 4.0f);

                    break;
                case 3:
                    // Blur has no swatch, so only progress changes.
                    progress = Math.round(state.getBlur());
                    break;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (seekBar != null) {
            // this.progress already holds this value, so the listener fired by this call does not
            // send it back to the presenter.
            seekBar.setProgress(progress);
        }

    }

    // Every style except type 0 gets a leading "no color" option
    private void buildOptions(){
        if (hasNoneItem) {
            options = new int[ColorPalette.colors.length + 1];
            options[0] = Color.TRANSPARENT;
            System.arraycopy(ColorPalette.colors, 0, options, 1, ColorPalette.colors.length);
        } else {
            // This branch uses the palette array itself, so options must not be written in this
            // case.
            options = ColorPalette.colors;
        }
    }

    @Override
    public void onDestroy() {
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up on the activity, not on this fragment's view; refreshStickers redraws it.
        itemView = mActivity.findViewById(R.id.item_view);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        seekBar = view.findViewById(R.id.colorSeekBar);
        tipsText = view.findViewById(R.id.tips);

        percentText = view.findViewById(R.id.percentText);

        // Ranges: border progress 0 to 100 gives width 0 to 25 through progress/4, blur is 0 to
        // 10, and opacity is 0 to 255.
        switch (styleType) {
            case 2:
                seekBar.setMax(100);
                tipsText.setText(R.string.width);
                break;
            case 3:
                seekBar.setMax(10);
                tipsText.setText(com.jalralin.instashot.R.string.blur);
                break;
            default:
                seekBar.setMax(255);
                tipsText.setText(com.jalralin.instashot.R.string.opacity);
                break;
        }

        seekBar.setOnSeekBarChangeListener(this);
        // Applies the stored progress, which showStickerItem may have set before the seek bar
        // existed.
        seekBar.setProgress(progress);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && seekBar != null) {
            // The text and background types both drive the presenter's single opacity, so the
            // value is read again when the page becomes visible.
            if (styleType == 0 || styleType == 1) {
                progress = presenter.getOpacity();
                seekBar.setProgress(progress);
            }
        }
    }

    /**
     * Notifies each given position, skipping -1.
     */
    private void refreshItems(int... poses) {
        if (adapter != null) {
            for (int pos : poses) {
                if (pos != -1) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }
    }

    private void applyOption(int color) {
        switch (styleType) {
            case 0:
                presenter.applyTextColor(color);
                break;

            case 1:
                // Transparent is the no-color option for backgrounds, so it clears the background
                // instead of applying a color.
                if (color == Color.TRANSPARENT) {
                    presenter.clearBackground();

                } else {
                    presenter.applyBackgroundColor(color);
                }
                break;

            case 2:
                // Choosing no color drops the width to 0, and choosing a color while the width is
                // 0 sets 50 (width 12.5); setProgress fires onProgressChanged, which applies the
                // width before the color is set.
                if (color == Color.TRANSPARENT) {
                    seekBar.setProgress(0);
                } else {
                    if (seekBar.getProgress() == 0) {
                        seekBar.setProgress(50);
                    }
                }
                presenter.applyBorderColor(color);
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar p0, int progress, boolean fromUser) {
        // Skips the presenter when the value is unchanged, as happens when showStickerItem sets
        // progress and then the seek bar.
        if (this.progress != progress) {
            this.progress = progress;
            switch (styleType) {
                case 2:
                    presenter.applyBorderWidth(progress / 4.0f);
                    break;

                case 0:
                case 1:
                    presenter.applyOpacity(progress);
                    break;

                case 3:
                    presenter.applyBlur((float) progress);
                    break;
            }
        }

        if (styleType == 3) {
            // Blur shows the raw level, with the off string at 0.
            percentText.setText(progress == 0 ? getString(com.jalralin.instashot.R.string.off) : String.valueOf(progress));

        } else {
            // Shown as a share of the range with integer division; for example, 128 of 255 shows
            // 50%.
            percentText.setText((progress * 100) / p0.getMax() + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar p0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar p0) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_text_color_list;
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    /**
     * Adds the fragment, passing this fragment's arguments, only if no fragment of that class is
     * already found.
     */
    public void startFragment(Class<?> cls) {
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }

    /**
     * Subclasses override this to choose the style; 0 means text color.
     */
    protected byte getStyleType() {
        return 0;
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;

        ColorViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.jalralin.instashot.R.id.icon);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private int smallMargin = DisplayUtils.dpToPx(getContext(), 4.0F);
        private int firstMargin = DisplayUtils.dpToPx(getContext(), 18.0F);
        private int itemWidth = DisplayUtils.dpToPx(getContext(), 30.0F);
        private int selectedHeight = DisplayUtils.dpToPx(getContext(), 45.0F);

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.length;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ColorViewHolder) viewHolder, position);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        public ColorViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_color_item, viewGroup, false));
        }

        public void bindItem(ColorViewHolder holder, int position) {
            // The no-color option shows an icon on a gray fill; other options show a drawable of
            // their color and clear the view background.
            if (options[position] == Color.TRANSPARENT) {
                holder.icon.setImageResource(R.drawable.icon_no_background);
                holder.icon.setBackgroundColor(0xff545454);
            } else {
                holder.icon.setImageDrawable(createBackground(options[position]));
                holder.icon.setBackground(null);
            }

            holder.icon.setTag(position);
            holder.icon.setOnClickListener(this);

            boolean isSelected = selectedIndex == position;

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
            // The first item gets a wider left margin, and the no-color item gets space on its
            // right to set it apart from the colors.
            params.leftMargin = position == 0 ? firstMargin : smallMargin;
            params.rightMargin = options[position] == Color.TRANSPARENT ? smallMargin : 0;
            params.width = itemWidth;
            // The selected swatch is 45dp tall; the others are square at 30dp.
            params.height = isSelected ? selectedHeight : params.width;
        }

        // Black gets a white outline so it stays visible on the dark background
        private Drawable createBackground(int color) {
            if (color == -0x1000000) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(color);
                drawable.setStroke(1, Color.WHITE);
                return drawable;
            } else {
                return new ColorDrawable(color);
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores views without an Integer tag, and taps on the swatch that is already
            // selected.
            if (!(v.getTag() instanceof Integer) || selectedIndex == (int) v.getTag()) {
                return;
            }
            int last = selectedIndex;
            selectedIndex = (int) v.getTag();
            applyOption(options[selectedIndex]);
            // The old and new positions are redrawn so that their heights swap.
            refreshItems(last, selectedIndex);
            notifyDataSetChanged();
        }
    }
}
