/*
 * On Android 9 and later, gives WebView in any process other than the main one a data directory
 * suffix equal to the process name, so processes do not share one WebView data directory. Any
 * failure is printed and logged through Logger.error, wrapped in a WebViewFixedException, and
 * never thrown.
 */
package com.jalralin.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.exception.WebViewFixedException;

public class WebViewUtils {
    /**
     * Android 9.0 及以上，非主进程使用独立的 WebView 数据目录后缀
     */
    public static void setWebViewDataDirectorySuffix(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getCurrentProcessName(context);
                String packageName = context.getPackageName();
                Logger.log("WebViewUtils", "packageName=" + packageName+", processName="+processName);
                // The main process name equals the package name and keeps the default directory.
                // The suffix only takes effect if it is set before the process first uses WebView.
                if (!packageName.equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reportWebViewError(e);
        }
    }

    private static void reportWebViewError(Throwable e) {
        try {
            String tag = "WebViewUtils";
            WebViewFixedException logException = new WebViewFixedException("setDataDirectorySuffix exception", e);
            Logger.error(tag, logException.getMessage(), e);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        return Application.getProcessName();
    }
}
