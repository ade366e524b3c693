/*
 * Runtime permission helper. A request stores the listener and asks the activity with request code
 * 1. The result callback reports only the first permission's outcome to that listener, and the
 * check tests the grant for this process's own pid and uid.
 */
package com.ss.android.vf.vf.vf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.ss.android.vf.vf.s.b;
import com.ss.android.vf.vf.s.if_;

public class s implements b {
    private if_ vf;

    @Override
    public void vf(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results are ignored when the array is empty or no listener has been stored. For example,
        // grantResults {DENIED, GRANTED} reports permissions[0] as denied.
        if ((grantResults.length > 0) && (this.vf != null)) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                this.vf.vf(permissions[0]);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.vf.vf();
            }
        }
    }

    @Override
    public void vf(final Activity activity, final String[] permissions, final if_ listener) {
        this.vf = listener;
        // Activity.requestPermissions needs API 23, and a new request replaces the previous
        // listener.
        activity.requestPermissions(permissions, 1);
    }

    @Override
    public boolean vf(final Context context, final String permission) {
        // Returns false for a null context or permission without doing a lookup.
        return (context != null) && (permission != null) &&
                (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
    }
}
