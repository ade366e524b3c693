/*
 * Notified when a path is selected or unselected, with its directory id and index.
 */
package com.zenvafen.filepicker;

public interface FileSelectionListener {
    void onFileSelected(int directoryId, String clip, int position);
    void onFileUnselected(int directoryId, String clip, int position);
}
