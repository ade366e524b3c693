/*
 * Passes tag and message unchanged to the baseutils Logger.
 */
package com.jalralin.utils;

public class LogUtils {
    public static void log(String tag, String msg) {
        com.jalralin.baseutils.utils.Logger.log(tag, msg);
    }
}
