/*
 * Holds failure event names and helpers for reporting errors. reportError wraps the message in a
 * plain Exception and hands it to the base library's ErrorReporter. Each report method declares a
 * local LogException subclass named after its failure and creates an instance of it.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.LogException;
import com.jalralin.baseutils.utils.Logger;

public class ErrorReporter {
    public static String convertAudioFailed = "ConvertAudioFailed";
    public static String saveAudioFailed = "SaveAudioFailed";
    public static String saveAudioTakeTooLong = "SaveAudioTakeTooLong";
    public static String saveClipNotFinished = "SaveClipNotFinished";
    public static String muxMediaNotCompleted = "MuxMediaNotCompleted";
    public static String saveVideoFreezed = "SaveVideoFreezed";

    public static void reportError(Context context, String message) {
        // The message becomes the text of a new Exception. The false, null and false arguments are
        // passed to the base reporter exactly as shown.
        com.jalralin.baseutils.utils.ErrorReporter.reportError(context, new Exception(message), false, null, false);
        class ErrorMessageException extends LogException {
            ErrorMessageException(String text) {
                super(text);
            }
        }
        // created only, never thrown
        new ErrorMessageException(message);
    }

    public static void logMessage(String tag, String log) {
        try {
            String time = Logger.getTimeStamp();
            // The line takes the form "<timestamp> <tag>--><log>". Any exception from getTimeStamp
            // is printed, not thrown.
            String line = time + " " + tag + "-->" + log;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportConvertAudioFailed() {
        class ConvertAudioFailedException extends LogException {}
        new ConvertAudioFailedException();
    }

    public static void reportSaveAudioFailed() {
        class SaveAudioFailedException extends LogException {}
        new SaveAudioFailedException();
    }

    public static void reportSaveAudioTakeTooLong() {
        class SaveAudioTakeTooLongException extends LogException {}
        new SaveAudioTakeTooLongException();
    }
}
