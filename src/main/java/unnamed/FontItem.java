/*
 * Mutable record of a name, label and int size, all set by the constructor and changeable through
 * setters; getName fulfils NamedItem.
 */
package unnamed;

public class FontItem implements NamedItem {
    private String name;
    private String label;
    private int size;

    public FontItem(String name, String label, int size) {
        this.name = name;
        this.label = label;
        this.size = size;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
