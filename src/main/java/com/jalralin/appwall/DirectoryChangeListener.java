/*
 * Receives the path of a directory row tapped in DirectoryListLayout.
 */
package com.jalralin.appwall;

public interface DirectoryChangeListener {
    void onDirectoryChanged(String path);
}
