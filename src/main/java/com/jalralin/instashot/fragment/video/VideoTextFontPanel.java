/*
 * Lists the fonts of FontTable, one row per entry, each named and drawn in its own typeface. A tap
 * passes the row's current index to the presenter. showTextIndex marks the highlighted row, and
 * refreshUi redraws the item layer over the video so the changed text shows.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.presenter.VideoTextFontPresenter;
import com.jalralin.mvp.view.TextEditorView;
import com.welrolin.screenrecorder.R;

import unnamed.FontTable;
import unnamed.FragmentHelper;

/**
 * The font panel of the text screen: the fonts of FontTable, each shown in its own face; a tap
 * sets it on the selected text item (VideoTextFontPresenter).
 */
public class VideoTextFontPanel extends CommonMvpFragment<TextEditorView, VideoTextFontPresenter>
        implements TextEditorView {

    RecyclerView mRecyclerView;
    /**
     * The adapter is created with the fragment and reads the font table directly, so the list
     * needs no data call to fill.
     */
    private final FontAdapter adapter = new FontAdapter();

    @Override
    protected VideoTextFontPresenter createPresenter(@NonNull TextEditorView view) {
        return new VideoTextFontPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_text_font_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showTextIndex(int lastSelectedIndex) {
        // Rebinds every row, so the old row loses its highlight and the new one gains it; -1 marks
        // none.
        adapter.selected = lastSelectedIndex;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshUi(int flags) {
        // Redraws the item layer so a font change on the text item is shown.
        ItemView itemView = mActivity.findViewById(R.id.item_view);
        if (itemView != null) {
            itemView.invalidate();
        }
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    public void startFragment(Class<?> cls) {
        // Only one panel per class: the add is skipped when one is already found.
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row index of the highlighted font. It is -1 (none) until showTextIndex sets it.
         */
        int selected = -1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_text_font_layout, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView name = (TextView) holder.itemView;
            // Column 0 of the font's table row is its display name, and the same position picks
            // the typeface.
            name.setText(FontTable.FONT_TABLE[position][0]);
            name.setTypeface(FontTable.getTypeface(position));
            name.setBackgroundColor(position == selected ? 0xFF3F7FBF : 0x00000000);
            // The position is read at tap time, so it stays correct even if the row has moved
            // since it was bound.
            name.setOnClickListener(v -> mPresenter.setFontIndex(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // One row per font table entry.
            return FontTable.FONT_TABLE.length;
        }
    }
}
