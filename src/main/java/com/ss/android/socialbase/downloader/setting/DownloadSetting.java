package com.ss.android.socialbase.downloader.setting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Download settings read from a request's header JSON; "allowed_hosts" limits where downloads
 * may come from (none listed: any host).
 */
public class DownloadSetting {
    private final List<String> allowedHosts = new ArrayList<>();

    private DownloadSetting(JSONObject json) {
        // A null JSON, or a missing or non-array allowed_hosts, leaves the list empty, which
        // HeaderValidator reads as any host.
        JSONArray hosts = json == null ? null : json.optJSONArray("allowed_hosts");
        if (hosts != null) {
            for (int i = 0; i < hosts.length(); i++) {
                // Entries are kept in order, duplicates included.
                allowedHosts.add(hosts.optString(i));
            }
        }
    }

    public static DownloadSetting obtain(JSONObject json) {
        return new DownloadSetting(json);
    }

    /**
     * The list itself is returned, so changes made by a caller reach this setting.
     */
    public List<String> getAllowedHosts() {
        return allowedHosts;
    }
}
