/*
 * Passes the download library's UI to the host: a Dialog built from an m description, and a timed
 * message with text and a drawable.
 */
package com.ss.android.vf.vf.s;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.vf.vf.cy.m;

/**
 * Shows the download library's dialogs and toasts.
 */
public interface g {
    Dialog s(m config);

    void vf(int type, Context context, com.ss.android.vf.vf.m.m dialogParams, String text, Drawable drawable, int duration);
}
