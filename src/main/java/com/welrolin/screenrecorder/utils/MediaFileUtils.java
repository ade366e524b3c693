/*
 * Classifies file paths by extension and asks the system media scanner to index a file. Three
 * extension sets are filled once in the static initializer: lowercase and without the dot.
 * isContainerFile checks only muxerExtensions. isImageFile matches suffixes directly, and
 * scanMediaFile broadcasts a scan request for a path.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MediaFileUtils {
    private static Set<String> videoExtensions;
    private static Set<String> audioExtensions;
    /**
     * Extensions that isContainerFile accepts; both also appear in videoExtensions.
     */
    private static Set<String> muxerExtensions;
    
    static {
        videoExtensions = new HashSet<>();
        videoExtensions.add("mp4");
        videoExtensions.add("mov");
        videoExtensions.add("qt");
        videoExtensions.add("rmvb");
        videoExtensions.add("rm");
        videoExtensions.add("asf");
        videoExtensions.add("wmv");
        videoExtensions.add("avi");
        videoExtensions.add("swf");
        videoExtensions.add("flv");
        videoExtensions.add("mkv");
        videoExtensions.add("3gp");
        videoExtensions.add("ts");
        videoExtensions.add("mpg");
        videoExtensions.add("mpeg");
        videoExtensions.add("m4v");
        videoExtensions.add("m2v");
        videoExtensions.add("f4v");
        videoExtensions.add("vob");
        videoExtensions.add("ogv");
        videoExtensions.add("3g2");
        videoExtensions.add("h264");
        videoExtensions.add("webm");
        
        audioExtensions = new HashSet<>();
        muxerExtensions = new HashSet<>();
        
        audioExtensions.add("mp3");
        audioExtensions.add("m4a");
        audioExtensions.add("wav");
        audioExtensions.add("wma");
        
        muxerExtensions.add("mp4");
        muxerExtensions.add("mkv");
    }
    
    public static boolean isContainerFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        // The extension is the text after the last dot, lowercased with Locale.ENGLISH. For
        // example, "/sdcard/Clip.MP4" gives "mp4" and returns true, and "/sdcard/a.mp4.tmp" gives
        // "tmp" and returns false. A path with no dot returns false.
        int pos = filePath.lastIndexOf('.');
        String ext;
        if (pos >= 0) {
            ext = filePath.substring(pos + 1);
            if (muxerExtensions.contains(ext.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isImageFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        // Unlike isContainerFile, this is case-sensitive, so "photo.JPG" returns false.
        if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
            return true;
        }
        return false;
    }
    
    /**
     * A null context returns at once. A null filePath makes new File throw; that exception, and
     * any from sending the broadcast, is printed and swallowed.
     */
    public static void scanMediaFile(Context context, String filePath) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
