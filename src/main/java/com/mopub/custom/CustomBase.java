/*
 * Reads two optional timing values from a server-extras map and copies them into an ad response
 * builder. When a value is missing or unparsable, it logs the custom event name taken from the
 * JSON config instead. Both public methods share one lenient integer parser. The timeout is passed
 * through unchanged as milliseconds, while the refresh time is read as seconds and scaled by 1000.
 */
package com.mopub.custom;

import androidx.annotation.Nullable;

import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.ResponseHeader;
import com.mopub.network.AdResponse;
import com.mopub.network.HeaderUtils;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CustomBase {
    /**
     * Returns null for null input or for text neither parser accepts. Strict parseInt is tried
     * first, then a US-locale integer-only parse of the trimmed text, so " 42 " gives 42, "1,000"
     * gives 1000 and "12.7" gives 12.
     */
    @Nullable
    private static Integer parseIntegerOrNull(final String refreshSeconds) {
        Integer refreshSecondsInt = null;
        if (refreshSeconds == null) {
            return refreshSecondsInt;
        }
        try {
            refreshSecondsInt = Integer.parseInt(refreshSeconds);
        } catch (Exception e) {
            e.printStackTrace();
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setParseIntegerOnly(true);
            try {
                Number number = nf.parse(refreshSeconds.trim());
                refreshSecondsInt = number.intValue();
            } catch (Exception e1) {

            }
        }
        return refreshSecondsInt;
    }

    public static void setAdTimeoutDelayMilliseconds(final JSONObject customEventNativeFactory, final Map<String, String> serverExtras, final AdResponse.Builder builder) {
        final String timeout = MapUtils.getOrDefault(serverExtras, ResponseHeader.AD_TIMEOUT.getKey(), null);
        final Integer refreshSeconds = parseIntegerOrNull(timeout);
        if (refreshSeconds != null) {
            // The parsed value goes to the builder unscaled, so this extra is taken as
            // milliseconds.
            builder.setAdTimeoutDelayMilliseconds(refreshSeconds);
        } else {
            String classname = HeaderUtils.extractHeader(customEventNativeFactory, ResponseHeader.CUSTOM_EVENT_NAME);
            MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, classname + "- No ad timeout delay set in the background");
        }
    }


    public static void setRefreshTimeMilliseconds(final JSONObject customEventNativeFactory, final Map<String, String> serverExtras, final AdResponse.Builder builder) {
        final String timeout = MapUtils.getOrDefault(serverExtras, "refresh_time", null);
        final Integer refreshSeconds = parseIntegerOrNull(timeout);
        if (refreshSeconds != null) {
            // Seconds become milliseconds here, so a refresh_time of 30 becomes 30000.
            builder.setRefreshTimeMilliseconds(1000 * refreshSeconds);
        } else {
            String classname = HeaderUtils.extractHeader(customEventNativeFactory, ResponseHeader.CUSTOM_EVENT_NAME);
            MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, classname + "- No ad refresh time set in the background");
        }
    }

}
