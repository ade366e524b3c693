package com.ss.android.vf.vf.cy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * What a download dialog shows: its context, title, message, button texts and icon, whether a
 * touch outside cancels it, and who is told of the answer.
 */
public class m {
    /**
     * All fields are public and set by the caller; unset ones stay null, and x stays false.
     */
    public Context vf_4;
    public String s;
    public String m_3;
    public String qv;
    public String cy;
    public boolean x;
    public Drawable uv;
    public Callback ei;

    public interface Callback {
        /** The positive button. */
        void vf(DialogInterface dialog);

        /** The negative button. */
        void s(DialogInterface dialog);

        /** Cancelled. */
        void m(DialogInterface dialog);
    }
}
