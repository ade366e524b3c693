/*
 * Opens this app's details screen in the system settings, addressed by a package: URI of the
 * context's own package.
 */
package com.example.libshortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** The app's page in the system settings, where launchers' shortcut permissions are granted. */
public class RuntimeSettingPage {
    private final Context context;

    public RuntimeSettingPage(Context context) {
        this.context = context;
    }

    public void open() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
