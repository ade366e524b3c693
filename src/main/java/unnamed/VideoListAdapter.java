/*
 * Drives a RecyclerView of recorded videos with an optional header holder. Each row shows a
 * Glide-loaded thumbnail, size, resolution and duration, and rows of hidden multi-segment
 * recordings get top, middle or bottom segment layouts plus an animated split hint. A long press
 * switches into select mode: selectedPaths and selectedSize hold the chosen files,
 * refreshSelectionBar mirrors them into the views passed to bindHeaderViews, and share and delete
 * act on that set. Outside select mode, clicks are routed by each view's tag and id to the play,
 * share, repair, compress, edit and rename flows. attach and bindHeaderViews must run before
 * binding or selection, because those paths use the activity and header views without null checks.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.VideoEditActivity;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.edit.EditCache;
import com.welrolin.screenrecorder.picker.MediaFileInfo;
import com.welrolin.screenrecorder.picker.MetadataInfo;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;
import com.welrolin.screenrecorder.srvideoplay.SRVideoPlayer;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.FileRenamer;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.MediaFileProcessor;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.MediaMover;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.utils.VideoBitmapDecoder;
import com.welrolin.screenrecorder.widget.HeaderFooterAdapter;
import com.welrolin.screenrecorder.widget.RepairGuideDialog;
import com.welrolin.screenrecorder.widget.SplitVideoTipDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 视频列表
 */
