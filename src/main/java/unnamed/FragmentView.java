/*
 * Base view contract for fragment-backed views, exposing the host activity, arguments, lifecycle
 * state and fragment navigation to presenters.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public interface FragmentView<P extends BasePresenter> extends BaseView<P> {

    FragmentActivity getActivity();

    Bundle getArguments();

    boolean isRemoving();

    boolean isResumed();

    boolean isFragmentAttached(Class<?> cls);

    void startFragment(Class<?> cls);

}
