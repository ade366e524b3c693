/*
 * Forwards tracking calls to AppConfig's logging methods and routes toast requests to one
 * ToastDelegate, which is registered once through setDelegate. Click, page-view and plain events
 * go through AppConfig.logSelectContent, with their type and id strings built here.
 * trackEventInternal goes through AppConfig.logEvent instead. Every toast method returns without
 * doing anything while no delegate is set, or when its key or content text is empty.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class Analytics
{
	public static void trackClick(String page, String field)
	{
		// For page "Home" and field "Save" this logs type "Click_Home" and id "HomeClick_Save"; no
		// separator is placed between the page and "Click_".
		AppConfig.logSelectContent("Click_" + page, page + "Click_" + field);
	}

	public static void trackEvent(String event, String value)
	{
		AppConfig.logSelectContent(event, value);
	}

	static void trackEventInternal(String event, String value)
	{
		AppConfig.logEvent(event, value);
	}

	public static void trackPageView(String tag)
	{
		// A tag "Edit" becomes id "PV_Edit" under the shared type "PV".
		AppConfig.logSelectContent("PV", "PV_" + tag);
	}

	public static void logException(Throwable throwable)
	{
	}

    private static ToastDelegate delegate = null;

    /**
     * The first non-null delegate wins and later calls are ignored; passing null leaves the slot
     * open.
     */
    public static void setDelegate(ToastDelegate dele) {
        if (delegate == null) {
            delegate = dele;
        }
    }

    public static void showToast(Context context, String errorKey, String param) {
        if (delegate == null) {
            return;
        }
        if (TextUtils.isEmpty(errorKey)) {
            return;
        }
        delegate.showMessage(context, errorKey, param);
    }

    public static void showToast(Context context, String content) {
        showFormattedToast(context, content, null, null);
    }

    public static void showFormattedToast(Context context, String content, String[] formatted, Object[] w) {
        if (delegate == null) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        delegate.showFormattedMessage(context, content, formatted, w);
    }

    public static void showActivityToast(Activity activity, String content) {
        if (delegate == null) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        delegate.showToast(activity, content);
    }

    /** An event with its value, logged through the app's analytics (Analytics.trackEvent). */
    public static void logEvent(Context context, String event, String value) {
        Analytics.trackEvent(event, value);
    }

    /** A picker wall coming on screen, logged as a page view. */
    public static void logWallShown(Activity activity, String wallName) {
        Analytics.trackPageView(wallName);
    }

    /** A screen coming on, logged as a page view. */
    public static void logScreen(Activity activity, String screenName) {
        Analytics.trackPageView(screenName);
    }
}
