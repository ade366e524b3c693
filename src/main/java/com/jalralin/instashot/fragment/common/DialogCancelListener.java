package com.jalralin.instashot.fragment.common;

/**
 * Told that a dialog was cancelled, with the dialog's request code.
 */
public interface DialogCancelListener {
    /**
     * The request code is the one the dialog was opened with, so one listener can tell its dialogs
     * apart.
     */
    void onCancelled(int requestCode);
}
