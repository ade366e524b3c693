/*
 * Builds Android intents for opening links, store subscriptions, social apps and the system
 * content pickers, and starts a gallery pick from a fragment. The app-specific builders ask
 * PackageManager whether a given app is installed and then target it directly; otherwise they
 * leave a plain ACTION_VIEW intent for the system to resolve. startGalleryIntent logs the attempt,
 * tries pickIntent and falls back to getContentIntent, and both of those add the MIME list from
 * mimeTypesFor.
 */
package com.jalralin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.AppContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IntentUtils {

    /**
     * A source-retained annotation used only to hold the MIME type arrays; its fields are
     * implicitly public static final.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MimeTypes {
        String[] ANY_TYPE = {"*/*"};
        String[] IMAGE_TYPE = {"image/*"};
        String[] VIDEO_TYPE = {"video/*"};
        String[] IMAGE_VIDEO_TYPE = {"image/*", "video/*"};
    }

    public static String[] mimeTypesFor(String mimeType) {
        switch (mimeType) {
            case "image/*":
                return MimeTypes.IMAGE_TYPE;
            case "video/*":
                return MimeTypes.VIDEO_TYPE;
            case "*/*":
                return MimeTypes.IMAGE_VIDEO_TYPE;
            default:
                return MimeTypes.ANY_TYPE;
        }
    }

    public static Intent viewUrlIntent(String url) {
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "http://" + url;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent subscriptionsIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
        // NO_HISTORY keeps the store page off the back stack once the user leaves it, and
        // NEW_DOCUMENT opens it as its own task entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    public static Intent soundcloudIntent(PackageManager pm, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, which leaves the
            // intent untargeted for any browser or other handler.
            if (pm.getPackageInfo("com.soundcloud.android", 0) != null) {
                intent.setPackage("com.soundcloud.android");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return intent;
    }

    public static Intent youtubeIntent(PackageManager pm, String url) {
        Intent intent;
        // An 11-character value is opened with the vnd.youtube scheme; anything else is parsed as
        // a full URL.
        if (url.length() == 11) {
            // An 11-character string is treated as a video id
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            if (pm.getPackageInfo("com.google.android.youtube", 0) != null) {
                intent.setPackage("com.google.android.youtube");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return intent;
    }

    public static Intent instagramIntent(PackageManager pm, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            PackageInfo info = pm.getPackageInfo("com.instagram.android", 0);
            if (info != null) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                final String username = url.substring(url.lastIndexOf("/") + 1);
                intent.setData(Uri.parse("http://instagram.com/_u/" + username));
                intent.setPackage("com.instagram.android");
                return intent;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Analytics.logEvent(AppContext.getContext(), "IntentException", "Instagram", "NameNotFoundException");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Analytics.logEvent(AppContext.getContext(), "IntentException", "Instagram", "IndexOutOfBoundsException");
        } catch (Throwable e) {
            e.printStackTrace();
            Analytics.logEvent(AppContext.getContext(), "IntentException", "Instagram", "Throwable");
        }
        // Reached when the app is missing or building the app link failed; the URL is then opened
        // as a plain view link.
        intent.setData(Uri.parse(url));
        return intent;
    }

    public static Intent facebookIntent(PackageManager pm, String url) {
        Uri uri;
        try {
            // Only the exception from this lookup matters. If the lookup succeeds, the page is
            // wrapped in the Facebook app's facewebmodal link.
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent getContentIntent(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // EXTRA_MIME_TYPES exists only from API 19 (KitKat), so older releases get just the single
        // type set on the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesFor(mimeType));
        }
        return intent;
    }

    public static Intent pickIntent(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesFor(mimeType));
        }
        return intent;
    }

    public static boolean startGalleryIntent(Fragment fragment, String mimeType, int requestCode) {
        ReportUtils.appendLog("Main:selectFromGallery");
        // Requires an attached fragment; otherwise the method logs and returns false without
        // starting anything.
        if (fragment != null && fragment.getActivity() != null) {
            try {
                Analytics.trackEvent(fragment.getActivity(), "SelectFromGallery", mimeType, "StartActionPick");
                fragment.startActivityForResult(IntentUtils.pickIntent(fragment.getActivity(), mimeType), requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.trackEvent(fragment.getActivity(), "SelectFromGallery", mimeType, "StartActionPickFailed");
                // If ACTION_PICK cannot be started, for instance when no activity handles it,
                // ACTION_GET_CONTENT is tried with the same type and request code. The method
                // returns false only when both attempts fail.
                try {
                    Analytics.trackEvent(fragment.getActivity(), "SelectFromGallery", mimeType, "StartActionGetContent");
                    fragment.startActivityForResult(IntentUtils.getContentIntent(fragment.getActivity(), mimeType), requestCode);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Analytics.trackEvent(fragment.getActivity(), "SelectFromGallery", mimeType, "StartActionGetContentFailed");
                    return false;
                }
            }
        } else {
            Logger.log("IntentUtils", "startGalleryIntent failed: activity == null");
            return false;
        }
    }
}
