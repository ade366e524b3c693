/*
 * Serializable list entry for the filter screens, holding id, item type, name and background
 * color.
 */
package unnamed;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class FilterListItem implements MultiItemEntity, Cloneable {

    /**
     * Gson writes the AI_ names and also accepts the single-letter alternates when reading.
     */
    @SerializedName(value = "AI_0", alternate = "a")
    public int id;
    @SerializedName(value = "AI_3", alternate = "d")
    public int itemType;
    @SerializedName(value = "AI_2", alternate = "c")
    public String name;
    @SerializedName(value = "AI_1", alternate = "b")
    public int color; //bg color

    public FilterListItem(int id, int itemType, String name, int color) {
        this.id = id;
        this.itemType = itemType;
        this.name = name;
        this.color = color;
    }

    /**
     * Two items are equal when id and name match; item type and color are ignored, and
     * FilterManager's contains checks rely on this.
     */
    public boolean equals(Object obj) {
        if (obj instanceof FilterListItem) {
            FilterListItem item = (FilterListItem) obj;
            return this.id == item.id && TextUtils.equals(this.name, item.name);
        }
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }
}
