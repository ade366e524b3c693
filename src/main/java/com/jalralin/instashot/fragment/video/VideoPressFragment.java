/*
 * Shows a looping preview of a picker video and closes on a tap. The presenter drives the screen
 * through the CollageStyleView calls. These set the name line, whether the preview shows and takes
 * touches, and its size.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.presenter.VideoPressPresenter;
import com.jalralin.mvp.view.CollageStyleView;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;

/**
 * The preview a long press on a video of the picker opens (argument "Key.Selected.Uri"): it
 * plays the file in a loop; a tap closes it.
 */
public class VideoPressFragment extends CommonMvpFragment<CollageStyleView, VideoPressPresenter>
        implements CollageStyleView {
    private View preview;
    private TextView nameText;

    @Override
    protected VideoPressPresenter createPresenter(@NonNull CollageStyleView view) {
        return new VideoPressPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_press_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        preview = view.findViewById(R.id.press_preview);
        nameText = view.findViewById(R.id.text_press_name);
        super.onViewCreated(view, savedInstanceState);
        // A tap anywhere on the root removes this fragment directly. commitAllowingStateLoss lets
        // the removal go through even after the activity has saved its state.
        view.setOnClickListener(v -> activity.getSupportFragmentManager().beginTransaction()
                .remove(this).commitAllowingStateLoss());
    }

    @Override
    public void showCollageStyleName(int index, String name) {
        if (nameText != null) {
            nameText.setText(name);
        }
    }

    @Override
    public void setCollageStyleVisible(boolean visible) {
        ViewUtils.setViewVisible(preview, visible);
    }

    @Override
    public void setCollageStyleEnabled(boolean enable) {
        if (preview != null) {
            preview.setEnabled(enable);
        }
    }

    /** The preview takes the size that fits the video in the screen. */
    @Override
    public void setCollageStyleRange(int width, int height) {
        // Width and height are written into the preview's existing layout params, which are then
        // set back so the new size is laid out. Before onViewCreated has found the preview,
        // nothing happens.
        if (preview != null) {
            ViewGroup.LayoutParams params = preview.getLayoutParams();
            params.width = width;
            params.height = height;
            preview.setLayoutParams(params);
        }
    }
}
