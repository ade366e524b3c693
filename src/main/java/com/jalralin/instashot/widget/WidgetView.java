package com.jalralin.instashot.widget;

/**
 * A panel of the editor that redraws itself when the edited item changes.
 */
public interface WidgetView {
    /**
     * Called when the edited item changed; flags come from the caller.
     */
    void refreshUi(int flags);
}
