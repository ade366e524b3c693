/*
 * Offers three kinds of background, each sent to the presenter: colour swatches built from a
 * resource array, the store's list and a gallery image. The selection mark lives in the adapter's
 * selected field. A store item sets it and a swatch clears it to -1. SoundEffectView's callbacks
 * are reused as their comments say, to fill the list and show the guide lines and the apply-all
 * button. Drags come from the event bus, and the apply-all dialog answers through onDialogResult.
 */
package com.jalralin.instashot.fragment.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.FragmentCallback;
import com.jalralin.instashot.store.element.BackgroundElement;
import com.jalralin.mvp.presenter.VideoBackgroundPresenter;
import com.jalralin.mvp.view.SoundEffectView;
import com.jalralin.utils.BlurFilterApplier;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import unnamed.FloatPoint;
import unnamed.FragmentHelper;

/**
 * The background panel: plain colours, the store's backgrounds, a photo from the gallery, guide
 * lines while the clip is dragged, apply to all (through VideoApplyAllFragment) and apply, through
 * VideoBackgroundPresenter.
 */
public class VideoBackgroundFragment extends VideoBaseFragment<SoundEffectView, VideoBackgroundPresenter>
        implements SoundEffectView, FragmentCallback {
    /** VideoBaseFragment's apply-all kind for the background. */
    static final int APPLY_ALL_BACKGROUND = 2;
    /**
     * Request code that ties the gallery's answer to this fragment.
     */
    private static final int REQUEST_PICK_IMAGE = 4120;

    private View horizontalGuide;
    private View verticalGuide;
    private View applyAllButton;
    private RecyclerView backgroundList;
    private BackgroundAdapter backgroundAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_background_layout;
    }

    @Override
    protected VideoBackgroundPresenter createPresenter(@NonNull SoundEffectView view) {
        return new VideoBackgroundPresenter(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        horizontalGuide = view.findViewById(R.id.horizontal_guide_line);
        verticalGuide = view.findViewById(R.id.vertical_guide_line);
        applyAllButton = view.findViewById(R.id.btn_apply_all);
        backgroundList = view.findViewById(R.id.background_recycler_view);
        backgroundAdapter = new BackgroundAdapter();
        backgroundAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            // The mark moves before the presenter is told, so the list shows the choice at once.
            showSoundIndex(position);
            mPresenter.setTextureIndex(position);
        });
        backgroundList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(backgroundAdapter);
        addColors(view.findViewById(R.id.color_layout));
        view.findViewById(R.id.btn_pick_image).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        });
        // Passes the panel's current height with the apply-all kind; getView() is set while its
        // button can be clicked.
        applyAllButton.setOnClickListener(v -> showApplyAllDialog(APPLY_ALL_BACKGROUND, getView().getHeight()));
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> mPresenter.processApply());
        super.onViewCreated(view, savedInstanceState);
    }

    private void addColors(LinearLayout colorLayout) {
        // Each swatch is a 36 dp square with a gap of a sixth of that: at density 3, 108 px and an
        // 18 px gap.
        int size = DimensionUtils.dpToPx(colorLayout.getContext(), 36);
        // One swatch per array entry, in array order.
        for (int color : getResources().getIntArray(R.array.background_colors)) {
            View swatch = new View(colorLayout.getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                // A plain colour replaces any store background, so the store mark is cleared with
                // -1.
                showSoundIndex(-1);
                // The colour value itself is passed, not its position in the array.
                mPresenter.setColorIndex(color);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 6);
            colorLayout.addView(swatch, params);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with an Intent reaches the presenter; a cancel does nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            mPresenter.setImageUri(data.getData());
        }
    }

    /** The clip can be moved on its background while the panel is open. */
    @Override
    protected boolean isVideoPositionShown() {
        return true;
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
            mPresenter.moveBackground(drag.x, drag.y);
        }
    }

    /** VideoApplyAllFragment's button: every clip takes this clip's background. */
    @Override
    public void onDialogResult(int code, Bundle data) {
        // Any other code is ignored.
        if (code == APPLY_ALL_BACKGROUND) {
            mPresenter.applyBackgroundToAllClips();
        }
    }

    @Override
    public void showSoundItems(List<BackgroundElement> items) {
        // selected is left as it is, so the mark stays on the same position in the new data.
        backgroundAdapter.setNewData(items);
    }

    /** No background panel sends a blur applier; the list stays as it is. */
    @Override
    public void showSoundInfo(BlurFilterApplier filterInfo) {
    }

    /** Marks the store background chosen; -1 marks none. */
    @Override
    public void showSoundIndex(int index) {
        backgroundAdapter.selected = index;
        // The whole list is redrawn, which clears the old mark and sets the new one.
        backgroundAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshSound() {
        backgroundAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSoundVisible(boolean visible) {
        // GONE, so the hidden list takes no space.
        backgroundList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Apply to all shows when there is more than one clip. */
    @Override
    public void setSoundEnabled(boolean enable) {
        applyAllButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** The horizontal centre line, while the clip is held on it vertically. */
    @Override
    public void setSoundLooping(boolean looping) {
        horizontalGuide.setVisibility(looping ? View.VISIBLE : View.GONE);
    }

    /** The vertical centre line, while the clip is held on it horizontally. */
    @Override
    public void setSoundMuted(boolean muted) {
        verticalGuide.setVisibility(muted ? View.VISIBLE : View.GONE);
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

    /** The store's backgrounds, each shown in its first colour. */
    static class BackgroundAdapter extends BaseQuickAdapter<BackgroundElement, BaseViewHolder> {
        /**
         * -1 means none; compared with each row's adapter position in convert.
         */
        int selected = -1;

        BackgroundAdapter() {
            super(R.layout.item_background_color);
        }

        @Override
        protected void convert(BaseViewHolder helper, BackgroundElement item) {
            // An element with no colours shows 0, a fully transparent colour.
            int color = item.colors != null && item.colors.length > 0 ? item.colors[0] : 0;
            helper.getView(R.id.background_color_view).setBackgroundColor(color);
            // Only the row whose position equals selected gets the selected state; every other row
            // is set unselected, so reused rows lose an old mark.
            helper.getView(R.id.background_item_layout).setSelected(helper.getAdapterPosition() == selected);
        }
    }
}
