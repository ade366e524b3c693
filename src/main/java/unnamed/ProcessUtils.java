/*
 * Lists running app processes. On Android 5.1 and later it scans the numeric directories under
 * /proc, builds an AndroidAppProcess for each one, and copies name, pid and uid into
 * RunningAppProcessInfo objects. On older versions it asks ActivityManager directly. Debug logging
 * goes through the logDebug helpers, which stay silent while DEBUG is false, its initial value.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welrolin.screenrecorder.utils.runningprocess.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtils
{
    private static boolean DEBUG = false;

    public static void logDebug(String msg, Object... args) {
        if (DEBUG) {
            // Formatting runs only when arguments are given, so a message containing a literal
            // percent sign and no arguments is logged as is.
            if (args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.d("AndroidProcesses", msg);
        }
    }

    public static void logDebugThrowable(Throwable throwable, String msg, Object... args) {
        if (DEBUG) {
            if (args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.d("AndroidProcesses", msg, throwable);
        }
    }

    public static List<AndroidAppProcess> listAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
        for (File file : new File("/proc").listFiles()) {
            if(file.isDirectory())
            {
                int pid = 0;
                try {
                    // Directory names that are not numbers, such as "self", are skipped; only pid
                    // directories parse.
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }
                try {
                    // Processes that AndroidAppProcess rejects are dropped silently. Read errors
                    // are logged and also dropped, so the list holds only app processes that could
                    // be read.
                    processes.add(new AndroidAppProcess(pid));
                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                    // not an app process, skip it
                } catch (IOException e2) {
                    logDebugThrowable(e2, "Error reading from /proc/%d.", Integer.valueOf(pid));
                }
            }
        }
        return processes;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            List<AndroidAppProcess> ps = listAppProcesses();
            List<ActivityManager.RunningAppProcessInfo> runningApps = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            for (AndroidAppProcess process : ps)
            {
                // The package list argument is null, so entries built this way carry no package
                // list.
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process.name, process.pid, null);
                info.uid = process.uid;
                runningApps.add(info);
            }
            return runningApps;
        }
        else
        {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return manager.getRunningAppProcesses();
        }
    }
}
