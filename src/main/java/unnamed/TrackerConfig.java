/*
 * Holds tracker ids for main, feature, export, share, session, screen, purchase, edit, ad and
 * social events, plus an analytics callback. Every setter returns this, so calls chain. For
 * example, new TrackerConfig().setMainId(a).setAdId(b) changes two ids and leaves the rest at
 * their defaults. No value is checked; null or empty ids are stored as given.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class TrackerConfig {
    /**
     * Any id not set before it is read keeps its default.
     */
    private String mainId = "UA-XXXXXXXX-1";
    private String featureId = "UA-XXXXXXXX-1";
    private String exportId = "UA-XXXXXXXX-1";
    private String shareId = "UA-XXXXXXXX-1";
    /**
     * The session id default differs from the other nine ids, which all share one default.
     */
    private String sessionId = "UA-XXXXXXXX-2";
    private String screenId = "UA-XXXXXXXX-1";
    private String purchaseId = "UA-XXXXXXXX-1";
    private String editId = "UA-XXXXXXXX-1";
    private String adId = "UA-XXXXXXXX-1";
    private String socialId = "UA-XXXXXXXX-1";
    /**
     * Null until setCallback is called.
     */
    private Analytics.Callback callback;

    public String getMainId() {
        return mainId;
    }

    public TrackerConfig setMainId(String mainId) {
        this.mainId = mainId;
        return this;
    }

    public String getFeatureId() {
        return featureId;
    }

    public TrackerConfig setFeatureId(String featureId) {
        this.featureId = featureId;
        return this;
    }

    public String getExportId() {
        return exportId;
    }

    public TrackerConfig setExportId(String exportId) {
        this.exportId = exportId;
        return this;
    }

    public String getShareId() {
        return shareId;
    }

    public TrackerConfig setShareId(String shareId) {
        this.shareId = shareId;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public TrackerConfig setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getScreenId() {
        return screenId;
    }

    public TrackerConfig setScreenId(String screenId) {
        this.screenId = screenId;
        return this;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public TrackerConfig setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
        return this;
    }

    public String getEditId() {
        return editId;
    }

    public TrackerConfig setEditId(String editId) {
        this.editId = editId;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public TrackerConfig setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public String getSocialId() {
        return socialId;
    }

    public TrackerConfig setSocialId(String socialId) {
        this.socialId = socialId;
        return this;
    }

    public Analytics.Callback getCallback() {
        return callback;
    }

    /**
     * Passing null clears a callback set earlier.
     */
    public TrackerConfig setCallback(Analytics.Callback callback) {
        this.callback = callback;
        return this;
    }
}
