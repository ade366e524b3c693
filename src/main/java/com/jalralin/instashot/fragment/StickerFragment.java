package com.jalralin.instashot.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.video.VideoMvpFragment;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.welrolin.screenrecorder.R;

import unnamed.CloudStickerManager;
import unnamed.FragmentHelper;
import unnamed.StickerPresenter;
import unnamed.StickerView;

/**
 * The sticker screen: one tab per sticker panel (BaseStickerPanel's list: pictures, animated
 * stickers, emoji); a sticker tapped in a panel is added to the picture or video. Apply closes the
 * screen, Animate opens the animation panel for the stickers (StickerPresenter).
 */
public class StickerFragment extends VideoMvpFragment<StickerView, StickerPresenter>
        implements StickerView {
    private static final String TAG = "StickerFragment";
    /** Set once the screen is on its way out (its panels then open no store page). */
    boolean isClosing;

    @Override
    protected StickerPresenter createPresenter(@NonNull StickerView view) {
        return new StickerPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sticker_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The tabs are built at once from the panels known now. The listener below rebuilds them
        // when the store's packs arrive.
        ViewGroup tabs = view.findViewById(R.id.sticker_tab_layout);
        addTabs(tabs);
        // the sticker packs of the store config: a tab each once they are read
        CloudStickerManager.getInstance().setOnDataLoadedListener(() -> addTabs(tabs));
        // The listener is set before the load starts, so even a load that finishes at once still
        // reaches it.
        CloudStickerManager.getInstance().loadStickersAsync();
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // The flag is set before the presenter call, so panels that react during the call
            // already see the screen as closing.
            isClosing = true;
            mPresenter.applyEmoji();
        });
        view.findViewById(R.id.btn_animation).setOnClickListener(v -> {
            isClosing = true;
            mPresenter.reopenStickerPanel();
        });
        // The presenter is created here, after the listeners are set. The click lambdas read
        // mPresenter only when clicked, so by then it is set.
        super.onViewCreated(view, savedInstanceState);
        // On a restore, the child fragment manager brings back the panel that was showing, so the
        // first panel is only chosen on a fresh start.
        if (savedInstanceState == null) {
            showPanel(BaseStickerPanel.panelClasses.indexOf(TwitterStickerPanel.class));
        }
    }

    /** A tab per panel: the built-in ones, then one per sticker pack of CloudStickerManager. */
    private void addTabs(ViewGroup tabs) {
        // The panel list is refreshed before it is counted, so the count includes every pack
        // loaded so far.
        BaseStickerPanel.setCloudPanels();
        // Old tabs are cleared so that a rebuild after loading does not add them twice.
        tabs.removeAllViews();
        for (int i = 0; i < BaseStickerPanel.getPanelCount(); i++) {
            Button tab = new Button(tabs.getContext());
            tab.setText(BaseStickerPanel.getPanelName(i));
            // This is an effectively final copy of i for the click lambda.
            int position = i;
            tab.setOnClickListener(v -> showPanel(position));
            tabs.addView(tab);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared once the view is gone, so a late load adds no tabs to a dead view and the
        // singleton stops holding this fragment.
        CloudStickerManager.getInstance().setOnDataLoadedListener(null);
    }

    private void showPanel(int position) {
        Fragment panel = BaseStickerPanel.createFragment(requireContext(), position);
        // The panel is tagged with its class name. It commits at once, so hasContent sees it right
        // away, and it does not throw after the state is saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.sticker_panel_container, panel, panel.getClass().getName())
                .commitNowAllowingStateLoss();
    }

    /** A picture of the user's, put on as a sticker. */
    public void addImageSticker(android.net.Uri uri) {
        mPresenter.addImageSticker(uri);
    }

    @Override
    public void showProgress(long percent, int speed) {
        // The loading indicator stays on until percent reaches 100.
        setLoadingIndicator(percent < 100);
    }

    @Override
    public void saveState(Bundle outState) {
        // Goes through onSaveInstanceState, so the presenter's state is saved as well.
        onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(String title) {
        Log.i(TAG, "title " + title);
    }

    @Override
    public boolean hasContent() {
        return getChildFragmentManager().findFragmentById(R.id.sticker_panel_container) != null;
    }

    @Override
    public boolean isVideoEdit() {
        return getActivity() instanceof VideoEditActivity;
    }

    @Override
    public void logApplyEvent(String result) {
        Log.i(TAG, "apply sticker: " + result);
    }

    /** Goes back to the sticker's time and selects it. */
    @Override
    public void reeditItem(long timestampUs, int itemIndex) {
        if (isVideoEdit()) {
            // Seeking happens only in the video editor. A photo has no timeline.
            VideoPlayerManager.getInstance().seekTo(-1, timestampUs, true);
        }
        ItemManager itemManager = ItemManager.getInstance(mContext);
        itemManager.selectItem(itemManager.getItemAt(itemIndex));
        refreshUi(1);
    }

    @Override
    public void showAnimationFragment(Bundle args) {
        // Tells the animation panel that it was opened from the sticker screen.
        args.putBoolean("Key.Is.From.StickerFragment", true);
        FragmentHelper.addFragment(mActivity, VideoAnimationFragment.class, args, true);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }
}
