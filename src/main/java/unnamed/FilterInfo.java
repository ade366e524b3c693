/*
 * Data for one filter or effect list entry: id, name, icon color, item type, an optional product
 * id that gates use, and a FilterConfig built with each instance that carries the rendering
 * settings.
 */
package unnamed;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FilterInfo implements MultiItemEntity, Cloneable {
    private int id; //filter item id
    private String name; //filter item name
    private int color; //filter icon bg color
    private int itemType; //Hide/My/Text/Download/Favorite/Divider/TextHide
    /**
     * Created in the constructor and never reassigned, so setPropertyId and setPropertyIndex can
     * write to it directly.
     */
    private FilterConfig filterProperty;

    private String productId;//product required to use this item

    public FilterInfo() {
        this.filterProperty = new FilterConfig();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPropertyId(int id) {
        this.filterProperty.setFilterId(id);
    }

    public void setPropertyIndex(int index) {
        this.filterProperty.setEffectId(index);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public FilterConfig getFilterProperty() {
        return filterProperty;
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares this FilterConfig with the original
     * and changes to its settings show in both.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "FilterInfo{" + "name='" + name + '\'' +
                ", mFilterProperty=" + filterProperty + '}';
    }
}
