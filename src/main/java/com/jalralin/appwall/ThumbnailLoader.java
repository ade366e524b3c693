/*
 * Generic contract for loading a thumbnail of a MediaItem subtype into an ImageView at a given
 * width and height.
 */
package com.jalralin.appwall;

import android.widget.ImageView;

import com.zenvafen.filepicker.entity.MediaItem;

public interface ThumbnailLoader<T extends MediaItem> {

    void load(T item, ImageView imageView,int width ,int height);

}
