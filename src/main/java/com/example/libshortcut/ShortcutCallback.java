package com.example.libshortcut;

/** Hears that the launcher accepted a shortcut request. */
public interface ShortcutCallback {
    /**
     * Called on the caller's thread, right after the pin request is made.
     */
    void onShortcutCreated();
}
