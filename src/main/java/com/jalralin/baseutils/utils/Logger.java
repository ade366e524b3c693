/*
 * Sends each message to logcat and, optionally, appends it with a timestamp to a file that rotates
 * by size. Every public level method funnels into write, which checks the enabled flag, builds the
 * text once, and passes it to Log.println and then to writeLine. The file paths and the open
 * writer are shared static state. init, flush and writeLine are synchronized on the class, and
 * closeWriter is called only from them, so the writer is opened, rotated and closed under one
 * lock.
 */
package com.jalralin.baseutils.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to logcat and, once init has named a folder and
 * setWriteToFile(true) has turned file writing on, to "&lt;dir&gt;/&lt;name&gt;0.log". When that file passes MAX_FILE_SIZE it becomes
 * "&lt;name&gt;1.log" (the older one is dropped) and a fresh "&lt;name&gt;0.log" is started, the
 * pair that MediaUtils.getLogFilePaths lists.
 */
public class Logger {
    /**
     * 1024 * 1024 = 1,048,576 bytes. The size is checked before a line is written, so a file at
     * 1,048,500 bytes still takes a 200-byte line, and the next write sees 1,048,700 and rotates
     * first.
     */
    static final long MAX_FILE_SIZE = 1024 * 1024;

    private static boolean enabled = true;
    private static boolean writeToFile = false;
    private static boolean writeToLogcat = true;
    private static File logFile;
    private static File oldLogFile;
    /**
     * Opened lazily in append mode by writeLine and set back to null whenever it is closed, so the
     * next write opens it again.
     */
    private static Writer writer;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setWriteToFile(boolean enable) {
        writeToFile = enable;
    }

    public static void setWriteToLogcat(boolean enable) {
        writeToLogcat = enable;
    }

    public static synchronized void init(String dir, String name) {
        // Closes any writer on the old path first, so that the next line goes to the new path.
        closeWriter();
        // A null dir or name turns file output off, because writeLine returns early while logFile
        // is null.
        if (dir == null || name == null) {
            logFile = null;
            return;
        }
        // The result is ignored. If the folder can't be made, opening the writer throws, the
        // IOException branch closes it, and lines are dropped rather than thrown.
        new File(dir).mkdirs();
        logFile = new File(dir, name + "0.log");
        oldLogFile = new File(dir, name + "1.log");
    }

    public static String getTimeStamp() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and this
        // runs outside the class lock. The fixed locale keeps the text the same whatever the
        // device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
    }

    public static synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                // On a failed flush the writer is dropped, and the next writeLine opens a fresh
                // one in append mode.
                closeWriter();
            }
        }
    }

    /**
     * d, debug and logDebug are the same call, as are the other same-level names below; only the
     * priority passed to write differs.
     */
    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void logError(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    private static void write(int priority, String tag, String msg, Throwable t) {
        if (!enabled) {
            return;
        }
        // Without a throwable, a null msg becomes the text "null". With one, the stack trace
        // follows the message on new lines.
        String text = t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t);
        if (writeToLogcat) {
            // Log.println gets an empty tag in place of null.
            Log.println(priority, tag == null ? "" : tag, text);
        }
        if (writeToFile) {
            // The timestamp is formatted before writeLine takes the lock. Because the line is
            // built by concatenation, a null tag shows as "null" in the file.
            writeLine(getTimeStamp() + " " + tag + ": " + text + "\n");
        }
    }

    private static synchronized void writeLine(String line) {
        if (logFile == null) {
            return;
        }
        try {
            // length() counts only bytes that have reached the file, so text still buffered in the
            // writer is not seen until a flush or close.
            if (logFile.length() > MAX_FILE_SIZE) {
                // Rotation order: close the writer so the file is complete, delete the old backup
                // so the rename target is free, then rename. writer is then null, so the next
                // block creates a new, empty current file.
                closeWriter();
                oldLogFile.delete();
                logFile.renameTo(oldLogFile);
            }
            if (writer == null) {
                // true means append, so a reopened writer adds to the existing file instead of
                // truncating it.
                writer = new FileWriter(logFile, true);
            }
            writer.write(line);
        } catch (IOException e) {
            // Any I/O failure drops the writer and loses this line; the next call tries again.
            closeWriter();
        }
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
