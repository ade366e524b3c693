/*
 * Callback reporting a selected item together with its position value.
 */
package unnamed;

public interface SelectionListener <T, V> {
    void onSelected(T entity, V position);
}
