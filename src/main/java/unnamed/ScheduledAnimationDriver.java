/*
 * Drives an animation from a single-thread scheduled executor that ticks about 30 times a second.
 * start sets the duration and start time, then schedules updateTask. updateTask turns elapsed
 * uptime into an interpolated fraction and ends the run once the duration passes. Updates and the
 * automatic end run on the executor thread; start and cancel call the listener on the caller's
 * thread.
 */
package unnamed;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledAnimationDriver implements AnimationDriver{
    /**
     * 1000/30 rounds to 33 ms per tick.
     */
    private static final int FRAME_INTERVAL = Math.round(1000f / 30);
    /**
     * A no-op default lets every callback run without null checks, and setListener ignores null.
     */
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float percent) {
        }

        @Override
        public void onEnd() {
        }
    };
    private Interpolator interpolator;
    ScheduledExecutorService executor;
    boolean running = false;
    long startTime;
    long duration;

    public ScheduledAnimationDriver(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void start(long duration) {
        if (duration >= 0) {
            this.duration = duration;
        } else {
            this.duration = 150;
        }
        running = true;
        listener.onStart();
        startTime = SystemClock.uptimeMillis();
        // Shutting down the previous run's executor leaves only one tick loop feeding the
        // listener.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(updateTask, 0, FRAME_INTERVAL, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel() {
        running = false;
        executor.shutdown();
        listener.onEnd();
    }

    @Override
    public void setListener(AnimationListener answer) {
        if (answer != null) {
            this.listener = answer;
        }
    }

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            final long currentTime = SystemClock.uptimeMillis();
            final long elapsedTime = currentTime - startTime;
            if (elapsedTime > duration) {
                running = false;
                listener.onEnd();
                executor.shutdown();
                return;
            }

            // With duration 300 and 150 ms elapsed the input is 0.5; the interpolated result is
            // capped at 1.
            float percent = interpolator.getInterpolation((float) elapsedTime / duration);
            percent = Math.min(percent, 1f);
            listener.onUpdate(percent);
        }
    };
}
