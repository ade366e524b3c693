/*
 * List adapter for a folder picker: each row shows a folder's name, its item count and a thumbnail
 * of its first item. setFolders takes a scan's path-to-items map and copies its keys into a list,
 * so a row position indexes a folder path. getView then looks that path back up in the map.
 * Thumbnails load through a FetcherWrapper created with the adapter.
 */
package com.jalralin.gallery.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MediaFolderAdapter extends BaseAdapter {
    private TreeMap<String, List<MediaItem>> folderMap = null;
    private List<String> folderPaths = null;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private FetcherWrapper fetcher = null;
    private Context context;

    public MediaFolderAdapter(Context context) {
        this.context = context;
        // Thumbnail requests are square, using the list button width for both sides.
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_itemlist_btn_width);
        itemHeight = itemWidth;
        fetcher = new FetcherWrapper(context);
    }

    /** Shows the folders of a scan, in the map's order. */
    public void setFolders(TreeMap<String, List<MediaItem>> folders) {
        folderMap = folders;
        // The key list keeps the TreeMap's order, so rows follow the scanner's folder sort. The
        // folders argument must not be null, since keySet is called on it.
        folderPaths = new ArrayList<>(folders.keySet());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folderMap == null ? 0 : folderMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns an empty string when no folders are set; getCount is 0 then.
        return folderPaths == null ? "" : folderPaths.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder folderViewHolder;
        // A new row is inflated once and its child views are kept in a holder stored as the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.welrolin.screenrecorder.R.layout.item_media_folder_layout, null);
            folderViewHolder = new FolderViewHolder();
            folderViewHolder.thumbnail = (ImageView) convertView.findViewById(com.welrolin.screenrecorder.R.id.photo_img);
            folderViewHolder.nameText = (TextView) convertView.findViewById(com.welrolin.screenrecorder.R.id.photo_name);
            folderViewHolder.sizeText = (TextView) convertView.findViewById(com.welrolin.screenrecorder.R.id.photo_size);
            convertView.setTag(folderViewHolder);
        } else {
            folderViewHolder = (FolderViewHolder) convertView.getTag();
        }
        Object itemObj = getItem(position);
        if (itemObj != null && itemObj instanceof String) {
            // The row shows only the last path segment; the full path stays the map key.
            String fPath = StringUtils.getLastPathSegment(itemObj.toString());
            folderViewHolder.nameText.setText(fPath);
            List<MediaItem> folderList = folderMap.get(itemObj.toString());
            // An empty or missing item list leaves the count and thumbnail views as they were.
            if (folderList != null && folderList.size() > 0) {
                folderViewHolder.sizeText.setText(String.valueOf(folderList.size()));
                // The first item serves as the folder's cover.
                fetcher.loadImage(folderList.get(0), folderViewHolder.thumbnail, itemWidth, itemHeight);
            }
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    private final class FolderViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView sizeText;
    }
}