public class VideoListAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, NativeAdFragment.AdViewHolder, MediaFileInfo, Void> implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Host screen supplied by attach. Click, menu and callback paths test it through
     * isActivityAlive or a finishing check before using it, while onBindItem uses it directly.
     */
    private MainActivity activity;
    //选中大小、数量文本
    private TextView selectedSizeText, selectionCountText;
    /**
     * Select-all box in the selection bar. Its listener is this adapter, so refreshSelectionBar
     * detaches it while setting the checked state.
     */
    private AppCompatCheckBox selectAllCheckBox;
    private View selectionBar;
    /**
     * True between enterSelectMode and exitSelectMode. While it holds, onBindItem swaps the row's
     * action controls for check boxes.
     */
    private boolean selectMode;
    /**
     * The selection is keyed by file path, so a video is counted once however often its box is
     * checked. selectedSize changes only when this set actually gains or loses a path.
     */
    private Set<String> selectedPaths = new HashSet<>();
    /**
     * mediaCount is the denominator of the "n/m" selection text and the target that makes
     * select-all show as checked. splitTipPosition is the adapter position showing the split hint,
     * or NO_POSITION when none is recorded.
     */
    private int mediaCount, splitTipPosition = RecyclerView.NO_POSITION;
    /**
     * Sum of the size fields of the selected videos. Example: choosing videos of size 3000 and
     * 2000 gives 5000, and unchecking the first leaves 2000.
     */
    private long selectedSize;

    private LinearLayoutManager layoutManager;
    /**
     * Loaded lazily on the first start, and set to null by stopSplitAnimation so the next start
     * loads a fresh instance.
     */
    private Animation splitAnimation;
    /**
     * Last hint view passed to startSplitAnimation or stopSplitAnimation; getSplitSignView returns
     * it.
     */
    private View splitSignView;
    /**
     * Shared by clicks on every row that needs repair. Its video is swapped only while the dialog
     * is not showing.
     */
    private RepairGuideDialog mediaActionDialog;
    /**
     * Kept from start until onComplete or onFailure, so onPermissionNeeded can reach the running
     * task to ask for access. The rename task below follows the same pattern.
     */
    private MediaFileProcessor pendingDeleteTask;
    private FileRenamer pendingRenameTask;
    private boolean splitEnabled;
    private byte splitStyle;
    /**
     * Receives a video and its list index once compressVideo's checks pass.
     */
    private SelectionListener<MediaFileInfo, Integer> positionListener;

    /**
     * Stable ids are on, and getItemId returns the adapter position as the id.
     */
    public VideoListAdapter() {
        setHasStableIds(true);
    }

    /**
     * Header holders come from getHeader() through createItemHolder. The parent and view type are
     * not used.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    protected NativeAdFragment.AdViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return getHeader();
    }

    /**
     * Picks the row layout from the type computed by getItemViewType. Types 2, 3 and 4 use the
     * top, bottom and middle segment layouts; any other type, such as -1 for normal rows, uses the
     * plain layout. Only moreButton's listener is set here; the other listeners are set on each
     * bind.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        //2为分段顶部，3为分段底部，4为分段中间，其他为普通条目
        int layoutId = viewType == 2 ? R.layout.item_screen_record_video_split_top : viewType == 3 ? R.layout.item_screen_record_video_split_bottom : viewType == 4 ? R.layout.item_screen_record_video_split_center : R.layout.item_screen_record_video;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        VideoItemViewHolder holder = new VideoItemViewHolder(itemView);
        holder.moreButton.setOnClickListener(this);
        return holder;
    }

    /**
     * Only a header holder that is an AdViewHolder is bound; any other header holder is left
     * unchanged.
     */
    @Override
    protected void onBindHeader(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeAdFragment.AdViewHolder) {
            ((NativeAdFragment.AdViewHolder) holder).bind();
        }
    }

    /**
     * Fills a video row and sets the tags that onClick, onLongClick and onCheckedChanged read
     * back. In select mode the item view carries its check box and the box carries the video.
     * Otherwise the item view and each action view carry the video itself.
     */
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        VideoItemViewHolder videoHolder = (VideoItemViewHolder) holder;
        // The item's path feeds the Glide thumbnail load below, which is decoded by
        // VideoBitmapDecoder and center-cropped, with ic_movie shown until it loads.
        MediaFileInfo video = getItem(position);
        // 缩略图加载
        com.bumptech.glide.Glide.with(activity).load(video.getPath()).asBitmap().centerCrop()
                .decoder(new VideoBitmapDecoder(video.getPath(), activity.getApplicationContext())).placeholder(R.drawable.ic_movie)
                .into(videoHolder.iconView);


        //名称（去除后缀）、大小、分辨率、时长
        videoHolder.nameText.setText(FileUtils.getFileNameWithoutExtension(video.getName()));
        // The position is stored under tagID_position, a separate key, so it sits alongside the
        // plain tag set later on the same view.
        videoHolder.itemView.setTag(R.id.tagID_position, position);
        videoHolder.sizeText.setVisibility(View.VISIBLE);
        videoHolder.sizeText.setText(MiscUtils.formatFileSize(video.size));
        // Resolution is shown only when metadata exists with a positive width. The label comes
        // from comparing the sides: 1080 wide by 1920 high gives portrait, while equal sides or a
        // wider frame give landscape.
        if (video.getMetadata() != null && video.getMetadata().getWidth() > 0) {
            videoHolder.resolutionText.setVisibility(View.VISIBLE);
            videoHolder.resolutionText.setText(video.getResolution() + " (" + (video.getMetadata().getWidth() < video.getMetadata().getHeight() ? activity.getString(R.string.portrait) : activity.getString(R.string.landscape)) + ")");
        } else {
            videoHolder.resolutionText.setVisibility(View.GONE);
        }
        videoHolder.durationText.setVisibility(View.VISIBLE);
        videoHolder.durationText.setText(AppUtils.formatDuration(video.getDuration()));
        //分段提示只在记录的位置显示
        if (videoHolder.cornerSplitBg != null && splitTipPosition == position) {
            videoHolder.cornerSplitBg.setVisibility(View.VISIBLE);
            videoHolder.splitSignView.setVisibility(View.VISIBLE);
            videoHolder.cornerSplitBg.setTag(videoHolder.splitSignView);
            startSplitAnimation(videoHolder.splitSignView);
            videoHolder.cornerSplitBg.setOnClickListener(this);
        }
        // Once the tip position has been cleared while an animation object still exists, binding
        // any row that has a sign view stops that animation.
        if (splitTipPosition == RecyclerView.NO_POSITION && splitAnimation != null && videoHolder.splitSignView != null) {
            stopSplitAnimation(videoHolder.splitSignView);
        }
        if (selectMode) {
            videoHolder.moreButton.setVisibility(View.GONE);
            videoHolder.shareView.setVisibility(View.GONE);
            videoHolder.checkBox.setVisibility(View.VISIBLE);
            videoHolder.repairView.setVisibility(View.GONE);
            videoHolder.newView.setVisibility(View.GONE);

            // Masking with STRIKE_THRU_TEXT_FLAG XOR 0xffffffff equals the flag's bitwise
            // complement. Only the strike-through bit is cleared, and the other paint flags stay.
            videoHolder.sizeText.setPaintFlags(videoHolder.sizeText.getPaintFlags() & (Paint.STRIKE_THRU_TEXT_FLAG ^ 0xffffffff));
            videoHolder.compressSizeText.setVisibility(View.GONE);

            videoHolder.checkBox.setTag(video);
            // The listener is removed before setChecked, so restoring a recycled box's state from
            // selectedPaths does not fire onCheckedChanged and alter the selection. It is set
            // again at the end of binding.
            videoHolder.checkBox.setOnCheckedChangeListener(null);
            videoHolder.checkBox.setChecked(selectedPaths.contains(video.getPath()));

            // With the check box as the item view's tag, a row tap in onClick toggles the box
            // instead of playing the video. The action views' tags are cleared, so their clicks
            // match no branch of onClick.
            videoHolder.itemView.setTag(videoHolder.checkBox);
            videoHolder.moreButton.setTag(null);
            videoHolder.shareView.setTag(null);
            videoHolder.repairView.setTag(null);
        } else {
            videoHolder.moreButton.setVisibility(View.VISIBLE);
            videoHolder.shareView.setVisibility(View.VISIBLE);
            videoHolder.checkBox.setVisibility(View.GONE);

            // Rows flagged isSelected show the repair action and hide compressSizeText. For other
            // rows, a non-empty tag string goes into compressSizeText while the original size is
            // struck through.
            if (video.isSelected()) {//选中的
                videoHolder.sizeText.setPaintFlags(videoHolder.sizeText.getPaintFlags() & (Paint.STRIKE_THRU_TEXT_FLAG ^ 0xffffffff));
                videoHolder.compressSizeText.setVisibility(View.GONE);
                videoHolder.repairView.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(video.getTag())) {//未选中的
                    videoHolder.sizeText.setPaintFlags(videoHolder.sizeText.getPaintFlags() & (Paint.STRIKE_THRU_TEXT_FLAG ^ 0xffffffff));
                    videoHolder.compressSizeText.setVisibility(View.GONE);
                } else {
                    videoHolder.sizeText.setPaintFlags(videoHolder.sizeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    videoHolder.compressSizeText.setText(video.getTag());
                    videoHolder.compressSizeText.setVisibility(View.VISIBLE);
                }

                videoHolder.repairView.setVisibility(View.GONE);
            }
            // The new badge shows only for videos that are not selectable.
            videoHolder.newView.setVisibility(video.isSelectable() ? View.GONE : View.VISIBLE);

            // Clearing the box's tag makes any check change in normal mode skip the per-item
            // branch of onCheckedChanged.
            videoHolder.checkBox.setTag(null);
            videoHolder.itemView.setTag(video);
            videoHolder.moreButton.setTag(video);
            videoHolder.shareView.setTag(video);
            videoHolder.repairView.setTag(video);
            videoHolder.compressSizeText.setTag(video);
            videoHolder.compressSizeText.setTag(R.id.tagID_position, position);
            videoHolder.moreButton.setTag(R.id.tagID_position, position);
        }
        // Listeners are attached on every bind in both modes, because the handlers decide what to
        // do from the tags set above.
        videoHolder.itemView.setOnLongClickListener(this);
        videoHolder.checkBox.setOnCheckedChangeListener(this);
        videoHolder.itemView.setOnClickListener(this);
        videoHolder.shareView.setOnClickListener(this);
        videoHolder.repairView.setOnClickListener(this);
        videoHolder.compressSizeText.setOnClickListener(this);
    }


    /**
     * Without payloads, the call falls back to the superclass handling.
     */
    @Override
    protected void onBindItemPayload(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            super.onBindItemPayload(holder, position, payloads);
            return;
        }

        final VideoItemViewHolder videoHolder = (VideoItemViewHolder) holder;

        MediaFileInfo video = getItem(position);
    }

    /**
     * Header returns -2, footer -3 and ordinary rows -1. For a hidden video, getPosition is read
     * as the segment number and getOrientation as the segment count. With a count of 3, segment 1
     * maps to 3 (bottom layout), segment 2 to 4 (middle) and segment 3 to 2 (top). A count of 1 or
     * less, or a segment number below 1, gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return -2;
        } else if (isFooterPosition(position)) {
            return -3;
        }
        MediaFileInfo video = getItem(position);
        int segmentNo = video.getPosition();
        int segmentSize = video.getOrientation();
        //如果不是隐藏的直接原样返回
        if (!video.isHidden() || segmentSize <= 1 || segmentNo < 1) {
            return -1;
        }
        if (segmentNo == 1) {
            return 3;
        } else if (segmentNo == segmentSize) {//最后一段添加标签
            // The first last-segment row seen while no tip is recorded becomes the hint row bound
            // in onBindItem. This happens only while the FirstShowSplitVideoTip preference reads
            // true, which is also its default when the preference is absent.
            if (splitTipPosition == RecyclerView.NO_POSITION && PrefsUtils.getPrefs(activity).getBoolean("FirstShowSplitVideoTip", true)) {
                splitTipPosition = position;
            }
            return 2;
        }
        return 4;
    }

    /**
     * Must run before binding, because onBindItem passes the activity to Glide and string lookups
     * without a null check.
     */
    public void attach(MainActivity main, LinearLayoutManager lm) {
        activity = main;
        layoutManager = lm;
    }

    public void setSplitConfig(boolean enabled, byte style) {
        splitEnabled = enabled;
        splitStyle = style;
    }

    /**
     * refreshSelectionBar uses these views without null checks, so they must be bound before
     * select mode or select-all is used.
     */
    public void bindHeaderViews(TextView selectionBytesText, TextView selectionCountText, AppCompatCheckBox selectAllCheckBox, View selectionBar) {
        this.selectedSizeText = selectionBytesText;
        this.selectionCountText = selectionCountText;
        this.selectAllCheckBox = selectAllCheckBox;
        this.selectionBar = selectionBar;
    }

    /**
     * mediaCount is set to the list's length (0 for null) before the list is installed and the
     * whole view redrawn. refreshSelectionBar compares it with the selection size.
     */
    public void checkItems(List<MediaFileInfo> items) {
        mediaCount = 0;
        if (items != null) {
            for (MediaFileInfo curInfo : items) {
                ++mediaCount;
            }
        }
        setItems(items);
        notifyDataSetChanged();
    }

    public List<MediaFileInfo> getMediaList() {
        return getItems();
    }

    /**
     * Holds the views of one video row; any view absent from the inflated layout is null, which is
     * why cornerSplitBg and splitSignView are null-checked. The itemView field hides the inherited
     * ViewHolder.itemView and refers to the inner item_view child, which is what receives tags and
     * click listeners.
     */
    private class VideoItemViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView iconView, shareView, newView;
        final TextView nameText;
        final TextView sizeText;
        final TextView compressSizeText;
        final TextView resolutionText;
        final TextView durationText;
        final View moreButton;
        final View lineView;
        final View itemView;
        final View repairView;
        final View cornerSplitBg;
        final View splitSignView;

        VideoItemViewHolder(View v) {
            super(v);
            iconView = v.findViewById(butterknife.R.id.icon);
            shareView = v.findViewById(R.id.share_iv);
            newView = v.findViewById(R.id.new_iv);
            nameText = v.findViewById(R.id.name);
            sizeText = v.findViewById(R.id.size);
            compressSizeText = v.findViewById(R.id.compress_size_tv);
            resolutionText = v.findViewById(R.id.resolution_tv);
            durationText = v.findViewById(R.id.duration_tv);
            checkBox = v.findViewById(com.xplayer.fan.R.id.checkbox);
            moreButton = v.findViewById(R.id.btn_more);
            lineView = v.findViewById(R.id.line);
            itemView = v.findViewById(R.id.item_view);
            repairView = v.findViewById(R.id.repair_tv);
            cornerSplitBg = v.findViewById(R.id.corner_split_bg);
            splitSignView = v.findViewById(R.id.split_sign_iv);
        }
    }

    /**
     * Returns the sign view last passed to startSplitAnimation or stopSplitAnimation, or null if
     * neither has run with a view.
     */
    public View getSplitSignView() {
        return splitSignView;
    }

    public void setPositionListener(SelectionListener<MediaFileInfo, Integer> positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Dispatches on the clicked view's tag before its id. A MediaFileInfo tag selects an action by
     * id, and a plain row tap falls to the last branch. A CheckBox tag, set on a row in select
     * mode, toggles that box, which then fires onCheckedChanged. The corner hint carries its sign
     * view as its tag.
     */
    @Override
    public void onClick(View v) {
        if (!isActivityAlive()) return;
        if (v.getTag() instanceof MediaFileInfo) {
            MediaFileInfo video = (MediaFileInfo) v.getTag();
            if (v.getId() == R.id.btn_more) {
                showMoreMenu(v, video);
            } else if (v.getId() == R.id.share_iv) {
                Analytics.trackEvent("VideoListPage", "Share");
                SceneShareActivity.startShare(activity, "video/*", video.getPath());
            } else if (v.getId() == R.id.repair_tv) {
                repairVideo(video);
            } else if (v.getId() == R.id.compress_size_tv) {
                Analytics.trackEvent("VideoListPage", "OutCompress");
                compressVideo(video);
            } else {//需要修复的弹出RepairGuideDialog，未显示时更换数据源
                // Rows needing repair open the shared dialog. A dialog that is already showing
                // keeps its current video; otherwise its data is replaced before show.
                if (video.isSelected()) {
                    if (mediaActionDialog == null) {
                        mediaActionDialog = new RepairGuideDialog(activity, video);
                    } else if (!mediaActionDialog.isShowing()) {
                        mediaActionDialog.setMediaFileInfo(video);
                    }
                    mediaActionDialog.show();
                } else {
                    playVideo(video);
                }
            }
        } else if (v.getTag() instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v.getTag();
            checkBox.setChecked(!checkBox.isChecked());
        } else if (v.getId() == R.id.corner_split_bg) {
            // Tapping the hint stops and hides it, clears the recorded position and opens the
            // explanatory dialog.
            View splitSignView = (View) v.getTag();
            stopSplitAnimation(splitSignView);
            v.setVisibility(View.GONE);
            splitSignView.setVisibility(View.GONE);
            resetSplitTip();
            new SplitVideoTipDialog(activity).show();
        }
    }

    /**
     * The last argument is true for videos that are not selectable, the same value editVideo
     * passes to the editor.
     */
    private void playVideo(MediaFileInfo video) {
        if (activity == null || activity.isFinishing()) return;
        SRVideoPlayer.startPlay(activity, video.getPath(), "", video.getName(), -1, true, !video.isSelectable());
    }

    /**
     * Runs only for videos flagged isSelected, and that flag is cleared before the repair starts.
     * The horizontal progress dialog cannot be cancelled by touch or back, so it stays until
     * onComplete or onError dismisses it.
     */
    private void repairVideo(MediaFileInfo video) {
        if (activity == null || activity.isFinishing()) return;
        if (video.isSelected()) {
            video.setSelected(false);
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.repair) + "...");
            progressDialog.setMessage(null);
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // Repairs from the video path into the record path that RecordPathUtils derives from
            // it. Every dialog update is posted through ScreenRecorderApp.getInstance() and is
            // skipped once the activity is finishing.
            RecordPathUtils.repairFile(video.getPath(), RecordPathUtils.getRecordPath(video.getPath()), true, new RecordPathUtils.RepairCallback() {
                @Override
                public void onProgress(final int progress) {
                    if (activity.isFinishing()) return;
                    ScreenRecorderApp.getInstance().post(() -> updateProgress(progressDialog, progress));
                }

                private void updateProgress(ProgressDialog progressDialog, int progress) {
                    // Progress is applied only while the dialog still shows, so updates that
                    // arrive after dismissal are dropped.
                    if (progressDialog.isShowing()) {
                        progressDialog.setProgress(progress);
                    }
                }

                @Override
                public void onComplete(final String inputPath, final String outputPath) {
                    if (activity.isFinishing()) return;
                    // Signals completion with an EnabledFlag event on the default EventBus before
                    // dismissing the dialog.
                    EventBus.getDefault().post(new EnabledFlag());
                    ScreenRecorderApp.getInstance().post(progressDialog::dismiss);
                }

                @Override
                public void onError(Exception e) {
                    if (activity.isFinishing()) return;
                    ScreenRecorderApp.getInstance().post(progressDialog::dismiss);

                }
            });
            Analytics.trackEvent("Repair", "Click");
        }

    }

    /**
     * The check_all box replaces the whole selection. Any other box updates one path, using the
     * MediaFileInfo tag set during select-mode binding.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isActivityAlive()) return;
        if (buttonView.getId() == R.id.check_all) {
            if (isChecked) {
                // Select-all recomputes selectedSize from zero across every item while adding each
                // path. Paths already in the set are not duplicated, and the total starts over, so
                // nothing is counted twice.
                selectedSize = 0;
                if (hasItems()) {
                    for (MediaFileInfo curMedia : getItems()) {
                        selectedPaths.add(curMedia.getPath());
                        selectedSize += curMedia.size;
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
            //checkbox 默认显示手型
            buttonView.post(new Runnable() {
                @Override
                public void run() {
                    // Posting defers the bar refresh and full redraw until after the checkbox
                    // callback returns. removeCallbacks takes this runnable off the view's queue.
                    buttonView.removeCallbacks(this);
                    refreshSelectionBar();
                    notifyDataSetChanged();
                }
            });
        } else {
            if (buttonView.getTag() instanceof MediaFileInfo) {
                MediaFileInfo video = (MediaFileInfo) buttonView.getTag();
                String path = video.getPath();
                if (isChecked) {
                    // The size changes only when the set actually changed, so repeated check
                    // events for one path keep the total right. Example: checking a video of size
                    // 4000 twice adds 4000 once.
                    if (selectedPaths.add(path)) {
                        selectedSize += video.size;
                    }
                } else {
                    if (selectedPaths.remove(path)) {
                        selectedSize -= video.size;
                    }
                }
                if (activity.actionBar != null) {
                    ActionBar actionBar = activity.actionBar;
                    activity.getString(R.string.n_selected, String.valueOf(selectedPaths.size()));
                }
                refreshSelectionBar();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the selection state into the bound header views. In select mode the count reads
     * selected/mediaCount; for example, 2 of 5 gives "2/5", with ASCII digits fixed by
     * Locale.ENGLISH. Select-all shows as checked only when the two numbers are equal. Its
     * listener is detached before setChecked and reattached at the end in both branches, so a
     * programmatic change never reaches onCheckedChanged.
     */
    public void refreshSelectionBar() {
        if (!selectMode) {
            selectionBar.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.INVISIBLE);
            selectionBar.setClickable(false);
        } else {
            selectionBar.setVisibility(View.VISIBLE);
            selectedSizeText.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(mediaCount == selectedPaths.size());
            selectionCountText.setText(String.format(Locale.ENGLISH, "%d/%d", selectedPaths.size(), mediaCount));
            selectedSizeText.setText(activity.getString(R.string.n_selected, MiscUtils.formatFileSize(selectedSize)));
            selectionBar.setClickable(true);
        }
        selectAllCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Guard used before any work that needs a live activity.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public int getMediaCount() {
        return mediaCount;
    }

    /**
     * Only a long press outside select mode is consumed. It enters select mode with the pressed
     * video preselected when the view's tag is a MediaFileInfo, which holds for normal-mode rows.
     * Returning true keeps the same press from also firing onClick.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!isActivityAlive()) return false;
        if (!selectMode) {
            enterSelectMode(v.getTag() instanceof MediaFileInfo ? (MediaFileInfo) v.getTag() : null);
            return true;
        }
        return false;
    }

    /**
     * Starts from an empty selection, so any earlier selection is dropped. The selection state is
     * set even with no activity attached, but the activity notice, bar refresh and redraw need
     * one.
     */
    public void enterSelectMode(MediaFileInfo firstItem) {
        selectMode = true;
        selectedPaths.clear();
        selectedSize = 0;
        if (firstItem != null && selectedPaths.add(firstItem.getPath())) {
            selectedSize += firstItem.size;
        }
        if (activity == null) return;
        activity.enterSelectMode(selectedPaths.size());
        refreshSelectionBar();
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * mediaCount is recomputed from the current list, which keeps the n/m count right after
     * deleteSelected has removed rows.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedPaths.clear();
        selectedSize = 0;
        mediaCount = getMediaList().size();
        if (activity == null) return;
        activity.exitSelectMode();
        refreshSelectionBar();
        notifyDataSetChanged();
    }

    /**
     * Builds the per-row popup from menu_record_video_item. Each action first rechecks that the
     * activity is alive.
     */
    private void showMoreMenu(View anchor, final MediaFileInfo video) {
        Analytics.trackEvent("VideoListPage", "MoreClick");
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_record_video_item, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (!isActivityAlive()) return true;
                switch (item.getItemId()) {
                    case R.id.edit:
                        editVideo(video);
                        break;
                    case R.id.compress:
                        Analytics.trackEvent("VideoListPage", "MoreCompress");
                        compressVideo(video);
                        break;
                    case R.id.delete:
                        Analytics.trackEvent("VideoListPage", "Delete");
                        // Delete replaces the whole selection with this one path, so confirmDelete
                        // and deleteSelected act on just this video.
                        selectedPaths.clear();
                        selectedPaths.add(video.getPath());
                        confirmDelete();
                        break;
                    case R.id.rename:
                        Analytics.trackEvent("VideoListPage", "Rename");
                        renameVideo(video);
                        break;
                    case R.id.share:
                        Analytics.trackEvent("VideoListPage", "Share");
                        SceneShareActivity.startShare(activity, "video/*", video.getPath());
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }


    /**
     * Hands the video and its index to positionListener only when indexOf finds it in the current
     * list, it has metadata, and its shorter side is at least 240. Example: 426 by 240 passes,
     * while 320 by 180 fails with the resolution toast because min(320, 180) is 180.
     */
    private void compressVideo(MediaFileInfo video) {
        List<MediaFileInfo> mediaList = getMediaList();
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }

        int position = mediaList.indexOf(video);
        if (position < 0) {
            return;
        }

        MetadataInfo metadata = video.getMetadata();
        if (metadata == null) {
            ToastUtils.showToastById(com.jalralin.instashot.R.string.open_video_failed_hint);
            return;
        }

        if (Math.min(metadata.getWidth(), metadata.getHeight()) < 240) {
            ToastUtils.showToastById(R.string.unsupport_compress_resolution_tip);
            return;
        }

        if (positionListener != null) {
            positionListener.onSelected(video, position);
        }
    }

    //编辑
    private void editVideo(MediaFileInfo video) {
        // Opens the editor with the path, false, and a flag that is true for unselectable videos.
        Analytics.trackEvent("VideoListPage", "MoreEdit");
        VideoEditActivity.start(activity, video.getPath(), false, !video.isSelectable());
    }

    //分享选中的文件
    public void shareSelected() {
        // Nothing happens with an empty selection. A single path is shared on its own; two or more
        // are passed as the whole set.
        if (!isActivityAlive()) return;
        if (selectedPaths.isEmpty()) return;

        if (selectedPaths.size() == 1) {
            SceneShareActivity.startShare(activity, "video/*", selectedPaths.iterator().next());
        } else {
            SceneShareActivity.startShare(activity, "video/*", selectedPaths);
        }
    }

    /**
     * Asks for confirmation first. Deletion runs only from the positive button, over whatever
     * selectedPaths holds at that moment.
     */
    public void confirmDelete() {
        if (!isActivityAlive()) return;
        if (selectedPaths.isEmpty()) return;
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
        if (!isActivityAlive()) return;

        //要删除的文件
        ArrayList<String> deleteHolder = new ArrayList<>(selectedPaths);

        // Runs from onComplete. The processor works on a copy of selectedPaths taken above, while
        // this task removes every listed item whose path is in selectedPaths. Iterator.remove
        // keeps the loop valid. Afterwards exitSelectMode clears the selection and recomputes
        // mediaCount.
        final Runnable removeItemTask = new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive()) return;
                activity.dismissProgress();

                //从列表中移除
                List<MediaFileInfo> mediaList = getMediaList();
                if (mediaList != null) {
                    for (Iterator<MediaFileInfo> iterator = mediaList.iterator(); iterator.hasNext(); ) {
                        MediaFileInfo cur = iterator.next();
                        if (selectedPaths.contains(cur.getPath())) {
                            iterator.remove();

                            //清理对应录制文件的缓存并扫描媒体库
                            if (cur.isSelected()) {
                                // Items flagged isSelected also have their derived record path
                                // cleared from EditCache and rescanned into the media store.
                                String recordPath = RecordPathUtils.getRecordPath(cur.getPath());
                                EditCache.removeCache(recordPath);
                                MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), recordPath);
                            }
                        }
                    }
                }

                exitSelectMode();
                ToastUtils.showToastById(R.string.delete_success);

                // Announces the change with an EnabledFlag event, as repair completion does.
                EventBus.getDefault().post(new EnabledFlag());
            }
        };

        // pendingDeleteTask is cleared on completion and on failure but left set on
        // onPermissionNeeded, so the permission request goes through the same task. The progress
        // dialog is dismissed before that request.
        pendingDeleteTask = new MediaFileProcessor(
                deleteHolder,
                new MediaFileProcessor.ProcessCallback() {
                    @Override
                    public void onStart() {
                        if (!isActivityAlive()) return;
                        activity.showProgress(com.jalralin.instashot.R.string.delete, true);
                    }

                    @Override
                    public void onComplete() {//完成后，删除并且刷新列表
                        pendingDeleteTask = null;
                        removeItemTask.run();
                    }

                    @Override
                    public void onFailure() {
                        pendingDeleteTask = null;
                        if (!isActivityAlive()) return;
                        activity.dismissProgress();
                        // A failure also leaves select mode before the error dialog appears.
                        exitSelectMode();
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.delete_failed)
                                .setMessage(R.string.delete_failed_cant_write)
                                .setPositiveButton(com.jalralin.instashot.R.string.ok, null)
                                .show();
                    }

                    @Override
                    public void onPermissionNeeded() {
                        if (!isActivityAlive()) return;
                        activity.dismissProgress();
                        if (pendingDeleteTask != null) {
                            MediaMover.PermissionRequest permissionRequest = new MediaMover.PermissionRequest(activity);
                            pendingDeleteTask.requestResult(permissionRequest, 52131);
                        }
                    }
                });
        pendingDeleteTask.processFiles(true);
    }

    /**
     * The callback's obj is cast back to MediaFileInfo. On success only a non-hidden item gets its
     * path and file name updated in place, and then the list redraws. The task is kept until a
     * result arrives so onPermissionNeeded can attach the mover. It is told whether to move after
     * renaming (from isSelected) and is given the hidden flag with the current list.
     */
    private void renameVideo(MediaFileInfo video) {
        pendingRenameTask = new FileRenamer(
                video.getPath(),
                video,
                new FileRenamer.RenameCallback() {
                    @Override
                    public void onRenameStarted() {
                        if (!isActivityAlive()) return;
                        activity.showProgress(R.string.rename, true);
                    }

                    @Override
                    public void onRenamed(String oldPath, String newPath, Object obj) {
                        pendingRenameTask = null;
                        if (!isActivityAlive()) return;
                        activity.dismissProgress();
                        MediaFileInfo renamedInfo = (MediaFileInfo) obj;
                        //重命名视频
                        if (renamedInfo != null && !renamedInfo.isHidden()) {
                            // Example: a new path ending in clip_2.mp4 sets the name to
                            // clip_2.mp4, which onBindItem shows without its extension.
                            renamedInfo.setPath(newPath);
                            renamedInfo.setName(new File(newPath).getName());
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        pendingRenameTask = null;
                        if (!isActivityAlive()) return;
                        activity.dismissProgress();
                        ToastUtils.showToastById(R.string.rename_failed);
                    }

                    @Override
                    public void onPermissionNeeded() {
                        if (!isActivityAlive()) return;
                        activity.dismissProgress();
                        if (pendingRenameTask != null) {
                            MediaMover.PermissionRequest permissionRequest = new MediaMover.PermissionRequest(activity);
                            pendingRenameTask.attachMover(permissionRequest, 52131);
                        }
                    }
                });
        pendingRenameTask.setMoveAfterRename(video.isSelected());
        pendingRenameTask.setMediaSelection(video.isHidden(), getMediaList());
        pendingRenameTask.showRenameDialog(activity);
    }

    /**
     * The animation is loaded once with fillAfter, so the sign holds its last frame. It is loaded
     * even when signView is null, and the view it starts on is remembered as splitSignView.
     */
    private void startSplitAnimation(View signView) {
        if (splitAnimation == null) {
            splitAnimation = AnimationUtils.loadAnimation(activity, R.anim.split_sign_scale);
            splitAnimation.setFillAfter(true);
        }
        if (signView == null) return;
        signView.clearAnimation();
        splitSignView = signView;
        signView.startAnimation(splitAnimation);
    }

    /**
     * Starts the hint animation after the given delay in milliseconds, skipping it if by then the
     * activity is gone or finishing.
     */
    public void postSplitAnimation(final View splitSignView, int delay) {
        if (splitSignView == null) return;
        splitSignView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;
                startSplitAnimation(splitSignView);
            }
        }, delay);
    }

    /**
     * Clears the view's animation, then cancels and drops the shared animation so the next start
     * reloads it. A null view still cancels the animation.
     */
    public void stopSplitAnimation(View signView) {
        if (signView != null) {
            signView.clearAnimation();
            splitSignView = signView;
        }
        if (splitAnimation != null) {
            splitAnimation.cancel();
        }
        splitAnimation = null;
    }

    /**
     * Clears the recorded hint row. onBindItem then stops the animation on rows it binds, and
     * getItemViewType may record a new row while FirstShowSplitVideoTip still reads true.
     */
    public void resetSplitTip() {
        splitTipPosition = RecyclerView.NO_POSITION;
    }
}
