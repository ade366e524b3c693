// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry serves:
// it only keeps the page collection mode the app sets; nothing is collected or sent.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
