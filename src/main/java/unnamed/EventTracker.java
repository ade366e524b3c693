package unnamed;

/**
 * Reports what the user did on a screen (a tool tapped, a screen shown) through Analytics.
 */
public class EventTracker {

    /**
     * Same call as logEvent; either name sends one event to Analytics.
     */
    public static void track(String category, String action) {
        Analytics.trackEvent(category, action);
    }

    public static void logEvent(String category, String action) {
        Analytics.trackEvent(category, action);
    }

    public static void logScreen(String screen) {
        Analytics.trackPageView(screen);
    }

    /**
     * Same call as logScreen.
     */
    public static void trackScreen(String screen) {
        Analytics.trackPageView(screen);
    }
}
