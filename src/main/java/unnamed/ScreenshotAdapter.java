/*
 * Lists screenshot files alongside header holders and supports a multi-select mode for sharing and
 * deleting. Selection state is a set of paths plus a running byte total. A long-click starts
 * selection, item checkboxes and the select-all box change it, and updateSelectionUi copies the
 * counts into views supplied by setViews, which must be set before any selection change. Outside
 * selection mode, a tap opens the gallery at that file. Deletion passes through a confirmation
 * dialog and MediaFileProcessor, whose callback can ask for permission, report failure, or on
 * completion drop the deleted entries and post DeleteSuccessEvent.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.GalleryActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.picker.MediaFileInfo;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;
import com.welrolin.screenrecorder.utils.MediaFileProcessor;
import com.welrolin.screenrecorder.utils.MediaMover;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.widget.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ScreenshotAdapter
        extends HeaderFooterAdapter<RecyclerView.ViewHolder,NativeAdFragment.AdViewHolder,MediaFileInfo,Void>
        implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Value of itemType for which the screenshot item layout is inflated.
     */
    private static final int TYPE_SCREENSHOT = 2;

    private TextView titleView, countView;
    private AppCompatCheckBox selectAllCheckBox;
    /**
     * Item count shown as the total in "selected/total" and compared with the selection size to
     * decide whether select-all looks checked. It is set in checkItems and exitSelectMode.
     */
    private int totalCount;
    /**
     * Sum of size over the selected files. It changes only when selectedPaths actually gains or
     * loses a path, so the two stay in step.
     */
    private long selectedSize;
    private View selectBar;
    /**
     * Keyed by file path, so two entries with the same path count as one selection.
     */
    private Set<String> selectedPaths = new HashSet<>();
    private Context context;
    private int itemType;
    private MainActivity activity;
    private boolean selectionMode;
    /**
     * Processor for the delete in progress. onPermissionNeeded uses it to request access, and it
     * is cleared on failure or completion.
     */
    private MediaFileProcessor pendingProcessor;
    /**
     * Applied only in the ScreenshotHolder constructor, so setThumbSize must be called before
     * holders are created. Later calls do not resize existing holders.
     */
    private int thumbWidth;
    private int thumbHeight;

    public ScreenshotAdapter(@NonNull Context context, int type) {
        this.context = context;
        // The context must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) context;
        this.itemType = type;
    }

    public void setViews(TextView title, TextView countView,
                         AppCompatCheckBox check, View barView) {
        this.titleView = title;
        this.countView = countView;
        this.selectAllCheckBox = check;
        this.selectBar = barView;
    }

    /**
     * Callbacks and clicks can arrive while the activity is finishing, so each entry point checks
     * this first.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public int getCount() {
        return totalCount;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setThumbSize(int w, int h) {
        this.thumbWidth = w;
        this.thumbHeight = h;
    }

    /**
     * A null list is replaced by an empty one, giving totalCount 0 and no item rows.
     */
    public void checkItems(List<MediaFileInfo> items) {
        if (items == null)
            items = new ArrayList<>();
        totalCount = items.size();
        setItems(items);
        notifyDataSetChanged();
    }

        /**
         * Clears any earlier selection, then preselects the long-pressed item. For example,
         * pressing a 2048-byte file leaves 1 path and a selectedSize of 2048, and the counter
         * reads "1/N".
         */
        public void enterSelectMode(MediaFileInfo selectedItem) {
        selectionMode = true;
        selectedPaths.clear();
        selectedSize = 0;

        if (selectedItem != null) {
            if (selectedPaths.add(selectedItem.getPath()))
                selectedSize += selectedItem.size;
        }
        if (context == null) {
            return;
        }

        activity.enterSelectMode(selectedPaths.size());
        updateSelectionUi();
        notifyDataSetChanged();
    }

    public void exitSelectMode() {
        selectionMode = false;
        // Resyncs totalCount from the current items, which matters after deleteAction has removed
        // the deleted entries.
        totalCount = getItemsCount();

        selectedPaths.clear();
        selectedSize = 0;

        if (activity == null)
            return;

        activity.exitSelectMode();
        updateSelectionUi();
        notifyDataSetChanged();
    }

    /**
     * Uses the views from setViews without null checks, so setViews must have run before this is
     * called.
     */
    public void updateSelectionUi() {
        if (!selectionMode) {
            selectBar.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.INVISIBLE);
            selectBar.setClickable(false);
        } else {
            selectBar.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked so the programmatic change does not
            // re-enter onCheckedChanged and rewrite the selection. It is reattached below in both
            // branches. With 3 of 3 selected, the box shows checked.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(totalCount == selectedPaths.size());
            // Locale.ENGLISH keeps the digits in ASCII whatever the device locale.
            countView.setText(String.format(Locale.ENGLISH, "%d/%d", selectedPaths.size(), totalCount));
            titleView.setText(activity.getString(R.string.n_selected, MiscUtils.formatFileSize(selectedSize)));
            selectBar.setClickable(true);
        }
        selectAllCheckBox.setOnCheckedChangeListener(this);
    }

    protected NativeAdFragment.AdViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // Header and footer share this single source, because onCreateHeaderViewHolder delegates
        // here.
        return getHeader();
    }

    @Override
    protected void onBindHeader(RecyclerView.ViewHolder holder, int position) {
        // Only ad holders are bound; any other header holder is left untouched.
        if (holder instanceof NativeAdFragment.AdViewHolder) {
            NativeAdFragment.AdViewHolder ad = (NativeAdFragment.AdViewHolder) holder;
            ad.bind();
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return onCreateFooterViewHolder(parent, viewType);
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = null;
        if (itemType == TYPE_SCREENSHOT) {
            v = inflater.inflate(R.layout.item_screenshot, parent, false);
        }

        return new ScreenshotHolder(v);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        if(!hasItems())
            return;
        MediaFileInfo mediaFileInfo = getItem(position);
        ScreenshotHolder h = (ScreenshotHolder) holder;
        // In selection mode the row's tag is its checkbox, so onClick toggles it. Otherwise the
        // tag is the file info, so onClick opens the gallery and onLongClick knows which file to
        // preselect.
        if (selectionMode) {
            // The listener is detached while restoring the checked state, so rebinding a recycled
            // row does not add or remove paths.
            h.checkBox.setOnCheckedChangeListener(null);
            h.checkBox.setChecked(selectedPaths.contains(mediaFileInfo.getPath()));
            h.checkBox.setOnCheckedChangeListener(this);
            // The checkbox carries its file so onCheckedChanged can find the path and size to add
            // or remove.
            h.checkBox.setTag(mediaFileInfo);
            h.checkBox.setVisibility(View.VISIBLE);
            h.newBadge.setVisibility(View.GONE);

            h.itemView.setTag(h.checkBox);
        } else {
            if (h.checkBox != null)
                h.checkBox.setVisibility(View.GONE);
            h.itemView.setTag(mediaFileInfo);
            if(mediaFileInfo.isSelectable())
                h.newBadge.setVisibility(View.GONE);
            else
                h.newBadge.setVisibility(View.VISIBLE);
        }

        // show thumb
        if (!mediaFileInfo.getPath().equals(h.thumb.getTag(h.thumb.getId()))) {
            // The loaded path is stored under the view's own id as the key. Glide then loads again
            // only when a recycled view receives a different file, not on every
            // notifyDataSetChanged.
            h.thumb.setTag(h.thumb.getId(), mediaFileInfo.getPath());
            com.bumptech.glide.Glide.with(context)
                    .load(mediaFileInfo.getPath())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.ic_screen_shot_thumb)
                    .into(h.thumb);
        }
        // One listener instance, this adapter, serves every row and reads the row's tag to decide
        // the action.
        h.itemView.setOnLongClickListener(this);
        h.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!isActivityAlive())
            return;
        if (v.getTag() instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v.getTag();
            // Toggling the box triggers onCheckedChanged, which performs the actual selection
            // update.
            checkBox.setChecked(!checkBox.isChecked());
        } else if (v.getTag() instanceof MediaFileInfo) {
            MediaFileInfo mediaFileInfo = (MediaFileInfo) v.getTag();
            // The gallery receives the whole list together with the tapped item.
            GalleryActivity.startFromFileInfo(context, getItems(), mediaFileInfo);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (!isActivityAlive())
            return;
        // Select-all resets selectedSize to 0 and then sums over every non-null item, so paths
        // already selected are not counted twice. For example, with 2 of 5 chosen, the size is
        // recomputed over all 5.
        if (buttonView.getId() == R.id.check_all) {
            if (isChecked) {
                selectedSize = 0;
                if (getItemsCount() > 0) {
                    for (MediaFileInfo info : getItems()) {
                        if (info != null) {
                            selectedPaths.add(info.getPath());
                            selectedSize += info.size;
                        }
                    }
                }
            } else {
                selectedPaths.clear();
                selectedSize = 0;
            }
            if (activity.actionBar != null) {
                ActionBar actionBar = activity.actionBar;
                activity.getString(R.string.n_selected, String.valueOf(selectedPaths.size()));
            }

            // The UI refresh is posted to the view's queue, so the select-all box is rechecked and
            // rows rebound after the current checked-change callback returns.
            buttonView.post(new Runnable() {
                @Override
                public void run() {
                    buttonView.removeCallbacks(this);
                    updateSelectionUi();
                    notifyDataSetChanged();
                }
            });
        } else if (buttonView.getTag() instanceof MediaFileInfo) {
            MediaFileInfo info = (MediaFileInfo) buttonView.getTag();
            String path = info.getPath();
            if (isChecked) {
                // The size changes only when the set really changed, so duplicate checks or
                // unchecks cannot push the total off.
                if (selectedPaths.add(path)) {
                    selectedSize += info.size;
                }
            } else {
                if (selectedPaths.remove(path)) {
                    selectedSize -= info.size;
                }
            }
            if (activity.actionBar != null) {
                ActionBar actionBar = activity.actionBar;
                activity.getString(R.string.n_selected, String.valueOf(selectedPaths.size()));
            }
            updateSelectionUi();
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing with an empty selection. One path uses the single-item overload and several use
     * the set overload, both as image/png.
     */
    public void shareSelected() {
        if (!isActivityAlive())
            return;
        if (selectedPaths.isEmpty()) {
            return;
        }
        if (selectedPaths.size() == 1) {
            SceneShareActivity.startShare(activity, "image/png", selectedPaths.iterator().next());
        } else {
            SceneShareActivity.startShare(activity, "image/png", selectedPaths);
        }
    }

    /**
     * Does nothing with an empty selection. Deletion starts only from the dialog's positive
     * button.
     */
    public void confirmDelete() {
        if (!isActivityAlive())
            return;
        if (selectedPaths.isEmpty()) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_file_dialog_title)
                .setMessage(R.string.delete_file_dialog_desc)
                .setPositiveButton(com.jalralin.instashot.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteSelected();
                    }
                })
                .setNegativeButton(com.jalralin.instashot.R.string.cancel, null)
                .show();
    }

    private void deleteSelected() {
        if (!isActivityAlive())
            return;
        // A copy is handed to the processor, so later edits to selectedPaths do not change the
        // list being processed.
        ArrayList<String> deleteFiles = new ArrayList<>(selectedPaths);

        // Runs on completion. It must drop the matching entries from getItems() before
        // exitSelectMode clears selectedPaths, because once the set is empty no entry would match.
        final Runnable deleteAction = new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive())
                    return;
                activity.dismissProgress();

                List<MediaFileInfo> mediaFileInfos = getItems();
                if (mediaFileInfos != null) {
                    Iterator<MediaFileInfo> iterator = mediaFileInfos.iterator();
                    while (iterator.hasNext()) {
                        MediaFileInfo mediaFileInfo = iterator.next();
                        if (selectedPaths.contains(mediaFileInfo.getPath())) {
                            // Removing through the iterator lets the list change during the walk
                            // without ConcurrentModificationException.
                            iterator.remove();
                        }
                    }
                }
                exitSelectMode();

                ToastUtils.showToastById(R.string.delete_success);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DeleteSuccessEvent());
            }
        };

        MediaFileProcessor.ProcessCallback cb = new MediaFileProcessor.ProcessCallback() {
            @Override
            public void onStart() {
                if (!isActivityAlive())
                    return;
                activity.showProgress(com.jalralin.instashot.R.string.delete, true);
            }

            @Override
            public void onPermissionNeeded() {
                if (!isActivityAlive())
                    return;

                activity.dismissProgress();
                if (pendingProcessor != null) {
                    MediaMover.PermissionRequest request = new MediaMover.PermissionRequest(activity);
                    pendingProcessor.requestResult(request, 52131);
                }
            }

            @Override
            public void onFailure() {
                // Cleared before the liveness check, so the reference is dropped even when the
                // activity is gone.
                pendingProcessor = null;
                if (!isActivityAlive())
                    return;
                activity.dismissProgress();
                exitSelectMode();
                // notify failure
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.delete_failed)
                        .setMessage(R.string.delete_failed_cant_write)
                        .setPositiveButton(com.jalralin.instashot.R.string.ok, null)
                        .show();
            }

            @Override
            public void onComplete() {
                // Cleared first, and deleteAction does its own liveness check before touching the
                // activity.
                pendingProcessor = null;
                deleteAction.run();
            }
        };

        // prepare to process file
        pendingProcessor = new MediaFileProcessor(deleteFiles, cb);
        // The field is assigned before processFiles so callbacks that fire during the call can
        // reach pendingProcessor.
        pendingProcessor.processFiles(true);
    }

    @Override
    public boolean onLongClick(View v) {
        if (!isActivityAlive())
            return false;
        if (!selectionMode) {
            MediaFileInfo selectedItem = null;
            if (v.getTag() instanceof MediaFileInfo) {
                selectedItem = (MediaFileInfo) v.getTag();
            }
            enterSelectMode(selectedItem);
            return true;
        }
        return false;
    }

    /**
     * Sets the thumbnail's layout size from thumbWidth and thumbHeight when the holder is created.
     */
    private class ScreenshotHolder extends RecyclerView.ViewHolder {

        final ImageView thumb;
        final ImageView newBadge;
        final CheckBox checkBox;

        ScreenshotHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(butterknife.R.id.icon);
            newBadge = itemView.findViewById(R.id.new_iv);
            checkBox = (CheckBox) itemView.findViewById(com.xplayer.fan.R.id.checkbox);
            ViewGroup.LayoutParams lp = thumb.getLayoutParams();
            lp.width = thumbWidth;
            lp.height = thumbHeight;
            thumb.setLayoutParams(lp);
        }
    }
}
