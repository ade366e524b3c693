/*
 * AlertDialog subclass whose nested Builder passes the library's lib_v7_alert_dialog_theme style,
 * with the given context, to each dialog it builds.
 */
package com.obrobex.rate.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obrobex.rate.R;

public class BaseDialog extends AlertDialog {
    protected BaseDialog() {
        super(null);
    }

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context, R.style.lib_v7_alert_dialog_theme);
        }
    }
}
