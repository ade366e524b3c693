package com.jalralin.instashot.fragment.common;

import android.os.Bundle;

/**
 * Told of the result of a dialog, with the dialog's request code and its data.
 */
public interface FragmentCallback {
    /**
     * The code tells the dialogs apart. SimpleDialogFragment passes its own arguments as data.
     */
    void onDialogResult(int code, Bundle data);

    /** The dialog's positive button: its result. */
    default void onPositiveClick(int code, Bundle data) {
        onDialogResult(code, data);
    }
}
