/*
 * Writes a Throwable's printed stack trace into a String through a StringWriter, and logs the
 * current call stack by tracing a new Exception under the tag "TAG".
 */
package com.jalralin.baseutils.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils {

    public static String getStackTraceString(Throwable e) {
        StringWriter w = new StringWriter();
        PrintWriter p = new PrintWriter(w);
        try {
            e.printStackTrace(p);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return w.getBuffer().toString();
    }

    public static void logStackTrace() {
        Exception e = new Exception();
        Logger.log("TAG", getStackTraceString(e));
    }
}
