/*
 * Static helpers for files and storage: resolving a URI to a path, renaming through the media
 * store, building sanitized or hashed names, splitting paths into parent, name and extension, and
 * measuring space. The space readers share one pattern: find a volume, ask StatFs for its block
 * count or free blocks and its block size, and multiply the two. Primary external storage, the
 * data directory and a secondary volume each have their own reader. The secondary volume comes
 * from getSecondaryStoragePath, which first tries the reflected getVolumePaths and then scans the
 * ExternalStorageUtils roots.
 */
package com.welrolin.screenrecorder.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/** File paths of content URIs, and renames through the media store where a plain rename is refused. */
public class FileUtils {

    /** The file path of a file: or content: URI, or null when the provider does not tell it. */
    public static String getPath(Context context, Uri uri) {
        // A file: URI already holds the path. Other schemes are asked for the DATA column, and
        // try-with-resources closes the cursor on every way out.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                // Only the first row counts, and its DATA value may itself be null.
                return c.getString(0);
            }
        }
        return null;
    }

    /** Gives the media-store entry of the file the new name; true when the store took it. */
    public static boolean rename(Context context, File file, String newName) {
        // Rows are matched on DATA equal to the absolute path, so a file the store has not indexed
        // updates 0 rows and returns false.
        Uri collection = MediaStore.Files.getContentUri("external");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
        try {
            return context.getContentResolver().update(collection, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Replaces the characters :, /, =, ",", &amp; and ? with underscores.
     * If the result is longer than 200 characters, only the last 200 are kept.
     *
     * @param input the raw name
     * @return the sanitized file name
     */
    public static String sanitizeFileName(String input) {
        // Each replaceAll takes a regex, so "?" must be escaped; the "//" pass turns a double
        // slash into one underscore before single slashes are replaced.
        String result = input
                .replaceAll(":", "_")
                .replaceAll("//", "_")
                .replaceAll("/", "_")
                .replaceAll("=", "_")
                .replaceAll(",", "_")
                .replaceAll("&", "_")
                .replaceAll("\\?", "_");
        // keep only the last 200 chars of an overlong name
        if (result.length() > 200) {
            result = result.substring(result.length() - 200);
        }
        return result;
    }

    /**
     * True only when the path exists and its directory-ness matches isDirectory, so passing false
     * asks "is it an existing regular file".
     */
    public static boolean existsAsDirectory(String filePath, boolean isDirectory) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && isDirectory == file.isDirectory()) {
            return true;
        }
        return false;
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        // File.getParent gives null for a bare name with no separator, just as null input gives
        // null above.
        return new File(path).getParent();
    }

    // Returns the middle 16 hex chars of the MD5 digest, or the sanitized input if MD5 is unavailable
    public static String md5Hash(String input) {
        // Null or empty input yields null, not a hash.
        if (input == null || input.length() == 0) {
            return null;
        }
        String output = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            byte[] data = input.getBytes();
            digest.update(data);
            // The 32-char hex digest is cut to chars 8..23, giving 16 hex chars (64 bits) that are
            // stable for the same input bytes.
            output =  toHexString(digest.digest()).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // This fallback is not a hash and can be longer than 16 chars, up to 200.
            output = sanitizeFileName(input);
        } 
        return output;
    }

    public static String toHexString(final byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        // Each byte becomes two hex chars, so the 16-byte MD5 digest gives 32. For example, the
        // bytes {0x0a, -1} give "0aff".
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as "ff" and
            // not "ffffffff".
            int b = bytes[i] & 0xff;
            String s = Integer.toHexString(b);
            // Pads single-digit values so every byte is exactly two chars, e.g. 0x0a becomes "0a".
            if (s.length() == 1) {
                ret.append('0');
            }
            ret.append(s);
        }
        return ret.toString();
    }
    
    public static void closeQuietly(Closeable closeable) {
        try {
            // Null is a no-op, and any exception from close is swallowed, so a failed close is
            // never reported.
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {
        }
    }
    
    public static File getCacheDirectory(Context context) {
        // Falls back to internal cache when external storage is absent or unmounted; the result
        // may still be null if both are unavailable.
        File appCacheDir = context.getExternalCacheDir();
        if (appCacheDir == null || !appCacheDir.exists()) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        String ext = null;
        // The extension is everything after the last dot, without the dot. "clip.mp4" gives "mp4",
        // "clip." gives an empty string, and "clip" gives null.
        int i = path.lastIndexOf('.');
        // Requiring i > 0 means a leading-dot name such as ".nomedia" has no extension; a dot
        // inside a directory name can still be picked up.
        if (i > 0) {
            ext = path.substring(i + 1);
        }
        return ext;
    }

    public static String getFileNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        // For "/a/b/clip.mp4" the last slash is at 4 and the last dot at 9, so the result is
        // substring(5, 9), which is "clip".
        int prePos = path.lastIndexOf('/');
        int pos = path.lastIndexOf('.');
        // With no slash the name starts at 0, so "clip.mp4" gives "clip".
        if (prePos < 0) {
            prePos = 0;
        } else {
            prePos++;
        }
        // If the last dot is in a directory part or is the final char, the whole file name is
        // returned with nothing stripped.
        if (pos < prePos || pos + 1 >= path.length()) {
            pos = path.length();
        }
        return path.substring(prePos, pos);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // A trailing slash gives an empty name, and a path with no slash is returned whole.
        int pos = path.lastIndexOf('/');
        if (pos < 0) {
            pos = 0;
        } else {
            pos++;
        }
        return path.substring(pos);
    }

    /**
     * True reads primary external storage; false reads the secondary volume, which is 0 when none
     * is found.
     */
    public static long getAvailableStorage(boolean b) {
        if (b) {
            return getExternalAvailableBytes();
        }
        return getVolumeAvailableBytes(ScreenRecorderApp.getInstance());
    }

    public static long getAvailableSpace() {
        // When isSoundEnabled() is true, primary external storage is read; otherwise the secondary
        // volume is read.
        if (ScreenRecorderApp.getInstance().isSoundEnabled()) {
            return getExternalAvailableBytes();
        }
        return getVolumeAvailableBytes(ScreenRecorderApp.getInstance());
    }

    public static float getTotalStorage(boolean b) {
        if (b) {
            // Unlike getAvailableStorage, true here reads the internal data directory rather than
            // external storage; false reads the secondary volume's total.
            return getInternalTotalBytes();
        }
        return getVolumeTotalBytes(ScreenRecorderApp.getInstance());
    }
    
    private static long getExternalAvailableBytes() {
        long blockSize = 0;
        long availableBlocks = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }catch(Exception e){
            e.printStackTrace();
            // On failure this reports 100 MB free, not 0, so callers do not see a full disk.
            return 100 * 1024 * 1024;
        }
        // For example, 1000 free blocks of 4096 bytes give 4096000 bytes.
        return availableBlocks * blockSize;
    }

    public static float getInternalTotalBytes() {
        long blockSize = 0;
        long blockCount = 0;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();
        } catch (Exception e) {
            e.printStackTrace();
            // A StatFs failure returns 100 MB as a float, the same failure value the other readers
            // use.
            return 100f * 1024f * 1024f;
        }
        // Multiplying as long before the float cast avoids int overflow on large volumes.
        return (float)(blockCount * blockSize);
    }
    
    private static float getVolumeTotalBytes(Context context){
        float totalSpace = 0.0f;
        String storagePath = getSecondaryStoragePath(context);
        // An empty path means no secondary volume was found, and it is reported as a total of 0.
        if (TextUtils.isEmpty(storagePath)) {
            return totalSpace;
        }
        try {
            StatFs stat = new StatFs(new File(storagePath).getPath());
            // The long getters exist from API 18 on; older releases use the int getters, and their
            // values are held in long locals before multiplying.
            if (Build.VERSION.SDK_INT >= 18) {
                long blockCount = stat.getBlockCountLong();
                long blockSize = stat.getBlockSizeLong();
                // The long product is widened to float, so very large sizes lose low-order
                // precision.
                totalSpace = blockCount * blockSize;
            } else {
                long blockCount = stat.getBlockCount();
                long blockSize = stat.getBlockSize();
                totalSpace = blockCount * blockSize;
            }
        }catch(Exception e){
            e.printStackTrace();
            return 100f * 1024f * 1024f;
        }
        return totalSpace;
    }

    private static String getSecondaryStoragePath(Context context) {
        String sharePath = "";
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class storageManagerClass = sm.getClass();
            // getVolumePaths is called by reflection; any failure leaves sharePath empty and moves
            // to the fallback below.
            Method m = storageManagerClass.getMethod("getVolumePaths");
            String paths[] = (String[])m.invoke(sm);
            // Index 1 is taken as the secondary volume; a device with one volume throws here and
            // is caught by the generic handler.
            sharePath = paths[1];
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();  
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback runs only when reflection gave no path, including the case where index 1
        // was missing.
        if (TextUtils.isEmpty(sharePath)) {
            ArrayList<String> externalMountedPaths = ExternalStorageUtils.getStorageRoots(context);
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // If no root qualifies, sharePath stays empty and callers treat the volume as absent.
            for (int i = 0; i < externalMountedPaths.size(); ++i) {
                String path = externalMountedPaths.get(i);
                // Picks the first mounted path that is not under primary external storage.
                if (!TextUtils.isEmpty(path) && !path.startsWith(externalStoragePath)) {
                    return path;
                }
            }
        }
        return sharePath;
    }

    public static long getVolumeAvailableBytes(Context context){
        String storagePath = getSecondaryStoragePath(context);
        if (TextUtils.isEmpty(storagePath)) {
            // No secondary volume reads as 0 bytes free, while a StatFs failure below reads as 100
            // MB.
            return 0;
        }
        try {
            long blockSize = 0;
            long availableBlocks = 0;
            StatFs stat = new StatFs(new File(storagePath).getPath());
            if(Build.VERSION.SDK_INT >= 18){
                availableBlocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();
            }else{
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }
            return availableBlocks * blockSize;
        }catch(Exception e){
            e.printStackTrace();
            return 100 * 1024 * 1024;
        }
    }
}
