/*
 * Stand-in for com.ss.android.socialbase.appdownloader.qv_2 of ByteDance's download SDK (Pangle), which is not rebuilt here:
 * only the members com.ss.android.downloadlib.b calls (and one lookup of its own).
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.downloadlib.addownload.g;
import com.ss.android.downloadlib.m_2;
import com.ss.android.socialbase.downloader.downloader.uv;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class qv_2 {
    private static final qv_2 INSTANCE = new qv_2();
    private final List<Object> parts = new CopyOnWriteArrayList<>();

    public static qv_2 fc() {
        return INSTANCE;
    }

    /** Keeps the parts it is handed; the stand-in runs none of them. */
    public void vf(Context context, String name, com.ss.android.downloadlib.m.uv a, com.ss.android.downloadlib.m.x b, m_2 c) {
        parts.add(a);
        parts.add(b);
        parts.add(c);
    }

    public void vf(com.ss.android.downloadlib.m.qv part) {
        parts.add(part);
    }

    public void vf(g part) {
        parts.add(part);
    }

    public void vf(com.ss.android.downloadlib.x.m part) {
        parts.add(part);
    }

    /** The download of this URL, whatever its path, or null. */
    public DownloadInfo vf(Context context, String url) {
        return uv.s(context).vf(url);
    }
}
