/*
 * Lets the user pick a canvas ratio from a horizontal list and then choose the edge the clip is
 * fitted to. A tap in the list goes to selectRatio, which asks the presenter either for the clip's
 * own ratio or for the chosen entry's width-to-height value. The fit buttons go to fitTo, which
 * picks a pair of modes from the presenter's isWiderThanVideo. The presenter answers through the
 * view methods below: it marks the list entry, shows the fit row, sets the fit icons and clears
 * the fit mark.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.R;
import com.jalralin.mvp.presenter.VideoRatioPresenter;
import com.jalralin.mvp.view.VideoRatioView;

import unnamed.AspectRatio;
import unnamed.AspectRatios;
import unnamed.FragmentHelper;
import unnamed.RatioAdapter;

/**
 * The canvas ratio panel: the clip's own ratio (position mode 7) or one of AspectRatios', the
 * two edges the clip can be fitted to, and apply, through VideoRatioPresenter.
 */
public class VideoRatioFragment extends VideoBaseFragment<VideoRatioView, VideoRatioPresenter>
        implements VideoRatioView {
    private RecyclerView ratioList;
    private RatioAdapter ratioAdapter;
    private View fitLayout;
    private ImageView fitFirstButton;
    private ImageView fitSecondButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_ratio_layout;
    }

    @Override
    protected VideoRatioPresenter createPresenter(@NonNull VideoRatioView view) {
        return new VideoRatioPresenter(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ratioList = view.findViewById(R.id.ratio_recycler_view);
        fitLayout = view.findViewById(R.id.fit_layout);
        fitFirstButton = view.findViewById(R.id.btn_fit_first);
        fitSecondButton = view.findViewById(R.id.btn_fit_second);
        // The adapter reports the tapped entry's index to selectRatio, and that index also picks
        // the entry from AspectRatios.ratios.
        ratioAdapter = new RatioAdapter(false, this::selectRatio);
        ratioList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(ratioAdapter);
        fitFirstButton.setOnClickListener(v -> fitTo(true));
        fitSecondButton.setOnClickListener(v -> fitTo(false));
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> mPresenter.processApply());
        // The views are looked up and their listeners set before super.onViewCreated, so every
        // field is assigned whatever that call starts.
        super.onViewCreated(view, savedInstanceState);
    }

    /** Entry 0 is the clip's own ratio. */
    private void selectRatio(int index) {
        if (index == 0) {
            mPresenter.applyTypeToClips(7);
        } else {
            AspectRatio ratio = AspectRatios.ratios[index];
            // The float cast keeps the fraction. A 16 by 9 entry gives about 1.778, while two int
            // fields divided without the cast would give 1.
            mPresenter.applyRatioMode(index, ratio.ratioWidth / (float) ratio.ratioHeight);
        }
    }

    /** Position modes 3 / 4 hold the clip to the top / bottom, 5 / 6 to the left / right. */
    private void fitTo(boolean first) {
        // Which pair of modes applies depends on isWiderThanVideo. When it is true the first
        // button sends 3 and the second sends 4; otherwise they send 5 and 6.
        int mode = mPresenter.isWiderThanVideo() ? (first ? 3 : 4) : (first ? 5 : 6);
        mPresenter.applyTypeToClips(mode);
        // Exactly one of the two fit buttons is marked after a tap.
        fitFirstButton.setSelected(first);
        fitSecondButton.setSelected(!first);
    }

    /**
     * The fit edges show once a ratio is applied; true when they are top / bottom (their icons
     * follow), false for left / right.
     */
    @Override
    public void setBackgroundVisible(boolean topBottom) {
        // Only visibility changes here and topBottom is not read. The icons arrive separately
        // through setBackgroundRes and setColorRes.
        fitLayout.setVisibility(View.VISIBLE);
    }

    /** Marks the ratio in the list; -1 is the clip's own ratio. */
    @Override
    public void setOpacity(float ratio) {
        // Index 0 stays selected when ratio is not positive or when no entry matches within 0.001,
        // so -1 or an unknown value marks the clip's own entry. For example, 1.7778 matches a 16
        // by 9 entry, since 16 / 9f is about 1.77778.
        int index = 0;
        // The search starts at 1 because entry 0 has no fixed ratio to compare.
        for (int i = 1; i < AspectRatios.ratios.length && ratio > 0; i++) {
            AspectRatio r = AspectRatios.ratios[i];
            if (Math.abs(r.ratioWidth / (float) r.ratioHeight - ratio) < 0.001f) {
                index = i;
                break;
            }
        }
        ratioAdapter.setSelectedIndex(index);
        // The whole list is rebound so the previously marked entry loses its mark.
        ratioAdapter.notifyDataSetChanged();
    }

    @Override
    public void setBackgroundRes(int resId) {
        fitFirstButton.setImageResource(resId);
    }

    @Override
    public void setColorRes(int resId) {
        fitSecondButton.setImageResource(resId);
    }

    /** Clears (false) the fit edge marked. */
    @Override
    public void setColorEnabled(boolean enabled) {
        // With true, each button keeps whatever mark it had; with false, both are cleared. This
        // method never adds a mark.
        fitFirstButton.setSelected(enabled && fitFirstButton.isSelected());
        fitSecondButton.setSelected(enabled && fitSecondButton.isSelected());
    }

    @Override
    public void updateTimeline(long timeUs) {
    }

    @Override
    public void updateEditState(int state) {
        setEditMode(state);
    }

    @Override
    public void removeFragment(Class<?> fragment) {
        // Pops the given fragment class from the activity through FragmentHelper.
        FragmentHelper.popFragmentIfShown(mActivity, fragment);
    }
}
