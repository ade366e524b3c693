/*
 * Aligns the selected text item using three buttons. Each button is paired by index with an entry
 * of ALIGNMENTS. A tap sets that alignment on the presenter's text item, re-lays the item out,
 * marks the matching button and redraws the item layer. setTextAlignment also lets the presenter
 * mark the current alignment.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.text.Layout;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.presenter.VideoTextAlignPresenter;
import com.jalralin.mvp.view.TextAlignView;
import com.welrolin.screenrecorder.R;

import unnamed.FragmentHelper;

/**
 * The alignment panel of the text screen: left, centre or right for the selected text item.
 */
public class VideoTextAlignFragment extends CommonMvpFragment<TextAlignView, VideoTextAlignPresenter>
        implements TextAlignView {

    /**
     * Ordered like the buttons in onViewCreated: left, centre, right. NORMAL and OPPOSITE follow
     * the text direction, so in right-to-left text the first button aligns to the right.
     */
    private static final Layout.Alignment[] ALIGNMENTS = {Layout.Alignment.ALIGN_NORMAL,
            Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};
    private View[] buttons;

    @Override
    protected VideoTextAlignPresenter createPresenter(@NonNull TextAlignView view) {
        return new VideoTextAlignPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_align_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        buttons = new View[]{view.findViewById(R.id.text_align_left),
                view.findViewById(R.id.text_align_center), view.findViewById(R.id.text_align_right)};
        for (int i = 0; i < buttons.length; i++) {
            Layout.Alignment alignment = ALIGNMENTS[i];
            buttons[i].setOnClickListener(v -> applyAlignment(alignment));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void applyAlignment(Layout.Alignment alignment) {
        TextItem item = mPresenter.getTextItem();
        // With no selected text item, the tap does nothing.
        if (item == null) {
            return;
        }
        item.setAlignment(alignment);
        // The layout is rebuilt so the new alignment applies before the redraw.
        item.updateLayout();
        setTextAlignment(alignment);
        ItemView itemView = mActivity.findViewById(R.id.item_view);
        if (itemView != null) {
            itemView.invalidate();
        }
    }

    @Override
    public void setTextAlignment(Layout.Alignment alignment) {
        for (int i = 0; i < buttons.length; i++) {
            // Only the button whose alignment equals the given one is selected; for example,
            // ALIGN_CENTER selects the middle one. buttons is filled in onViewCreated, so this
            // must run after it.
            buttons[i].setSelected(ALIGNMENTS[i] == alignment);
        }
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    public void startFragment(Class<?> cls) {
        // Adds the panel with this fragment's arguments only when no fragment of that class is
        // found, so repeated calls add at most one.
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }
}
