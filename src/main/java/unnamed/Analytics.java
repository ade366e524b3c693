package unnamed;

public class Analytics
{
	public static void trackClick(String page, String field)
	{
		// For page Home and field Save this sends type "Click_Home" and id "HomeClick_Save".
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
		AppConfig.logSelectContent("PV", "PV_" + tag);
	}

	public static void logException(Throwable throwable)
	{
	}
}
