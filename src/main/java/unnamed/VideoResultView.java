/*
 * Marker view interface that binds BaseView to VideoResultPresenter and adds no methods.
 */
package unnamed;

public interface VideoResultView extends BaseView<VideoResultPresenter> {


}
