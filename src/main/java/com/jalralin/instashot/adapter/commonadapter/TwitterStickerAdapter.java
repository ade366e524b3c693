/*
 * Feeds the sticker panel's RecyclerView from a private copy of StickerUnit items, using each
 * item's type as its view type. onCreateViewHolder builds one plain view per type in code, and
 * onBindViewHolder tells the views apart by class. Titles get a category name, image cells get an
 * emoji cut from a cached sheet or a downloaded file, and the button starts the whole-set
 * download. The outcome of that download goes to the callback given to the constructor, either as
 * an error or as a fresh load of the sticker data.
 */
package com.jalralin.instashot.adapter.commonadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.jalralin.stickerutils.EmojiCategories;
import com.jalralin.stickerutils.StickerDrawableHelper;
import com.jalralin.stickerutils.StickerUnit;
import com.jalralin.stickerutils.TwitterDownloadHelper;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji of the Twitter sticker panel, laid out by the panel's layout helpers: a title row per
 * category (type 1), the emoji (type 2: a cell of a bundled sheet, or the downloaded picture), and
 * a last row that downloads the whole set (type 4), after which the panel reloads its emoji.
 */
public class TwitterStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final TwitterDownloadHelper.StickerInitCallback callback;
    /**
     * The adapter's own list. setData copies into it, so later changes to the caller's list don't
     * show until setData is called again.
     */
    private final List<StickerUnit> items = new ArrayList<>();

    public TwitterStickerAdapter(Context context, Activity activity, VirtualLayoutManager layoutManager,
                                 List<StickerUnit> items, TwitterDownloadHelper.StickerInitCallback callback) {
        this.context = context;
        this.callback = callback;
        setData(items);
    }

    public void setData(List<StickerUnit> data) {
        // Passing the adapter's own list back skips the clear, which would otherwise empty the
        // very list being copied. A null list leaves the adapter empty.
        if (data != items) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
        }
        // Always notifies, even when the same list was passed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void release() {
        items.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's type as stored, so every type other than 1 and 4 gets an
        // image cell.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Image rows are emoji_cell_size high; titles and the button wrap their content. Width
        // always spans the parent.
        int size = parent.getResources().getDimensionPixelSize(R.dimen.emoji_cell_size);
        android.view.View view;
        if (viewType == 1) {
            TextView title = new TextView(parent.getContext());
            title.setTextColor(0xFFFFFFFF);
            view = title;
            size = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (viewType == 4) {
            Button download = new Button(parent.getContext());
            download.setText(R.string.download);
            view = download;
            size = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            view = new ImageView(parent.getContext());
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerUnit item = items.get(position);
        // Button is a subclass of TextView, so the title test must exclude it, or the download row
        // would be bound as a title.
        if (holder.itemView instanceof TextView && !(holder.itemView instanceof Button)) {
            // A category whose resource id is 0 gets an empty title.
            int nameRes = EmojiCategories.getCategoryResId(item.getGroup());
            ((TextView) holder.itemView).setText(nameRes != 0 ? context.getString(nameRes) : "");
        } else if (holder.itemView instanceof Button) {
            // Set on every bind, so a recycled button simply gets a new listener.
            holder.itemView.setOnClickListener(v -> startDownload());
        } else {
            bindEmoji((ImageView) holder.itemView, item);
        }
    }

    private void bindEmoji(ImageView view, StickerUnit item) {
        // A positive resource id means the emoji sits in a bundled sheet; otherwise it is a
        // separately downloaded picture found by its name.
        if (item.getResId() > 0) {
            Bitmap sheet = StickerDrawableHelper.getInstance().getBitmap(item.getResId());
            // The sheet isn't cached yet, so a load is requested and the image is cleared so a
            // recycled cell doesn't keep showing its previous emoji.
            if (sheet == null) {
                StickerDrawableHelper.getInstance().load(item.getResId());
                view.setImageDrawable(null);
                return;
            }
            // The cell rectangle is worked out from the sheet's width, and createBitmap cuts that
            // region out of the sheet.
            Rect cell = new Rect(item.getCellRect(sheet.getWidth()));
            view.setImageBitmap(Bitmap.createBitmap(sheet, cell.left, cell.top, cell.width(), cell.height()));
        } else {
            Uri uri = TwitterDownloadHelper.getStickerPngUri(context, item.getName());
            view.setImageURI(uri);
        }
    }

    /** Downloads the whole set, then the panel loads the emoji again. */
    private void startDownload() {
        // The listener is set on the shared download helper each time the button is pressed. Start
        // and progress events are not shown.
        TwitterDownloadHelper.getInstance().setListener(new TwitterDownloadHelper.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(int errorCode, Exception e) {
                // Only the exception reaches the callback; the error code is not passed on.
                callback.onError(e);
            }

            @Override
            public void onSuccess(String name) {
                // On success the sticker data is loaded again and handed to the same callback,
                // which is how the panel receives the downloaded emoji.
                TwitterDownloadHelper.loadStickerData(context, callback);
            }
        });
        TwitterDownloadHelper.getInstance().startDownload(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
