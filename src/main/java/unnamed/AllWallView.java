/*
 * View contract for the wall that lists all media, bound to AllWallPresenter.
 */
package unnamed;

public interface AllWallView extends WallView<AllWallPresenter> {

}
