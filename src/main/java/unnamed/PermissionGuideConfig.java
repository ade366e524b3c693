package unnamed;

import com.cylalor.permissionguide.utils.GuideDownloader;

/**
 * What the app tells the permission guide: its name and icon, where guide data is kept and
 * fetched, and which guides to skip.
 */
public class PermissionGuideConfig {
    public String appName;
    public int iconResId;
    /**
     * Defaults: a title shown; every other flag off, nothing skipped.
     */
    public boolean showTitle = true;
    public String storageDir;
    public String downloadUrl;
    public boolean disableAutoStart;
    public boolean skipDirectLaunch;
    public GuideDownloader.Callback callback;
}
