/*
 * View contract for the video wall, bound to VideoWallPresenter.
 */
package unnamed;

public interface VideoWallView extends WallView<VideoWallPresenter> {

}
