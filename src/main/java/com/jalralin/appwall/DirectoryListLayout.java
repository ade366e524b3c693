/*
 * A frame overlay holding a RecyclerView of media directories that fades and slides in or out as a
 * panel. A tap on the layout toggles it only when the adapter has items. show and hide run
 * prebuilt 300 ms animator sets whose listeners change visibility, and both report the new state
 * to the toggle listener at once. A tapped directory row first notifies the registered
 * DirectoryChangeListeners with its path, then the row click listener. setAdapter must come before
 * setOnItemClickListener.
 */
package com.jalralin.appwall;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.utils.MediaUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListLayout extends FrameLayout {
    /**
     * show calls this with expand true and hide with false, as the animation starts rather than
     * when it ends.
     */
    public interface OnToggleListener {
        void onToggle(View view, boolean expand);
    }

    private final String tag = "DirectoryListLayout";

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private RecyclerView recyclerView;
    private XBaseAdapter<Directory<MediaItem>> adapter;
    private BaseQuickAdapter.OnItemClickListener itemClickListener;
    private OnToggleListener expandListener;
    /**
     * A listener added twice is called twice per dispatch; null entries are skipped during
     * dispatch.
     */
    private List<DirectoryChangeListener> directoryListeners = new ArrayList<>();

    public DirectoryListLayout(@NonNull Context context) {
        super(context);
        setupViews(context);
    }

    public DirectoryListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public DirectoryListLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.app_wall_directory_list_layout, this);

        recyclerView = findViewById(R.id.directoryListView);
        // The slide distance is the longest screen side minus 60dp. For example, 1920px at density
        // 3 gives 1920-180=1740, so show moves the list from translationY 1740 to 0.
        int offset =  MediaUtils.getScreenMaxSize(context)- MediaUtils.dpToPx(context ,60);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(context));
        // Both sets are built once and reused for every show and hide. showListener and
        // hideListener are field initialisers that run right after the FrameLayout constructor
        // returns, so they are already set when this runs from the constructors.
        showAnimator = createAnimator(showListener, 0f, 1f, offset, 0);
        hideAnimator = createAnimator(hideListener, 1f, 0f, 0.0f, offset);
    }


    /**
     * Alpha is animated on the whole layout and translation only on the list, so the backdrop
     * fades while the list slides.
     */
    private AnimatorSet createAnimator(Animator.AnimatorListener listener, float from, float to, float fromY, float toY) {
        Animator alphaAnimator=  ObjectAnimator.ofFloat(this, View.ALPHA, from, to);
        Animator translationYAnimator = ObjectAnimator.ofFloat(recyclerView, View.TRANSLATION_Y, fromY, toY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, translationYAnimator);
        animatorSet.setDuration(300).addListener(listener);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    private void dispatchDirectoryChanged(String path) {
        // Walking backwards lets a listener remove itself during its callback without causing
        // another listener to be skipped.
        for (int i = directoryListeners.size() - 1; i >= 0; i--) {
            DirectoryChangeListener listener = directoryListeners.get(i);
            if (listener != null) {
                listener.onDirectoryChanged(path);
            }
        }
        Logger.log(tag, "dispatchDirectoryChanged, path=" + path);
    }

    public void addDirectoryListener(DirectoryChangeListener listener) {
        directoryListeners.add(listener);
    }

    public void removeDirectoryListener(DirectoryChangeListener listener) {
        directoryListeners.remove(listener);
    }

    public void setAdapter(XBaseAdapter<Directory<MediaItem>> adapter) {
        recyclerView.setAdapter(this.adapter = adapter);
    }

    /**
     * Throws when no adapter has been set. The wrapper lambda replaces whatever item click
     * listener the adapter had; with a null listener the wrapper is still installed but clicks do
     * nothing.
     */
    public void setOnItemClickListener(@Nullable BaseQuickAdapter.OnItemClickListener listener) {
        if (adapter == null) {
            throw new IllegalArgumentException("mAdapter == null");
        }
        itemClickListener = listener;
        adapter.setOnItemClickListener((adapter, view, position) -> {
            handleItemClick(adapter, view, position);
        });
    }

    /**
     * If there is no outer listener or the row has no item, the click is ignored completely,
     * including the directory dispatch.
     */
    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        Directory<MediaItem> directory = this.adapter.getItem(position);
        if (itemClickListener != null && directory != null) {
            dispatchDirectoryChanged(directory.getPath());
            itemClickListener.onItemClick(adapter, view, position);
        }
    }

    /**
     * Only from this call on does a tap on the layout itself toggle the panel.
     */
    public void setOnExpandListener(OnToggleListener listener) {
        expandListener = listener;
        setOnClickListener(view -> onLayoutClick(view));
    }

    private void onLayoutClick(View view) {
        toggle();
    }

    /**
     * With no items, nothing happens. Visibility changes only in the animator callbacks, so during
     * a hide animation the view still reads as VISIBLE.
     */
    public void toggle() {
        if (hasItems()) {
            if (getVisibility() == View.VISIBLE) {
                hide();
            } else {
                show();
            }
        }
    }

    private boolean hasItems() {
        return recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0;
    }

    public void show() {
        showAnimator.start();
        if (expandListener != null) {
            expandListener.onToggle(this, true);
        }
    }

    public void hide() {
        hideAnimator.start();
        if (expandListener != null) {
            expandListener.onToggle(this, false);
        }
    }

    private final Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Becomes visible at the start so the fade-in can be seen.
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private final Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Set to GONE only after the fade-out finishes, so the panel does not vanish before
            // the animation ends.
            setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
