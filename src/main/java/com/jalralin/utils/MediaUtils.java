/*
 * Collects static helpers for a media-editing app: resolving content, document and Google Photos
 * URIs to file paths, or copying the content into a cache file when no path can be found; building
 * hidden working folders under the user-chosen save path; and assorted device, version, locale,
 * screen and feedback-email helpers. URI resolution first runs stripPhotosUri to unwrap a Photos
 * URI. It then branches on plain file paths, the media, downloads and external-storage document
 * authorities, and plain MediaStore queries, reporting misses through Analytics.
 * getFilePathFromUri chains getImageFilePath with copyToTempFile, which uses
 * getDefaultDiskCacheDir and copyCloudUri. No mutable state lives in the class itself; the helpers
 * read the save path from AppPreferences and ScreenUtils.overrideSize, and copyCloudUri writes
 * DecodeErrorState.errorCode.
 */
package com.jalralin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.DocumentUtils;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MemoryUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.baseutils.utils.VersionUtils;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.R;
import com.jalralin.instashot.VideoEditorApplication;
import com.jalralin.instashot.data.AppPreferences;
import unnamed.DecodeErrorState;
import com.welrolin.screenrecorder.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import unnamed.IoUtils;

public class MediaUtils {

    /**
     * Entries are lowercase and carry no leading dot, so List.contains matches only an extension
     * already lowercased and stripped of its dot; several entries also appear in AUDIO_EXTENSIONS.
     */
    public static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp3", "mov", "mp4", "m4a", "3gp", "3g2", "aac", "mj2", "wav", "ogg");
    /**
     * Same form as VIDEO_EXTENSIONS: lowercase, no dot, exact-match lookups only.
     */
    public static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "wav", "aac", "3gpp", "3gp", "ogg", "mp4");

    /**
     * Builds prefix + "Edited_" + a local-time stamp in yyyyMMdd_HHmmss form + suffix; the stamp
     * has one-second resolution, so two calls in the same second with the same arguments give the
     * same name.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getEditedFileName(String prefix, String suffix) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return prefix + "Edited_" + timeStamp + suffix;
    }

    /**
     * Like getEditedFileName, but the caller picks the text between the base name and the stamp;
     * for example baseName "clip", connector "_" and ext ".mp4" give "clip_" + stamp + ".mp4".
     */
    @SuppressLint("SimpleDateFormat")
    public static String buildTimestampedName(String baseName, String ext, String connector) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return baseName + connector + timeStamp + ext;
    }

    /**
     * Checks the Gmail package through isAppEnabled, so an uninstalled Gmail also gives false;
     * sendEmail uses this to decide whether to target Gmail directly.
     */
    public static boolean isGmailEnabled(Context context) {
        return isAppEnabled(context, "com.google.android.gm");
    }

    /**
     * Both an explicitly enabled package and one left at the default state count as enabled; a
     * disabled state gives false.
     */
    public static boolean isAppEnabled(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return false;
        }

        final PackageManager pm = context.getPackageManager();
        try {
            // The platform throws IllegalArgumentException for a package that is not installed,
            // which the first catch turns into false.
            final int enabledState = pm.getApplicationEnabledSetting(pkgName);
            return enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Maps a numeric save/load error code to a readable label and always appends the number
     * itself, so logs stay unambiguous even for unmapped codes.
     */
    public static String getErrorCodeName(int errorCode) {
        String errCode;
        // Codes are grouped in blocks: 0-3 for the save folder, 256+ for saving images, 512+ for
        // image filters, 768+ for loading images, 4096+ for loading video, 4352+ and 4608+ for
        // video init, and 4864+ for saving video.
        switch (errorCode) {
            case 0:
                errCode = "ERROR_OK";
                break;
            case 1:
                errCode = "ERROR_SD_NOT_MOUNTED";
                break;
            case 2:
                errCode = "ERROR_SD_CREATE_SAVE_FOLDER_FAILED";
                break;
            case 3:
                errCode = "ERROR_SD_CREATE_SAVE_FOLDER_FAILED_EXCEPTION";
                break;
            case 256:
                errCode = "ERROR_SAVE_IMAGE_SD_NOT_MOUNTED";
                break;
            case 257:
                errCode = "ERROR_SAVE_IMAGE_NO_ENOUGH_SPACE";
                break;
            case 258:
                errCode = "ERROR_SAVE_IMAGE_FILE_NOT_FOUND";
                break;
            case 259:
                errCode = "ERROR_SAVE_IMAGE_IO_EXCEPTION";
                break;
            case 260:
                errCode = "ERROR_SAVE_IMAGE_OHER_EXCEPTION";
                break;
            case 261:
                errCode = "ERROR_SAVE_IMAGE_OOM";
                break;
            case 262:
                errCode = "ERROR_SAVE_IMAGE_APPLY_FILTER_FAILED";
                break;
            case 512:
                errCode = "ERROR_APPLY_IAMGE_FILTER_INVALID_IMAGE_SIZE";
                break;
            case 513:
                errCode = "ERROR_APPLY_IAMGE_FILTER_LOAD_IMAGE_FAILED";
                break;
            case 514:
                errCode = "ERROR_APPLY_IAMGE_FILTER_SAVE_FILTERED_IMAGE_EXCEPTION";
                break;
            case 515:
                errCode = "ERROR_APPLY_IAMGE_FILTER_NO_BITMAP_CREATED";
                break;
            case 516:
                errCode = "ERROR_APPLY_IAMGE_FILTER_NPE";
                break;
            case 517:
                errCode = "ERROR_APPLY_IAMGE_FILTER_FINAL_OOM";
                break;
            case 518:
                errCode = "ERROR_APPLY_IAMGE_FILTER_OTHER_ERROR";
                break;

            case 768:
                errCode = "ERROR_LOAD_IMAGE_FILE_NOT_FOUND";
                break;
            case 769:
                errCode = "ERROR_LOAD_IMAGE_IO_EXCEPTION";
                break;
            case 770:
                errCode = "ERROR_LOAD_IMAGE_NPE";
                break;
            case 771:
                errCode = "ERROR_LOAD_IMAGE_FILE_SECURITY_EXCEPTION";
                break;
            case 772:
                errCode = "ERROR_LOAD_IMAGE_INVALID_IMAGE_SIZE";
                break;
            case 773:
                errCode = "ERROR_LOAD_IMAGE_FAILED_NO_EXCEPTION";
                break;
            case 4096:
                errCode = "ERROR_LOAD_VIDEO_FILE_NOT_FOUND";
                break;
            case 4097:
                errCode = "ERROR_LOAD_VIDEO_FAILED_TO_COPY_GOOGLE_PHOTOS_CLOUD_VIDEO";
                break;
            case 4098:
                errCode = "ERROR_LOAD_VIDEO_ILLEGAL_ARGUMENT";
                break;
            case 4099:
                errCode = "ERROR_LOAD_VIDEO_ILLEGAL_STATE";
                break;
            case 4100:
                errCode = "ERROR_LOAD_VIDEO_IOEXCEPTION";
                break;
            case 4101:
                errCode = "ERROR_LOAD_VIDEO_OTHER_EXCEPTION";
                break;
            case 4102:
                errCode = "ERROR_LOAD_VIDEO_OTHER_ERROR";
                break;
            case 4103:
                errCode = "ERROR_LOAD_VIDEO_INVALID_VIDEO_SIZE";
                break;
            case 4106:
                errCode = "ERROR_LOAD_VIDEO_IJKMEDIAPLAYER_EXCEPTION";
                break;
            case 4107:
                errCode = "ERROR_ADD_VIDEO_CLIP_EXCEPTION";
                break;
            case 4108:
                errCode = "ERROR_CLIP_LIST_NULL_OR_EMPTY";
                break;
            case 4109:
                errCode = "ERROR_ILLEGAL_VIDEO_PLAYER_STATE";
                break;
            case 4110:
                errCode = "ERROR_LOAD_VIDEO_TOO_SHORT";
                break;
            case 4352:
                errCode = "ERROR_INIT_VIDEO_FAILED_TO_CONVERT_URI";
                break;
            case 4353:
                errCode = "ERROR_INIT_VIDEO_FAILED_TO_GET_VIDEO_INFO";
                break;
            case 4354:
                errCode = "ERROR_INIT_VIDEO_INVALID_PARAM";
                break;
            case 4355:
                errCode = "ERROR_INIT_VIDEO_FAILED_TO_LOAD_LIBS";
                break;
            case 4356:
                errCode = "ERROR_INIT_VIDEO_CRASH_WHEN_GET_VIDEO_INFO";
                break;
            case 4357:
                errCode = "ERROR_INIT_VIDEO_ORIGINAL_VIDEO_NOT_FOUND";
                break;
            case 4358:
                errCode = "ERROR_INIT_VIDEO_ORIGINAL_MUSIC_NOT_FOUND";
                break;
            case 4608:
                errCode = "ERROR_INIT_VIDEO_PARAM_FAILED_TO_CREATE_TEXT_IMAGE";
                break;
            case 4609:
                errCode = "ERROR_INIT_VIDEO_PARAM_NO_VIDEO_STREAM";
                break;
            case 4610:
                errCode = "ERROR_INIT_VIDEO_PARAM_ERROR_VIDEO_SIZE";
                break;
            case 4611:
                errCode = "ERROR_INIT_VIDEO_PARAM_FAILED_TO_CREATE_EMOJI_IMAGE";
                break;
            case 4864:
                errCode = "ERROR_SAVE_VIDEO_FAILED_SERVICE_CRASHED";
                break;
            case 4865:
                errCode = "ERROR_SAVE_VIDEO_FAILED_SERVICE_WAS_KILLED";
                break;
            case 4866:
                errCode = "ERROR_SAVE_VIDEO_FAILED_UNKNOWN";
                break;
            case 4867:
                errCode = "ERROR_SAVE_VIDEO_NATIVE_CRASH_WITHOUT_JAVA_CALL";
                break;
            case 4868:
                errCode = "ERROR_SAVE_VIDEO_NO_SPACE";
                break;
            case 4869:
                errCode = "ERROR_SAVE_VIDEO_SD_NOT_MOUNTED";
                break;
            // Any code without a case, such as 4 or 4104, ends up here; 4104 gives
            // "ERROR_UNKNOWN_4104".
            default:
                errCode = "ERROR_UNKNOWN";
                break;
        }

        // For example 258 yields "ERROR_SAVE_IMAGE_FILE_NOT_FOUND_258".
        return errCode + "_" + errorCode;
    }

    /**
     * Fills the save-path settings title into the sd_card_error format string and hands it, with
     * the code, to DialogUtils for display on the UI thread.
     */
    public static void showSdCardError(Activity activity, int errorCode) {
        String showText = String.format(activity.getString(R.string.sd_card_error), activity.getResources().getString(R.string.setting_savepath_title));
        DialogUtils.showErrorDialogOnUiThread(activity, false, showText, errorCode);
    }

    /**
     * Reads the current save path from preferences and delegates to createSaveFolder, so it shows
     * the same error dialogs and analytics events.
     */
    public static boolean ensureSaveFolder(Activity activity) {
        String targetPath = AppPreferences.getSavePath(activity);
        return createSaveFolder(activity, targetPath);
    }

    /**
     * Returns true only if the folder exists or could be created and is writable. Each failure
     * shows an SD-card dialog and reports an analytics event tagged with the activity's class name
     * and the path.
     */
    public static boolean createSaveFolder(Activity activity, String targetPath) {
        try {
            File saveFolder = new File(targetPath);
            // An existing folder skips mkdirs but still goes through the writability check below.
            if (!saveFolder.exists()) {
                if (!saveFolder.mkdirs()) {
                    // Code 2 marks a mkdirs that returned false; code 3 below marks an exception
                    // while creating the folder.
                    showSdCardError(activity, 2);
                    Analytics.reportEvent(activity, activity.getClass().getSimpleName(), "FailedToCreateSaveFolder", targetPath);
                    return false;
                }
            }
        } catch (Exception e) {
            showSdCardError(activity, 3);
            e.printStackTrace();
            Analytics.reportEvent(activity, activity.getClass().getSimpleName(), "FailedToCreateSaveFolderWithException", targetPath);
            return false;
        }

        // Code 4 marks a folder that exists but cannot be written; getErrorCodeName has no case
        // for 4, so it shows as ERROR_UNKNOWN_4.
        if (!FileUtils.canWriteDirectory(targetPath)) {
            showSdCardError(activity, 4);
            Analytics.reportEvent(activity, activity.getClass().getSimpleName(), "SavePathIsNotWritable", targetPath);
            return false;
        }
        return true;
    }

    /**
     * Reads the int versionCode field of the app's own package info and returns 0 if the package
     * lookup fails; getVersionCodeLong is the variant that uses the long code on newer platforms.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Classifies a URI as image (0), video (1) or neither (-1), going by MIME type. The resolver's
     * type wins; without one, the type is guessed from the path's extension. Audio, text and
     * unknown types all give -1, as does any exception.
     */
    public static int getMediaType(Context context, Uri uri) {
        Logger.log("", "uri=" + uri);
        try {
            ContentResolver cr = context.getContentResolver();
            String mimeType = cr.getType(uri);
            if (mimeType == null) {
                // MimeTypeMap can return an empty extension for paths with characters it rejects,
                // so FileUtils.getFileExtension is tried next on the same encoded path.
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
                if (TextUtils.isEmpty(extension)) {
                    extension = FileUtils.getFileExtension(uri.getEncodedPath());
                }
                if (extension != null) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    mimeType = mime.getMimeTypeFromExtension(extension);
                    if (mimeType == null) {
                        if (extension.equalsIgnoreCase("3gp")
                                || extension.equalsIgnoreCase("mkv")
                                || extension.equalsIgnoreCase("webm")
                                || extension.equalsIgnoreCase("avi")
                                || extension.equalsIgnoreCase("mp4")
                                || extension.equalsIgnoreCase("rmvb")
                                || extension.equalsIgnoreCase("flv")
                                || extension.equalsIgnoreCase("mov"))
                        {
                            mimeType = "video";
                        }
                    }
                }
            }
            if (mimeType != null) {
                if (mimeType.startsWith("image")) {
                    return 0;
                } else if (mimeType.startsWith("video")) {
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Tries to turn a video URI into a filesystem path, or returns null. Photos URIs that cannot
     * be unwrapped are rejected at once. Others are unwrapped, then resolved by scheme and
     * document authority, with each branch logging its source to Analytics. Any Throwable, such as
     * a document id without a colon, is swallowed and leads to null.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        if (isUnresolvedPhotosUri(contentUri)) {
            Analytics.trackEvent(context, "Utils", "GetRealPathFromURI", contentUri.toString());
            return null;
        }

        String filePath = null;
        try {
            // Reassigns contentUri to the unwrapped form, so every later branch and the final
            // analytics event see the stripped URI.
            contentUri = Uri.parse(stripPhotosUri(contentUri.toString()));
            if (isFilePath(contentUri.toString())) {
                filePath = getUriPath(contentUri);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentUtils.isDocumentUri(context, contentUri)) {
                if ("com.android.providers.media.documents".equals(contentUri.getAuthority())) {
                    // MediaProvider
                    Analytics.trackEvent(context, "Util", "VideoUriToPath", "Source/Media");

                    String docId = DocumentUtils.getDocumentId(contentUri);
                    // A media document id has the form type:id; split[1] is the numeric row id
                    // used in the MediaStore query, and an id without ':' throws into the outer
                    // catch.
                    String[] split = docId.split(":");

                    // This branch always queries the video table, whatever media type the document
                    // id names.
                    Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{split[1]};

                    filePath = queryDataColumn(context, queryUri, selection, selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority())) {
                    // a "raw:" document id already carries the file path
                    Analytics.trackEvent(context, "Util", "VideoUriToPath", "Source/Download");
                    String id = DocumentUtils.getDocumentId(contentUri);

                    try {
                        // A "raw:" id already holds the absolute path, so it is returned directly
                        // and skips the null-result event at the end.
                        if (id.startsWith("raw:")) {
                            return (id.replaceFirst("raw:", ""));
                        } else {
                            // Otherwise the id must parse as a long; a non-numeric id throws
                            // NumberFormatException, which the inner catch swallows, leaving
                            // filePath null.
                            Uri downloadUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                            filePath = queryDataColumn(context, downloadUri, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("com.android.externalstorage.documents".equals(contentUri.getAuthority())) {
                    String docId = DocumentUtils.getDocumentId(contentUri);
                    String[] split = docId.split(":");
                    // An external-storage id is volume:relative path, where "primary" means the
                    // main shared storage.
                    String type = split[0];
                    String path = split[1];
                    if ("primary".equalsIgnoreCase(type)) {
                        Analytics.trackEvent(context, "Util", "VideoUriToPath", "Source/Externalstorage/Primary");
                        filePath = Environment.getExternalStorageDirectory() + "/" + path;
                    } else {
                        Analytics.trackEvent(context, "Util", "VideoUriToPath", "Source/Externalstorage/Secondary");
                        // For other volumes, each entry directly under /storage is tried as a
                        // root, and the first one holding the relative path wins; if none matches,
                        // or /storage cannot be listed, filePath stays null.
                        File[] dirs = new File[]{new File("/storage")};
                        File[] listFiles = dirs[0].listFiles();
                        if (listFiles != null) {
                            for (int i = 0; i < listFiles.length; i++) {
                                File dir = listFiles[i];
                                boolean isExits = new File(dir.getAbsolutePath(), path).exists();
                                if (isExits) {
                                    filePath = dir.getAbsolutePath() + "/" + path;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    Analytics.trackEvent(context, "Util", "VideoUriToPath", "UnknownAuthority/" + contentUri.getAuthority());
                    try {
                        // For an unrecognised provider the raw document id is returned as the
                        // path, with no check that it names a file.
                        filePath = DocumentUtils.getDocumentId(contentUri);
                    } catch (Exception e) {
                        Analytics.trackEvent(context, "Util", "VideoUriToPath", "UnknownAuthority/Exception/" + contentUri.getAuthority());
                    }
                }
            } else {
                try {
                    // Non-document content URIs are asked for the MediaStore _data column; the
                    // index bounds check guards against providers that omit the column.
                    Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            if (columnIndex >= 0 && columnIndex < cursor.getColumnCount())
                                filePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    Analytics.reportException(context, "Util/GetRealPathFromURI/Error", e, false);
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        // Only a miss is tracked here; a path is returned without checking that the file exists.
        if (filePath == null) {
            Analytics.trackEvent(context, "Utils", "GetRealPathFromURI", contentUri.toString());
        }
        return filePath;
    }

    // rounds to the nearest integer, then up to an even number
    public static int roundUpToEven(double value) {
        // Rounds half up with Math.round, then adds the remainder: 3.4 gives 3 + 1 = 4 and 4.6
        // gives 5 + 1 = 6. For negatives the remainder is -1, so -2.6 gives -3 - 1 = -4.
        int result = (int) Math.round(value);
        return result + (result % 2);
    }

    // rounds up to a multiple of 16
    public static int alignTo16(double value) {
        // The cast applies to value + 15 before the integer division, so any fraction is dropped
        // first: 17.0 gives 32/16*16 = 32, while 16.5 gives 31/16*16 = 16.
        return (((int) (value + 15) / 16) * 16);
    }

    /**
     * Reads the _data column of the first row. moveToFirst's result is not checked, so an empty
     * cursor or a missing column throws inside the try, and the method returns null. The cursor is
     * closed after the try in both cases.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        try {
            String column = MediaStore.Video.Media.DATA;
            String[] projection = new String[]{column};
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(column);
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return path;
    }

    /**
     * Resolves an audio URI to a path in the same way as getRealPathFromUri, with a few
     * differences. The URI is not unwrapped as a Photos URI. Google Drive authorities are refused
     * at once, and the audio MediaStore table is queried. An unlisted /storage or a failing
     * document id returns null. Any Throwable is silently turned into null.
     */
    public static String getAudioPath(Context context, Uri uri) {
        try {
            String audioPath = null;
            if (TextUtils.isEmpty(uri.toString())) {
                return null;
            }

            if (uri.getAuthority() != null) {
                Analytics.trackEvent(context, "Util", "AudioUriToPath", "Authority/" + uri.getAuthority());
                // Both Drive storage and exposed Drive file URIs return null immediately, so
                // callers must read such content through a stream instead.
                if ("com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
                    Analytics.trackEvent(context, "Util", "AudioUriToPath", "Source/GoogleDriver");
                    return null;
                } else if ("com.google.android.apps.docs.files".equals(uri.getAuthority())) {
                    Analytics.trackEvent(context, "Util", "AudioUriToPath", "Source/GoogleDriverExposed");
                    return null;
                }
            }

            if (isFilePath(uri.toString())) {
                audioPath = getUriPath(uri);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentUtils.isDocumentUri(context, uri)) {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // MediaProvider
                    Analytics.trackEvent(context, "Util", "AudioUriToPath", "Source/Media");
                    String docId = DocumentUtils.getDocumentId(uri);
                    String[] split = docId.split(":");

                    Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{split[1]};

                    audioPath = queryDataPath(context, queryUri, selection, selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Analytics.trackEvent(context, "Util", "AudioUriToPath", "Source/Download");

                    String id = DocumentUtils.getDocumentId(uri);

                    try {
                        if (id.startsWith("raw:")) {
                            return (id.replaceFirst("raw:", ""));
                        } else {
                            // The uri parameter itself is overwritten with the downloads content
                            // URI before the query.
                            uri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                            audioPath = queryDataPath(context, uri, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String docId = DocumentUtils.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    String path = split[1];
                    if ("primary".equalsIgnoreCase(type)) {
                        Analytics.trackEvent(context, "Util", "AudioUriToPath", "Source/Externalstorage/Primary");
                        audioPath = Environment.getExternalStorageDirectory() + "/" + path;
                    } else {
                        Analytics.trackEvent(context, "Util", "AudioUriToPath", "Source/Externalstorage/Secondary");

                        File[] dirs = new File[]{new File("/storage")};
                        File[] listFiles = dirs[0].listFiles();
                        if (listFiles != null) {
                            for (int i = 0; i < listFiles.length; i++) {
                                File dir = listFiles[i];
                                boolean isExits = new File(dir.getAbsolutePath(), path).exists();
                                if (isExits) {
                                    audioPath = dir.getAbsolutePath() + "/" + path;
                                    break;
                                }
                            }
                        } else {
                            return null;
                        }
                    }
                } else {
                    Analytics.trackEvent(context, "Util", "AudioUriToPath", "UnknownAuthority/" + uri.getAuthority());
                    try {
                        audioPath = DocumentUtils.getDocumentId(uri);
                    } catch (Exception e) {
                        Analytics.trackEvent(context, "Util", "AudioUriToPath", "UnknownAuthority/Exception/" + uri.getAuthority());
                        return null;
                    }
                }
            } else {
                // Plain content URIs are sent straight to the audio _data query, with no index
                // bounds check, so a missing column ends in null through queryDataPath's catch.
                audioPath = queryDataPath(context, uri, null, null);
            }
            if (audioPath != null) {
                // substring never returns null, so any non-null path is returned as is; the
                // file-name check does not filter anything.
                String fileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
                if (fileName != null) {
                    return audioPath;
                }
            } else {
                return null;
            }
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * Same steps as queryDataColumn, reading the audio _data column. An empty cursor or missing
     * column throws inside the try and yields null, and the cursor is always closed afterwards.
     */
    private static String queryDataPath(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        try {
            String column = MediaStore.Audio.Media.DATA;
            String[] projection = new String[]{column};
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(column);
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Each of these directory getters appends a fixed hidden subfolder to the current save path
     * and asks FileUtils to create it on every call. The result follows later changes to the save
     * path.
     */
    public static String getCrashDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.crash";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getFilterDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.filter";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getLogDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.log";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getSoundDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.sound";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getImageDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.image";
        FileUtils.createDirectory(dir);
        return dir;
    }

    /**
     * Unlike its neighbours, this one checks for the folder first and only creates it when it is
     * missing.
     */
    public static String getRecordDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.record";
        if (!FileUtils.fileExists(dir)) {
            FileUtils.createDirectory(dir);
        }
        return dir;
    }

    public static String getCacheDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.cache";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getStickerDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.sticker";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getStoreDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.store";
        FileUtils.createDirectory(dir);
        return dir;
    }

    /**
     * Font and Filter live under the .store folder, so this call also produces the .store parent
     * on the way, assuming createDirectory builds missing parents.
     */
    public static String getFontDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.store/Font";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getFilterStoreDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.store/Filter";
        FileUtils.createDirectory(dir);
        return dir;
    }

    /**
     * An empty or null name gives the same ".diskCache" folder as getDefaultDiskCacheDir; any
     * other name is used as a direct child of the save path.
     */
    public static String getDiskCacheDir(Context context, String fileName) {
        String dir = AppPreferences.getSavePath(context) + File.separator + (TextUtils.isEmpty(fileName) ?
                ".diskCache" : fileName);
        FileUtils.createDirectory(dir);
        return dir;
    }

    /**
     * copyToTempFile places its cloud copies in this folder.
     */
    public static String getDefaultDiskCacheDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.diskCache";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getVideoProfileDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.VideoProfile";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getImageProfileDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.ImageProfile";
        FileUtils.createDirectory(dir);
        return dir;
    }

    /**
     * The three overloads are identical apart from the collection type: true as soon as one id
     * prefixes the device model or device name, false for an empty collection.
     */
    public static boolean isAnyDeviceMatch(List<String> devIdlist) {
        for (String deviceId : devIdlist) {
            if (isDeviceMatch(deviceId))
                return true;
        }
        return false;
    }

    public static boolean isAnyDeviceMatch(Set<String> devIdlist) {
        for (String deviceId : devIdlist) {
            if (isDeviceMatch(deviceId))
                return true;
        }
        return false;
    }

    public static boolean isAnyDeviceMatch(String[] devIdlist) {
        for (String deviceId : devIdlist) {
            if (isDeviceMatch(deviceId))
                return true;
        }
        return false;
    }

    /**
     * The test runs in reverse of a usual contains: it asks whether keyword contains any list
     * entry. For example, list ["SM-"] and keyword "SM-G960" give true.
     */
    public static boolean containsAnyOf(List<String> list, String keyword) {
        for (String str : list) {
            if (keyword.contains(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix match, case-sensitive, against both Build.MODEL and Build.DEVICE, so a short id can
     * match a whole family of devices.
     */
    public static boolean isDeviceMatch(String deviceId) {
        return Build.MODEL.startsWith(deviceId) || Build.DEVICE.startsWith(deviceId);
    }

    /**
     * The cast truncates: 10dp at density 2.625 gives 26.25, returned as 26.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Scales with the user's font size as well as density, then truncates like dpToPx.
     */
    public static int spToPx(Context context, int sp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    public static String stripPhotosUri(String uriPath) {
        if (!uriPath.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            return uriPath;
        }

        String toDecode = Uri.decode(uriPath);

        int indexOfContent = toDecode.lastIndexOf("content://media");
        if (indexOfContent < 0 || indexOfContent > toDecode.length()) {
            indexOfContent = toDecode.lastIndexOf("file:///");
        }

        if (indexOfContent < 0 || indexOfContent > toDecode.length()) {
            // No embedded URI was found, so the original, still-encoded string is returned rather
            // than the decoded one.
            return uriPath;
        }

        String decodeUri = toDecode.substring(indexOfContent);
        String[] possibleSuffix = {"/ACTUAL", "/NO_TRANSFORM", "/ORIGINAL"};

        int index = -1;
        // Suffixes are tried in the listed order, and the first with a positive index stops the
        // loop; if none is present, index holds the last lookup's -1.
        for (String suffix : possibleSuffix) {
            index = decodeUri.lastIndexOf(suffix);
            if (index > 0 && index < decodeUri.length())
                break;
        }

        if (index == -1) {
            return uriPath;
        }

        uriPath = decodeUri.substring(0, index);
        return uriPath;
    }

    public static boolean isUnresolvedPhotosUri(Uri uri) {
        String nativeLink = uri.toString();
        return nativeLink.startsWith("content://com.google.android.apps.photos.contentprovider")
                && Uri.decode(nativeLink).lastIndexOf("/content://media") < 0;
    }

    /**
     * Matches on the string prefix only, so a null URI gives false and a Photos URI is reported
     * whether or not it can be unwrapped.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        String nativeLink = uri.toString();
        if (nativeLink.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            return true;
        }

        return false;
    }

    public static boolean isSnapchatUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        String nativeLink = uri.toString();
        if (nativeLink.startsWith("content://com.snapchat")) {
            return true;
        }

        return false;
    }

    /**
     * Uses the locale from the resource configuration rather than the JVM default, so the casing
     * follows the app's language setting.
     */
    public static void toUpperCaseText(TextView textView, Context context) {
        if (textView == null || context == null) {
            return;
        }

        if (TextUtils.isEmpty(textView.getText())) {
            return;
        }

        String text = textView.getText().toString();
        text = text.toUpperCase(context.getResources().getConfiguration().locale);
        textView.setText(text);
    }

    /**
     * Upper-cases the first character and lower-cases the rest with the default locale; "hELLO
     * world" becomes "Hello world". A casing exception is only printed, and the text is then set
     * back unchanged.
     */
    public static void capitalizeText(TextView textView, Context context) {
        if (textView == null || context == null) {
            return;
        }

        if (textView.getText() == null) {
            return;
        }

        String titleText = textView.getText().toString();
        if (TextUtils.isEmpty(titleText)) {
            return;
        }

        try {
            titleText = titleText.substring(0, 1).toUpperCase() + titleText.substring(1, titleText.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(titleText);
    }

    /**
     * Both locale helpers simply forward to AppUtils, which owns the mapping between locales and
     * index values.
     */
    public static Locale getLocaleFromCode(Context context, int index) {
        return AppUtils.localeForIndex(context, index);
    }

    public static int getLocaleId(Context context, Locale locale) {
        return AppUtils.indexOfLocale(context, locale);
    }

    /**
     * Prints the full trace, including causes, into a string buffer and returns it.
     */
    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    /**
     * Looks up the platform dimen by name; 0 is returned when the resource id is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Queries the default display through the WindowManager service, so a non-window Context still
     * works.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenMinSize(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * ScreenUtils.overrideSize acts as a lower bound: when it is larger than the real long side,
     * it is returned instead.
     */
    public static int getScreenMaxSize(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        int maxSise =  Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return ScreenUtils.overrideSize > maxSise ? ScreenUtils.overrideSize : maxSise;
    }

    /**
     * Returns false only when the version name contains the version code immediately followed by a
     * letter. "2.1.27b" with code 27 has pos 4 and 4 + 2 = 6, which is not above 7 - 1, and
     * charAt(6) is 'b', so the result is false. "1.0.5" with code 5 has 4 + 1 = 5 > 4, so the
     * result is true.
     */
    public static boolean isVersionCodeSafe(Context context) {
        String vName = getVersionName(context);
        String vCode = String.valueOf(getVersionCodeLong(context));
        // Short or empty names, and codes that do not occur in the name, count as safe.
        if (vName == null || vName.length() <= 1)
            return true;

        int pos = vName.lastIndexOf(vCode);
        if (pos < 0 || pos + vCode.length() > vName.length() - 1)
            return true;

        char nextCh = vName.charAt(pos + vCode.length());
        return !Character.isLetter(nextCh);
    }

    /**
     * Returns "" if the platform reports no name; if the lookup throws, the "" it started with is
     * returned.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Despite the name, this returns an int: on P and later the long version code is cast down,
     * which keeps only its low 32 bits. It returns 0 on any failure.
     */
    public static int getVersionCodeLong(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            long code = VersionUtils.isPOrLater() ? info.getLongVersionCode() : info.versionCode;
            versionCode = (int) code;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Tries three ways to show an app's store page in turn, each started with
     * FLAG_ACTIVITY_NEW_TASK so a non-activity Context can launch it. The first is the store's
     * main activity by explicit class, the second the store package only, and the third the web
     * page in any browser.
     */
    public static void openPlayStore(Context context, String packageName) {

        final String appPackageName = packageName;

        final String uriString = "market://details?id=" + appPackageName;
        final String uriStringWeb = "https://play.google.com/store/apps/details?id=" + appPackageName;

        boolean startMarketSuccess = false;

        // try to start Market by explicitly specifying the component:
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.vending",
                "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse(uriString));

        // Only ActivityNotFoundException is caught on this first attempt; other exceptions from
        // startActivity escape the method.
        try {
            context.startActivity(intent);
            startMarketSuccess = true;
        } catch (ActivityNotFoundException e) {
            startMarketSuccess = false;
            e.printStackTrace();
        }

        if (!startMarketSuccess) {
            // otherwise try to start it by specifying only the package:
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uriString));

            try {
                context.startActivity(intent);
                startMarketSuccess = true;
            } catch (Exception e) {
                startMarketSuccess = false;
                e.printStackTrace();
            }
        }

        if (!startMarketSuccess) {
            // fall back to opening Google Play in a web browser:
            try {
                Uri uri = Uri.parse(uriStringWeb);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a Photos URI that cannot be unwrapped, the embedded MediaStore or file URI
     * for one that can, and any other URI unchanged.
     */
    public static Uri resolvePhotosUri(Uri uri) {
        String nativeLink = uri.toString();
        if (nativeLink.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            if (!MediaUtils.isUnresolvedPhotosUri(uri)) {
                nativeLink = MediaUtils.stripPhotosUri(nativeLink);
                uri = Uri.parse(nativeLink);
            } else {
                return null;
            }
        }
        return uri;
    }

    /**
     * Streams the URI's content into targetPath through a 4096-byte buffer and returns true once
     * the output is flushed. On failure it reports an analytics event, records a code in
     * DecodeErrorState.errorCode and returns false. The three codes are 774 for
     * FileNotFoundException, 775 for IOException and 776 for anything else. The target file is
     * left as created.
     */
    public static Boolean copyCloudUri(Context context, Uri cloudUri, String targetPath) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream stream = null;
        // The target is created or truncated when the FileOutputStream opens, even if reading
        // later fails.
        File targetFile = new File(targetPath);
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(cloudUri);
            bufferedInputStream = new BufferedInputStream(inputStream);
            stream = new FileOutputStream(targetFile);
            bufferedOutputStream = new BufferedOutputStream(stream);
            byte[] buf = new byte[4096];
            int read = 0;
            while ((read = bufferedInputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, read);
            }
            bufferedOutputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            Analytics.reportEvent(context, "CopyCloudUri", Build.MODEL, e.getMessage() + "_" + cloudUri.toString());
            DecodeErrorState.errorCode.set(774);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Analytics.reportEvent(context, "CopyCloudUri", Build.MODEL, e.getMessage() + "_" + cloudUri.toString());
            DecodeErrorState.errorCode.set(775);
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            Analytics.reportEvent(context, "CopyCloudUri", Build.MODEL, throwable.getMessage() + "_" + cloudUri.toString());
            DecodeErrorState.errorCode.set(776);
            throwable.printStackTrace();
        } finally {
            // The streams are closed in order; closing the buffered output also closes stream, so
            // the explicit stream.close is a second close, which FileOutputStream accepts.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Prefers a real path from getImageFilePath, whose exceptions, such as a non-numeric downloads
     * id, are caught here. When that yields null it copies the content into the disk cache and
     * returns the copy's path, or null if the copy fails too.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String result = null;
        try {
            result = getImageFilePath(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // if the path could not be resolved, copy the content into a temp file
        if (result == null) {
            try {
                result = MediaUtils.copyToTempFile(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Creates a uniquely named file in the default disk cache. The name is the IoUtils.md5Key of
     * the URI string, then random digits, then "cloud". The content is copied into it. The path
     * comes back only if copyCloudUri succeeds; otherwise null, with the empty or partial file
     * left in place.
     */
    public static String copyToTempFile(Context context, Uri uri) throws IOException {
        String publicTempFolder = null;
        publicTempFolder = MediaUtils.getDefaultDiskCacheDir(context);
        File tempFolder = new File(publicTempFolder);

        File tempFile;
        String finalPath = null;

        String prefix = IoUtils.md5Key(uri.toString());
        String suffix = "cloud";
        // File.createTempFile needs a prefix of at least three characters and throws IOException
        // if the folder cannot hold the file; that exception reaches the caller.
        tempFile = File.createTempFile(prefix, suffix, tempFolder);
        if (MediaUtils.copyCloudUri(context, uri, tempFile.getAbsolutePath())) {
            finalPath = tempFile.getAbsolutePath();
        }
        return finalPath;
    }

    /**
     * Image twin of queryDataColumn: it reads the images _data column of the first row and returns
     * null if the cursor is empty or the column missing.
     */
    private static String queryDataColumnValue(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        try {
            String column = MediaStore.Images.Media.DATA;
            String[] projection = new String[]{column};
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(column);
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return path;
    }

    /**
     * Resolves an image URI to a path that FileUtils confirms exists, or returns null. Unlike
     * getRealPathFromUri, exceptions from document-id parsing propagate to the caller. The
     * downloads branch has no "raw:" handling, so a raw id reaches Long.valueOf and throws.
     */
    public static String getImageFilePath(Context context, Uri uri) {
        uri = Uri.parse(stripPhotosUri(uri.toString()));
        String path = null;

        // File paths are returned before the existence check at the end, so they come back even
        // for missing files.
        if (isFilePath(uri.toString())) {
            return getUriPath(uri);
        }

        if (isUnresolvedPhotosUri(uri)) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentUtils.isDocumentUri(context, uri)) {
            String docId;
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // MediaProvider
                Analytics.trackEvent(context, "Util", "imageUriToPath", "Source/Media");

                docId = DocumentUtils.getDocumentId(uri);
                String[] split = docId.split(":");

                Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String selection = "_id=?";
                String[] selectionArgs = new String[]{split[1]};

                path = queryDataColumnValue(context, queryUri, selection, selectionArgs);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Analytics.trackEvent(context, "Util", "imageUriToPath", "Source/Download");

                String id = DocumentUtils.getDocumentId(uri);

                Uri downloadUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                path = queryDataColumnValue(context, downloadUri, null, null);
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String sdcard;
                docId = DocumentUtils.getDocumentId(uri);
                String[] split = docId.split(":");
                sdcard = split[0];
                String relativePath = split[1];
                if ("primary".equalsIgnoreCase(sdcard)) {
                    Analytics.trackEvent(context, "Util", "imageUriToPath", "Source/Externalstorage/Primary");
                    path = Environment.getExternalStorageDirectory() + "/" + relativePath;
                } else {
                    Analytics.trackEvent(context, "Util", "imageUriToPath", "Source/Externalstorage/Secondary");
                    // Secondary volumes are searched as in getRealPathFromUri: the first entry
                    // under /storage that contains the relative path wins.
                    path = null;
                    File[] dirs = new File[]{new File("/storage")};
                    File[] listFiles = dirs[0].listFiles();
                    if (listFiles != null) {
                        for (int i = 0; i < listFiles.length; i++) {
                            File dir = listFiles[i];
                            boolean isExits = new File(dir.getAbsolutePath(), relativePath).exists();
                            if (isExits) {
                                path = dir.getAbsolutePath() + "/" + relativePath;
                                break;
                            }
                        }
                    }
                }
            } else {
                Analytics.trackEvent(context, "Util", "imageUriToPath", "UnknownAuthority/" + uri.getAuthority());
                try {
                    path = DocumentUtils.getDocumentId(uri);
                } catch (Exception e) {
                    path = null;
                    Analytics.trackEvent(context, "Util", "imageUriToPath", "UnknownAuthority/Exception/" + uri.getAuthority());
                }
            }
        } else {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.ImageColumns.DATA};
                cursor = context.getContentResolver().query(uri, proj, null,
                        null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (column_index >= 0 && column_index < cursor.getColumnCount())
                            path = cursor.getString(column_index);
                    }
                    cursor.close();
                } else
                    path = null;
            } catch (Exception e) {
                path = null;
                Analytics.reportException(context, "Util/imageUriToPath/Error", e, false);
            }
        }
        // The event carries only uri.getPath(); a null path is then also reported by the existence
        // check below.
        if (path == null) {
            Analytics.trackEvent(context, "Utils", "imageUriToPath", uri.getPath());
        }

        // Any path that FileUtils.fileExists rejects, including one from an unknown authority's
        // document id, is dropped to null and reported with the URI.
        if (!FileUtils.fileExists(path)) {
            Analytics.reportEvent(context, "FailedToConvertImageUriToPath", uri.toString(), path);
            path = null;
        }
        return path;
    }

    public static String getUriPath(Uri uri) {
        if (uri == null)
            return "";
        if (uri.toString().startsWith("/")) {
            return uri.toString();
        } else {
            return Uri.decode(uri.getEncodedPath());
        }
    }

    public static Uri fileToUri(String filePath) {
        File file = new File(filePath);
        return Uri.fromFile(file);
    }

    /**
     * Returns 0 when no drawable of that name exists in this package.
     */
    public static int getDrawableResId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static Uri getResourceUri(Context context, int resId) {
        Resources res = context.getResources();
        Uri resUri = null;
        try {
            resUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    res.getResourcePackageName(resId)
                    + '/' + res.getResourceTypeName(resId)
                    + '/' + res.getResourceEntryName(resId));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            resUri = null;
        }
        return resUri;
    }

    /**
     * Opens a chooser for a feedback email addressed to FeedbackConfig's address. The body holds
     * device details from buildDeviceInfo. The subject is followed by two spaces and "V" plus the
     * version name. The attachments are the app's log files plus any extra URIs. When Gmail is
     * enabled the intent is limited to Gmail, so the chooser shows only it.
     */
    public static void sendEmail(Activity context, @Nullable List<Uri> attachmentUris,
                                 String deviceInfoTitle,
                                 String emailSubject) {

        StringBuffer deviceInfo = buildDeviceInfo(context, deviceInfoTitle);

        emailSubject = String.format(Locale.ENGLISH, "%s  V%s", emailSubject, MediaUtils.getVersionName(context));

        final Intent message = new Intent(Intent.ACTION_SEND_MULTIPLE);
        message.setType("application/octet-stream");
        message.putExtra(Intent.EXTRA_EMAIL, new String[]{FeedbackConfig.getFeedbackAddress()});
        message.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        message.putExtra(Intent.EXTRA_TEXT, deviceInfo.toString());
        Logger.log(context.getClass().getSimpleName(), "BasicInfo=" + deviceInfo.toString());

        // getLogUris flushes the logger first and returns a fresh list, so appending the caller's
        // attachments does not alter any shared list.
        ArrayList<Uri> list = MediaUtils.getLogUris(context);
        if (attachmentUris != null) {
            list.addAll(attachmentUris);
        }
        // EXTRA_STREAM is only set when at least one file exists, so a mail with no attachments
        // carries no empty stream list.
        if (!list.isEmpty()) {
            message.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        }

        if (MediaUtils.isGmailEnabled(context)) {
            message.setPackage("com.google.android.gm");
            message.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(Intent.createChooser(message, emailSubject));
    }

    /**
     * Returns the optional title followed by five newlines, then one long line of app version,
     * device, storage, memory and time-zone details used as the feedback mail body.
     */
    @NonNull
    public static StringBuffer buildDeviceInfo(Context context, @Nullable String deviceInfoTitle) {
        StringBuffer deviceInfo = new StringBuffer();
        if (!TextUtils.isEmpty(deviceInfoTitle)) {
            deviceInfo.append(deviceInfoTitle);
            deviceInfo.append("\n\n\n\n\n");
        }
        // Free space for saving is converted from bytes to megabytes as a float: 5,242,880 bytes
        // gives 5.0.
        deviceInfo.append("showhp " +
                String.format(Locale.ENGLISH, "  V%s", MediaUtils.getVersionName(context)) +
                "_" + MediaUtils.getVersionCodeLong(context) + "\n\n" + "Model:" + Build.MODEL +
                "GPUModel:" + AppPreferences.getGpuModel(context) + ","+"OS:v" + Build.VERSION.RELEASE + "," + "CPU:" + Build.CPU_ABI + "," + "ScreenSize:" + context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels + "," + "Screen density:" + context.getResources().getDisplayMetrics().densityDpi + "," + "Total Internal Space:" + StorageUtils.getDataTotalMb() + "M" + "," + "Total External Space:" + StorageUtils.getExternalTotalMb() + "M" + "," + "Free Internal Space:" + StorageUtils.getDataAvailableMb() + "M" + "," + "Free External Space:" + StorageUtils.getExternalAvailableMb() + "M" + "," + "Free Space For Saving:" + StorageUtils.getAvailableSpace(AppPreferences.getSavePath(context)) / (float) 1024 / (float) 1024 + "M" + "," + "Total Memory:" + MemoryUtils.getTotalMemory() + "," + "Free Memory:" + MemoryUtils.getFreeMemory() + "M" + "," + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        return deviceInfo;
    }

    /**
     * Checks six fixed log file names in a fixed order and returns the absolute paths of those
     * that exist, so the list holds from zero to six entries.
     */
    public static List<String> getLogFilePaths(Context context) {
        List<String> paths = new ArrayList<>();

        String logDir = getLogDir(context);
        File logFile0 = new File(logDir + "/instashot0.log");
        if (logFile0.exists())
            paths.add(logFile0.getAbsolutePath());

        File logFile1 = new File(logDir + "/instashot1.log");
        if (logFile1.exists())
            paths.add(logFile1.getAbsolutePath());

        File logFile2 = new File(logDir + "/instashotservice0.log");
        if (logFile2.exists())
            paths.add(logFile2.getAbsolutePath());

        File logFile3 = new File(logDir + "/instashotservice1.log");
        if (logFile3.exists())
            paths.add(logFile3.getAbsolutePath());

        File logFile4 = new File(logDir + "/Player0.log");
        if (logFile4.exists())
            paths.add(logFile4.getAbsolutePath());

        File logFile5 = new File(logDir + "/Player1.log");
        if (logFile5.exists())
            paths.add(logFile5.getAbsolutePath());

        return paths;
    }

    /**
     * Flushes the logger before listing, so buffered lines are written to the log files before
     * they are shared. Each path is then turned into a content URI through the app's FileProvider.
     */
    @NonNull
    public static ArrayList<Uri> getLogUris(Context context) {
        Logger.flush();
        ArrayList<Uri> list = new ArrayList<>();
        List<String> logPath = getLogFilePaths(context);
        for (String path : logPath) {
            list.add(FileProvider.getUriForFile(context, new File(path)));
        }
        return list;
    }

    public static boolean isFilePath(String atPath) {
        return atPath != null && (atPath.startsWith("file://") || atPath.startsWith("/"));
    }

    /**
     * Null-tolerant close that logs rather than throws, for use in cleanup code.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor == null) return;
        try {
            cursor.close();
        } catch (Exception e) {
            Logger.error("Utils", "close fail ", e);
        }
    }

    /**
     * Sends a synthetic exception whose message is the given key to ErrorReporter through the
     * application instance, so it can be called without a Context.
     */
    public static void reportException(String key) {
        ErrorReporter.reportError(VideoEditorApplication.getInstance(), new Exception(key), false, null, false);
    }

    /**
     * A null Context falls back to the default locale through the overload below.
     */
    public static String getLanguageCode(Context context, boolean keepCountryCode) {
        if (context != null)
            return getLanguageCode(context.getResources().getConfiguration().locale, keepCountryCode);

        return getLanguageCode((Locale) null, keepCountryCode);
    }

    /**
     * Returns the language code, with the country appended only when keepCountryCode is true and
     * the locale has one. For example, en_US with keepCountryCode true gives "en-US", with false
     * gives "en", and a locale with no country gives just the language. If the language string
     * holds a '-', it is cut there instead, at the last dash when keeping the country and the
     * first one otherwise.
     */
    public static String getLanguageCode(Locale systemLocale, boolean keepCountryCode) {
        systemLocale = systemLocale == null ? Locale.getDefault() : systemLocale;
        String langCode = systemLocale.getLanguage();
        int index = keepCountryCode ? langCode.lastIndexOf('-') : langCode.indexOf('-');
        if (index != -1) {
            langCode = langCode.substring(0, index);
        } else if (keepCountryCode && !TextUtils.isEmpty(systemLocale.getCountry())) {
            langCode = langCode + "-" + systemLocale.getCountry();
        }
        return langCode;
    }

    public static Uri getDrawableUri(Context context, String name) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath("drawable")
                .appendPath(name)
                .build();
    }

    public static Uri getRawUri(Context context, String name) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath("raw")
                .appendPath(name)
                .build();
    }

    /**
     * An unknown name gives id 0, which makes getString throw; the name itself is then returned,
     * so callers always receive some text.
     */
    public static String getStringByName(Context context, String name) {
        try {
            int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns whatever installer name the platform reports, which may be null; "empty" is returned
     * only when the lookup throws.
     */
    public static String getInstallerPackage(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getInstallerPackageName(context.getPackageName());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "empty";
    }

    /**
     * Buckets a duration, read as seconds to match the labels, into a label for analytics. 15 has
     * its own label, 45 gives "30s~1m", negatives fall in "0~14s", and anything above 7200 keeps
     * the initial ">2h".
     */
    public static String getDurationRange(int duration) {
        String range = ">2h";
        if (duration < 15) {
            range = "0~14s";
        } else if (duration == 15) {
            range = "15s";
        } else if (duration <= 30) {
            range = "16~30s";
        } else if (duration <= 60) {
            range = "30s~1m";
        } else if (duration <= 300) {
            range = "1~5m";
        } else if (duration <= 600) {
            range = "5~10m";
        } else if (duration <= 1800) {
            range = "10~30m";
        } else if (duration <= 3600) {
            range = "30m~1h";
        } else if (duration <= 7200) {
            range = "1~2h";
        }
        return range;
    }

    /**
     * Ignores its argument and returns true for every path, including null.
     */
    public static boolean isSupportedPath(String path) {
        return true;
    }

    /**
     * Ignores its argument and returns true for every name, including null.
     */
    public static boolean isSupportedName(String fileName) {
        return true;
    }
}
