/*
 * Turns a numeric error code into a readable constant-style name, with a generic fallback for
 * codes that have no name.
 */
package com.jalralin.instashot.data;

/**
 * The names of the editor's error codes, for logs.
 */
public class ErrorDescriptions {

    public static String getDescription(int code) {
        switch (code) {
            case 4096:
                return "ERROR_LOAD_VIDEO";
            case 4106:
                return "ERROR_DOWNLOAD_MUSIC_FAILED";
            case 4107:
                return "ERROR_FILE_NOT_FOUND";
            case 4108:
                return "ERROR_UNSUPPORTED_AUDIO_FORMAT";
            case 4109:
                return "ERROR_AUDIO_CONVERT_FAILED";
            case 4110:
                return "ERROR_VIDEO_TOO_SHORT";
            case 12288:
                return "ERROR_LOAD_IMAGE";
            // A code with no case here still gets a distinct name; for example 4097 gives
            // "ERROR_4097".
            default:
                return "ERROR_" + code;
        }
    }
}
