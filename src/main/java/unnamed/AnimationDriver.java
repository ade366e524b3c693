/*
 * Contract for running a timed animation and reporting progress to an AnimationListener.
 */
package unnamed;

public interface AnimationDriver {
    void start(long duration);

    void cancel();

    void setListener(AnimationListener answer);
}
