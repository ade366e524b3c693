/*
 * Single-method callback that receives the selected MediaItem.
 */
package com.jalralin.appwall;

import com.zenvafen.filepicker.entity.MediaItem;

public interface ItemSelectListener {
     void onItemSelected(MediaItem item);
}
