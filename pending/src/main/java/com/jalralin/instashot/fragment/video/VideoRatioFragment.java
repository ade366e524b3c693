package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.videoadapter.VideoCropAdapter;
import com.jalralin.mvp.presenter.VideoRatioPresenter;
import com.jalralin.mvp.view.BackgroundView2;

import java.util.List;

import unnamed.CropRatioItem;
import unnamed.CropRatioList;
import unnamed.FragmentHelper;

/**
 * The canvas ratio panel: the clip's own ratio (position mode 7) or one of CropRatioList's, the
 * two edges the clip can be fitted to, and apply, through VideoRatioPresenter.
 */
public class VideoRatioFragment extends VideoBaseFragment<BackgroundView2, VideoRatioPresenter>
        implements BackgroundView2 {
    private RecyclerView ratioList;
    private VideoCropAdapter ratioAdapter;
    private View fitLayout;
    private ImageView fitFirstButton;
    private ImageView fitSecondButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_ratio_layout;
    }

    @Override
    protected VideoRatioPresenter createPresenter(@NonNull BackgroundView2 view) {
        return new VideoRatioPresenter(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ratioList = view.findViewById(R.id.ratio_recycler_view);
        fitLayout = view.findViewById(R.id.fit_layout);
        fitFirstButton = view.findViewById(R.id.btn_fit_first);
        fitSecondButton = view.findViewById(R.id.btn_fit_second);
        // The first entry is the clip's own ratio in place of the crop's free entry.
        List<CropRatioItem> items = CropRatioList.createItems(view.getContext());
        items.set(0, new CropRatioItem(1, getString(R.string.ratio_original), 0,
                DimensionUtils.dpToPx(view.getContext(), 56), DimensionUtils.dpToPx(view.getContext(), 36)));
        ratioAdapter = new VideoCropAdapter();
        ratioAdapter.setNewData(items);
        ratioAdapter.setOnItemClickListener((adapter, itemView, position) -> selectRatio(position));
        ratioList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(ratioAdapter);
        fitFirstButton.setOnClickListener(v -> fitTo(true));
        fitSecondButton.setOnClickListener(v -> fitTo(false));
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> mPresenter.processApply());
        super.onViewCreated(view, savedInstanceState);
    }

    private void selectRatio(int index) {
        ratioAdapter.setSelectedPosition(index);
        if (index == 0) {
            mPresenter.applyTypeToClips(7);
        } else {
            CropRatioList.Ratio ratio = CropRatioList.RATIOS[index];
            mPresenter.applyRatioMode(index, ratio.width / (float) ratio.height);
        }
    }

    /** Position modes 3 / 4 hold the clip to the top / bottom, 5 / 6 to the left / right. */
    private void fitTo(boolean first) {
        int mode = mPresenter.getPosition() ? (first ? 3 : 4) : (first ? 5 : 6);
        mPresenter.applyTypeToClips(mode);
        fitFirstButton.setSelected(first);
        fitSecondButton.setSelected(!first);
    }

    /**
     * The fit edges show once a ratio is applied; true when they are top / bottom (their icons
     * follow), false for left / right.
     */
    @Override
    public void setBackgroundVisible(boolean topBottom) {
        fitLayout.setVisibility(View.VISIBLE);
    }

    /** Marks the ratio in the list; -1 is the clip's own ratio. */
    @Override
    public void setOpacity(float ratio) {
        int index = 0;
        for (int i = 1; i < CropRatioList.RATIOS.length && ratio > 0; i++) {
            CropRatioList.Ratio r = CropRatioList.RATIOS[i];
            if (Math.abs(r.width / (float) r.height - ratio) < 0.001f) {
                index = i;
                break;
            }
        }
        ratioAdapter.setSelectedPosition(index);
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
        FragmentHelper.popFragmentIfShown(mActivity, fragment);
    }
}
