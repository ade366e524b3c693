/*
 * Bottom-bar tab that inflates one of several layouts, chosen by tabType and by whether live mode
 * is enabled in the app. When selected, it shows its label and tints its icon. Types 0, 1, 3 and 4
 * each have their own layout, and any other value, 2 included, gets the empty layout.
 * setTabPosition stores the index and selects the tab automatically when the index is 0.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;

public class HomeTabView extends FrameLayout {
    private AppCompatImageView iconView;
    private TextView tabTextView;
    private View selectedLayout;
    private int tabType = 0;
    /**
     * Stays -1 until setTabPosition is called; the constructors do not set it.
     */
    private int position =-1;
    private Context context;

    public HomeTabView(Context context, @DrawableRes int backgroundRes, int tabType) {
        this(context, null, backgroundRes, tabType);
    }

    public HomeTabView(Context context, AttributeSet attrs, int position, int tabType) {
        this(context, attrs, 0, position, tabType);
    }

    /**
     * Every constructor ends here, so setupLayout always runs once per view.
     */
    public HomeTabView(Context context, AttributeSet attrs, int defStyleAttr,
                       int position, int tabType) {
        super(context, attrs, defStyleAttr);
        setupLayout(context, position, tabType);
    }

    private void setupLayout(Context context, int position, int tabType) {
        this.context = context;
        this.tabType = tabType;
        RelativeLayout layout;
        // In live mode the b-type layouts are used and given a white background, except for type
        // 2, whose background is transparent.
        if(ScreenRecorderApp.getInstance().isLiveEnabled()) {
            if (this.tabType == 0) {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_video_bottom_bar_b_type, null);
            } else if (this.tabType == 1) {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_screenshot_bottom_bar_b_type, null);
            } else if (this.tabType == 3) {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_edit_bottom_bar_b_type, null);
            } else if (this.tabType == 4) {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_settings_bottom_bar_b_type, null);
            } else {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_empty_bottom_bar_b_type, null);
            }
            if (this.tabType != 2) {
                layout.setBackgroundColor(Color.WHITE);
            } else {
                layout.setBackgroundColor(Color.TRANSPARENT);
            }
        }else {
            if (this.tabType == 0) {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_video_bottom_bar, null);
            } else if (this.tabType == 1) {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_screenshot_bottom_bar, null);
            } else if (this.tabType == 3) {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_edit_bottom_bar, null);
            } else if (this.tabType == 4) {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_settings_bottom_bar, null);
            } else {
                layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.item_home_empty_bottom_bar, null);
            }
        }


        // The layout is inflated without a parent, so these match-parent parameters decide its
        // size when it is added below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Only types 0, 1, 3 and 4 use iconView and tabTextView in setSelected, so the empty
        // layout used for other types is never touched there.
        this.iconView = layout.findViewById(R.id.icon_iv);
        this.tabTextView = layout.findViewById(R.id.tab_tv);
        this.selectedLayout = layout.findViewById(R.id.selected_ll);
        addView(layout,layoutParams);
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass call runs first so the selected state reaches the children's drawable
        // states before the label and tint are changed.
        super.setSelected(selected);
        switch (this.tabType) {
            case 0:
            case 1:
            case 3:
            case 4:
                if (selected) {
                    tabTextView.setVisibility(VISIBLE);
                    // Selected tabs show the label with the accent tint; unselected tabs hide the
                    // label completely (GONE) and use the grey tint.
                    iconView.setColorFilter(ContextCompat.getColor(context,R.color.colorAccent));

                } else {
                    tabTextView.setVisibility(GONE);
                    iconView.setColorFilter(ContextCompat.getColor(context,R.color.color_595959));
                }

                break;
            case 2:
                break;

        }
    }

    /**
     * Only position 0 selects itself here; other positions leave the current state unchanged, so
     * the caller handles deselecting.
     */
    public void setTabPosition(int position) {
        this.position = position;
        if(position==0){
            setSelected(true);
        }
    }

    public int getTabPosition() {
        return this.position;
    }
}
