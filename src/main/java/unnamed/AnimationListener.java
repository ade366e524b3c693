/*
 * Callbacks a driver makes on start, on each progress fraction, and on end.
 */
package unnamed;

public interface AnimationListener {
    void onStart();

    void onUpdate(float fraction);

    void onEnd();
}
