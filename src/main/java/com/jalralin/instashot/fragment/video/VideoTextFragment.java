/*
 * Edits the selected text item. Typing goes through the activity's shared edit field, and the
 * font, colour and alignment panels open one at a time in a child container. The keyboard button
 * and the panel buttons switch between typing and a panel. The presenter sets which panel buttons
 * are enabled, the alignment kept here and the redraws of the item layer. Apply and Back are
 * handed to the presenter.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.mvp.presenter.VideoTextPresenter;
import com.jalralin.mvp.view.TextItemView;
import com.welrolin.screenrecorder.R;

/**
 * The text panel of the video editor: types the selected text item in the activity's edit field
 * and opens the font, colour and alignment panels for it. Apply keeps the text, cancel restores
 * it (VideoTextPresenter).
 */
public class VideoTextFragment extends VideoBaseFragment<TextItemView, VideoTextPresenter>
        implements TextItemView {

    private ItemView itemView;
    private View fontButton;
    private View colorButton;
    private View alignButton;
    private View applyButton;
    /**
     * Last alignment from setTextStyle. It stays text-start until the presenter sets one.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    @Override
    protected VideoTextPresenter createPresenter(@NonNull TextItemView view) {
        // The presenter is given the activity's input field, so the activity layout must contain
        // edittext_input.
        EditText editText = getActivity().findViewById(R.id.edittext_input);
        return new VideoTextPresenter(view, editText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_text_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        itemView = getActivity().findViewById(R.id.item_view);
        fontButton = view.findViewById(R.id.text_font_btn);
        colorButton = view.findViewById(R.id.text_color_btn);
        alignButton = view.findViewById(R.id.text_align_btn);
        applyButton = view.findViewById(R.id.btn_apply);
        view.findViewById(R.id.text_keyboard_btn).setOnClickListener(v -> showKeyboard());
        fontButton.setOnClickListener(v -> showPanel(VideoTextFontPanel.class));
        colorButton.setOnClickListener(v -> showPanel(ItemStyleFragment.class));
        alignButton.setOnClickListener(v -> showPanel(VideoTextAlignFragment.class));
        // Apply and cancel close the panel through the presenter (showFragment).
        applyButton.setOnClickListener(v -> mPresenter.processApply());
        super.onViewCreated(view, savedInstanceState);
    }

    private void showKeyboard() {
        // Going back to typing first removes any open panel from the container, then the presenter
        // attaches the edit field.
        Fragment panel = getChildFragmentManager().findFragmentById(R.id.text_panel_container);
        if (panel != null) {
            getChildFragmentManager().beginTransaction().remove(panel).commitNowAllowingStateLoss();
        }
        mPresenter.attachEditText();
    }

    private void showPanel(Class<? extends Fragment> panelClass) {
        // The keyboard is hidden before a panel opens. replace leaves at most one panel in the
        // container, and commitNow makes the swap happen before the method returns.
        mPresenter.hideKeyboard();
        // Panels receive this fragment's arguments, which restoreTextState may have filled.
        Fragment panel = Fragment.instantiate(requireContext(), panelClass.getName(), getArguments());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.text_panel_container, panel, panelClass.getName())
                .commitNowAllowingStateLoss();
    }

    public boolean interceptBackPressed() {
        // Back is answered by the presenter's cancel, and its result is returned to the caller.
        return mPresenter.processCancel();
    }

    public Layout.Alignment getTextAlignment() {
        return alignment;
    }

    @Override
    public void showTextItem(BaseItem item) {
        if (itemView != null) {
            itemView.setForcedRenderItem(item);
        }
    }

    @Override
    public void setTextStyle(int style, Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** The text's panels open only once the item has text of its own. */
    @Override
    public void setTextVisible(boolean currentVisible) {
        setEnabled(fontButton, currentVisible);
    }

    @Override
    public void setTextBold(boolean currentBold) {
        // The panel has no bold switch of its own.
    }

    @Override
    public void setTextItalic(boolean currentItalic) {
        // The presenter's italic flag enables or disables the alignment button.
        setEnabled(alignButton, currentItalic);
    }

    @Override
    public void setTextEditable(boolean editable) {
        // The editable flag enables or disables the colour button.
        setEnabled(colorButton, editable);
    }

    private void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            // A disabled button is faded to 40% opacity as well as made untappable.
            view.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    @Override
    public void refreshTextItem() {
        if (itemView != null) {
            itemView.invalidate();
        }
    }

    @Override
    public void restoreTextState(Bundle savedInstanceState) {
        if (getArguments() != null && savedInstanceState != null) {
            // Saved state is merged into the arguments, so panels opened afterwards receive it. If
            // either bundle is missing, nothing changes.
            getArguments().putAll(savedInstanceState);
        }
    }
}
