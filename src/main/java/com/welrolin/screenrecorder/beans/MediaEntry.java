package com.welrolin.screenrecorder.beans;

/**
 * One entry of an FAQ list: its question (name), its answer (path), whether it is open (checked)
 * and whether it carries the "new" badge (flagged). Index 1 marks a page entry, 0 a question.
 */
public class MediaEntry {
    private final String name;
    private final String path;
    private boolean checked;
    private boolean flagged;
    private int index;

    /**
     * flagged starts false; name and path are fixed, while checked and flagged can change.
     */
    public MediaEntry(String name, String path, boolean checked) {
        this.name = name;
        this.path = path;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Opening or closing the answer only changes this flag.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getIndex() {
        return index;
    }
}
