package evrato;

import android.content.Context;

import com.cody.evrato.activity.StartActivity;
import com.cody.evrato.utils.MISC;

import java.lang.reflect.InvocationTargetException;

/**
 * Shows the lifecycle ads on one app event (0 foreground, 1 background, 2 last screen closed):
 * each class in MISC.lifecycleAds gets show(Context, int event) called.
 */
public final class StartActivityTask implements Runnable {
    private final StartActivity startActivity;
    private final int event;

    public StartActivityTask(StartActivity startActivity, int event) {
        this.startActivity = startActivity;
        this.event = event;
    }

    @Override
    public void run() {
        Context context = startActivity.getApplicationContext();
        // Classes run in list order; a missing class or show method is logged and the rest still
        // run.
        for (String adClass : MISC.lifecycleAds) {
            try {
                // show must be static, since the receiver is null; it gets the application
                // context, not the activity.
                Class.forName(adClass).getMethod("show", Context.class, int.class).invoke(null, context, event);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Errors thrown inside show arrive as InvocationTargetException and are only
                // logged here.
                e.printStackTrace();
            }
        }
    }
}
