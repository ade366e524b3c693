package com.jalralin.instashot.fragment.common;

/**
 * A screen that opens dialogs and is told when they close.
 */
public interface DialogCallback extends TargetCallback {
}
