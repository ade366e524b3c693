/*
 * Asks the system media scanner to index one file path, and falls back to the legacy scan-file
 * broadcast for that path when the scan call throws or when its completion callback reports no uri
 * or an empty path. Failures are only logged or printed; the caller gets no result.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

public class MediaScanUtils {
    private final static String TAG = "MediaLibraryUtils";

    public static void scanFile(final Context context, final String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{
                            path
                    }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            // The callback arrives after scanFile has returned, so this fallback
                            // broadcast can happen later than the call.
                            if (uri == null || TextUtils.isEmpty(scannedPath)) {
                                sendScanBroadcast(context, path);
                                Logger.d(TAG, "scannerFile failed: use send broadcast scan file");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "scannerFile occur exception: use send broadcast scan file");
            sendScanBroadcast(context, path);
        }
    }

    public static void sendScanBroadcast(Context context, String path) {
        try {
            Uri uri = Uri.parse("file://" + path);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
