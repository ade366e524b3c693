package com.jalralin.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Told what the user did in an error or feedback dialog. The dialog puts the feedback text
 * under "Msg.Report" and the mail subject under "Msg.Subject" before onPositiveClick, which
 * hands on to onReport. Subclasses override the hooks they need.
 */
public abstract class AbstractClickWrapper {
    /**
     * One map per dialog use. A later putExtra under the same key replaces the earlier value, and
     * a missing key reads null.
     */
    private final Map<String, String> extras = new HashMap<>();

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public void onPositiveClick() {
        // By default a positive click is treated as a report.
        onReport();
    }

    public void onReport() {
    }

    public void onNegativeClick() {
    }

    public void onCancel() {
    }

    public void onDismiss() {
    }

    public void onFaqClicked() {
    }

    public void onContactClicked() {
    }
}
