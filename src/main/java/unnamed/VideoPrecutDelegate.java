/*
 * Keeps the selection helper's per-URI records in step with clip trimming and examination. Each
 * method looks up the record for a URI. applyTrim stores trimmed info, and cancelTrim fills in
 * info only when none is stored. applyExamineFinish sets examineResponse to 0, while
 * applyExamineError sets it to -1. getClip rebuilds a MediaClip from stored info, and destroy
 * clears the helper's blockage-examine flag.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.view.VolumeView;

public class VideoPrecutDelegate extends BasePresenter2<VolumeView, PrecutPresenter> {
    private final String tag = "VideoPrecutDelegate";

    private VideoSelectionHelper selectionHelper;

    public VideoPrecutDelegate(@NonNull Context context, @NonNull VolumeView view, @NonNull PrecutPresenter presenter) {
        super(context, view, presenter);
        selectionHelper = VideoSelectionHelper.getInstance();
    }

    /**
     * Copies the current start and end into the trim fields of the info returned by getClipInfo,
     * and returns that same object.
     */
    private MediaClipInfo toTrimmedInfo(MediaClip mediaClip) {
        MediaClipInfo clipInfo = mediaClip.getClipInfo();
        clipInfo.setTrimStart(clipInfo.getStartTime());
        clipInfo.setTrimEnd(clipInfo.getEndTime());
        clipInfo.setStartTime(clipInfo.getStartTime());
        clipInfo.setEndTime(clipInfo.getEndTime());
        return clipInfo;
    }

    /**
     * Fills only a record that has no info yet, so info stored earlier by applyTrim is kept when a
     * trim is cancelled.
     */
    private void fillClipInfo(unnamed.MediaClipInfo clipWrapper, MediaClip clip) {
        if (clipWrapper.clipInfo == null) {
            clipWrapper.clipInfo = clip.getClipInfo();
            clipWrapper.refreshClipInfo();
        }
    }

    /**
     * Carries over rotation and limits the new clip to the info's start–end range.
     */
    private MediaClip createClip(MediaClipInfo clipInfo) {
        MediaClip mediaClip = new MediaClip(clipInfo);
        mediaClip.setRotation(clipInfo.getRotation());
        mediaClip.setTimeRange(clipInfo.getStartTime(), clipInfo.getEndTime());
        return mediaClip;
    }

    /**
     * Returns false for an unknown URI; otherwise the record's isAvailable decides.
     */
    public boolean hasExamined(Uri uri) {
        unnamed.MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(uri);
        return clipWrapper != null && clipWrapper.isAvailable();
    }

    /**
     * Returns null when the URI has no record, or the record has no info yet.
     */
    public MediaClip getClip(Uri uri) {
        unnamed.MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(uri);
        return clipWrapper != null && clipWrapper.clipInfo != null
                ? createClip(clipWrapper.clipInfo) : null;
    }

    public void cancelTrim(MediaClip mediaClip) {
        if (mediaClip == null) {
            Logger.log(tag, "cancel, mediaClip=null");
            return;
        }
        unnamed.MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(mediaClip.getUri());
        if (clipWrapper != null) fillClipInfo(clipWrapper, mediaClip);
        Logger.log(tag, "cancel trim clip info");
    }

    /**
     * mediaClip must not be null, because its URI selects the record to update.
     */
    public void applyTrim(MediaClip mediaClip) {
        unnamed.MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(mediaClip.getUri());
        if (clipWrapper != null) clipWrapper.clipInfo = toTrimmedInfo(mediaClip);
        Logger.log(tag, "apply trim clip info");
    }

    public void applyExamineFinish(MediaClip mediaClip) {
        unnamed.MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(mediaClip.getUri());
        // Only a record that is not yet available is changed. Missing info is filled from the clip
        // before examineResponse is set to 0.
        if (clipWrapper != null && !clipWrapper.isAvailable()) {
            if (clipWrapper.clipInfo == null) {
                clipWrapper.clipInfo = mediaClip.getClipInfo();
                clipWrapper.refreshClipInfo();
                Logger.log(tag, "Make sure the clipInfo is not null, and resetClipInfo");
            }
            clipWrapper.examineResponse = 0;
            Logger.log(tag, "applyExamineFinish, clipWrapper=" + clipWrapper);
        }

    }

    public void applyExamineError(Uri uri) {
        unnamed.MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(uri);
        if (clipWrapper != null) clipWrapper.examineResponse = -1;
        Logger.log(tag, "applyExamineError, clipWrapper=" + clipWrapper);
    }

    @Override
    public void destroy() {
        super.destroy();
        selectionHelper.setBlockageExamine(false);
        Logger.log(tag, "destroy");
    }

}
