/*
 * Assembles a MediaInfo that describes one video export, combining sizes, fps, bitrate and output
 * path from the setters with clips, overlays and audio from the editor managers. build runs fixed
 * steps in order: encoder defaults and temp paths, a copy of the clip list, the speed-adjusted
 * total duration, overlays, then the audio timeline. Width and height must be set before build,
 * because the overlay matrices divide by them. The finished MediaInfo is stored in AppPreferences
 * and also returned. bitmapIndex numbers the overlay images written to disk during the build.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.exception.TextNotVisibleException;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.OverlayItemInfo;
import com.jalralin.utils.CloudSettings;
import com.jalralin.utils.SaveUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SaveParamBuilder {
    /**
     * Index used for the next saved overlay bitmap; renderBorderItem advances it after each text
     * image, while buildWatermark uses the current value without advancing it.
     */
    private int bitmapIndex;

    private Context context;
    private MediaClipManager clipProvider;
    private List<BaseItem> items;
    private AudioClipManager timelineManager;
    /**
     * The MediaInfo that every step fills in and build returns.
     */
    private MediaInfo videoParams;

    public SaveParamBuilder(Context context, MediaClipManager mediaClipManager, AudioClipManager audioClipManager, List<BaseItem> items, int fps) {
        this.context = context;
        this.items = items;
        this.videoParams = new MediaInfo();
        this.clipProvider = mediaClipManager;
        this.timelineManager = audioClipManager;
        // Kept separately from frameRate, which initParams always sets to 30.
        this.videoParams.fps = fps;
    }

    public void setWidth(int width) {
        this.videoParams.width = width;
    }

    public void setHeight(int height) {
        this.videoParams.height = height;
    }

    /**
     * Stores the value times 1000, so 5 becomes 5000.
     */
    public void setDuration(int me) {
        this.videoParams.duration = me * 1000;
    }

    /** The video bitrate the encoder is asked for. */
    public void setBitrate(int bitrate) {
        this.videoParams.bitRate = bitrate;
    }

    public void setOutputPath(String val) {
        this.videoParams.outputPath = val;
    }

    public MediaInfo build() {
        // Clears the stored params first, so if a later step throws, as renderBorderItem does when
        // an image cannot be saved, no earlier result stays stored.
        AppPreferences.setVideoParams(this.context, null);
        this.initParams();
        this.loadClips();
        this.computeDuration();
        this.buildOverlays();
        this.buildTimeline();
        // Reached only after every step has finished without throwing.
        AppPreferences.setVideoParams(this.context, this.videoParams);
        AppPreferences.setClipCount(this.context, this.videoParams.clipList.size());
        ReportLogger.reportClipCount(this.videoParams.clipList.size());
        return this.videoParams;
    }

    private void initParams() {
        this.videoParams.tempAudioPath = AppPreferences.getWorkFolder(context) + "/.tempAudio";
        this.videoParams.tempVideoPath = AppPreferences.getWorkFolder(context) + "/.tempVideo";
        MediaInfo val = this.videoParams;
        val.frameRate = 30;
        val.audioBitRate = 128000;
        val.audioSampleRate = 44100;
        val.encodeMode = 0;
        val.optionOn = true;
        val.optionOff = false;
        // featureEnabled follows CloudSettings.isBlurFixDevice for this device.
        val.featureEnabled = CloudSettings.isBlurFixDevice(context);
    }

    private void loadClips() {
        // Copies the list but shares the clip objects; adding or removing clips in the manager
        // afterwards does not change this list.
        videoParams.clipList = new ArrayList<>(clipProvider.getClips());
    }

    private void computeDuration() {
        // Each clip adds (end - start) / speed, so a clip trimmed from 4,000,000 to 10,000,000 at
        // speed 2 adds 3,000,000; the cast to long drops any fraction at each step.
        for(int i = 0; i < this.videoParams.clipList.size(); ++i) {
            MediaClipInfo info = this.videoParams.clipList.get(i);
            this.videoParams.totalDuration = (long) (this.videoParams.totalDuration + (info.getEndTime() - info.getStartTime()) / info.getSpeed());
        }
    }

    private void buildOverlays() {
        // Order matters: buildBorderOverlays creates overlayItems, buildWatermark appends to that
        // list, and setupImageOverlay then turns an empty list into null.
        this.buildBorderOverlays();
        this.buildWatermark();
        this.setupImageOverlay();
    }

    private void setupImageOverlay() {
        // An image folder is set only when there are overlays; with none, overlayItems becomes
        // null rather than an empty list.
        if (this.videoParams.overlayItems != null && this.videoParams.overlayItems.size() > 0) {
            this.videoParams.imageFolder = AppPreferences.getWorkFolder(context) + "/.image";
        } else {
            this.videoParams.overlayItems = null;
        }
    }

    private void buildBorderOverlays() {
        // Starts a fresh list on each build, so overlays from a previous build are not kept.
        this.videoParams.overlayItems = new ArrayList<>();
        for(int index = 0; index < this.items.size(); ++index) {
            if (this.items.get(index) instanceof BorderItem) {
                RectF rect = new RectF();
                Matrix matrix = new Matrix();
                BorderItem item = (BorderItem)this.items.get(index);
                // Fills rect and matrix for the output size, using the negated relative rotation;
                // items for which this returns false get no overlay.
                if (item.applyContainerMatrix(this.videoParams.width, this.videoParams.height, -item.getRelativeRotation(), rect, matrix)) {
                    OverlayItemInfo overlayInfo = new OverlayItemInfo();
                    try {
                        // Works on a clone so the scale changes below leave the item's own model
                        // alone; if cloning throws, the item's model itself is used and edited.
                        overlayInfo.clipInfo = (ClipInfo)item.getBorderModel().clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                        overlayInfo.clipInfo = item.getBorderModel();
                    }
                    // Text items are drawn to an image file; computeBitmapScale upscales small
                    // text so its longer side is at least 180 pixels.
                    if (ItemUtils.isText(item)) {
                        this.renderBorderItem(item, rect, this.computeBitmapScale(rect.width(), rect.height()), overlayInfo, matrix);
                    }
                    if (ItemUtils.isSticker(item)) {
                        // Stickers and animations keep the item's own vertices as the matrix
                        // instead of a rendered image, with clip scale fixed at 2.
                        overlayInfo.clipInfo.scaleX = 2;
                        overlayInfo.clipInfo.scaleY = 2;
                        overlayInfo.matrix = item.getVertices();
                        overlayInfo.frameCount = 1;
                        overlayInfo.path = ((StickerItem)item).getPath();
                    } else if (ItemUtils.isAnimation(item)) {
                        overlayInfo.clipInfo.scaleX = 2;
                        overlayInfo.clipInfo.scaleY = 2;
                        overlayInfo.matrix = item.getVertices();
                        AnimationItem animationItem = (AnimationItem)item;
                        overlayInfo.frameCount = animationItem.getFrameCount();
                        overlayInfo.path = animationItem.getPathKey();
                    }
                    // Negative start times are clamped to 0.
                    overlayInfo.startTime = Math.max(0L, item.getStartTime());
                    overlayInfo.endTime = item.getEndTime();
                    // An item that ends exactly at the video's end is extended by 50000, the same
                    // margin the watermark gets.
                    if (overlayInfo.endTime == this.videoParams.totalDuration) {
                        overlayInfo.endTime += 50000L;
                    }
                    this.videoParams.overlayItems.add(overlayInfo);
                }
            }
        }
    }

    /**
     * Renders a text item into an image clipped to the output frame and builds its placement
     * matrix. computeItemMatrix places the item's rect at its mapped centre in output pixels,
     * SaveUtils.computeClipRect gives the visible part in dstRect, and the bitmap is drawn at num
     * times that size. An empty dstRect returns before anything is saved.
     */
    private void renderBorderItem(BorderItem item, RectF rect, float num, OverlayItemInfo overlayInfo, Matrix matrix) {
        RectF clipRect = new RectF();
        RectF dstRect = new RectF();
        Matrix itemMatrix = this.computeItemMatrix(item, Math.round(rect.width()), Math.round(rect.height()), clipRect, !overlayInfo.clipInfo.applyRotationToMatrix());
        SaveUtils.computeClipRect(itemMatrix, this.videoParams.width, this.videoParams.height, clipRect, dstRect, !overlayInfo.clipInfo.applyRotationToMatrix());
        if (dstRect.width() <= 0.0f || dstRect.height() <= 0.0f) {
            Logger.info("SaveParamBuilder", "prepareText, Text is completely invisible");
            new TextNotVisibleException("Text is completely invisible");
            return;
        }
        // num upscales the render; for a 90x40 rect computeBitmapScale gives max(1, 180/90) = 2,
        // so the source bitmap is 180x80.
        matrix.postScale(num, num);
        Bitmap bitmapSrc = item.createBitmap(matrix, Math.round(num * rect.width()), Math.round(num * rect.height()));
        // Undoes and reapplies num around itemMatrix so the transform works on the upscaled bitmap.
        itemMatrix.preScale(1.0f / num, 1.0f / num);
        itemMatrix.postScale(num, num);
        Bitmap createTextBitmap = SaveUtils.createBitmapWithMatrix(bitmapSrc, itemMatrix, Math.round(num * dstRect.width()), Math.round(num * dstRect.height()));
        // A failed save throws AppErrorException(4608), which stops build before the params are
        // stored.
        if (!SaveUtils.saveBorderItem(context, createTextBitmap, this.bitmapIndex)) {
            throw new AppErrorException(4608);
        }
        overlayInfo.path = SaveUtils.getItemImagePath(context, this.bitmapIndex);
        overlayInfo.frameCount = 1;
        this.bitmapIndex++;
        // The 4x4 matrix works in units where the output height spans 2: scale is dstRect size
        // over height, and the offset is the centre's distance from the frame centre times
        // 2/height, with y negated. For a 1280x720 output and a 360-wide dstRect centred at x 960,
        // the x scale is 0.5 and the x offset is (960-640)*2/720, about 0.889.
        float[] val = new float[16];
        MatrixUtils.setIdentity(val);
        float width = dstRect.width() / this.videoParams.height;
        float height = dstRect.height() / this.videoParams.height;
        MatrixUtils.scale(val, width, height, 1.0f);
        if (overlayInfo.clipInfo.applyRotationToMatrix()) {
            MatrixUtils.rotate(val, item.getRelativeRotation(), 0.0f, 0.0f, -1.0f);
        }
        MatrixUtils.translate(val, (dstRect.centerX() - ((float)this.videoParams.width) / 2.0f) * 2.0f / ((float)this.videoParams.height), -(2.0f * (dstRect.centerY() - (((float)this.videoParams.height) / 2.0f)) / ((float)this.videoParams.height)), 0.0f);
        overlayInfo.matrix = val;
        // Clip scale is divided by the matrix scale, so the matrix size and the clip scale are
        // kept apart.
        overlayInfo.clipInfo.scaleX = this.computeScaleX(item, overlayInfo) / width;
        overlayInfo.clipInfo.scaleY = this.computeScaleY(item, overlayInfo) / height;
        // Both bitmaps are recycled once the image file is written; only the file path is kept.
        ImageUtils.recycleBitmap(bitmapSrc);
        ImageUtils.recycleBitmap(createTextBitmap);
    }

    /**
     * 2 times the clip scale times the item's relative scale, divided by its layout height.
     */
    private float computeScaleX(BorderItem item, OverlayItemInfo info) {
        return ((float)2 * (info.clipInfo.scaleX * item.getRelativeScaleX())) / (float)item.getLayoutHeight();
    }

    private float computeScaleY(BorderItem item, OverlayItemInfo info) {
        return ((float)2 * (info.clipInfo.scaleY * item.getRelativeScaleX())) / (float)item.getLayoutHeight();
    }

    /**
     * Rotates about the origin when flag is set, then translates so the centre of the w x h rect
     * lands on the item's mapped centre in output pixels. Centres are scaled by output width over
     * layout width; with a 360 layout and 720 output, a centre at (100, 50) maps to (200, 100).
     * dst receives the mapped bounds of the rect.
     */
    private Matrix computeItemMatrix(BaseItem item, int w, int h, RectF dst, boolean flag) {
        Matrix matrix = new Matrix();
        float[] pts = new float[2];
        float[] pts2 = new float[]{(float)w / 2.0f, (float)h / 2.0f};
        RectF rect = new RectF(0.0F, 0.0F, (float)w, (float)h);
        float scaleFactor = (float)this.videoParams.width / (float)item.getLayoutWidth();
        if (flag) {
            matrix.postRotate(item.getRelativeRotation());
        }

        matrix.mapPoints(pts, pts2);
        matrix.postTranslate(item.getMappedCenterX() * scaleFactor - pts[0], item.getMappedCenterY() * scaleFactor - pts[1]);
        matrix.mapRect(dst, rect);
        return matrix;
    }

    /**
     * Returns a factor that brings the longer side up to 180 pixels and never shrinks: 60 gives 3,
     * while 300 gives 1.
     */
    private float computeBitmapScale(float val1, float val2) {
        return Math.max(1.0f, (180.0f / Math.max(val1, val2)) * 1.0f);
    }

    /**
     * For outputs wider than 1000, the logo is resized to its 1000-wide version; otherwise, for
     * outputs taller than 1000, to width*1000/height (562 for 720x1280). In both cases the rect
     * keeps its right and bottom edges. Outputs no larger than 1000 on either side get the rect
     * unchanged.
     */
    private Rect clampRect(Rect rect, WatermarkItem item, MediaInfo info) {
        Rect scaledLogoRect;
        if (this.videoParams.width > 1000) {
            scaledLogoRect = item.getScaledLogoRect(1000);
        } else {
            if (this.videoParams.height <= 1000) {
                return rect;
            }
            scaledLogoRect = item.getScaledLogoRect(info.width * 1000 / info.height);
        }
        rect.left = rect.right - scaledLogoRect.width();
        rect.top = rect.bottom - scaledLogoRect.height();
        return rect;
    }

    /**
     * Adds the front watermark item as a full-length image overlay when it exists and is shown. It
     * is drawn at num2 times its rect size, where num2 = max(640 / shorter side, 1): about 1.33
     * for a 480 short side and 1 for 1080. When the save returns no path, no overlay is added.
     */
    private void buildWatermark() {
        int minValue = Math.min(this.videoParams.width, this.videoParams.height);
        WatermarkItem watermarkItem = ItemManager.getInstance(this.context).getFrontItem();
        if (watermarkItem != null && watermarkItem.isShown()) {
            OverlayItemInfo overlayInfo = new OverlayItemInfo();
            Rect rect = this.clampRect(watermarkItem.getScaledLogoRect(this.videoParams.width), watermarkItem, this.videoParams);
            float num2 = Math.max(640 * 1.0f / minValue * 1.0f, 1.0f);
            String filePathBitmap =
                    SaveUtils.saveWatermarkBitmap(this.context, watermarkItem, Math.round((float)rect.width() * num2), Math.round((float)rect.height() * num2), this.bitmapIndex);
            if (filePathBitmap != null) {
                overlayInfo.path = filePathBitmap;
                overlayInfo.startTime = 0L;
                overlayInfo.endTime = this.videoParams.totalDuration + 50000L;
                overlayInfo.frameCount = 1;
                float[] valArr = new float[16];
                MatrixUtils.setIdentity(valArr);
                // Same normalized layout as text overlays: size over output height, with the
                // centre offset times 2/height and y negated.
                MatrixUtils.scale(valArr, (float)rect.width() * 1.0f / (float)this.videoParams.height, (float)rect.height() * 1.0f / (float)this.videoParams.height, 1.0f);
                MatrixUtils.translate(valArr, (rect.centerX() - ((float)this.videoParams.width) / 2.0f) * 2.0f / ((float)this.videoParams.height), -(2.0f * (rect.centerY() - (((float)this.videoParams.height) / 2.0f)) / ((float)this.videoParams.height)), 0.0f);
                overlayInfo.matrix = valArr;
                this.videoParams.overlayItems.add(overlayInfo);
            }
        }
    }

    /**
     * Clip audio on row 3 is added first, then the separate audio clips with their silent gaps.
     */
    private void buildTimeline() {
        this.videoParams.audioClipList = new ArrayList<>();
        this.buildClipSegments();
        this.fillTimelineGaps();
    }

    /**
     * Copies each audio clip that starts before the video ends, inserting silent clips with no
     * path for gaps within the same row. Gaps are measured from the end of the previous clip seen
     * on that row in iteration order. If a row ends at 2,000,000 and its next clip starts at
     * 5,000,000, a silent clip starts at 2,000,000 with length 3,000,000.
     */
    private void fillTimelineGaps() {
        long frameCounter = 0L;
        int audioClipIndex = 0;

        for(AudioClip clip : this.timelineManager.getAudioClips()) {
            if (clip.startTime < this.videoParams.totalDuration) {
                // A change of row restarts the gap counter at 0; since the index starts at 0, a
                // first clip on row 0 also starts from 0.
                if (audioClipIndex != clip.row) {
                    audioClipIndex = clip.row;
                    frameCounter = 0L;
                }
                if (clip.startTime > frameCounter) {
                    AudioClip clip1 = new AudioClip(null);
                    clip1.path = null;
                    clip1.row = clip.row;
                    clip1.startTime = frameCounter;
                    clip1.cutStart = 0L;
                    clip1.cutEnd = clip.startTime - frameCounter;
                    clip1.fileDuration = clip.startTime - frameCounter;
                    this.videoParams.audioClipList.add(clip1);
                }
                AudioClip clip2 = new AudioClip(clip);
                // A clip that would run past the total duration is trimmed so it ends exactly
                // there: cutEnd = cutStart + (total - start).
                if (clip2.startTime + clip.getClipDuration() > this.videoParams.totalDuration) {
                    clip2.cutEnd = clip2.cutStart + (this.videoParams.totalDuration - clip2.startTime);
                }

                this.videoParams.audioClipList.add(clip2);
                frameCounter = clip.getClipDuration() + clip.startTime;
            }
        }
    }

    // True when the clip is audible and its audio track overlaps the trimmed range.
    private boolean needsFreezeFrame(MediaClipInfo clipInfo) {
        // Volume under 0.01 counts as silent.
        if (clipInfo.getVolume() < 0.01F) {
            return false;
        }
        if (!clipInfo.getFileInfo().hasAudio()) {
            return false;
        }
        // The file's audio start and duration are scaled by one million to compare with the clip's
        // trim times, which use the same units as TimeUnit microseconds.
        long toMicros = TimeUnit.SECONDS.toMicros(1L);
        double audioEnd = clipInfo.getFileInfo().getAudioStartTime() + clipInfo.getFileInfo().getAudioDuration();
        double micros = toMicros;
        if (audioEnd * micros < clipInfo.getStartTime()) {
            return false;
        }
        return !(clipInfo.getFileInfo().getAudioStartTime() * micros >= clipInfo.getEndTime());
    }

    /**
     * Builds the row-3 audio from the video clips in order. Runs of clips without usable audio add
     * their play durations to silenceDuration, and each run becomes one silent clip just before
     * the next audible clip. Each audible clip then adds its own audio with its trim, speed,
     * volume and format. For a 2 s silent clip followed by a 3 s audible one, silence covers 0-2 s
     * and the audio starts at 2 s.
     */
    private void buildClipSegments() {
        long silenceDuration = 0L;
        long frameCounter = 0L;

        for(int index = 0; index < this.videoParams.clipList.size(); ++index) {
            MediaClipInfo clipInfo = this.videoParams.clipList.get(index);
            if (!this.needsFreezeFrame(clipInfo)) {
                silenceDuration += clipInfo.getPlayDuration();
                continue;
            }
            if (silenceDuration != 0L) {
                AudioClip clip = new AudioClip(null);
                clip.path = null;
                clip.row = 3;
                // clipIndex records the audible clip that follows this silence.
                clip.clipIndex = index;
                clip.startTime = frameCounter;
                clip.cutStart = 0L;
                clip.cutEnd = silenceDuration;
                clip.fileDuration = silenceDuration;
                clip.volume = 1.0F;
                clip.speed = 1.0F;
                this.videoParams.audioClipList.add(clip);
                frameCounter += silenceDuration;
            }
            AudioClip clip2 = new AudioClip(null);
            clip2.path = clipInfo.getFileInfo().getPath();
            clip2.startTime = frameCounter;
            clip2.cutStart = clipInfo.getStartTime();
            clip2.cutEnd = clipInfo.getEndTime();
            clip2.fileDuration = clipInfo.getFileDuration();
            clip2.speed = clipInfo.getSpeed();
            clip2.volume = clipInfo.getVolume();
            clip2.row = 3;
            clip2.audioInfo = clipInfo.getFileInfo().getAudioFormat();
            this.videoParams.audioClipList.add(clip2);
            frameCounter += clipInfo.getPlayDuration();
            silenceDuration = 0L;
        }

        // Trailing silence after the last audible clip, so the row-3 audio reaches the end of the
        // video.
        if (silenceDuration != 0L) {
            AudioClip clip = new AudioClip(null);
            clip.path = null;
            clip.startTime = frameCounter;
            clip.cutStart = 0L;
            clip.cutEnd = silenceDuration;
            clip.fileDuration = silenceDuration;
            clip.volume = 1.0F;
            clip.speed = 1.0F;
            clip.row = 3;
            this.videoParams.audioClipList.add(clip);
        }
    }
}
