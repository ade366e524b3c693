/*
 * File browser for choosing font files. It opens at the current path when it exists, or else at
 * the external storage root. Non-hidden subdirectories are listed first, then files ending in otf
 * or ttf, each group sorted case-insensitively. Tapping a directory navigates into it, and tapping
 * a font that FontCache can load toggles its selection. confirmImport merges the selection into
 * the stored imported font paths and registers new ones with the category-3 font client. It then
 * posts the last selected path and opens ImportFontFragment. The directory and last path survive
 * recreation in the Bundle, and the selection list survives as JSON in preferences.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.ImportFontFragment;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImportFontPresenter extends BasePresenter<FileListView> {

    private String logTag = "ImportFontPresenter";

    private String currentPath;
    private String lastSelectedPath;

    /**
     * Selected font paths in the order chosen; the whole list is replaced when a saved JSON list
     * is restored.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Matched with a case-sensitive endsWith, so a name such as "Font.TTF" is not listed.
     */
    private final String[] fontExtensions = {"otf", "ttf"};

    /**
     * Compares whole absolute paths; entries from one directory share a parent, so the order
     * follows their names.
     */
    private Comparator<String> pathComparator = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            return compareIgnoreCase(s1, s2);
        }

        public int compareIgnoreCase(String name1, String name2) {
            return name1.compareToIgnoreCase(name2);
        }
    };
    private StoreManager storeManager;
    private OnlineFontClient fontManager;

    public ImportFontPresenter(@NonNull FileListView view) {
        super(view);

        storeManager = StoreManager.getInstance();
        // The cast relies on category 3 resolving to an OnlineFontClient.
        fontManager = (OnlineFontClient) storeManager.getCategory(3);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        // Uses currentPath only if it exists on disk, and otherwise the storage root, which may be
        // null when storage is unmounted.
        currentPath = getCurrentDirectory();
        loadDirectory(currentPath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mLastSelectedPath", lastSelectedPath);
        outState.putString("mSelectedDirectory", currentPath);
        // The selection goes to shared preferences rather than the Bundle. A failure is only
        // printed and the state is simply not saved.
        try {
            AppPreferences.getPreferences(appContext)
                    .edit()
                    .putString("mCurrentSelectedPaths", new Gson().toJson(selectedPaths))
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        lastSelectedPath = savedInstanceState.getString("mLastSelectedPath");
        currentPath = savedInstanceState.getString("mSelectedDirectory");
        try {
            final String json = AppPreferences.getPreferences(appContext)
                    .getString("mCurrentSelectedPaths", null);
            // A missing or empty string keeps the current selection list.
            if (!TextUtils.isEmpty(json)) {
                selectedPaths = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDirectory(String dirPath) {
        // A path that does not exist leaves the view showing its previous contents.
        if (FileUtils.exists(dirPath)) {
            List<String> fileList = listFontFiles(new File(dirPath), fontExtensions);
            // The view's showFolders receives the selected font paths, refreshed together with
            // each listing.
            view.showFolders(selectedPaths);
            view.showFiles(fileList);
        }
    }

    private String getCurrentDirectory() {
        if (FileUtils.exists(currentPath)) {
            return currentPath;
        }
        return getExternalStorageRoot();
    }

    private String getExternalStorageRoot() {
        // When storage is not mounted, a toast is shown and null is returned to the caller.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToastRes(appContext, R.string.sd_card_not_mounted_hint, Toast.LENGTH_SHORT);
            return null;
        }
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<String> listFontFiles(File rootDir, final String[] allowedExts) {
        List<String> fileNames = new ArrayList<>();
        if (rootDir == null) {
            return fileNames;
        }

        // Directories are collected and sorted first, then the font files are sorted separately
        // and appended, so folders always precede files. Example: "/x/Zeta" comes before
        // "/x/a.ttf".
        File[] files = listSubdirectories(rootDir);
        if (files != null) {
            for (File file : files) {
                fileNames.add(file.getAbsolutePath());
            }
            Collections.sort(fileNames, pathComparator);
        }

        files = listFilesByExtension(rootDir, allowedExts);
        if (files != null) {
            List<String> restList = toPathList(files);
            Collections.sort(restList, pathComparator);
            fileNames.addAll(restList);
        }
        return fileNames;
    }

    private List<String> toPathList(File[] files) {
        List<String> pathList = new ArrayList<>();
        if (files == null) {
            return pathList;
        }
        for (File file : files) {
            pathList.add(file.getAbsolutePath());
        }
        return pathList;
    }

    private File[] listSubdirectories(File root) {
        if (root == null) {
            return null;
        }

        // Non-directories give null, which listFontFiles treats as nothing to add.
        if (!root.isDirectory()) {
            return null;
        }


        return root.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !file.isHidden();
            }
        });
    }

    private File[] listFilesByExtension(File root, final String[] allowedExts) {
        if (root == null) {
            return null;
        }
        // A null extension array lists every entry, unfiltered.
        if (allowedExts == null) {
            return root.listFiles();
        }


        return root.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                for (String ext : allowedExts) {
                    if (ext != null
                            && name.endsWith(ext)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void confirmImport() {
        List<String> paths = AppPreferences.getImportedFontPaths(appContext);
        for (String selectedPath : selectedPaths) {
            // Paths already imported are skipped, so confirming the same selection twice adds
            // nothing new to the font client. The merged list is still written back afterwards.
            if (!paths.contains(selectedPath)) {
                paths.add(selectedPath);
                fontManager.addDownloadedFont(selectedPath);
            }
        }
        AppPreferences.setImportedFontPaths(appContext, paths);

        // Posted sticky before the fragment starts. The path is the last one selected, which may
        // since have been deselected.
        EventBusHelper.getInstance().postSticky(new StringHolder(lastSelectedPath));
        view.startFragment(ImportFontFragment.class);
    }

    public void goToParentDirectory() {
        if (!FileUtils.exists(currentPath)) {
            return;
        }
        File parent = new File(currentPath);
        File grandParent = parent.getParentFile();
        // Stops at the storage root or a top-level path. When currentPath equals the root, the
        // call leaves it unchanged.
        if (grandParent == null
                || !grandParent.isDirectory()
                || TextUtils.equals(parent.getAbsolutePath(), getExternalStorageRoot())) {
            return;
        }

        // Moves one level up and relists that directory.
        currentPath = parent.getParent();
        loadDirectory(currentPath);
    }

    public void onFileSelected(String path) {
        if (!FileUtils.exists(path)) {
            return;
        }

        if (FileUtils.isDirectory(path)) {
            currentPath = path;
            loadDirectory(currentPath);
        } else {
            // A file FontCache cannot open shows a toast and never enters the selection.
            if (FontCache.getTypeface(appContext, path) == null) {
                ToastUtils.showToastRes(appContext, R.string.open_font_failed, Toast.LENGTH_SHORT);
            } else {
                // Toggle: a second tap removes the path, but lastSelectedPath keeps its old value.
                if (selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                } else {
                    lastSelectedPath = path;
                    selectedPaths.add(path);
                    // The selection time is recorded only when a path is added.
                    AppPreferences.setFontSelectedTime(appContext, path, System.currentTimeMillis());
                }
                view.showFolders(selectedPaths);
            }
        }
    }

    @Override
    public String getTag() {
        return logTag;
    }
}
