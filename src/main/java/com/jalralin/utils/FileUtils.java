/*
 * Static helpers that check, measure, delete and create files and directories by path, plus a Uri
 * existence check that applies only to Uris MediaUtils treats as file paths. Exceptions are mostly
 * caught and printed, and results then fall back to false.
 */
package com.jalralin.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.Logger;

import java.io.File;
import java.io.FilenameFilter;

public class FileUtils {

    /**
     * A Uri that MediaUtils.isFilePath rejects returns false without any check on disk.
     */
    public static boolean uriFileExists(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }

        if (MediaUtils.isFilePath(uri.toString())) {
            String path = MediaUtils.getUriPath(uri);
            return fileExists(path);
        }

        return false;
    }

    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
   
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * A null path gives 0, and File.length also gives 0 for a file that does not exist.
     */
    public static long getFileLength(String filePath) {
        if (filePath == null) {
            return 0L;
        }
        File file = new File(filePath);
        return file.length();
    }

    /**
     * Returns true when nothing exists at the path, so a file that is already gone counts as
     * deleted. Returns false for an empty path, a failed delete or an exception.
     */
    public static boolean deleteFile(String filePath) {
        Logger.log("", "deleteFile " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    
    /**
     * Tests whether the directory is writable by creating and removing a hidden .test.tmp file in
     * it. The result is true only if the file appeared, and the file is also removed when an
     * exception occurs.
     */
    public static boolean canWriteDirectory(String dirPath) {
        boolean result = false;
        File file = new File(dirPath, ".test.tmp");
        try {
            file.createNewFile();
            if (file.exists()) {
                file.delete();
                result = true;
            }
        } catch (Exception e) {
            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Deletes every entry in the directory, or only those the filter accepts, and can also remove
     * their video rows from MediaStore, matched by absolute path. If the path is missing or cannot
     * be listed, File.list returns null and nothing is deleted.
     */
    public static void deleteFilesInDirectory(Context context, String dirPath, FilenameFilter fileFilter, boolean deleteFromMediaStore) {
        ContentResolver resolver = context.getContentResolver();

        try {
            File file = new File(dirPath);
            String[] list;
            if (fileFilter == null) {
                list = file.list();
            } else {
                list = file.list(fileFilter);
            }

            if (list == null)
                return;


            for (String name : list) {
                File tmpFile = new File(dirPath + "/" + name);

                tmpFile.delete();

                if (deleteFromMediaStore) {
                    resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?",
                            new String[]{tmpFile.getAbsolutePath()});
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain file at the path is deleted first so that mkdirs can create the directory in its
     * place.
     */
    public static void createDirectory(String dirPath) {
        try {
            File file = new File(dirPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lastDot > 0 skips names that start with a dot, and the length check skips a trailing dot. So
     * "a/b.mp4" gives "mp4", ".nomedia" and "clip." give "", and "dir.v1/file" gives "v1/file".
     */
    public static String getFileExtension(String path) {
        String fileExtension = "";
        if(null != path) {
            int lastDot = path.lastIndexOf(".");
            if(lastDot > 0 && lastDot + 1 < path.length()){
                fileExtension = path.substring(lastDot+1);
            }
        }
        return fileExtension;
    }
}
