/*
 * Sends analytics events and keeps a lazily built JSON config. While DEBUG is true, which is its
 * initial value, events are only written to Logcat under tag "agc". Otherwise they are sent to
 * Firebase Analytics using the app context. fetchServerDomain copies the Remote Config
 * "ServerDomain" value into ServerConfig only outside debug mode and once remoteReady is true.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.ServerConfig;

import org.json.JSONObject;

public class AppConfig
{
	private static final String TAG = "agc";
	private static boolean DEBUG = true;

	private static JSONObject config;

	private static boolean remoteReady;

	/**
	 * Config which is created lazily.
	 *
	 * @return config
	 */
	@NonNull
	public static JSONObject getConfig()
	{
		init();

		if(config == null)
		{
			createConfig();
		}

		return config;
	}

	public static void logSelectContent(String type, String id)
	{
		if(DEBUG)
		{
			Log.e(TAG, "event: " + type + ", " + id);
		}
		else
		{
			Bundle bundle = new Bundle();
			// The id goes under both ITEM_ID and ITEM_NAME and is sent as a SELECT_CONTENT event.
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);

			FirebaseAnalytics.getInstance(ScreenRecorderApp.getAppContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}

	public static void logEvent(String event, String id)
	{
		if(DEBUG)
		{
			Log.e(TAG, "event: " + event + ", " + id);
		}
		else
		{
			Bundle bundle = new Bundle();
			// Here the event name itself becomes the Firebase event name, and the id is sent under
			// CONTENT_TYPE.
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, id);
			FirebaseAnalytics.getInstance(ScreenRecorderApp.getAppContext()).logEvent(event, bundle);
		}
	}

	static void initConfig()
	{
		createConfig();
	}

	private static void createConfig()
	{
		if(!DEBUG && !remoteReady)
		{
		}

		// Each call replaces config with a new empty object, so initConfig discards whatever
		// getConfig built before.
		config = new JSONObject();
	}

	static void fetchServerDomain()
	{
		if(DEBUG)
		{

		}
		else if(remoteReady)
		{
			ServerConfig.setDomain(FirebaseRemoteConfig.getInstance().getString("ServerDomain"));
		}
	}

	public static void init() { }

	public static void attachContext(Context context) {}

	public static boolean isFeatureEnabled(String s)
	{
		return FirebaseRemoteConfig.getInstance().getBoolean(s);
	}
}
