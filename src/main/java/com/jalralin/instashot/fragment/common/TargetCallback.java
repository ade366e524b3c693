package com.jalralin.instashot.fragment.common;

/**
 * Told that a dialog closed, with the dialog's request code.
 */
public interface TargetCallback {
    /**
     * The code is the request code of the dialog that closed.
     */
    void onDialogResult(int code);

    /** The dialog's negative button closes it. */
    default void onNegativeClick(int code) {
        onDialogResult(code);
    }
}
