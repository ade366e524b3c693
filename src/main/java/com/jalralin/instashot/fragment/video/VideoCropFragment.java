package com.jalralin.instashot.fragment.video;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.videoadapter.VideoCropAdapter;
import com.jalralin.instashot.data.CropProperty;
import com.jalralin.instashot.widget.VideoCropFrameView;
import com.jalralin.mvp.presenter.VideoCropPresenter;
import com.jalralin.mvp.view.PositionView;

import unnamed.CropRatioList;
import unnamed.FragmentHelper;

/**
 * The crop panel: a frame over the selected clip's whole picture, the ratios it can be held to
 * (VideoCropAdapter, CropRatioList), play/pause, and apply / cancel through VideoCropPresenter.
 */
public class VideoCropFragment extends VideoBaseFragment<PositionView, VideoCropPresenter>
        implements PositionView {
    private VideoCropFrameView cropFrame;
    private ImageView playButton;
    private RecyclerView ratioList;
    private VideoCropAdapter ratioAdapter;
    /**
     * The clip picture's size on screen from setPositionBounds; 0 until the first call.
     */
    private int frameWidth;
    private int frameHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_crop_layout;
    }

    @Override
    protected VideoCropPresenter createPresenter(@NonNull PositionView view) {
        return new VideoCropPresenter(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views are looked up first: the presenter made in super.onViewCreated sets them up.
        cropFrame = view.findViewById(R.id.crop_frame_view);
        playButton = view.findViewById(R.id.btn_video_play);
        ratioList = view.findViewById(R.id.ratio_recycler_view);
        ratioAdapter = new VideoCropAdapter();
        ratioAdapter.setNewData(CropRatioList.createItems(view.getContext()));
        ratioAdapter.setOnItemClickListener((adapter, itemView, position) -> selectRatio(position));
        ratioList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(ratioAdapter);
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // The panel stays open when processApply returns false.
            if (mPresenter.processApply()) {
                removeFragment(VideoCropFragment.class);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // Cancel always closes, whatever the presenter does.
            mPresenter.processCancel();
            removeFragment(VideoCropFragment.class);
        });
        playButton.setOnClickListener(v -> mPresenter.switchPlayState());
        super.onViewCreated(view, savedInstanceState);
    }

    /** The frame takes the ratio picked (entry 0 frees it and keeps the frame). */
    private void selectRatio(int index) {
        // CropRatioList.RATIOS and the adapter's items from createItems must match index for
        // index.
        CropRatioList.Ratio ratio = CropRatioList.RATIOS[index];
        ratioAdapter.setSelectedPosition(index);
        // -1f frees the ratio; otherwise width over height, e.g. 16:9 -> 1.78, fitted to the
        // current frame size.
        cropFrame.setCropRatio(index == 0 ? -1f : ratio.width / (float) ratio.height, frameWidth, frameHeight);
    }

    @Override
    public void setPositionIcon(int res) {
        playButton.setImageResource(res);
    }

    @Override
    public void setPositionIndex(int index) {
        ratioAdapter.setSelectedPosition(index);
    }

    /**
     * The crop frame takes the size of the clip's picture on screen (width x height) and the crop
     * rect (pixels of that size; null for the whole picture).
     */
    @Override
    public void setPositionBounds(@Nullable RectF ratioBounds, int ratioType, int width, int height) {
        frameWidth = width;
        frameHeight = height;
        // The frame view is sized to the picture on screen, so its fractions map onto width x
        // height.
        ViewGroup.LayoutParams params = cropFrame.getLayoutParams();
        params.width = width;
        params.height = height;
        cropFrame.setLayoutParams(params);
        RectF fractions = null;
        if (ratioBounds != null && width > 0 && height > 0) {
            // Pixels to fractions of the picture, e.g. left 100 of width 400 -> 0.25; a null rect
            // or a zero size gives null, the whole picture.
            fractions = new RectF(ratioBounds.left / width, ratioBounds.top / height,
                    ratioBounds.right / width, ratioBounds.bottom / height);
        }
        cropFrame.setFrame(fractions);
    }

    @Override
    public void setPositionOffset(int offset) {
        ratioList.scrollToPosition(offset);
        // Offset 0 is the free entry, and the frame is left as it is.
        if (offset > 0) {
            CropRatioList.Ratio ratio = CropRatioList.RATIOS[offset];
            RectF frame = cropFrame.getFrame();
            // The ratio is held from now on; the frame set just before stays where it is.
            cropFrame.setCropRatio(ratio.width / (float) ratio.height, frameWidth, frameHeight);
            cropFrame.setFrame(frame);
        }
    }

    @Override
    public CropProperty getPositionInfo() {
        return cropFrame.getCropProperty();
    }

    @Override
    public void setPlayIcon(int drawableRes) {
        playButton.setImageResource(drawableRes);
    }

    @Override
    public void updateTimeline(long timeUs) {
    }

    @Override
    public void updateEditState(int state) {
        setEditMode(state);
    }

    public void removeFragment(Class<?> fragment) {
        FragmentHelper.popFragmentIfShown(mActivity, fragment);
    }
}
