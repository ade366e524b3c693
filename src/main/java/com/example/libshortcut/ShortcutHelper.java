package com.example.libshortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/** Asks the launcher to pin a shortcut that opens an activity of this app with given extras. */
public class ShortcutHelper {

    /** targetClassName names targetClass for the launcher; the intent keeps the caller's extras. */
    public static void createShortcut(Context context, Intent targetIntent, String id, String label,
                                      String targetClassName, Class<?> targetClass, int iconRes,
                                      ShortcutCallback callback) {
        // Launchers without pin support get no request, and the callback never runs.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        // The class object wins over the name. The action is always VIEW, replacing any action the
        // caller set.
        Intent intent = new Intent(targetIntent)
                .setAction(Intent.ACTION_VIEW)
                .setComponent(new ComponentName(context.getPackageName(), targetClass != null ? targetClass.getName() : targetClassName));
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // Only a request the system accepted calls back. No result intent is passed.
        if (ShortcutManagerCompat.requestPinShortcut(context, info, null) && callback != null) {
            callback.onShortcutCreated();
        }
    }
}
