package com.jalralin.baseutils.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers on plain paths. Every method takes a null or empty path as a missing file and
 * answers false, null or 0 instead of throwing.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean isDirectory(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /**
     * A file is valid when it exists, is a plain file and is not empty.
     */
    public static boolean isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // isFile is false for folders and for paths that don't exist, so both count as invalid.
        return file.isFile() && file.length() > 0;
    }

    public static long getFileSize(String path) {
        // A path that doesn't exist reads as 0 bytes, the same as an empty file.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /**
     * The text after the last dot of the name, "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 gives a hidden name like ".nomedia" no extension, and a trailing dot gives "".
        // "a.tar.gz" gives "gz".
        return dot > 0 && dot + 1 < name.length() ? name.substring(dot + 1) : "";
    }

    public static String getParentPath(String path) {
        // null also when the path is a bare name with no folder part.
        return TextUtils.isEmpty(path) ? null : new File(path).getParent();
    }

    public static String getParentFolderName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File parent = new File(path).getParentFile();
        return parent == null ? null : parent.getName();
    }

    /**
     * prefix + the current time + ext; when that file exists already "_1", "_2" ... is added
     * before ext until the name is free.
     */
    public static String buildFilePath(String prefix, String ext) {
        // Locale.ENGLISH keeps the digits ASCII. Names only differ per second, so a second call
        // within the same second gets "_1".
        String base = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String path = base + ext;
        for (int i = 1; new File(path).exists(); i++) {
            path = base + "_" + i + ext;
        }
        return path;
    }

    public static boolean createDir(String path) {
        return createDirs(path);
    }

    public static boolean createDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // An existing folder counts as success. If a plain file sits at the path, mkdirs fails and
        // false comes back.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its folders; true when the file exists afterwards.
     */
    public static boolean createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked. If the folder can't be made, createNewFile
            // throws and this returns false below.
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            Logger.e("FileUtils", "createFile failed: " + path, e);
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Results for children are ignored. If one stays, the folder's own delete fails
                // and false reports it.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * True when the file is gone afterwards, so a missing file counts as deleted.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // The file is not checked to be a plain file; an empty folder is removed too, a full one
        // is not.
        return !file.exists() || file.delete();
    }

    public static boolean rename(String from, String to) {
        return !TextUtils.isEmpty(from) && !TextUtils.isEmpty(to) && rename(new File(from), new File(to));
    }

    /**
     * Moves from onto to, replacing a file that is there already.
     */
    public static boolean rename(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        // The equals check keeps a rename onto the same path from deleting the source.
        if (to.exists() && !to.equals(from)) {
            // The delete result is ignored. If it fails, renameTo fails and reports false.
            to.delete();
        }
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return from.renameTo(to);
    }

    public static boolean renameFile(File from, File to) {
        return rename(from, to);
    }

    /**
     * The whole file as UTF-8 text; null when it can't be read.
     */
    public static String readText(String path) {
        if (!exists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n;
            // read gives -1 at the end, which stops the loop. The whole file is held in memory.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.e("FileUtils", "readText failed: " + path, e);
            return null;
        }
    }

    public static String readString(String path) {
        return readText(path);
    }

    /**
     * Replaces the file with text in UTF-8, creating its folders; false when writing fails.
     */
    public static boolean writeText(String path, String text) {
        // null text is refused instead of writing an empty file. "" empties the file.
        if (TextUtils.isEmpty(path) || text == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Opened without append, so old content is cut off before the new text is written.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.e("FileUtils", "writeText failed: " + path, e);
            return false;
        }
    }

    public static boolean writeString(String path, String text) {
        return writeText(path, text);
    }
}
