/*
 * Converts dp to pixels, builds resource URIs and turns a throwable into text.
 */
package com.welrolin.screenrecorder.edit;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Unit, resource and error-text helpers of the brush. */
public class AppUtils {

    public static int dpToPx(Context context, float dp) {
        // The result is truncated, not rounded: 10dp at density 2.625 is 26.25px and gives 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** android.resource://package/type/name of a resource id. */
    public static Uri resourceToUri(Context context, int resourceId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getResources().getResourcePackageName(resourceId) + '/'
                + context.getResources().getResourceTypeName(resourceId) + '/'
                + context.getResources().getResourceEntryName(resourceId));
    }

    public static String stackTraceOf(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The text holds the whole trace, including any "Caused by" chain.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
