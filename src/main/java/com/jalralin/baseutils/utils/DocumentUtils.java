/*
 * Thin wrappers over DocumentsContract that tell whether a Uri is a document Uri and read its
 * document id.
 */
package com.jalralin.baseutils.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class DocumentUtils {
    public static boolean isDocumentUri(Context context, Uri uri) {
        // The SDK check runs first, so older platforms get false without calling
        // DocumentsContract.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri);
    }

    public static String getDocumentId(Uri uri) {
        return DocumentsContract.getDocumentId(uri);
    }
}
