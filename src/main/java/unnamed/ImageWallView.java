/*
 * View contract for the image wall, bound to ImageWallPresenter.
 */
package unnamed;

public interface ImageWallView extends WallView<ImageWallPresenter> {

}
