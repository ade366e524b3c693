// Stand-in for androidx.lifecycle:lifecycle-common-java8 2.1.0 (Google's Maven only, not served
// here): the lifecycle observer with empty default callbacks. Lifecycling in lifecycle-common
// 2.1.0 dispatches to it through FullLifecycleObserver, as with the real artifact.
package androidx.lifecycle;

public interface DefaultLifecycleObserver extends FullLifecycleObserver {
    @Override
    default void onCreate(LifecycleOwner owner) {
    }

    @Override
    default void onStart(LifecycleOwner owner) {
    }

    @Override
    default void onResume(LifecycleOwner owner) {
    }

    @Override
    default void onPause(LifecycleOwner owner) {
    }

    @Override
    default void onStop(LifecycleOwner owner) {
    }

    @Override
    default void onDestroy(LifecycleOwner owner) {
    }
}
