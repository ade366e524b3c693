package com.welrolin.screenrecorder.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;

import com.welrolin.screenrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can write to (the built-in storage first, then removable cards) and
 * the choice of the one recordings are saved on.
 */
public class ExternalStorageUtils {

    /** The root folder of each mounted storage volume, the built-in one first. */
    public static ArrayList<String> getStorageRoots(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        // The built-in volume comes first; an entry is null when its volume is unavailable.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Cutting at /Android/data/ gives the volume root:
            // /storage/emulated/0/Android/data/app/files becomes /storage/emulated/0. A path
            // without the marker is kept whole.
            int android = path.indexOf("/Android/data/");
            String root = android > 0 ? path.substring(0, android) : path;
            // Two dirs on the same volume give one root.
            if (!roots.contains(root)) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** True when a removable storage is mounted beside the built-in one. */
    public static boolean hasExternalStorage(Context context) {
        // More than one root means a removable volume beside the built-in one.
        return getStorageRoots(context).size() > 1;
    }

    /** The folder with the given suffix on each removable volume, but the one already listed. */
    public static List<String> getOtherDirs(Context context, String suffix, String listedDir) {
        List<String> dirs = new ArrayList<>();
        List<String> roots = getStorageRoots(context);
        // Starts at 1 to skip the built-in volume.
        for (int i = 1; i < roots.size(); i++) {
            String dir = roots.get(i) + suffix;
            if (!dir.equals(listedDir)) {
                dirs.add(dir);
            }
        }
        return dirs;
    }

    /**
     * Lets the user pick the volume that recordings are saved on: the built-in storage (no custom
     * folder) or a removable one.
     */
    public static Dialog showStoragePathDialog(Context context, String selectedPath) {
        final List<String> roots = getStorageRoots(context);
        String[] names = roots.toArray(new String[0]);
        // The built-in root is shown by a label instead of its path.
        if (names.length > 0) {
            names[0] = context.getString(R.string.internal);
        }
        // A path that is not among the roots gives -1, so no item is checked.
        int checked = selectedPath == null ? 0 : roots.indexOf(selectedPath);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.save_path)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // Choosing the built-in entry clears the custom folder; any other entry sets
                    // it to that root.
                    StorageUtils.setCustomDir(which == 0 ? null : roots.get(which));
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
