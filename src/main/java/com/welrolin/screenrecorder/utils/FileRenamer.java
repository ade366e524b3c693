/*
 * Renames a recording file, or a group of related split segments, from a dialog and reports
 * progress through a RenameCallback. The constructor splits the path into folder, base name and
 * extension. showRenameDialog collects a name, confirmRename checks it and stores the target in
 * newPath, and renameFile then renames on a background thread. If a plain rename fails while
 * scoped handling is allowed, the path is kept in previousPath and onPermissionNeeded is raised.
 * The host passes the permission result to attachMover, whose MediaMover answers through the
 * MoveListener methods, and onRetry repeats the rename once with scoped handling off.
 */
package com.welrolin.screenrecorder.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.picker.MediaFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.Analytics;
import unnamed.AppSettings;
import unnamed.FlagSet;
import unnamed.FontItem;
import unnamed.NamedItem;
import unnamed.RecordPathUtils;
import unnamed.XRecorderDbHelper;

/**
 * 文件重命名
 */
public class FileRenamer implements MediaMover.MoveListener {

    /**
     * Matches any single character from the set * \ / " : ? < > |, and one occurrence anywhere in
     * the typed name makes it invalid.
     */
    private static final Pattern INVALID_NAME_PATTERN = Pattern.compile("[*\\\\/\":?<>|]");
    /**
     * Holds the leading dot, for example ".mp4", so it can be appended as is to a new base name.
     * It stays empty for folders and for names without a usable extension.
     */
    private String extension = "";
    private String baseName;
    private String filePath;
    private Object mediaInfo;
    private String parentDir;
    private MediaMover mediaMover;
    private boolean useMediaStore;
    /**
     * Absolute target path, set only by validateName when the target is free. renameFile and the
     * segment loop both read it, so it must be set before either runs.
     */
    private String newPath;
    /**
     * Path whose rename failed while scoped handling was allowed; attachMover hands it to the
     * MediaMover it creates.
     */
    private String previousPath;
    private RenameCallback callback;
    /**
     * When set, a successful single-file rename also moves the matching record path through
     * moveToExternal.
     */
    private boolean moveAfterRename;
    /**
     * Ordered list supplied by setMediaSelection and scanned by findSiblingMedia, so it must be
     * set before a segment rename runs.
     */
    private List<MediaFileInfo> mediaFiles;
    private boolean selectAll;
    /**
     * Filled by findSiblingMedia from the database; renameMediaFiles reads it at the same index as
     * the sibling list.
     */
    private List<NamedItem> mediaItems;

    public FileRenamer(String filePath, Object fileInfo, @NonNull RenameCallback callback) {
        this.callback = callback;
        this.filePath = filePath;
        mediaInfo = fileInfo;

        parseFileName();
    }

    public void setMediaSelection(boolean selectAll, List<MediaFileInfo> allFileInfos) {
        this.selectAll = selectAll;
        mediaFiles = allFileInfos;
    }

    public void setMoveAfterRename(boolean moveAfterRename) {
        this.moveAfterRename = moveAfterRename;
    }

    /**
     * Example: "/rec/video.mp4" gives parentDir "/rec", baseName "video" and extension ".mp4".
     */
    private void parseFileName() {
        File file = new File(filePath);
        // get base name
        baseName = file.getName();
        parentDir = file.getParent();

        // get file extension
        if (!file.isDirectory()) {
            int extSep = baseName.lastIndexOf('.');
            // A dot at index 0, as in ".nomedia", or a dot at the end, as in "clip.", leaves the
            // whole name as baseName and the extension empty.
            if (extSep > 0 && extSep + 1 < baseName.length()) {
                extension = baseName.substring(extSep);
                baseName = baseName.substring(0, extSep);
            }
        }
    }

