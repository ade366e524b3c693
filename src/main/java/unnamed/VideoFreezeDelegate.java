/*
 * Inserts a freeze frame, a three-second still clip, into the clip list at the playhead. freeze
 * first checks whether the playhead is near a clip edge; if so, freezeAtCut inserts a still beside
 * that edge. Otherwise it rejects cuts that leave less than one second on either side, and
 * applyFreeze splits the clip around a new still. Image clips are copied directly. Video clips
 * request the current frame, save it as JPEG, load it through PlayerHelper, and finish the insert
 * in onClipCreated.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.CropProperty;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.mvp.view.VideoEditorView;
import com.jalralin.utils.BigNumber;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoFreezeDelegate extends BasePresenter2<VideoEditorView, FreezePresenter> {

    /**
     * One tenth of a second in microseconds (1,000,000 × 0.1 = 100,000). Playheads closer than
     * this to a clip edge count as being at that edge.
     */
    private static final long FREEZE_TOLERANCE_US = (long) (TimeUnit.SECONDS.toMicros(1L) * 0.1f);

    private  final String tag = "VideoFreezeDelegate";

    public VideoFreezeDelegate(@NonNull Context context, @NonNull VideoEditorView view, @NonNull FreezePresenter presenter) {
        super(context, view, presenter);
    }

    private void setClipAt(MediaClip clip, int index) {
        clipManager.addClip(index, clip);
    }

    /**
     * The clip manager is updated first, then the presenter is told about the same index.
     */
    private void updateClipAt(MediaClip clip, int index) {
        setClipAt(clip, index);
        freezePresenter.updateFrameAt(clip, index);
    }

    private long getFreezeDurationUs() {
        // 3 seconds
        return TimeUnit.SECONDS.toMicros(3);
    }

    /**
     * Returns the index just after the clip, or the list end when the index is out of range. For
     * example, clip 2 of 5 gives 3, and -1 with 5 clips gives 5.
     */
    private int getNextClipIndex(int clipIndex) {
        final int count = clipManager.getClipCount();
        return clipIndex >= 0 && clipIndex < count ? clipIndex + 1 : count;
    }

    // Gets the time of cutting on the trimmed clip
    private long getTrimmedTime(int clipIndex, long time) {
        // Subtracts the clip's start from the timeline time. For example, a start of 4,000,000 and
        // a time of 5,500,000 gives 1,500,000.
        final long clipStartTime = clipManager.getClipStart(clipIndex);
        return clipIndex != -1 ? time - clipStartTime : time;
    }

    /**
     * Gives the freeze clip the same look and sound as its source. Crop and filter are cloned,
     * and the matrix is copied, so later edits on one clip do not reach the other. A clone
     * failure only skips that one field.
     */
    private void copyClipState(MediaClip src, MediaClip dst) {
        dst.setSpeed(src.getSpeed());
        dst.setVolume(src.getVolume());
        dst.setRotation(src.getRotation());

        try {
            dst.setCropProperty((CropProperty) src.getCropProperty().clone());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            dst.setFilterProperty((FilterConfig) src.getFilterProperty().clone());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        float[] matrix = src.getMatrix();
        System.arraycopy(matrix, 0, dst.getMatrix(), 0, matrix.length);
    }

    /**
     * Shortens the source clip to end at the cut and builds a second clip from the same media that
     * starts there. It returns the still followed by the remainder. The scaled cut is capped at
     * the clip's end. For example, 2,000,000 µs into a clip with a time scale of 2 gives a cut
     * 4,000,000 µs after its start time.
     */
    private List<MediaClip> splitClip(MediaClip clip, MediaClip freezeClip, long time) {
        int clipIndex = clipManager.indexOf(clip);
        long cutTime = getTrimmedTime(clipIndex, time);
        // Input parameters are speedup version so correct them to original version
        long cutInClip = new BigNumber(cutTime)
                .multiply(clip.getTimeScale())
                .toLong();
        long newTime = Math.min(clip.getStartTime() + cutInClip, clip.getEndTime());

        MediaClip newClip = new MediaClip(clip.getClipInfo());
        newClip.setTimeRange(newTime, newClip.getEndTime());

        clipManager.setClipRange(clip, clip.getStartTime(), newTime);
        freezePresenter.setFrameOffset(clipIndex, clip.getTrackOffset());
        copyClipState(clip, freezeClip);

        return Arrays.asList(freezeClip, newClip);
    }

    /**
     * For an image clip, trims the original to end at the cut and returns a three-second still
     * followed by a copy holding the rest. For example, a 5,000,000 µs image cut at 2,000,000
     * keeps 0–2,000,000, then the 3,000,000 still, then 3,000,000 of remainder.
     */
    private List<MediaClip> splitFreezeFrame(MediaClip imageClip, long time) {
        int clipIndex = clipManager.indexOf(imageClip);
        long freezeDuration = getFreezeDurationUs();
        long cutTime = getTrimmedTime(clipIndex, time);
        long newDuration = imageClip.getDuration() - cutTime;

        MediaClip clipA = new MediaClip(imageClip.getClipInfo());
        MediaClip clipB = new MediaClip(imageClip.getClipInfo());

        clipA.setTimeRange(0, newDuration);
        clipB.setTimeRange(0, freezeDuration);

        clipManager.setClipRange(imageClip, 0, cutTime);
        freezePresenter.setFrameOffset(clipIndex, imageClip.getTrackOffset());

        return Arrays.asList(clipB, clipA); // [freezeFrameClip, imageClip]
    }

    private String createFreezeFramePath() {
        String dir = MediaUtils.getImageDir(context) + "/XRec_";
        return MediaUtils.getEditedFileName(dir, ".jpg");
    }

    /**
     * For example, a clip spanning 4,000,000–9,000,000 with the playhead at 8,950,000 is 50,000
     * from its end, so this returns true.
     */
    private boolean isNearCutPoint(MediaClip clip, long time) {
        int index = clipManager.indexOf(clip);
        long start = clipManager.getClipStart(index);
        long end = clipManager.getClipEndTime(index);
        return Math.abs(time - start) < FREEZE_TOLERANCE_US
                || Math.abs(time - end) < FREEZE_TOLERANCE_US;
    }

    /**
     * For example, a 3,000,000 µs clip cut at offset 2,500,000 leaves only 500,000 after the cut,
     * so it is too short.
     */
    private boolean isTooShort(MediaClip clip, long time) {
        int index = clipManager.indexOf(clip);
        long offset = getTrimmedTime(index, time);
        return offset < 1000000 || clip.getDuration() - offset < 1000000;
    }

    /**
     * nextIndex is computed before any change, so the pieces land directly after the original
     * clip. For video clips the rest runs later, in insertFreezeFrame, once requestFrame delivers
     * the bitmap.
     */
    private void applyFreeze(MediaClip clip, long time) {
        final int clipIndex = clipManager.indexOf(clip);
        final int nextIndex = getNextClipIndex(clipIndex);
        if (clip.isImageClip()) {
            List<MediaClip> splitPair = splitFreezeFrame(clip, time);
            for (int i = 0; i < splitPair.size(); i++) {
                updateClipAt(splitPair.get(i), nextIndex + i);
            }
            long currentPosition = clipManager.getPlaybackPosition();
            freezePresenter.applyFreezeAt(nextIndex, 0L, true);
            view.updateSeekBar(nextIndex, 0L);
            view.showEditorTitle(TimeFormatUtils.formatMillisWithDecimal(currentPosition));
            return;
        }
        freezePresenter.requestFrame(bitmap -> insertFreezeFrame(clip, time, nextIndex, bitmap));
    }

    /**
     * Returns silently if the JPEG cannot be written, leaving the clips unchanged. The source clip
     * is split only in onClipCreated, once the still clip exists.
     */
    private void insertFreezeFrame(MediaClip oldClip, long time, int newClipIndex, Bitmap bitmap) {
        String filePath = createFreezeFramePath();
        boolean saveResult = ImageUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, filePath);
        if (!saveResult) return;
        Uri uri = MediaUtils.fileToUri(filePath);
        PlayerHelper.Listener listener = new PlayerHelper.Listener() {
            @Override
            public void onInitStarted() {
            }

            @Override
            public boolean acceptVideoInfo(VideoFileInfo info) {
                if (info.isImage()) {
                    double sec = getFreezeDurationUs() / 1_000_000.0f;
                    info.setDurationSeconds(sec);
                    info.setTrimDuration(sec);
                }
                return true;
            }

            @Override
            public void onClipCreated(MediaClip clip) {
                List<MediaClip> splitPair = splitClip(oldClip, clip, time);
                for (int i = 0; i < splitPair.size(); i++) {
                    MediaClip newClip = splitPair.get(i);
                    updateClipAt(newClip, newClipIndex + i);
                }
                freezePresenter.applyFreezeAt(newClipIndex, 0L, true);
                view.updateSeekBar(newClipIndex, 0L);
            }

            @Override
            public void onClipReady(MediaClip clip) {
                long previewPosition = clipManager.getPlaybackPosition();
                view.showEditorTitle(TimeFormatUtils.formatMillisWithDecimal(previewPosition));
            }

            @Override
            public void onError(int what) {
            }
        };
        PlayerHelper helper = new PlayerHelper(context, listener);
        helper.initMediaClipInfo(uri);
        // The bitmap is recycled right after loading starts, because the listener works only from
        // the saved file.
        ImageUtils.recycleBitmap(bitmap);
    }

    /**
     * Inserts a still without splitting any clip. The still goes before the clip, or after it when
     * the playhead is within tolerance before the clip's end or exactly at the end. For example,
     * with an end of 9,000,000, a time of 8,950,000 moves the index past the clip.
     */
    private void freezeAtCut(MediaClip clip, long time) {
        int clipIndex = clipManager.indexOf(clip);
        long clipEnd = clipManager.getClipEndTime(clipIndex);
        // Include boundary time
        if (time > clipEnd - FREEZE_TOLERANCE_US && time <= clipEnd) clipIndex++;
        if (clip.isImageClip()) {
            long freezeDurationUs = getFreezeDurationUs();
            MediaClip freezeClip = new MediaClip(clip.getClipInfo());
            freezeClip.setTimeRange(0, freezeDurationUs);
            updateClipAt(freezeClip, clipIndex);
            long currentPosition = clipManager.getPlaybackPosition();
            freezePresenter.applyFreezeAt(clipIndex, 0L, true);
            view.updateSeekBar(clipIndex, 0L);
            view.showEditorTitle(TimeFormatUtils.formatMillisWithDecimal(currentPosition));
            return;
        }
        // A final copy is needed because clipIndex may change above, and a lambda can capture only
        // effectively final variables.
        final int insertIndex = clipIndex;
        freezePresenter.requestFrame(bitmap -> insertFreezeFrameAt(clip, insertIndex, bitmap));
    }

    /**
     * onClipCreated only copies the source clip's settings onto the still and inserts it; the
     * source clip is left untouched.
     */
    private void insertFreezeFrameAt(MediaClip oldClip, int newClipIndex, Bitmap bitmap) {
        String filePath = createFreezeFramePath();
        boolean saveResult = ImageUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, filePath);
        if (!saveResult) return;
        Uri uri = MediaUtils.fileToUri(filePath);
        PlayerHelper.Listener listener = new PlayerHelper.Listener() {
            @Override
            public void onInitStarted() {
            }

            @Override
            public boolean acceptVideoInfo(VideoFileInfo info) {
                if (info.isImage()) {
                    double sec = getFreezeDurationUs() / 1_000_000.0f;
                    info.setDurationSeconds(sec);
                    info.setTrimDuration(sec);
                }
                return true;
            }

            @Override
            public void onClipCreated(MediaClip clip) {
                copyClipState(oldClip, clip);
                updateClipAt(clip, newClipIndex);
                freezePresenter.applyFreezeAt(newClipIndex, 0L, true);
                view.updateSeekBar(newClipIndex, 0L);
            }

            @Override
            public void onClipReady(MediaClip clip) {
                long previewPosition = clipManager.getPlaybackPosition();
                view.showEditorTitle(TimeFormatUtils.formatMillisWithDecimal(previewPosition));
            }

            @Override
            public void onError(int what) {
            }
        };
        PlayerHelper helper = new PlayerHelper(context, listener);
        helper.initMediaClipInfo(uri);
        ImageUtils.recycleBitmap(bitmap);
    }

    /**
     * Does nothing when no clip is at selectedIndex or the presenter's state is 1 or 5. The edge
     * check runs before the length check, so a playhead near an edge inserts a still even where a
     * split would be rejected.
     */
    public void freeze(int selectedIndex) {
        com.jalralin.baseutils.utils.Analytics.logEvent(context, "VideoFreezeDelegate", "freeze", "freeze");
        MediaClip selectedClip = clipManager.getClip(selectedIndex);
        if (selectedClip == null) return;
        int state = freezePresenter.getState();
        if (state != 1 && state != 5) {
            long freezePosition = freezePresenter.getCurrentPosition();
            if (isNearCutPoint(selectedClip, freezePosition)) {
                freezeAtCut(selectedClip, freezePosition); // 3s
                return;
            }
            if (isTooShort(selectedClip, freezePosition)) {
                String desc = context.getString(R.string.video_too_short_after_cut_hint) + " > 1s";
                ToastUtils.showToastDuration(context, desc, Toast.LENGTH_SHORT);
                return;
            }
            applyFreeze(selectedClip, freezePosition);
        }
    }

}
