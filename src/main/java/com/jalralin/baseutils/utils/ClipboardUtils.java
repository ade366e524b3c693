/*
 * Puts non-empty text on the system clipboard as a plain-text clip with no label; null or empty
 * text is ignored, as is a missing clipboard service.
 */
package com.jalralin.baseutils.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {
    public static void copyToClipboard(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, content);
        if (clipData != null && clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }
    }
}
