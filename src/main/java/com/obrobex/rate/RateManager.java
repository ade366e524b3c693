package com.obrobex.rate;

import android.app.Dialog;
import android.content.Context;

import unnamed.RateCallback;
import unnamed.RateConfig;

/**
 * Keeps the rate dialog that is showing (1 the rating, 2 the feedback) and counts the ratings
 * asked since the last low one.
 */
public class RateManager {
    private static RateManager instance;
    private Dialog dialog;
    private int type;
    private int counter;
    private boolean configurationChanged;

    public static synchronized RateManager getInstance() {
        if (instance == null) {
            instance = new RateManager();
        }
        return instance;
    }

    public void showRateDialog(Context context, RateConfig config, RateCallback callback) {
        // Counted on every request, even when a dialog is already showing; only resetCounter
        // clears it.
        counter++;
        // The last argument tells RateDialog whether an attached dialog is still on screen.
        new RateDialog().show(context, config, callback, dialog != null && dialog.isShowing());
    }

    /**
     * A newer attach replaces the held dialog without dismissing the old one.
     */
    public void attach(Dialog dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    /** The type of the dialog showing, 0 when none. */
    public int getType() {
        return dialog != null && dialog.isShowing() ? type : 0;
    }

    public void setConfigurationChanged(boolean changed) {
        configurationChanged = changed;
    }

    public boolean isConfigurationChanged() {
        return configurationChanged;
    }

    /** Dismisses the dialog showing, if any, and forgets it. */
    public void detach() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is dropped even when the dialog was already gone, so the dialog and its
        // context can be collected.
        dialog = null;
        type = 0;
    }

    public int getCounter() {
        return counter;
    }

    public void resetCounter() {
        counter = 0;
    }
}
