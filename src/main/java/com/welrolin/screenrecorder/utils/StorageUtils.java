/*
 * Works out where recordings and captures are saved and lists the folders scanned for them. The
 * save location is the custom folder kept in preferences when it exists and is mounted. Otherwise
 * it is the root folder on external storage or, from Android Q, the same folder under the public
 * Downloads directory. The capture lists combine a secondary storage root, the external root
 * folder and the Downloads folder. cleanUpDownloads moves files from the external root folder to
 * the Downloads one, copying each file and deleting the source only after a full copy.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StorageUtils {

    /**
     * Chosen once at class load from the debug flag, so the folder name stays fixed for the life
     * of the process.
     */
    private static final String rootFolderName;
    static {
        if (com.welrolin.screenrecorder.AppConfig.debugMode) {
            rootFolderName = "/ScreenRecordsTest";
        }else {
            rootFolderName = "/rmRecorder";
        }
    }
    private static Set<String> pathSet = new HashSet<>();

    /**
     * A null path counts as absent instead of throwing.
     */
    public static boolean fileExists(String path){
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.exists();
    }

    /**
     * Returns true when the file is already gone or was deleted. Any exception, including one from
     * a null path, gives false.
     */
    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            return !file.exists() || file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * From Android Q the fallback is the root folder under Downloads; before that, it is the root
     * folder on external storage.
     */
    public static String getScreenCaptureDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return buildPath("/ScreenCapture", Environment.DIRECTORY_DOWNLOADS);
        }
        return getDirWithSuffix("/ScreenCapture");
    }

    public static String getImageCaptureDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return buildPath("/ImageCapture", Environment.DIRECTORY_DOWNLOADS);
        }
        return getDirWithSuffix("/ImageCapture");
    }
    /**
     * The list comes in this order: the secondary root's folder plus other storage folders from
     * ExternalStorageUtils when that root is mounted, then the external root's folder if the root
     * exists, then the Downloads folder on Android Q and later. The existence of the last entry is
     * not checked.
     */
    public static List<String> getScreenCaptureDirs(){
        List<String> Dirs = new ArrayList<>();
        String storageRoot = getStorageRoot();
        String externalDir = getExternalRecordDir();
        if (isStorageMounted(storageRoot)) {
            Dirs.add(storageRoot + "/ScreenCapture");
            Dirs.addAll(ExternalStorageUtils.getOtherDirs(ScreenRecorderApp.getAppContext(),"/ScreenCapture", storageRoot + "/ScreenCapture"));
        }
        if (new File(externalDir).exists()){
            Dirs.add(externalDir + "/ScreenCapture");
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            Dirs.add(getPublicDownloadsDir(Environment.DIRECTORY_DOWNLOADS)+"/ScreenCapture");
        }
        return Dirs;
    }
    /**
     * Returns an empty string when ExternalStorageUtils reports one root or fewer; otherwise it
     * returns the root at index 1.
     */
    private static String getStorageRoot() {
        ArrayList<String> storageRoots = ExternalStorageUtils.getStorageRoots(ScreenRecorderApp.getInstance());
        if (storageRoots.size() <= 1) {
            return "";
        }else {
            String saveDir = getCustomDir();
            int i = 1;
            int length = storageRoots.size();
            while (i < length) {
                String path = storageRoots.get(i);
                if (path.equals(saveDir)) {
                }
                i++;
            }
            return storageRoots.get(1);
        }
    }
    public static List<String> getImageCaptureDirs(){
        List<String> Dirs = new ArrayList<>();
        String storageRoot = getStorageRoot();
        String externalDir = getExternalRecordDir();
        if (isStorageMounted(storageRoot)) {
            Dirs.add(storageRoot + "/ImageCapture");
            Dirs.addAll(ExternalStorageUtils.getOtherDirs(ScreenRecorderApp.getAppContext(),"/ImageCapture", storageRoot + "/ImageCapture"));
        }
        if (new File(externalDir).exists()){
            Dirs.add(externalDir + "/ImageCapture");
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            Dirs.add(getPublicDownloadsDir(Environment.DIRECTORY_DOWNLOADS)+"/ImageCapture");
        }
        return Dirs;
    }


    /**
     * An unset custom folder is null, which fails the mounted check and falls back to the external
     * root folder before the suffix is added.
     */
    private static String getDirWithSuffix(String suffix) {
        String saveDir = getCustomDir();
        if (!isStorageMounted(saveDir)) {
            saveDir = getExternalRecordDir();
        }
        saveDir = saveDir + suffix;
        return saveDir;
    }

    /**
     * Null or missing paths are not mounted. From Lollipop the volume state of the path must also
     * be "mounted", while older versions rely on existence alone.
     */
    private static boolean isStorageMounted(String storagePath){
        if (!fileExists(storagePath)){
            return false;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return ("mounted").equals(Environment.getExternalStorageState(new File(storagePath)));
        }
        return true;
    }

    private static String getExternalRecordDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + rootFolderName;
    }

    /**
     * Unlike the capture folders, no sub-folder is appended. The result is the custom folder if
     * mounted, else Downloads on Android Q and later, else the external root folder.
     */
    public static String getSaveDir(){
        String path;
        path = getCustomDir();
        if (!isStorageMounted(path)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = getPublicDownloadsDir(Environment.DIRECTORY_DOWNLOADS);
            }else{
                path = getExternalRecordDir();
            }
        }
        return path;
    }

    public static void setCustomDir(String path){
        // getCustomDir reads the value back under the same key, and null there means no custom
        // folder was set.
        PrefsUtils.putString2("1QAdlgyh", path);
    }

    public static String getCustomDir(){
        return PrefsUtils.getString2("1QAdlgyh", null);
    }

    /**
     * True when there is no external storage or no custom folder has been set.
     */
    public static boolean shouldUseDefault(){
        return !ExternalStorageUtils.hasExternalStorage(ScreenRecorderApp.getAppContext()) || getCustomDir() == null;
    }

    /**
     * Same fallback as getDirWithSuffix, except that the fallback root is the root folder under
     * the given public collection.
     */
    private static String buildPath(final String postfix, final String collection) {
        String saveDir = getCustomDir();
        if (!isStorageMounted(saveDir)) {
            saveDir = getPublicDownloadsDir(collection);
        }
        saveDir = saveDir + postfix;
        return saveDir;
    }

    private static String getPublicDownloadsDir(String dirName) {
        return Environment.getExternalStoragePublicDirectory(dirName).getAbsolutePath() + rootFolderName;
    }

    // move files under the root folder on external storage to the same folder under Downloads
    public static void cleanUpDownloads(final Context context) {
        // Earlier versions return at once, so nothing is moved before Android Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        final String dest = getPublicDownloadsDir(Environment.DIRECTORY_DOWNLOADS);
        final String src = getExternalRecordDir();
        moveTree(context, src, dest);
    }

    /**
     * Recursive. A file is copied, and its source is deleted only when copyFile reports every byte
     * written. A folder has its target created, and each child is moved to the matching path under
     * it. Source folders themselves are left in place.
     */
    private static void moveTree(final Context context, final String src, final String dest) {
        final File srcFile = new File(src);
        if (!srcFile.exists()) return;

        final File destFile = new File(dest);
        if (srcFile.isFile()) {
            if (copyFile(srcFile, destFile)) {
                deleteFile(src);
            }
            return;
        }

        if (!destFile.exists()) {
            destFile.mkdirs();;
        }
        
        final File[] subFiles = srcFile.listFiles();
        // listFiles returns null when the folder cannot be read, which ends this branch.
        if (subFiles == null) return;

        // move older files first
        final List<File> toShowList = Arrays.asList(subFiles);
        // The comparator orders newest first, so walking the sorted list backwards moves the
        // oldest entry first.
        Collections.sort(toShowList, modifiedTimeComparator);
        for (int i = toShowList.size() - 1; i >= 0; i--) {
            final File file = toShowList.get(i);
            moveTree(context, file.getAbsolutePath(), dest + File.separator + file.getName());
        }
    }

    /**
     * Returns true only when the copied byte count equals the source size; an empty source copies
     * nothing and still succeeds. The target is scanned into the media index only on success.
     */
    public static boolean copyFile(File src, File dest) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        boolean rt;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long n = 1;
            // transferTo may move fewer bytes than asked, so it is repeated from the new position.
            // A zero result ends the loop and leaves pos short, so the copy counts as failed.
            while (pos < size && n > 0) {
                n = input.transferTo(pos, size - pos, output);
                pos += n;
            }
            rt = pos == size;
        } catch (IOException e) {
            e.printStackTrace();
            rt = false;
        } finally {
            // An exception while closing is only printed and does not change the result.
            try {
                if (fis != null) fis.close();
                if (input != null) input.close();
                if (fos != null) fos.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (rt) {
            MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(),dest.getAbsolutePath());
        }
        return rt;

    }

    private static final Comparator<File> modifiedTimeComparator = new Comparator<File>() {
        @Override
        public int compare(final File f1, final File f2) {
            return compareByModified(f1, f2);
        }

        public int compareByModified(final File f1, final File f2) {
            // The arguments are swapped, so the later modified time sorts first. For example, f1
            // at 100 and f2 at 200 give a positive value, which places f2 before f1.
            return Long.compare(f2.lastModified(), f1.lastModified());
        }
    };



}
