/*
 * Shows dialogs and toasts. The dialog is built from the fields of an m config (title, message and
 * two button labels) and shown at once; outside-touch cancel, a cancel listener and an optional
 * icon are then applied to the dialog already on screen. Each button press and a cancel go to a
 * different method of config.ei, passing the dialog, when ei is set.
 */
package com.ss.android.vf.vf.vf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.ss.android.vf.vf.cy.m;
import com.ss.android.vf.vf.s.g;

public class vf implements g {

    private static Dialog vf(final m config) {
        if (config == null) {
            return null;
        }
        // vf_4 is the context the builder uses. show() is called inside the chain, so the returned
        // dialog is already visible.
        AlertDialog alertDialog = new AlertDialog.Builder(config.vf_4)
                .setTitle(config.s)
                .setMessage(config.m_3)
                .setPositiveButton(config.qv, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.ei != null) {
                            config.ei.vf(dialog);
                        }
                    }
                })
                .setNegativeButton(config.cy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.ei != null) {
                            config.ei.s(dialog);
                        }
                    }
                }).show();
        // Field x decides whether a touch outside cancels the dialog; such a cancel then reaches
        // ei.m through the listener below.
        alertDialog.setCanceledOnTouchOutside(config.x);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (config.ei != null) {
                    config.ei.m(dialog);
                }
            }
        });
        if (config.uv != null) {
            alertDialog.setIcon(config.uv);
        }
        return alertDialog;
    }

    @Override
    public Dialog s(m config) {
        return vf(config);
    }

    @Override
    public void vf(int type, final Context context, com.ss.android.vf.vf.m.m dialogParams, String text,
                   Drawable drawable, int duration) {
        // Only context and text are used, and the toast is always short whatever duration is
        // passed.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
