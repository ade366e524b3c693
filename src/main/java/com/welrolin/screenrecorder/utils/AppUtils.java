/*
 * Static helpers used across the app. They turn second and millisecond counts into clock strings,
 * send a file or a feedback mail through intents, map a language index to a Locale and back, open
 * a store listing or launch an app, and check an app-op and the storage permission. The two
 * feedback methods build the same comma-separated device report step by step and differ only in
 * the optional attachment. indexOfLocale scans indices up to AppConstants.languageNames.length
 * through localeForIndex, so the two must keep the same index order.
 */
package com.welrolin.screenrecorder.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.welrolin.screenrecorder.ShareProvider;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AppUtils {

    private static Pattern pattern;
    private static Pattern altPattern;

    /**
     * Picks the shortest clock layout for a duration in seconds. Zero or negative gives 00:00,
     * under a minute gives 00:SS, under an hour gives MM:SS, and anything longer gives HH:MM:SS
     * with the hour field unbounded. So 45 becomes 00:45 and 3725 becomes 01:02:05.
     */
    public static String formatClock(long durationS) {
        if (durationS <= 0) {
            return "00:00";
        } else if(durationS < 60) {
            return String.format(Locale.getDefault(), "00:%02d", durationS % 60);
        } else if (durationS < 3600) {
            return String.format(Locale.getDefault(), "%02d:%02d", durationS / 60, durationS % 60);
        } else {
            return String.format(Locale.getDefault(),
                    "%02d:%02d:%02d", durationS / 3600, (durationS % 3600) / 60, durationS % 60);
        }
    }

    /**
     * Same as formatDuration(milliseconds, false): whole seconds only, with no tenth digit.
     */
    public static String formatDuration(long milliseconds) {
        return formatDuration(milliseconds, false);
    }

    /**
     * Splits the millisecond count into hours, minutes and seconds by integer division, so partial
     * seconds are truncated. It uses MM:SS below one hour and HH:MM:SS from one hour on; with
     * displayTenth a tenth-of-second digit is appended. For example, 65450 ms gives 01:05.4 and
     * 3725450 ms gives 01:02:05.4. Locale.ENGLISH keeps ASCII digits whatever the device language.
     */
    public static String formatDuration(long milliseconds, boolean displayTenth) {
        int totalSeconds = (int) (milliseconds / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;

        if (hours == 0 && minutes == 0 && seconds == 0) {
            seconds = 0;
        }

        // The layout is chosen on the raw millisecond value, so 3599999 ms still prints the short
        // form as 59:59.
        if (milliseconds < 3600000) {
            if (displayTenth) {
                // Only the hundreds digit of the sub-second remainder is kept, with no rounding:
                // 999 ms shows as .9, not as the next second.
                long millis = milliseconds % 1000;
                milliseconds = millis / 100;
                return String.format(Locale.ENGLISH, "%02d:%02d.%d", minutes, seconds, milliseconds);
            } else
                return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        } else {
            if (displayTenth) {
                long millis = milliseconds % 1000;
                milliseconds = millis / 100;
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", hours, minutes, seconds, milliseconds);
            } else
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * Share file
     *
     * @param pkg package name
     * @param path file to share
     * @return true if success
     */
    public static boolean shareFile(String pkg, Activity activity, String path, String mimeType) {

        // A null path, activity or MIME type returns false before any intent is built. A null pkg
        // is allowed and leaves the choice of receiving app to the system.
        if (path == null || activity == null || mimeType == null)
            return false;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The stream extra carries whatever Uri ShareProvider.getShareUri returns for the file;
        // the read-grant flag added below lets the receiver open it.
        shareIntent.putExtra(Intent.EXTRA_STREAM, ShareProvider.getShareUri(new File(path)));
        shareIntent.setType(mimeType);
        // setFlags replaces every flag, so it has to run before addFlags; in the other order the
        // read grant would be wiped.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (pkg != null)
            shareIntent.setPackage(pkg);

        // Any exception from startActivity, such as ActivityNotFoundException when no app matches
        // the package or type, is logged and reported as false.
        try {
            activity.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Close db cursor quietly
     *
     * @param c db cursor
     */
    public static void closeQuietly(Cursor c) {

        // Null cursors are ignored and close failures are only logged, so the call never throws.
        if (c == null)
            return;

        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve file's name in path
     *
     * @return file's name path
     */
    @NonNull
    public static String getFileName(String path) {

        // Never returns null: when no name can be taken from the path, the result is an empty
        // string.
        return getFileNameOrDefault(path, "");
    }

    /**
     * Get file's name in path or return the default value
     *
     * @return file's name path if possible or defaultValue
     */
    public static String getFileNameOrDefault(String path, String defaultValue) {

        if (path == null)
            return defaultValue;

        String lastSegment = null;
        // The name starts after whichever of the last '/' or ':' comes later. For example,
        // "a/b/clip.mp4?x=1" yields "clip.mp4". A path with neither separator, such as plain
        // "clip.mp4", or one ending in a separator, yields defaultValue.
        int start = Math.max(path.lastIndexOf('/'), path.lastIndexOf(':'));
        if (start >= 0) {
            start++;
            int end = path.lastIndexOf('?');
            // The end > start test ignores a '?' that sits before the separator. For "a?b/c", the
            // '?' at index 1 lies before start 4, so the result is "c".
            lastSegment = (end > start) ?
                    path.substring(start, end) : path.substring(start);
        }

        return TextUtils.isEmpty(lastSegment) ? defaultValue : lastSegment;
    }

    /**
     * Uppercases with the locale from the context's configuration, so language-specific case rules
     * apply. Because toString() is set back as a plain String, any styled spans on the text are
     * dropped.
     */
    public static void setUppercaseText(TextView v, Context ctx) {

        String text = v.getText().toString();
        text = text.toUpperCase(ctx.getResources().getConfiguration().locale);
        v.setText(text);
    }

    /**
     * Builds a plain-text device report and opens a chooser for an ACTION_SEND_MULTIPLE intent
     * addressed to the support mailbox. When the email argument is non-empty, it heads the body,
     * followed by five newlines. The subject is the given subject plus the version name.
     */
    public static void sendFeedbackEmail(Activity activity, String email, String extraInfo, String subject) {

        StringBuilder contentBuilder = new StringBuilder();
        if (email != null && !email.equals("")) {
            contentBuilder.append(email).append('\n').append('\n').append('\n').append('\n').append('\n');
        }
        // The version name and code are literals here, and the subject builder below repeats the
        // same name, so a version change needs both places updated.
        contentBuilder.append("ScreenRecord ").append("1.4.3.1").append('_')
                .append(31431).append('\n').append('\n');

        if (extraInfo != null) {
            // The trailing comma makes extraInfo the first field of the comma-separated report
            // that follows.
            contentBuilder.append(extraInfo).append(',');
        }

        // model
        contentBuilder.append("Model:").append(android.os.Build.MODEL);
        // OS
        contentBuilder.append(",OS:").append('v').append(android.os.Build.VERSION.RELEASE);
        // CPU
        contentBuilder.append(",CPU:");
        // From API 21 every entry of SUPPORTED_ABIS is listed, each followed by a comma, as in
        // [arm64-v8a,armeabi-v7a,]. Older releases print CPU_ABI alone, and the bracketed pair
        // only when CPU_ABI2 is non-null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (android.os.Build.SUPPORTED_ABIS != null) {
                contentBuilder.append('[');
                for (String abi : android.os.Build.SUPPORTED_ABIS) {
                    contentBuilder.append(abi).append(',');
                }
                contentBuilder.append(']');
            }
        } else {
            if (android.os.Build.CPU_ABI2 != null)
                contentBuilder.append('[');

            contentBuilder.append(android.os.Build.CPU_ABI);

            if (android.os.Build.CPU_ABI2 != null)
                contentBuilder.append(',').append(android.os.Build.CPU_ABI2).append(']');
        }

        // screen size
        contentBuilder.append(",ScreenSize:").append(activity.getResources().getDisplayMetrics().widthPixels)
                .append('x').append(activity.getResources().getDisplayMetrics().heightPixels);
        // screen density
        contentBuilder.append(",Screen density:").append(activity.getResources().getDisplayMetrics().densityDpi);
        // total memory
        contentBuilder.append(",Total Memory:").append(MemoryUtils.getTotalMemoryMb());
        // free memory
        contentBuilder.append(",Free Memory:").append(MemoryUtils.getFreeMemoryMb()).append('M');
        // time zone
        contentBuilder.append(',').append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        // performance mode
        contentBuilder.append(",PerformanceMode:")
                .append(PrefsUtils.getPreferences(activity).getBoolean("BasicScreenRecorderMode", ScreenRecorderApp.getInstance().isHdMode()));

        // Uses the same action and octet-stream type as the attachment variant, but no
        // EXTRA_STREAM is added here.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("application/octet-stream");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});

        StringBuilder subjectBuilder = new StringBuilder();
        subjectBuilder.append(subject).append(' ').append("1.4.3.1");

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectBuilder.toString());
        emailIntent.putExtra(Intent.EXTRA_TEXT, contentBuilder.toString());

        // When the mail package is enabled, the intent is bound to it and FLAG_ACTIVITY_NEW_TASK
        // is set; otherwise the chooser offers every matching app.
        if (isGmailInstalled(activity)) {
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(Intent.createChooser(emailIntent, subjectBuilder.toString()));
    }

    /**
     * Builds the same report and intent as sendFeedbackEmail. The file is added as a one-element
     * Uri list from ShareProvider only when it is non-null and exists; otherwise the mail goes out
     * without EXTRA_STREAM.
     */
    public static void sendFeedbackEmailWithAttachment(Activity activity, String email, String extraInfo, String subject, File attachment) {

        StringBuilder contentBuilder = new StringBuilder();
        if (email != null && !email.equals("")) {
            contentBuilder.append(email).append('\n').append('\n').append('\n').append('\n').append('\n');
        }
        contentBuilder.append("ScreenRecord ").append("1.4.3.1").append('_')
                .append(31431).append('\n').append('\n');

        if (extraInfo != null) {
            contentBuilder.append(extraInfo).append(',');
        }

        // model
        contentBuilder.append("Model:").append(android.os.Build.MODEL);
        // OS
        contentBuilder.append(",OS:").append('v').append(android.os.Build.VERSION.RELEASE);
        // CPU
        contentBuilder.append(",CPU:");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (android.os.Build.SUPPORTED_ABIS != null) {
                contentBuilder.append('[');
                for (String abi : android.os.Build.SUPPORTED_ABIS) {
                    contentBuilder.append(abi).append(',');
                }
                contentBuilder.append(']');
            }
        } else {
            if (android.os.Build.CPU_ABI2 != null)
                contentBuilder.append('[');

            contentBuilder.append(android.os.Build.CPU_ABI);

            if (android.os.Build.CPU_ABI2 != null)
                contentBuilder.append(',').append(android.os.Build.CPU_ABI2).append(']');
        }

        // screen size
        contentBuilder.append(",ScreenSize:").append(activity.getResources().getDisplayMetrics().widthPixels)
                .append('x').append(activity.getResources().getDisplayMetrics().heightPixels);
        // screen density
        contentBuilder.append(",Screen density:").append(activity.getResources().getDisplayMetrics().densityDpi);
        // total memory
        contentBuilder.append(",Total Memory:").append(MemoryUtils.getTotalMemoryMb());
        // free memory
        contentBuilder.append(",Free Memory:").append(MemoryUtils.getFreeMemoryMb()).append('M');
        // time zone
        contentBuilder.append(',').append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        // performance mode
        contentBuilder.append(",PerformanceMode:")
                .append(PrefsUtils.getPreferences(activity).getBoolean("BasicScreenRecorderMode", ScreenRecorderApp.getInstance().isHdMode()));

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("application/octet-stream");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});

        StringBuilder subjectBuilder = new StringBuilder();
        subjectBuilder.append(subject).append(' ').append("1.4.3.1");

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectBuilder.toString());
        emailIntent.putExtra(Intent.EXTRA_TEXT, contentBuilder.toString());
        // The list is sized for exactly one Uri, the only attachment this method supports.
        ArrayList<Uri> uris = new ArrayList<>(1);
        if (attachment != null && attachment.exists()) {
            uris.add(ShareProvider.getShareUri(attachment));
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        if (isGmailInstalled(activity)) {
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(Intent.createChooser(emailIntent, subjectBuilder.toString()));
    }

    /**
     * Enabled and default states both count as installed; an unknown package gives false through
     * MiscUtils.isPackageEnabled.
     */
    public static boolean isGmailInstalled(Context context) {

        return MiscUtils.isPackageEnabled(context, "com.google.android.gm");
    }

    /**
     * Maps indices 0 to 27 to fixed locales. Any other value, negative included, yields the system
     * configuration's locale. Reordering these cases changes what an index means for
     * indexOfLocale.
     */
    public static Locale localeForIndex(Context context, int idx) {

        Locale locale;
        switch (idx) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = new Locale("pt");
                break;
            case 2:
                locale = new Locale("es");
                break;
            case 3:
                locale = new Locale("ru");
                break;
            case 4:
                locale = new Locale("in");
                break;
            case 5:
                locale = new Locale("tr");
                break;
            case 6:
                locale = new Locale("ar");
                break;
            case 7:
                locale = Locale.GERMANY;
                break;
            case 8:
                locale = Locale.FRENCH;
                break;
            case 9:
                locale = new Locale("it");
                break;
            case 10:
                locale = Locale.JAPANESE;
                break;
            case 11:
                locale = Locale.KOREAN;
                break;
            case 12:
                locale = new Locale("ms");
                break;
            case 13:
                locale = new Locale("pl");
                break;
            case 14:
                locale = new Locale("ro");
                break;
            case 15:
                locale = new Locale("uk");
                break;
            case 16:
                locale = new Locale("cs");
                break;
            case 17:
                locale = new Locale("nl");
                break;
            case 18:
                // Only this entry carries a country, but indexOfLocale compares language codes
                // alone, so the country plays no part in matching.
                locale = new Locale("th", "TH");
                break;
            case 19:
                locale = new Locale("vi");
                break;
            case 20:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 21:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 22:
                locale = new Locale("hi");
                break;
            case 23:
                locale = new Locale("hu");
                break;
            case 24:
                locale = new Locale("fa");
                break;
            case 25:
                locale = new Locale("sv");
                break;
            case 26:
                locale = new Locale("da");
                break;
            case 27:
                locale = new Locale("el");
                break;
            default:
                // Resources.getSystem() reflects the device-wide setting rather than any
                // configuration the app applied to its own resources.
                locale = Resources.getSystem().getConfiguration().locale;
                break;
        }

        return locale;
    }

    /**
     * Returns the first index whose locale has the same language code, so regions are ignored: a
     * zh_TW locale matches index 20 (SIMPLIFIED_CHINESE) before it can reach 21. No match, or any
     * exception during the scan such as a null locale, returns 0, the English entry.
     */
    public static int indexOfLocale(Context context, Locale locale) {

        try {
            for (int i = 0; i < AppConstants.languageNames.length; i++) {
                if (localeForIndex(context, i).getLanguage().equals(locale.getLanguage()))
                    return i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Tries up to four routes in order, each failure being logged before falling through to the
     * next. First it launches the installed app, then it opens the market link in the store's main
     * activity. Next it opens the web link inside the store package, and last it opens the web
     * link with any handler. Without the store package, only the final web-link step runs. referqs
     * is appended verbatim after id=packageName, so it needs to begin with '&' to form a separate
     * query parameter.
     */
    public static void openAppStore(Context context, String packageName, String referqs) {

        String marketLink = "market://details?id=" + packageName;
        String webLink = "https://play.google.com/store/apps/details?id=" + packageName;

        if (referqs != null) {
            marketLink += referqs;
            webLink += referqs;
        }

        if (MiscUtils.isPackageEnabled(context, "com.android.vending")) {
            // launch the app itself if it is installed
            try {
                // If the target package is installed with a launch intent, that app is opened
                // instead of its listing and the method returns here.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Uri uri = Uri.parse(marketLink);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Names one activity class explicitly; if it cannot be started, the exception
                // sends control to the web-link attempts.
                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception anfe) {
                anfe.printStackTrace();

                // This retry keeps the store package but swaps to the web form of the link.
                try {
                    Uri uri = Uri.parse(webLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                    // The final attempt drops the package restriction so any browser can handle
                    // the web link.
                    try {
                        Uri uri = Uri.parse(webLink);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            try {
                Uri uri = Uri.parse(webLink);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null arguments return early. A package without a launch intent leaves launchIntent null; the
     * resulting NullPointerException is caught and logged like any start failure.
     */
    public static void launchApp(Context context, String packageName) {

        if (packageName == null || context == null)
            return;

        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        try {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Looks up the int-code checkOpNoThrow overload by reflection and queries the op for this
     * process's uid and package. It returns true only for MODE_ALLOWED; a missing method, a failed
     * invocation or any other exception yields false.
     */
    public static boolean isAppOpAllowed(Context context) {

        AppOpsManager appOpsManager = ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE));

        int status;

        try {
            Method method = appOpsManager.getClass().getMethod(
                    "checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class
            );

            status = (Integer) method.invoke(
                    appOpsManager,
                    10021,
                    android.os.Process.myUid(),
                    context.getPackageName()
            );
        } catch (Exception e) {
            return false;
        }

        return status == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestStoragePermission(Activity activity) {

        if (activity == null)
            return;

        // Requests only WRITE_EXTERNAL_STORAGE, and only on API 29 and up when write is already
        // granted but read is not; 6481 is the request code passed back to the activity's result
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6481);
        }
    }
}
