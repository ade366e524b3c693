/*
 * Keeps the clip's position mode and zoom in step with the presenter. modeButtons is indexed by
 * mode: a click sends its index to applyTypeToClips, and setTextStyleSize marks the matching
 * button. The zoom bar works both ways. The presenter sets its range and position through
 * TextStyleView setters, a user drag goes back as setZoomProgress, and the label always comes from
 * formatLabel. Drags and pinches arrive on the event bus, and the apply-all dialog answers through
 * onDialogResult.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.FragmentCallback;
import com.jalralin.mvp.presenter.VideoPositionPresenter;
import com.jalralin.mvp.view.TextStyleView;

import org.greenrobot.eventbus.Subscribe;

import unnamed.FloatHolder;
import unnamed.FloatPoint;
import unnamed.FragmentHelper;

/**
 * The clip position panel: fit (position mode 1), fill (2), the two edges (3 / 4), the clip's own
 * ratio (7), the zoom slider (centre 50 = no zoom), guide lines while the clip is dragged, apply to
 * all (through VideoApplyAllFragment) and apply, through VideoPositionPresenter.
 */
public class VideoPositionFragment extends VideoBaseFragment<TextStyleView, VideoPositionPresenter>
        implements TextStyleView, FragmentCallback, SeekBar.OnSeekBarChangeListener {
    /** VideoBaseFragment's apply-all kind for the canvas. */
    static final int APPLY_ALL_CANVAS = 1;

    /**
     * Sparse array: slots 0, 5 and 6 stay null, and both loops skip null slots.
     */
    private View[] modeButtons;
    private View fitFirstButton;
    private View fitSecondButton;
    private View horizontalGuide;
    private View verticalGuide;
    private View applyAllButton;
    private TextView ratioText;
    private TextView zoomText;
    private SeekBar zoomSeekBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_position_layout;
    }

    @Override
    protected VideoPositionPresenter createPresenter(@NonNull TextStyleView view) {
        return new VideoPositionPresenter(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        fitFirstButton = view.findViewById(R.id.btn_fit_first);
        fitSecondButton = view.findViewById(R.id.btn_fit_second);
        // Index = position mode: 1 fit, 2 fill, 3 / 4 the edges, 7 the clip's own ratio.
        modeButtons = new View[8];
        modeButtons[1] = view.findViewById(R.id.btn_fit);
        modeButtons[2] = view.findViewById(R.id.btn_fill);
        modeButtons[3] = fitFirstButton;
        modeButtons[4] = fitSecondButton;
        modeButtons[7] = view.findViewById(R.id.btn_original);
        // Covers every slot, so a new mode needs only an assignment above; selected is a final
        // copy for the lambda.
        for (int mode = 0; mode < modeButtons.length; mode++) {
            final int selected = mode;
            if (modeButtons[mode] != null) {
                modeButtons[mode].setOnClickListener(v -> mPresenter.applyTypeToClips(selected));
            }
        }
        horizontalGuide = view.findViewById(R.id.horizontal_guide_line);
        verticalGuide = view.findViewById(R.id.vertical_guide_line);
        applyAllButton = view.findViewById(R.id.btn_apply_all);
        ratioText = view.findViewById(R.id.ratio_text);
        zoomText = view.findViewById(R.id.zoom_text);
        zoomSeekBar = view.findViewById(R.id.zoom_seek_bar);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        // Passes the panel's current height with the apply-all kind; getView() is set while its
        // button can be clicked.
        applyAllButton.setOnClickListener(v -> showApplyAllDialog(APPLY_ALL_CANVAS, getView().getHeight()));
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> mPresenter.processApply());
        super.onViewCreated(view, savedInstanceState);
    }

    /** The clip dragged on the preview (VideoView); the end of the drag hides the guide lines. */
    @Subscribe
    public void onEvent(FloatPoint drag) {
        // Drags that arrive while no presenter exists are dropped.
        if (mPresenter == null) {
            return;
        }
        // flag marks the end of a drag, and then x and y are not used.
        if (drag.flag) {
            mPresenter.onDragEnd();
        } else {
            mPresenter.onMove(drag.x, drag.y);
        }
    }

    /** The clip pinched on the preview: zoomed by the factor. */
    @Subscribe
    public void onEvent(FloatHolder zoom) {
        if (mPresenter != null) {
            // Only zooms while a presenter exists; value is the pinch factor.
            mPresenter.zoomBy(zoom.value);
        }
    }

    /** VideoApplyAllFragment's button: every clip takes this clip's position. */
    @Override
    public void onDialogResult(int code, Bundle data) {
        // Any other code is ignored.
        if (code == APPLY_ALL_CANVAS) {
            mPresenter.applyPositionToAllClips();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every change, but only user moves reach the presenter, so its own
        // setProgress calls don't loop back.
        zoomText.setText(mPresenter.formatLabel(progress));
        if (fromUser) {
            mPresenter.setZoomProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** The edges can be chosen when the clip is wider than the canvas. */
    @Override
    public void setTextStyleVisible(boolean visible) {
        fitFirstButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        fitSecondButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The horizontal centre line, while the clip is held on it vertically. */
    @Override
    public void setTextStyleEnabled(boolean enable) {
        horizontalGuide.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** The zoom slider's range. */
    @Override
    public void setTextStyleIndex(int index) {
        zoomSeekBar.setMax(index);
    }

    /** The canvas ratio, e.g. "16:9". */
    @Override
    public void showTextStyleName(String value) {
        ratioText.setText(value);
    }

    /** The zoom slider's position. */
    @Override
    public void setTextStyleColor(int color) {
        zoomSeekBar.setProgress(color);
        // setProgress calls onProgressChanged only when the value changes, so the label is set
        // here too for an unchanged value.
        zoomText.setText(mPresenter.formatLabel(color));
    }

    /** The zoom slider back at a position (50: no zoom). */
    @Override
    public void setTextStyleAlpha(int alpha) {
        // Only the bar moves here; the label updates through onProgressChanged when the value
        // actually changes.
        zoomSeekBar.setProgress(alpha);
    }

    /** Marks the position mode's button. */
    @Override
    public void setTextStyleSize(int size) {
        for (int mode = 0; mode < modeButtons.length; mode++) {
            if (modeButtons[mode] != null) {
                // Only the slot equal to size is selected; a size outside 0..7, or a null slot,
                // leaves every button unselected.
                modeButtons[mode].setSelected(mode == size);
            }
        }
    }

    /** The vertical centre line, while the clip is held on it horizontally. */
    @Override
    public void setTextStyleBold(boolean bold) {
        verticalGuide.setVisibility(bold ? View.VISIBLE : View.GONE);
    }

    /** Apply to all shows when there is more than one clip. */
    @Override
    public void setTextStyleItalic(boolean italic) {
        applyAllButton.setVisibility(italic ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTimeline(long timeUs) {
    }

    @Override
    public void updateEditState(int state) {
        // The state goes on to the base class's setEditMode.
        setEditMode(state);
    }

    @Override
    public void removeFragment(Class<?> fragment) {
        // Pops the fragment only when it is shown; otherwise nothing happens.
        FragmentHelper.popFragmentIfShown(mActivity, fragment);
    }
}
