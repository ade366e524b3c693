/*
 * Video-editing draft. open rebuilds the media clips from the profile, then the audio clips, then
 * the text, sticker and animation items. It finishes by filling in open-ended item end times from
 * the total clip duration. A missing media clip discards the whole draft, while missing audio
 * clips are only logged. saveDraft writes the profile JSON straight to the draft file, or deletes
 * the file when applyDraft returns false. Save failures also log details of any text item with
 * empty bounds or blank text.
 */
package com.jalralin.workspace;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.exception.CreateVideoDraftException;
import com.jalralin.exception.ItemIllegalStateException;
import com.jalralin.exception.OpenVideoDraftException;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.AudioSourceSupplementProvider;
import com.jalralin.instashot.common.GraphicSourceSupplementProvider;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.AudioClipManagerInfo;
import com.jalralin.instashot.data.ClipManagerInfo;
import com.jalralin.workspace.config.VideoProjectProfile;

import java.util.Arrays;
import java.util.List;

import unnamed.ClipTimelineUtils;
import unnamed.ItemValidator;
import unnamed.WorkspaceData;
import unnamed.WorkspaceReporter;

/**
 * Encapsulate the data and operation of the video editing state draft.
 */
public class VideoWorkspace extends BaseWorkspace<VideoProjectProfile> {

    /**
     * Both managers are assigned in open. resolveOpenEndedItemTimes reads clipManager, so it
     * depends on open having run first.
     */
    private MediaClipManager clipManager;
    private AudioClipManager audioManager;

    /**
     * @return The code is the failure code, the value greater than 0 means the operation was successful
     */
    @Override
    public int open() {
        super.open();
        try {
            // Returns -1 without media clip JSON, -2 when media clips are missing, -6 on any
            // exception, and 1 on success.
            if (profile.mediaClipConfig == null || TextUtils.isEmpty(profile.mediaClipConfig.configJson)) {
                Logger.log("VideoWorkspace", "Open video workspace failed: mMediaClipConfig == null || mConfigJson == null");
                WorkspaceReporter.reportResult(true, -1);
                return -1;
            }

            ClipManagerInfo info = profile.mediaClipConfig.toClipData();
            clipManager = MediaClipManager.getInstance(context);
            audioManager = AudioClipManager.getInstance(context);
            clipManager.applyState(info);
            // The clip state must be applied before removeMissingClips can check it. Any missing
            // clip calls discard, which deletes the draft file and resets the stored count to -1.
            boolean hasMissing = clipManager.removeMissingClips();
            if (hasMissing) {
                discard();
                Logger.log("VideoWorkspace", "Open video workspace failed, There is no need to restore the video scene: check media clips path failed");
                WorkspaceReporter.reportResult(true, -2);
                return -2;
            }

            AudioClipManagerInfo audioInfo = profile.audioClipConfig.toAudioData();
            AudioSourceSupplementProvider provider = new AudioSourceSupplementProvider(context);
            audioManager.setSupplementProvider(provider);
            audioManager.applyState(audioInfo);
            // Audio clips are still restored when some are missing; this only adds a log line.
            if (audioManager.hasMissingClips()) {
                Logger.log("VideoWorkspace", "Open audio clips failed, check audio clips path failed");
            }

            WorkspaceData data = new WorkspaceData();
            data.textItems = profile.textConfig.getTextItems();
            data.stickerItems = profile.stickerConfig.getItems();
            data.animationItems = profile.animationConfig.getItems();
            upgradeLegacyItems(data, profile.version, contentVersion);
            resetItemState(data);
            GraphicSourceSupplementProvider provider1 = new GraphicSourceSupplementProvider(context);
            // The item manager gets its data source before items are restored into it.
            itemManager.setDataSource(provider1);
            itemManager.restoreFromSavedState(context, data);
            itemManager.setNonImageItemsVisible(true);

            // This runs last because it needs both the restored items and the clip durations.
            resolveOpenEndedItemTimes();
        } catch (Throwable e) {
            e.printStackTrace();
            reportOpenError(e);
            return -6;
        }
        WorkspaceReporter.reportResult(true, 1);
        return 1;
    }

    /**
     * Items whose max time is still open-ended (Long.MAX_VALUE) get it
     * recalculated from the total clip duration after opening the workspace.
     */
    private void resolveOpenEndedItemTimes() {
        List<BaseItem> imageList = itemManager.getItems();
        long totalDuration = clipManager.getTotalDuration();
        for (int i = 0; i < imageList.size(); i++) {
            BaseItem item = imageList.get(i);
            // Long.MAX_VALUE marks an item with no end. With total duration 10000 and start 3000,
            // the end becomes max(minimum duration, 7000).
            if (item.getMaxTime() >= Long.MAX_VALUE) {
                item.setMaxTime(Math.max(ClipTimelineUtils.getMinDuration(), totalDuration - item.getStartTime()));
            }
        }
    }

    private boolean hasGraphicClips(ProjectData editInfo) {
        // True only when editInfo and its workspace data are non-null and there is at least one
        // text item.
        return editInfo != null && editInfo.workspaceData != null
                && editInfo.workspaceData.textItems != null
                && editInfo.workspaceData.textItems.size() > 0;
    }

    private void reportOpenError(Throwable error) {
        OpenVideoDraftException e = new OpenVideoDraftException("Open video workspace occur exception", error);
        Logger.logError("VideoWorkspace", e.getMessage(), error);
        WorkspaceReporter.reportResult(true, -6);
    }

    private void reportCreateError(ProjectData editInfo, Throwable error) {
        if (hasGraphicClips(editInfo)) {
            // Each text item with empty bounds or blank text is described in an exception that is
            // only logged, not thrown, before the save failure is reported.
            for (TextItem item : editInfo.workspaceData.textItems) {
                if (ItemValidator.hasEmptyBounds(item) || ItemValidator.hasBlankText(item)) {
                    ItemIllegalStateException ex = new ItemIllegalStateException("Illegal state, "
                            + "width=" + item.getLayoutWidth()
                            + ", height=" + item.getLayoutHeight()
                            + ", squareSize=" + item.getSquareSize()
                            + ", matrix=" + Arrays.toString(MatrixUtils.getValues(item.getMatrix()))
                            + ", originalPosition=" + Arrays.toString(item.getLocalPoints())
                            + ", currentPosition=" + Arrays.toString(item.getMappedPoints()));
                    Logger.log("VideoWorkspace", ex.getMessage());
                }
            }
        }

        CreateVideoDraftException e = new CreateVideoDraftException("create Video workspace failed, occur exception", error);
        Logger.logError("VideoWorkspace", e.getMessage(), error);
        WorkspaceReporter.reportFailure(true, -5);
    }

    @Override
    public boolean saveDraft(ProjectData editInfo) {
        super.saveDraft(editInfo);
        try {
            // Unlike the image workspace, the JSON goes straight to the draft file with no
            // preferences copy.
            if (profile.applyDraft(context, editInfo)) {
                String json = gson.toJson(profile);
                FileUtils.writeText(draftPath, json);
            } else {
                FileUtils.deleteFile(draftPath);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reportCreateError(editInfo, e);
            return false;
        }
        return true;
    }

    @Override
    public void discard() {
        super.discard();
        // Resetting the count to -1 makes needRestoreFromGc return false until the next save.
        AppPreferences.setVideoGcItemCount(context, -1);
    }

}
