/*
 * Keeps one process-wide instance, built lazily by vf(Context). Its constructor stores an ei
 * instance, a new x_2 and a start timestamp, runs the start-up steps in s(Context), and only then
 * takes a vf_2 from vf_2.vf(). Most action methods do no work on the calling thread. Each packs
 * its arguments into a Runnable given to s.vf, and that Runnable passes the same arguments to the
 * stored ei instance through the static s(b). Getters return the stored objects, and cy() fills
 * its field on first use.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.g;
import com.ss.android.downloadlib.addownload.n;
import com.ss.android.downloadlib.addownload.s.x;
import com.ss.android.downloadlib.cy.s;
import com.ss.android.downloadlib.m.cy;
import com.ss.android.downloadlib.m.qv;
import com.ss.android.socialbase.downloader.downloader.m;
import com.ss.android.socialbase.downloader.downloader.uv;
import com.ss.android.vf.vf.m.vf.vf;
import com.ss.android.vf.vf.s.kk;
import com.ss.android.vf.vf.s.yq;

public class b {

    /**
     * Start time in milliseconds, set when the instance is built and reset by m(); s() returns it.
     */
    private long x_3;
    private final ei m_3;
    /**
     * Volatile so that the unlocked first check in vf(Context) sees a fully built instance once
     * another thread has stored it.
     */
    private static volatile b vf;
    private final com.ss.android.s.vf.vf_2 qv;
    private final com.ss.android.vf.vf.vf_2 s_3;
    private com.ss.android.s.vf.s_2 cy;

    private ei ei() {
        return m_3;
    }

    private b(Context context) {
        m_3 = ei.vf();
        s_3 = new x_2();
        x_3 = System.currentTimeMillis();
        s(context);
        qv = vf_2.vf();
    }

    public static ei s(b sdk) {
        return sdk.ei();
    }

    private void s(Context context) {
        // This runs before the steps that follow, which read the context back through
        // n.getContext() rather than using the argument.
        n.vf(context);
        uv.s(n.getContext());
        x.vf().s();
        com.ss.android.socialbase.appdownloader.qv_2.fc().vf(n.getContext(), "misc_config", new com.ss.android.downloadlib.m.uv(),
                new com.ss.android.downloadlib.m.x(context),
                new m_2());
        // One qv object is registered with both qv_2.fc() and uv.s(context), so the two share the
        // same instance.
        qv product = new qv();
        com.ss.android.socialbase.appdownloader.qv_2.fc().vf(product);
        uv.s(context).vf(product);
        com.ss.android.socialbase.appdownloader.qv_2.fc().vf(new g());
        m.vf(new cy());
        com.ss.android.socialbase.appdownloader.qv_2.fc().vf(com.ss.android.downloadlib.x.m.vf());
    }

    /**
     * Creates the shared instance on the first call, under the class lock, so no call returns null.
     */
    public static b vf(final Context context) {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each building one.
        if (vf == null) {
            synchronized (b.class) {
                if (vf == null) {
                    vf(new b(context));
                }
            }
        }
        return vf;
    }

    /**
     * Replaces the shared instance with no check; it is called from vf(Context).
     */
    public static b vf(b sdk) {
        vf = sdk;
        return sdk;
    }

    public com.ss.android.s.vf.s_2 cy() {
        // Filled from s_2.vf() on the first call and returned as is on later calls.
        if (cy == null) {
            cy = s_2.vf();
        }
        return cy;
    }

    public void m() {
        x_3 = System.currentTimeMillis();
    }

    public com.ss.android.s.vf.vf_2 qv() {
        return qv;
    }

    public long s() {
        return x_3;
    }

    public com.ss.android.socialbase.downloader.model.DownloadInfo s(String downloadUrl) {
        // A null or empty URL returns null without any lookup.
        return TextUtils.isEmpty(downloadUrl) ? null : com.ss.android.socialbase.appdownloader.qv_2.fc().vf(n.getContext(), downloadUrl);
    }

    public void uv() {
        cy_2.vf().x();
    }

    public com.ss.android.socialbase.downloader.model.DownloadInfo vf(String downloadUrl, String filePath, boolean ignoreFilePath) {
        // Only an empty path together with ignoreFilePath true falls back to the URL-only lookup;
        // an empty path with ignoreFilePath false still goes to uv.s(...).s(url, path) with that
        // empty path.
        if (TextUtils.isEmpty(filePath) && ignoreFilePath) {
            return s(downloadUrl);
        }
        com.ss.android.socialbase.downloader.model.DownloadInfo downloadInfo = uv.s(n.getContext()).s(downloadUrl, filePath);
        return downloadInfo;
    }

    public com.ss.android.vf.vf.vf_2 vf() {
        return s_3;
    }

    public com.ss.android.vf.vf.vf_2 vf(String tag) {
        // A tag-specific object is returned only when a delegator exists and its vf(tag) accepts
        // the tag; a null delegator or a refused tag yields the shared s_3.
        com.ss.android.vf.vf.s.x delegator = uv_2.vf().s();
        if (delegator != null && delegator.vf(tag)) {
            return delegator.s(tag);
        }
        return s_3;
    }

    public void vf(final Context context, final int actionType, final com.ss.android.vf.vf.m.qv clickInfo, final com.ss.android.vf.vf.m.m config) {
        s.vf(new Runnable() {
            @Override
            public void run() {
                s(b.this).vf(context, actionType, clickInfo, config);
            }
        });
    }

    public void vf(vf listener) {
        // Unlike the overloads around it, this runs on the caller's thread, straight on the ei
        // instance.
        ei().vf(listener);
    }

    public void vf(final String tag, final int actionType) {
        s.vf(new Runnable() {
            @Override
            public void run() {
                s(b.this).vf(tag, actionType);
            }
        });
    }

    public void vf(final String rawUrl, final long taskID, final int actionType, final com.ss.android.vf.vf.m.s permInfo, final com.ss.android.vf.vf.m.vf_2 listener) {
        s.vf(new Runnable() {
            @Override
            public void run() {
                s(b.this).vf(rawUrl, taskID, actionType, permInfo, listener);
            }
        });
    }

    public void vf(final String tag, final long validityPeriod, final int maxSize, final com.ss.android.vf.vf.m.s info, final com.ss.android.vf.vf.m.vf_2 source, final kk reporter) {
        s.vf(new Runnable() {
            @Override
            public void run() {
                s(b.this).vf(tag, validityPeriod, maxSize, info, source, reporter);
            }
        });
    }

    public void vf(final String packageName, final long timeoutMs, final int retries, final com.ss.android.vf.vf.m.s needAuth, final com.ss.android.vf.vf.m.vf_2 fallback, final yq options, final kk callback) {
        s.vf(new Runnable() {
            @Override
            public void run() {
                s(b.this).vf(packageName, timeoutMs, retries, needAuth, fallback, options, callback);
            }
        });
    }

    public void vf(final String tag, final boolean enable) {
        s.vf(new Runnable() {
            @Override
            public void run() {
                s(b.this).vf(tag, enable);
            }
        });
    }

    public String x() {
        return n.g();
    }
}
