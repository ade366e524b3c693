package unnamed;

import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Counts what a recording session writes to one output file (samples, bytes, key frames, time
 * span per track) and logs the totals when the file is finished. While the file is being written
 * its record file stands beside it, so a recording cut off can be found and repaired.
 */
public class TrackInfo {
    private final String outputPath;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private final long[] samples = new long[2];
    private final long[] bytes = new long[2];
    private final long[] firstPtsUs = {-1, -1};
    private final long[] lastPtsUs = new long[2];
    private long syncFrames;

    public TrackInfo(String outputPath) {
        this.outputPath = outputPath;
        try {
            // A failure to create the record file is only printed, and the recording goes on
            // without it.
            new File(RecordPathUtils.getRecordPath(outputPath)).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setFormat(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        // A format with no mime type counts as audio.
        if (mime != null && mime.startsWith("video/")) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
    }

    public void writeSample(boolean isVideo, int size, long ptsUs, boolean isSync) {
        // Index 0 counts video and 1 counts audio.
        int t = isVideo ? 0 : 1;
        samples[t]++;
        bytes[t] += size;
        // -1 marks a track with no sample yet, so a first sample at time 0 still replaces it.
        if (firstPtsUs[t] < 0) firstPtsUs[t] = ptsUs;
        lastPtsUs[t] = ptsUs;
        // Key frames are counted across both tracks together.
        if (isSync) syncFrames++;
    }

    public long getVideoDurationUs() {
        // Span from the first to the last video sample, e.g. 0 to 5,000,000 us is 5 s. With no
        // video it is 0.
        return firstPtsUs[0] < 0 ? 0 : lastPtsUs[0] - firstPtsUs[0];
    }

    /** The video is complete: its record file goes. */
    public void finish() {
        new File(RecordPathUtils.getRecordPath(outputPath)).delete();
        Log.i("TrackInfo", outputPath + ": video " + samples[0] + " samples, " + bytes[0] + " bytes, "
                + syncFrames + " key frames, " + getVideoDurationUs() / 1000 + " ms"
                + (videoFormat == null ? "" : " " + videoFormat)
                + "; audio " + samples[1] + " samples, " + bytes[1] + " bytes"
                + (audioFormat == null ? "" : " " + audioFormat));
    }
}
