/*
 * Holds the selected file paths and the listeners told when a path changes state. toggleSelection
 * flips membership and reports the new state, and the caller then fires dispatchFileSelected or
 * dispatchFileUnselected for each matching item. Paths are compared with String equals in a plain
 * list, so lookups are linear in the number of selections.
 */
package com.zenvafen.filepicker;

import com.jalralin.baseutils.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for manageing the selects.
 */
class SelectionHelper {
    private final String logTag = "SelectionHelper";
    /**
     * toggleSelection never adds a path that is already present, but resetSelection copies its
     * input as given, duplicates included.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private List<FileSelectionListener> listeners = new ArrayList<>();

    SelectionHelper() {

    }

    void addListener(FileSelectionListener fileListener) {
        if (fileListener != null) {
            listeners.add(fileListener);
        }
    }

    void removeListener(FileSelectionListener fileListener) {
        listeners.remove(fileListener);
    }

    /**
     *  Dispatch file select to the listeners
     */
    void dispatchFileSelected(int id, String path, int position) {
        if (path == null) {
            throw new NullPointerException("dispatchonFileSelected, path == null");
        }

        // The loop runs backwards, so a listener that removes itself mid-dispatch does not cause
        // another to be skipped; one log line is written per notified listener.
        for (int i = listeners.size() - 1; i >=0; i--) {
            FileSelectionListener listener = listeners.get(i);
            if (listener != null) {
                listener.onFileSelected(id, path, position);
                Logger.log(logTag, "dispatchFileSelected, clip=" + path + ", position=" + position);
            }
        }
    }

    /**
     * Dispatch file unselect to the listeners
     */
    void dispatchFileUnselected(int id, String path, int position) {
        if (path == null) {
            throw new NullPointerException("dispatchFileUnselected, path == null");
        }

        // Same backward order and per-listener logging as dispatchFileSelected.
        for (int i = listeners.size() - 1; i >=0; i--) {
            FileSelectionListener listener = listeners.get(i);
            if (listener != null) {
                listener.onFileUnselected(id, path, position);
                Logger.log(logTag, "dispatchFileUnselected, path=" + path + ", position=" + position);
            }
        }
    }

    boolean isSelected(String path) {
        if (path == null) {
            throw new NullPointerException("isSelected, path == null");
        }

        return selectedPaths.contains(path);
    }

    void resetSelection(List<String> selectedPaths) {
        // The old selection is cleared before copying, so a null list throws from addAll with the
        // previous paths already gone.
        this.selectedPaths.clear();
        this.selectedPaths.addAll(selectedPaths);
        Logger.log(logTag, "resetSelect");
    }

    /**
     * Toggles the selection of the given path; returns true if it is selected now.
     */
    boolean toggleSelection(String path) {
        if (path == null) {
            throw  new NullPointerException("select, path == null");
        }

        // For example, toggling a.jpg on an empty selection adds it and returns true; toggling it
        // again removes it and returns false. remove drops only the first equal entry.
        if (this.selectedPaths.contains(path)) {
            this.selectedPaths.remove(path);
            return false;
        } else {
            this.selectedPaths.add(path);
            return true;
        }
    }

    void clearAll() {
        // Listeners go as well as paths, so anything still interested must register again after
        // this.
        selectedPaths.clear();
        listeners.clear();
    }
}
