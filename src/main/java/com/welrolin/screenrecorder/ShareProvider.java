/*
 * Turns app files into content URIs that other apps can open, under the authority formed from the
 * package name plus ".share".
 */
package com.welrolin.screenrecorder;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.io.File;

/** Hands recordings and screenshots to other apps as content: URIs. */
public class ShareProvider extends FileProvider {
    public static final String AUTHORITY_SUFFIX = ".share";

    public static Uri getShareUri(File file) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        return getUriForFile(ScreenRecorderApp.getAppContext(),
                ScreenRecorderApp.getAppContext().getPackageName() + AUTHORITY_SUFFIX, file);
    }
}