    /**
     * The positive button gets no listener in the builder and is wired after show(). A click
     * therefore runs confirmRename, and the dialog closes only through its dismiss call when the
     * name is accepted.
     */
    public void showRenameDialog(final Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.rename)
                .setView(R.layout.layout_rename)
                .setPositiveButton(R.string.rename, null)
                .setNegativeButton(R.string.cancel, null).show();
        // Views are looked up after show() because the layout given to setView is inflated when
        // the dialog is shown.
        final TextInputLayout inputLayout =
                (TextInputLayout) dialog.findViewById(R.id.textInputLayout);
        final EditText editText = (EditText) inputLayout.findViewById(R.id.file_name);
        editText.setText(baseName);
        final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Starts disabled because the field holds the unchanged base name. afterTextChanged
        // enables it again only for a non-empty trimmed name that differs from baseName.
        okButton.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // reset error state
                inputLayout.setError(null);
                // Clearing the error here makes a message set by confirmRename disappear as soon
                // as the user edits the name.
                inputLayout.setErrorEnabled(false);
                String newName = editable.toString().trim();
                okButton.setEnabled(!TextUtils.isEmpty(newName)
                        && !TextUtils.equals(newName, baseName));
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Open keyboard
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // Focus is requested once the dialog is visible, which fires the focus listener above and
        // opens the keyboard.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                editText.requestFocus();
            }
        });
        // Hides the soft keyboard that the focus listener forced visible, on every dismissal,
        // whether by rename or cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodManager manager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            confirmRename(inputLayout, activity, editText, dialog);
                                        }
                                    }
        );
        // Listen to editor action event such as click "Go" on keyboard
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action is handled. It is consumed only when the rename was accepted,
                // so a rejected name leaves the dialog open with the error shown.
                return actionId == EditorInfo.IME_ACTION_GO
                        && confirmRename(inputLayout, activity, editText, dialog);
            }
        });
    }

    private boolean confirmRename(TextInputLayout inputLayout, Activity activity,
                                  EditText editText, Dialog dialog) {
        // A finishing activity gets no rename, and the dialog is left as it is.
        if (activity.isFinishing()) {
            return false;
        }
        // get new name and check whether it's valid
        String newName = editText.getText().toString().trim();
        // validateName also stores newPath on success, and renameFile depends on it, so this order
        // must stay.
        String error = validateName(newName);
        if (error == null) {
            //点击确定后 记录改名
            AppSettings.getInstance().recordRenameName(newName);
            // Passing true allows the permission path if the plain rename fails.
            renameFile(true);
            dialog.dismiss();
            return true;
        } else {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(error);
            return false;
        }
    }

    /**
     * Returns null when the name is acceptable, otherwise a localized error message. Example:
     * "a:b" fails the character check. "video2" in "/rec" with ".mp4" is rejected if
     * "/rec/video2.mp4" exists, and otherwise sets newPath to that path.
     */
    private String validateName(String newName) {
        if (INVALID_NAME_PATTERN.matcher(newName).find()) {
            return ScreenRecorderApp.getAppContext().getString(R.string.rename_invalid_char, "*\\/\":?<>|");
        }
        File newFile = new File(parentDir, newName + extension);
        if (newFile.exists()) {
            return ScreenRecorderApp.getAppContext().getString(R.string.rename_in_use);
        } else {
            newPath = newFile.getAbsolutePath();
            return null;
        }
    }


    /**
     * onRenameStarted runs on the calling thread before the worker starts. The worker finishes by
     * posting onRenamed, onPermissionNeeded or onFailure.
     */
    private void renameFile(boolean allowScoped) {
        if (isMediaFile()) {
            renameMediaFiles(allowScoped);
            return;
        }
        // True only when scoped handling is allowed and the device runs Lollipop or later. It
        // decides whether a failed rename asks for permission or fails outright.
        useMediaStore = allowScoped && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        callback.onRenameStarted();
        new Thread() {
            public void run() {
                File src = new File(filePath);
                File dst = new File(newPath);
                src.isDirectory();
                // File.renameTo is tried first, and FileUtils.rename, which receives only the new
                // file name, is the fallback.
                if (src.renameTo(dst) || FileUtils.rename(ScreenRecorderApp
                                .getAppContext(),
                        src, dst.getName())) {
                    // Both the old and the new path are scanned, so the media index drops the old
                    // entry and picks up the new one.
                    MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), filePath);
                    MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), newPath);
                    // The database is keyed by file name without extension, so both names are
                    // stripped before the update.
                    XRecorderDbHelper.getInstance().renameNewItem(FileUtils
                                    .getFileNameWithoutExtension(AppUtils.getFileName(filePath)),
                            FileUtils
                                    .getFileNameWithoutExtension(AppUtils.getFileName(newPath)),
                            MediaFileUtils.isContainerFile(filePath));

                    if (moveAfterRename) {
                        moveToExternal();
                    }
                    ScreenRecorderApp.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRenamed(filePath, newPath, mediaInfo);
                        }
                    });
                } else if (useMediaStore) {
                    // Kept so that attachMover can build a MediaMover for this path once the
                    // permission result arrives.
                    previousPath = filePath;
                    ScreenRecorderApp.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPermissionNeeded();
                        }
                    });
                } else {
                    ScreenRecorderApp.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * True only when file info was supplied and its isHidden flag is set; in that case renameFile
     * takes the segment path instead.
     */
    private boolean isMediaFile() {
        return mediaInfo != null && ((MediaFileInfo) mediaInfo).isHidden();
    }

    /**
     * Renames every sibling found by findSiblingMedia, walking from the last to the first. Each
     * segment's number from its database item picks the target: number 1 takes newPath itself, and
     * any other number n inserts "(n)" before the extension. For example, newPath "/rec/clip.mp4"
     * with number 2 gives "/rec/clip(2).mp4".
     */
    private void renameMediaFiles(boolean allowScoped) {
        useMediaStore = allowScoped && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        callback.onRenameStarted();
        new Thread() {
            public void run() {
                super.run();
                List<MediaFileInfo> aMedia = findSiblingMedia(
                        (MediaFileInfo) mediaInfo);

                // Stays true only if no segment rename succeeds, and then the result becomes
                // onFailure.
                boolean noFileRenamed = true;
                FileUtils.getFileNameWithoutExtension(AppUtils.getFileName(newPath));
                for (int i = aMedia.size() - 1; i >= 0; i--) {
                    FontItem nameItem = (FontItem) mediaItems.get(i);
                    int split = nameItem.getSize();
                    MediaFileInfo item = aMedia.get(i);
                    File src = new File(item.getPath());
                    String dstPath = "";
                    int lastIndex = newPath.lastIndexOf(".");
                    String fileExt = newPath.substring(lastIndex + 1, newPath.length());
                    //去掉扩展名 得到名 便于处理
                    String namePart = newPath.substring(0, lastIndex);
                    if (split == 1) {
                        dstPath = newPath;
                    } else {
                        dstPath = namePart + "(" + split + ")" + "." + fileExt;
                    }
                    File dst = new File(dstPath);
                    src.isDirectory();
                    // A segment whose rename fails without scoped handling is skipped, and the
                    // loop goes on with the rest.
                    if (src.renameTo(dst) || FileUtils.rename(ScreenRecorderApp
                                    .getAppContext(),
                            src, dst.getName())) {
                        MediaFileUtils
                                .scanMediaFile(ScreenRecorderApp.getAppContext(), item.getPath());
                        MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), dstPath);
                        nameItem.setName(FileUtils
                                .getFileNameWithoutExtension(AppUtils.getFileName(newPath)));
                        nameItem.setLabel(FileUtils
                                .getFileNameWithoutExtension(AppUtils.getFileName(dstPath)));
                        // The split record is updated under the segment's old base name. The
                        // item's name is set to the new shared base name, and its label to this
                        // segment's own new base name.
                        XRecorderDbHelper.getInstance().updateSplitVideo(
                                FileUtils.getFileNameWithoutExtension(
                                        AppUtils.getFileName(item.getPath())),
                                nameItem);
                        XRecorderDbHelper.getInstance()
                                .renameNewItem(FileUtils
                                                .getFileNameWithoutExtension(
                                                        AppUtils.getFileName(item.getPath())),
                                        FileUtils
                                                .getFileNameWithoutExtension(
                                                        AppUtils.getFileName(dstPath)),
                                        MediaFileUtils.isContainerFile(item.getPath()));
                        // Segments flagged as selected also have their record path moved.
                        if (item.isSelected()) {
                            moveToExternal();
                        }
                        // 覆盖一遍 保证缓存刷新
                        item.setPath(dstPath);
                        item.setName(new File(dstPath).getName());
                        noFileRenamed = false;
                    } else if (useMediaStore) {
                        previousPath = item.getPath();
                        ScreenRecorderApp.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPermissionNeeded();
                            }
                        });
                        // Returning stops the walk at the first segment that needs permission.
                        // Segments already handled stay renamed, and the remaining ones are left
                        // untouched.
                        return;
                    }
                }

                if (noFileRenamed) {
                    ScreenRecorderApp.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } else {
                    // After at least one rename, the first value of the application's settings is
                    // stored through updateFlag before onRenamed is posted.
                    FlagSet newData = ScreenRecorderApp.getInstance().getSettings();
                    AppSettings.getInstance().updateFlag(newData.getFirst());
                    ScreenRecorderApp.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRenamed(filePath, newPath, mediaInfo);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Returns an empty list unless the info's isHidden flag is set and the database holds a split
     * record with a non-empty label for its base name. Otherwise it loads every record sharing
     * that record's name into mediaItems, finds the first entry in mediaFiles whose name contains
     * that name, and collects matching entries from there.
     */
    private List<MediaFileInfo> findSiblingMedia(MediaFileInfo fileInfo) {
        List<MediaFileInfo> result = new ArrayList<>();
        boolean contains = fileInfo.isHidden();
        if (!contains) {
            return result;
        }

        String preName = FileUtils
                .getFileNameWithoutExtension(fileInfo.getName());

        int count = 0;
        FontItem splitItem = XRecorderDbHelper.getInstance().getSplitVideo(preName);
        if (splitItem != null && !TextUtils.isEmpty(splitItem.getLabel())) {
            String name = splitItem.getName();
            mediaItems =
                    XRecorderDbHelper.getInstance().getSplitVideosByParent(name);

            //注意 可能出现重名 所以遍历 扫出最开始的遍历顺序
            int size = mediaItems.size();
            //找到 第一个ITEM号
            for (int i = 0; i < mediaFiles.size(); i++) {
                MediaFileInfo info = mediaFiles.get(i);
                if (info.getName() != null && info.getName().contains(name)) {
                    count = i;
                    break;
                }
            }
            //选中的每段应该都在MEDIA FILE里面
            int nameSize = size + count - 1;
            int mediaSize = mediaFiles.size();
            for (int i = count; i <= nameSize; i++) {
                try {
                    MediaFileInfo info = mediaFiles.get(i);
                    if (info.getName() != null && info.getName().contains(name)) {
                        result.add(info);
                    } else {
                        // extend the scan range past non-matching entries, at most by the list size
                        if (nameSize - count >= mediaSize) {
                            break;
                        }
                        nameSize++;
                    }
                    //mediaFile不是连续的 有可能会有其它片段插入，不影响rename
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        }

        return result;
    }

    /**
     * Maps both the original and the new file path through RecordPathUtils.getRecordPath and
     * renames that file. The media index is updated only if that rename succeeds.
     */
    private void moveToExternal() {
        String path = RecordPathUtils.getRecordPath(filePath);
        String targetPath = RecordPathUtils.getRecordPath(newPath);
        File file = new File(path);
        File targetFile = new File(targetPath);
        if (file.renameTo(targetFile)) {
            MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), path);
            MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), targetPath);
        }
    }

    /**
     * The MediaMover is created once, with the path saved when the last rename needed permission,
     * and is reused for later results.
     */
    public void attachMover(final MediaMover.PermissionRequest pendingRequest, final int resultCode) {
        if (mediaMover == null) {
            mediaMover = new MediaMover(this, previousPath);
        }
        mediaMover.handleResult(pendingRequest, resultCode);
    }

    @Override
    public void onRetry() {
        // Passing false turns off the permission path, so a second failure reports onFailure
        // instead of asking again.
        renameFile(false);
    }

    @Override
    public void onMoveFailed() {
        callback.onFailure();
    }

    @Override
    public void onDenied() {
        callback.onFailure();
    }

    /**
     * onRenameStarted is called on the thread that starts a rename. The worker posts the other
     * three through the application instance, while the MoveListener failures call onFailure
     * directly.
     */
    public interface RenameCallback {
        void onRenameStarted();

        void onRenamed(String previouPath, String currentPath, Object extraInfo);

        void onFailure();

        void onPermissionNeeded();
    }

}
