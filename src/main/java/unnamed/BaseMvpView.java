/*
 * Marker view interface that binds BaseView to ImageResultPresenter and adds no methods of its
 * own.
 */
package unnamed;

public interface BaseMvpView extends BaseView<ImageResultPresenter> {
}
