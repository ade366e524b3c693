/*
 * Helpers for choosing a thread and checking the API level: runOffMainThread makes sure a Task
 * runs away from the main looper, starting a new thread only when called on it.
 */
package unnamed;

import android.os.Build;
import android.os.Looper;

public class MainThreadUtils {

    public interface Task {
        void execute();
    }

    public static void runOffMainThread(final Task task) {
        // 如果当前运行在主线程
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 创建新线程执行逻辑
            new Thread(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            }).start();
        } else {
            // 直接在当前线程执行逻辑
            task.execute();
        }
    }

    /**
     * True on API 21 and above.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
