/*
 * Fragments implement this so the visibility helpers can ask whether the user can see them.
 */
package unnamed;

public interface VisibilityAware {
    boolean isVisibleToUser();
}
