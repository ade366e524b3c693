/*
 * A public label string and index, defaulting to null and 0.
 */
package unnamed;

public class LabelEntry {
    public String label;
    public int index;
}
