/*
 * Binds timeline cells (CellInfo) into RecyclerView rows. It inflates the clip item layout, then
 * on each bind sets the volume badge, sizes the row from the cell's width and height, optionally
 * darkens the thumbnail, and hands the ImageView to CellSourceProvider to load the frame. The
 * three setters only change flags that bindCell reads, so they affect rows bound after the change.
 * Both badge drawables are built once in the constructor and shared by every bound row.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.utils.OffsetDrawable;
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate;

import java.util.List;
import java.util.Locale;

class CellAdapterDelegate extends AbsListItemAdapterDelegate {
    /**
     * These flags are read on every bind. By default the icon-only badge is shown, with no percent
     * text and no dimming.
     */
    private boolean showSoundIcon = true;
    private boolean showVolumePercent = false;
    private boolean dimUnselected = false;
    private final String TAG = "DiffCellAdapterDelegate";
    private OffsetDrawable soundIcon;
    private OffsetDrawable pencilIcon;
    private Context context;
    private CellSourceProvider cellProvider;

    /**
     * Wraps the sound and pencil drawables in OffsetDrawable with a 2 dp value converted to
     * pixels. The same context is later used to inflate rows.
     */
    CellAdapterDelegate(Context context, CellSourceProvider provider) {
        this.context = context;
        this.cellProvider = provider;
        this.soundIcon = new OffsetDrawable(this.context.getResources().getDrawable(R.drawable.icon_timeline_sound), DimensionUtils.dpToPx(this.context, 2.0F));
        this.pencilIcon = new OffsetDrawable(this.context.getResources().getDrawable(R.drawable.icon_timeline_pencil), DimensionUtils.dpToPx(this.context, 2.0F));
    }

    void setShowVolumePercent(boolean shown) {
        this.showVolumePercent = shown;
    }

    void setShowSoundIcon(boolean show) {
        this.showSoundIcon = show;
    }

    void setDimUnselected(boolean dim) {
        this.dimUnselected = dim;
    }

    @Override
    protected boolean isForViewType(@NonNull Object item, @NonNull List list, int position) {
        return this.isCellItem((CellInfo) item, list, position);
    }

    /**
     * An instanceof test on a parameter already typed CellInfo is true for any non-null argument,
     * so every item reaching this check is treated as a cell.
     */
    protected boolean isCellItem(@NonNull CellInfo cellInfo, @NonNull List<CellInfo> list, int position) {
        return cellInfo instanceof CellInfo;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return this.createCellViewHolder(parent);
    }

    /**
     * Inflated with attachToRoot false so the RecyclerView adds the row itself. The holder wraps
     * the view for the id-based setters used in bindCell.
     */
    @NonNull
    protected XBaseViewHolder createCellViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(this.context).inflate(com.welrolin.screenrecorder.R.layout.clip_item_layout, parent, false);
        return new XBaseViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, @NonNull List list) {
        this.bindCell((CellInfo) item, (XBaseViewHolder)holder, list);
    }

    protected void bindCell(@NonNull CellInfo cellInfo, @NonNull XBaseViewHolder holder, @NonNull List<Object> list) {
        // Cells built by CellSourceProvider carry a volume only on a clip's first cell and -1 on
        // the rest, so this check decides the badge cell by cell.
        holder.setGone(com.welrolin.screenrecorder.R.id.volume_view, cellInfo.volume >= 0.0F);
        if (cellInfo.volume >= 0.0F) {
            // The percent mode wins over the icon-only mode when both flags are set.
            if (showVolumePercent) {
                // The volume is scaled and truncated toward zero, so 0.755 becomes 75 and is shown
                // as 75% beside the sound icon. The English locale keeps the digits ASCII.
                holder.setCharText(com.welrolin.screenrecorder.R.id.volume_view, String.format(Locale.ENGLISH, "%d", (int)(cellInfo.volume * 100.0F)) + "%");
                holder.setCompoundDrawables(com.welrolin.screenrecorder.R.id.volume_view, soundIcon, null, null, null);
            } else if (showSoundIcon) {
                // Text and drawables are reset in every branch because RecyclerView reuses
                // holders, and a reused row would otherwise keep the previous cell's badge.
                holder.setCharText(com.welrolin.screenrecorder.R.id.volume_view, "");
                holder.setCompoundDrawables(com.welrolin.screenrecorder.R.id.volume_view, pencilIcon, null, null, null);
            } else {
                holder.setCharText(com.welrolin.screenrecorder.R.id.volume_view, "");
                holder.setCompoundDrawables(com.welrolin.screenrecorder.R.id.volume_view, null, null, null, null);
            }
        }

        // The float size is truncated to whole pixels (120.9 becomes 120) and overrides whatever
        // size the inflated layout set.
        holder.itemView.getLayoutParams().width = (int)cellInfo.width;
        holder.itemView.getLayoutParams().height = (int)cellInfo.height;
        // Cells with a non-empty path are darkened with half-transparent black in DARKEN mode.
        if (dimUnselected && !cellInfo.isPathEmpty()) {
            holder.setImageColorFilterMode(com.welrolin.screenrecorder.R.id.thumbnail_view, Color.argb(128, 0, 0, 0), PorterDuff.Mode.DARKEN);
        } else {
            // Clearing the filter matters for the same reuse reason: a holder that last showed a
            // dimmed cell would otherwise stay dark.
            holder.setImageColorFilter(com.welrolin.screenrecorder.R.id.thumbnail_view, (ColorFilter)null);
        }

        ImageView thumbnailView = holder.getView(com.welrolin.screenrecorder.R.id.thumbnail_view);
        // CellSourceProvider looks the clip up by the cell's layer and skips the load when there
        // is no clip.
        cellProvider.loadThumbnail(thumbnailView, cellInfo);
    }
}
