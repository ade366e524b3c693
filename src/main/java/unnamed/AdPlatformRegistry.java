/*
 * Holds one lazily created, process-wide map from string tags to ad platforms, filled through
 * register.
 */
package unnamed;

import java.util.HashMap;

public class AdPlatformRegistry {
    private HashMap<String, AdPlatform> platformMap = new HashMap<>();

    private AdPlatformRegistry() {
    }

    public static AdPlatformRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Registering a tag that already exists replaces its earlier platform.
     */
    public void register(String tag,AdPlatform platform) {
        platformMap.put(tag, platform);
    }

    private static final class SingletonHolder {
        private static final AdPlatformRegistry INSTANCE = new AdPlatformRegistry();
    }
}
