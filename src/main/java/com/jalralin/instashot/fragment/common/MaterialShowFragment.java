/*
 * Shows the pictures used lately in a grid and opens the system picker for new ones; a grid tap
 * and a returned pick both end in addSticker. The grid's list is refilled from RecentUriCache each
 * time the view is created. A tapped item becomes a Uri through the item itself, and a pick
 * arrives through onActivityResult under PICK_PICTURE. addSticker passes the Uri on only when this
 * fragment sits inside a StickerFragment.
 */
package com.jalralin.instashot.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.adapter.commonadapter.StickerGridAdapter;
import com.jalralin.instashot.fragment.StickerFragment;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.RecentMediaItem;
import unnamed.RecentUriCache;

/**
 * The sticker tab of the user's own pictures: one is picked from the device, or again from the
 * pictures used lately, and goes on as a sticker.
 */
public class MaterialShowFragment extends Fragment {
    /**
     * Request code that ties the picker's answer to this fragment; onActivityResult ignores every
     * other code.
     */
    private static final int PICK_PICTURE = 0x51;
    /**
     * The adapter's list, refilled in place so the adapter and the click listener keep using the
     * same object.
     */
    private final List<RecentMediaItem> recent = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_show_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing before addAll stops a recreated view from showing the cached items twice.
        recent.clear();
        recent.addAll(RecentUriCache.getRecentItems());
        GridView grid = view.findViewById(R.id.material_gridView);
        grid.setAdapter(new StickerGridAdapter(requireContext(), recent));
        // The grid position indexes recent, the same list the adapter shows, so the tapped cell
        // and the item match.
        grid.setOnItemClickListener((parent, v, position, id) ->
                addSticker(recent.get(position).getUri(requireContext())));
        view.findViewById(R.id.btn_add_material).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing Intent does nothing.
        if (requestCode == PICK_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
            addSticker(data.getData());
        }
    }

    private void addSticker(Uri uri) {
        // A null Uri (a result with no data) or a parent that is not a StickerFragment drops the
        // picture without a message.
        if (uri != null && getParentFragment() instanceof StickerFragment) {
            ((StickerFragment) getParentFragment()).addImageSticker(uri);
        }
    }
}
