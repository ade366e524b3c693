package com.welrolin.screenrecorder.edit;

import java.io.File;

/** The files that recordings and edits leave beside their results: checks and clean-up. */
public class EditCache {

    public static boolean isCached(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean removeCache(String path) {
        return deletePath(path);
    }

    public static boolean deletePath(String path) {
        // False for null, for a missing file, and for a folder that still holds entries.
        return path != null && new File(path).delete();
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDirectory(String dirPath) {
        return dirPath != null && deleteTree(new File(dirPath));
    }

    /**
     * Children go first, since a folder deletes only when empty. A child that fails is not
     * reported, but it keeps its parent and so makes the result false.
     */
    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or an unreadable folder.
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
