/*
 * Turns an app file into a content uri by passing the androidx FileProvider an authority of the
 * package name plus ".fileprovider", which must match the declared provider.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Shares the app's files with other apps through the manifest's file provider.
 */
public class FileProvider extends androidx.core.content.FileProvider {

    /** The content uri other apps can open {@code file} with. */
    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
