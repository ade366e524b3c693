/*
 * Browses the device's folders for font files and forwards choices to ImportFontPresenter, which
 * drives the list. The presenter pushes the current folder's entries through showFiles and the
 * chosen paths through showFolders; both copy into the adapter and rebind every row. Taps go the
 * other way: up, confirm and each row's path are handed to the presenter, and the fragment keeps
 * no selection state of its own.
 */
package com.jalralin.instashot.fragment.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileListView;
import unnamed.ImportFontPresenter;

/**
 * Import a font from a file: browse the device's folders, tap .ttf/.otf files to select them,
 * and confirm to add them to the fonts.
 */
public class ImportFontFragment extends CommonMvpFragment<FileListView, ImportFontPresenter>
        implements FileListView, View.OnClickListener {
    /**
     * Final and created with the fragment, so onViewCreated always attaches this same instance to
     * the list.
     */
    private final FileAdapter adapter = new FileAdapter();

    @Override
    protected ImportFontPresenter createPresenter(@NonNull FileListView view) {
        return new ImportFontPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_import_font;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.importFontRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.importFontUpImageView).setOnClickListener(this);
        view.findViewById(R.id.importFontConfirmTextView).setOnClickListener(this);
        // Called last because CommonMvpFragment creates the presenter here, so the list and
        // buttons are ready before the presenter exists.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.importFontUpImageView:
                presenter.goToParentDirectory();
                break;
            case R.id.importFontConfirmTextView:
                presenter.confirmImport();
                break;
        }
    }

    @Override
    public void showFiles(List<String> files) {
        // The list is copied, so later changes to the caller's list do not reach the adapter;
        // notifyDataSetChanged then rebinds every row.
        adapter.files = new ArrayList<>(files);
        adapter.notifyDataSetChanged();
    }

    /** The selected font files, shown highlighted. */
    @Override
    public void showFolders(List<String> selected) {
        // Rebinding all rows repaints each highlight, since the color is decided per row in
        // onBindViewHolder.
        adapter.selected = new ArrayList<>(selected);
        adapter.notifyDataSetChanged();
    }

    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> files = new ArrayList<>();
        List<String> selected = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_import_font, parent, false);
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract and
            // the row needs no fields of its own.
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final String path = files.get(position);
            // The item layout's root must be the TextView itself; only the file name, not the full
            // path, is shown.
            TextView name = (TextView) holder.itemView;
            name.setText(new File(path).getName());
            // Selection is matched on the full path string, so two files of the same name in
            // different folders stay apart; unselected rows are set back to white, which clears
            // the highlight on a recycled row.
            name.setBackgroundColor(selected.contains(path) ? Color.parseColor("#FFB3E5FC") : Color.WHITE);
            // The row hands its full path to the presenter, which decides what the tap means.
            name.setOnClickListener(v -> presenter.onFileSelected(path));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
