package unnamed;

/**
 * One house ad read from the promotion config: the app it promotes and what its card shows.
 */
public class AdItem {
    /**
     * No defaults: every field starts null until it is filled.
     */
    public String packageName;
    public String marketUrl;
    public String appName;
    public String description;
    public String iconPath;
    public String action;
    public String coverPath;
}
