package com.ss.android.vf.vf.s;

/**
 * Told how a permission request ended.
 */
public interface if_ {
    /** The permission was refused. */
    void vf(String permission);

    /** The permission was granted. */
    void vf();
}
