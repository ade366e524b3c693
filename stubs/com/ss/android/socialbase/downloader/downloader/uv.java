/*
 * Stand-in for com.ss.android.socialbase.downloader.downloader.uv of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls (and one lookup of its own).
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.downloadlib.m.qv;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class uv {
    private static final uv INSTANCE = new uv();
    private final Map<String, DownloadInfo> tasks = new ConcurrentHashMap<>();
    private final List<qv> parts = new CopyOnWriteArrayList<>();

    /** The one downloader of the process. */
    public static uv s(Context context) {
        return INSTANCE;
    }

    public void vf(qv part) {
        parts.add(part);
    }

    /** The download of this URL and path, or null; the stand-in starts none, so it holds none. */
    public DownloadInfo s(String url, String path) {
        return url == null ? null : tasks.get(url + "\n" + path);
    }

    /** The download of this URL, whatever its path, or null. */
    public DownloadInfo vf(String url) {
        for (Map.Entry<String, DownloadInfo> e : tasks.entrySet()) {
            if (e.getKey().startsWith(url + "\n")) {
                return e.getValue();
            }
        }
        return null;
    }
}
