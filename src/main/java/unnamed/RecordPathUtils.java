/*
 * getRecordPath derives the marker path from a video path. repairFile starts a worker thread that
 * calls remux to copy samples from a MediaExtractor into a MediaMuxer. It then swaps the files if
 * asked, deletes the marker and reports through RepairCallback. Every callback runs on that worker
 * thread, not on the caller's.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Names the record file that a recording keeps beside its video while it is being written: a
 * hidden file in the same folder, deleted when the video is finished. A video whose record file is
 * still there was cut off, and repairFile rewrites it into a clean MP4.
 */
public class RecordPathUtils {

    /**
     * onProgress calls come before the final onComplete or onError.
     */
    public interface RepairCallback {
        void onProgress(int progress);

        void onComplete(String inputPath, String outputPath);

        void onError(Exception e);
    }

    /** e.g. /x/ScreenCapture/20240102_030405.mp4 -> /x/ScreenCapture/.20240102_030405.rec */
    public static String getRecordPath(String videoPath) {
        File video = new File(videoPath);
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        // Because of the dot > 0 test, a name starting with a dot stays whole: ".hidden" gives
        // "..hidden.rec". A name with no extension, such as "clip", gives ".clip.rec".
        String base = dot > 0 ? name.substring(0, dot) : name;
        // For a bare file name getParentFile is null, and File(null, child) then yields just the
        // child name.
        return new File(video.getParentFile(), "." + base + ".rec").getPath();
    }

    /**
     * Copies every readable sample of the video into a new MP4 on a background thread, reporting
     * progress in percent; replace puts the new file in place of the old one. The record file goes
     * once the video is repaired.
     */
    public static void repairFile(final String videoPath, final String recordPath, final boolean replace,
                                  final RepairCallback callback) {
        new Thread(() -> {
            // The repair is written beside the video, so a.mp4 becomes a.mp4.repair.mp4.
            File output = new File(videoPath + ".repair.mp4");
            try {
                remux(videoPath, output.getPath(), callback);
                String result = output.getPath();
                if (replace) {
                    File video = new File(videoPath);
                    // If the original cannot be deleted, the whole repair fails and the catch
                    // removes its output. If the rename fails after the delete, the result still
                    // names the .repair.mp4 file.
                    if (!video.delete()) {
                        throw new IllegalStateException("cannot replace " + videoPath);
                    }
                    if (output.renameTo(video)) result = videoPath;
                }
                // The marker is removed whether or not replace was asked, and only after remux has
                // succeeded.
                new File(recordPath).delete();
                callback.onComplete(videoPath, result);
            } catch (Exception e) {
                // Removes any partial output before reporting the error.
                output.delete();
                callback.onError(e);
            }
        }, "RepairFile").start();
    }

    private static void remux(String input, String output, RepairCallback callback) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(input);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // tracks maps each extractor track index to the muxer track index that addTrack
            // returned.
            int[] tracks = new int[extractor.getTrackCount()];
            // The longest track's duration counts as 100% for progress. If no track has a duration
            // key, progress is never reported.
            long durationUs = 0;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                tracks[i] = muxer.addTrack(format);
                // Every track is selected, so the loop reads the samples of all tracks from one
                // extractor.
                extractor.selectTrack(i);
            }
            if (tracks.length == 0) throw new IllegalStateException("no tracks in " + input);
            muxer.start();
            // One 4 MiB buffer is reused for every sample.
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int lastProgress = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) break;
                // Offset is 0 because each sample is read to the start of the buffer. Only the
                // sync flag is carried over, as the key-frame flag.
                info.set(0, size, extractor.getSampleTime(),
                        (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                if (durationUs > 0) {
                    // A sample at 2,500,000 us in a 10,000,000 us video gives 25. min caps the
                    // value at 100 when a sample time runs past the duration.
                    int progress = (int) Math.min(100, info.presentationTimeUs * 100 / durationUs);
                    // Progress is reported only when the whole percent changes.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        callback.onProgress(progress);
                    }
                }
                extractor.advance();
            }
            // stop is reached only after every sample has been copied. On an exception, the
            // finally block still releases the extractor and the muxer.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) muxer.release();
        }
    }
}
