/*
 * Loads a text index (two JSON track header lines, then sample records split by ";" and ",") into
 * per-track sample sizes, timestamps in clock ticks and 1-based key frame numbers. Callers first
 * get an instance from open and then call readSampleOffsets with the media data file. That pass
 * walks the length-prefixed samples in file order, decides for each whether it is video or audio
 * by matching its length against the expected sizes, and records its absolute offset. At the end
 * every per-track list is cut to one common length, so times, sizes and offsets line up index by
 * index.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores indexes of video and audio for future MP4 media files generation
 */
public class TrackIndex {
    public String name;
    public int width;
    public int height;
    public byte[] audioConfigBytes; //for mp4a it contains audio decoder config descriptor
    /**
     * Filled by readSampleTimes in ticks; like videoTimes it may end up one entry shorter than its
     * sizes list until trimToCommonLength evens them out.
     */
    public List<Integer> audioTimes;
    public List<Integer> videoTimes;
    /**
     * Sizes come straight from the records; nextSample compares them to the stored length prefix
     * plus 4, so they count that 4-byte prefix.
     */
    public List<Integer> audioSizes;
    public List<Integer> videoSizes;
    public List<Integer> audioOffsets;
    public List<Integer> videoOffsets;
    /**
     * Holds 1-based counts of video samples, matching the videoReadCount + 1 test in SampleReader.
     */
    public ArrayList<Integer> keyFrameIndexes;

    /**
     * Ticks per second for video times; audio times use sampleRate as their clock instead.
     */
    public int timescale = 90000;
    public int durationSeconds;
    public int creationTime;
    public int sampleRate;
    /**
     * Stays 0 when the track is absent; otherwise it is set to 1 here and to 2 in hasAudio.
     */
    public int hasVideo;
    public int hasAudio;

    public byte[] spsBytes;
    public byte[] ppsBytes;

    /**
     * Instances come only from open, which fills every list before readSampleOffsets can use them.
     */
    private TrackIndex() {
    }

    /**
     * Open and parse .track (index) file
     *
     * @param path location of .track file on device
     * @return TrackIndex object with all info like width, height and sample data
     * @throws IOException if .track file not found
     */
    public static TrackIndex open(String name, String path) throws IOException {
        TrackIndex info = new TrackIndex();
        info.name = name;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            // Each of the first two lines describes one track; their order does not matter because
            // the type string decides which fields are set.
            parseTrackLine(info, reader.readLine());
            parseTrackLine(info, reader.readLine());

            if (info.width > 0 && info.height > 0)
                info.hasVideo = 1;
            if (info.sampleRate > 0) {
                info.hasAudio = 2; //just enumerate audio track with "2"
            }
            // Current Unix time in seconds plus a fixed offset, truncated to int.
            info.creationTime = (int) (System.currentTimeMillis() / 1000 + 2082844800);

            // The reader is now positioned after the header, so only sample records remain.
            readSampleTimes(info, reader);

        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return info;
    }

    /**
     * Retrieves basic video or audio information from a JSON line
     */
    private static void parseTrackLine(TrackIndex info, String line) {
        try {
            JSONObject json = new JSONObject(line);
            // A missing key throws JSONException, which is printed and leaves this track's fields
            // at their defaults.
            String trackType = json.getString(Mp4Boxes.typeKey);
            if (trackType.startsWith("video")) {
                info.width = json.getInt(Mp4Boxes.widthKey);
                info.height = json.getInt(Mp4Boxes.heightKey);
                info.spsBytes = parseCsvBytes(json.optString(Mp4Boxes.configKey));
                info.ppsBytes = parseCsvBytes(json.optString(Mp4Boxes.ppsKey));

            } else if (trackType.startsWith("audio")) {
                info.sampleRate = json.optInt(Mp4Boxes.sampleRateKey);
                info.audioConfigBytes = parseCsvBytes(json.optString(Mp4Boxes.configKey));
            }

        } catch (JSONException _e) {
            _e.printStackTrace();
        }
    }

    /**
     * Returns null for null or empty input, so spsBytes, ppsBytes or audioConfigBytes stay null
     * when the key is absent.
     */
    private static byte[] parseCsvBytes(String csv) {
        if (csv == null || csv.isEmpty()) {
            return null;
        }

        final String[] splits = csv.split(",");
        byte values[] = new byte[splits.length];
        for (int i = 0; i < splits.length; i++) {
            // Values above 127 wrap on the byte cast, e.g. "200" becomes -56. A non-numeric item
            // throws NumberFormatException, which the JSONException handler does not catch.
            values[i] = (byte) Integer.parseInt(splits[i]);
        }
        return values;
    }

    private static void readSampleTimes(TrackIndex info, BufferedReader reader)
            throws IOException {
        info.videoTimes = new ArrayList<>();
        info.audioSizes = new ArrayList<>();
        info.audioTimes = new ArrayList<>();
        info.videoSizes = new ArrayList<>();
        info.keyFrameIndexes = new ArrayList<>();
        // Scales record times in microseconds to ticks, e.g. 90000 / 1e6 = 0.09, so 1,000,000
        // becomes 90000. The audio factor uses sampleRate the same way.
        float timescale = info.timescale / 1000000f;
        float sampleRate = info.sampleRate / 1000000f;
        long videoDuration = 0;
        int videoIndex = 0;
        long startRealTimeUs = -1;
        long sampleStartUs = -1;
        long sampleStartUs2 = -1;
        String lines;
        while ((lines = reader.readLine()) != null) {
            String[] records = lines.split(";");
            for (String record : records) {
                String[] fields = record.split(",");
                // Each record is type,size,time[,keyflag]. Type 0 means video and any other number
                // means audio; records with fewer than three fields are dropped.
                if (fields.length < 3) continue;
                boolean isVideo = Integer.parseInt(fields[0]) == 0;
                List<Integer> times = isVideo ? info.videoTimes : info.audioTimes;
                List<Integer> sizes = isVideo ? info.videoSizes : info.audioSizes;
                int maxSize = Integer.parseInt(fields[1]);
                long realTime = Long.parseLong(fields[2]);

                // A size is stored for every record, including a track's first one, which gets no
                // time below.
                sizes.add(maxSize);
                // Once a track has times, its later times are absolute, e.g. 67000 µs times 0.09
                // gives 6030.
                if (!times.isEmpty()) {
                    times.add(Math.round(realTime * (isVideo ? timescale : sampleRate)));

                } else if ((isVideo ? sampleStartUs2 : sampleStartUs) == -1) {
                    if (isVideo) {
                        sampleStartUs2 = realTime;
                    } else {
                        sampleStartUs = realTime;
                    }

                    if (startRealTimeUs == -1) {
                        startRealTimeUs = realTime;
                    }

                } else {
                    // Second record of a track: for video starting at 1000 µs with the global
                    // start also 1000 and a record at 34000, the time is (1000 + 34000 - 1000) *
                    // 0.09 = 3060.
                    int presentationTime = Math.round(((isVideo ? sampleStartUs2 : sampleStartUs) + realTime -
                            startRealTimeUs) * (isVideo ? timescale : sampleRate));
                    if (presentationTime < 0) presentationTime = 0;
                    times.add(presentationTime);
                }
                // Audio records stop here, so key frames and duration track video only.
                if (isVideo) videoIndex++; else continue;

                // videoIndex has already been incremented, so the first video record is key frame
                // number 1.
                if (fields.length >= 4 && Integer.parseInt(fields[3]) == 1) {
                    info.keyFrameIndexes.add(videoIndex);
                }

                videoDuration = Math.max(videoDuration, realTime);
            }
        }


        // Takes the latest video time minus the first record's time, divides by 1000 and rounds
        // up, e.g. 2500 - 0 gives 3.
        info.durationSeconds = (int) Math.ceil((videoDuration - startRealTimeUs) / 1000f);
    }

    /**
     * Restore absolute video and audio file offsets from sample sizes.
     *
     * @param src           file with media data. Data stored as sequence of samples in format:
     *                      Int32(sample length) + Byte[sample length]
     * @param progressStart progress value reported at the beginning
     * @param progressEnd   progress value reported at the end
     * @return true if any video offset was read
     */
    public static boolean readSampleOffsets(TrackIndex info, RandomAccessFile src, Mp4Writer.ProgressListener listener
            , int progressStart, int progressEnd) {
        // The sizes and key frame numbers from open drive the classification, so open must have
        // run first.
        final SampleReader reader = new SampleReader(src, info.videoSizes, info.audioSizes,
                info.keyFrameIndexes, listener, progressStart, progressEnd);
        info.videoOffsets = new ArrayList<>(info.videoSizes.size());
        info.audioOffsets = new ArrayList<>(info.audioSizes.size());

        SampleRef sample;
        while ((sample = reader.nextSample()) != null) {
            (sample.isVideo ? info.videoOffsets : info.audioOffsets).add((int) sample.offset);
        }
        // Dropping unmatched tail entries keeps times, sizes and offsets aligned per index.
        info.trimToCommonLength();

        return info.videoOffsets != null && !info.videoOffsets.isEmpty();
    }

    /**
     * Trims times, offsets and sizes of each track to their common length.
     */
    private void trimToCommonLength() {
        // Replaces each list with a subList view of its first minAudio or minVideo entries; later
        // edits to the view write through to the backing list.
        int minAudio = Math.min(Math.min(this.audioTimes.size(), audioOffsets.size()), audioSizes.size());
        if (this.audioTimes.size() > minAudio) {
            this.audioTimes = this.audioTimes.subList(0, minAudio);
        }

        if (audioOffsets.size() > minAudio) {
            audioOffsets = audioOffsets.subList(0, minAudio);
        }

        if (audioSizes.size() > minAudio) {
            audioSizes = audioSizes.subList(0, minAudio);
        }

        int minVideo = Math.min(Math.min(this.videoTimes.size(), videoOffsets.size()), videoSizes.size());
        if (this.videoTimes.size() > minVideo) {
            this.videoTimes = this.videoTimes.subList(0, minVideo);
        }

        if (videoOffsets.size() > minVideo) {
            videoOffsets = videoOffsets.subList(0, minVideo);
        }

        if (videoSizes.size() > minVideo) {
            videoSizes = videoSizes.subList(0, minVideo);
        }
    }

    private static class SampleReader {
        private final RandomAccessFile file;
        private final int totalCount;
        private final Mp4Writer.ProgressListener progressListener;
        private final int progressStart;
        private final int progressEnd;
        Iterator<Integer> videoSizeIter;
        Iterator<Integer> audioSizeIter;
        Iterator<Integer> keyFrameIter;
        private int audioReadCount;
        private int videoReadCount;
        private Integer nextVideoSize;
        private Integer nextAudioSize;
        private Integer nextKeyFrame;
        private int lastReportedProgress;

        SampleReader(RandomAccessFile src, List<Integer> videoSizes, List<Integer> audioSizes,
                     ArrayList<Integer> keyFrames, Mp4Writer.ProgressListener listener, int progressStart, int progressEnd) {
            file = src;
            // Sets how many samples nextSample will return before it yields null.
            totalCount = videoSizes.size() + audioSizes.size();
            progressListener = listener;
            this.progressStart = progressStart;
            this.progressEnd = progressEnd;
            videoSizeIter = videoSizes.iterator();
            audioSizeIter = audioSizes.iterator();
            keyFrameIter = keyFrames.iterator();
            // Preloads the first key frame number so the first call to nextSample can test it.
            advanceKeyFrame();
        }

        private void advanceKeyFrame() {
            if (keyFrameIter.hasNext()) {
                nextKeyFrame = keyFrameIter.next();

            } else {
                // -1 never equals videoReadCount + 1, which is at least 1, so no later sample
                // counts as a sync frame.
                nextKeyFrame = -1;
            }
        }

        private SampleRef nextSample() {
            // Stops once every indexed sample has been read, even if the file holds more data.
            if ((audioReadCount + videoReadCount) >= totalCount) {
                return null;
            }

            // Peeks one expected size per track and keeps it until a sample of that track consumes
            // it.
            if (nextVideoSize == null && videoSizeIter.hasNext()) {
                nextVideoSize = videoSizeIter.next();
            }
            if (nextAudioSize == null && audioSizeIter.hasNext()) {
                nextAudioSize = audioSizeIter.next();
            }
            SampleRef info = new SampleRef();
            try {
                info.offset = file.getFilePointer();
                int sampleSize = file.readInt();
                // A sample is video only when its prefix equals the expected video size minus the
                // 4-byte prefix; otherwise it is taken for audio.
                info.isVideo = nextVideoSize != null && sampleSize == (nextVideoSize - 4);
                boolean isSyncFrame = videoReadCount + 1 == nextKeyFrame;
                // A key frame that misses the size check may be split into several length-prefixed
                // parts, so the next parts are examined.
                if (isSyncFrame && !info.isVideo) {
                    sampleSize = probeExtendedHeader(info, sampleSize);
                }

                if (info.isVideo) {
                    nextVideoSize = null;
                    videoReadCount++;
                    if (isSyncFrame) {
                        advanceKeyFrame();
                    }

                } else if (nextAudioSize != null) {
                    // For audio the expected size sets how far to skip, not the length just read.
                    sampleSize = nextAudioSize - 4;
                    nextAudioSize = null;
                    audioReadCount++;

                } else {
                    // A sample that matches neither track ends the walk early.
                    return null;
                }

                // Moves past the payload to the next length prefix; after a successful probe, this
                // skips only the last part.
                file.skipBytes(sampleSize);
            } catch (IOException _e) {
                _e.printStackTrace();
                return null;
            }

            reportProgress();
            return info;
        }

        /**
         * Checks whether a key frame is stored as two or three length-prefixed parts whose
         * total matches the expected video sample size. Restores the file position otherwise.
         */
        private int probeExtendedHeader(SampleRef info, int sampleSize) throws IOException {
            // A first part that is empty or not smaller than the whole frame cannot be part of a
            // split frame.
            if (nextVideoSize == null || sampleSize <= 0 || sampleSize >= nextVideoSize)
                return sampleSize;
            long checkpoint = file.getFilePointer();
            if (sampleSize == file.skipBytes(sampleSize)) {
                int secondSize = file.readInt();
                // Two parts carry two prefixes, e.g. expected 1000 with parts 100 and 892 gives
                // 992 == 1000 - 8.
                if (secondSize + sampleSize == nextVideoSize - 8) {
                    info.isVideo = true;
                    return secondSize;
                }

                if (secondSize == file.skipBytes(secondSize)) {
                    int thirdSize = file.readInt();
                    if (secondSize + thirdSize + sampleSize == nextVideoSize - 12) {
                        info.isVideo = true;
                        return thirdSize;
                    }
                }
            }

            // Rewinds to just after the first prefix, so the caller skips exactly the first part
            // as before.
            file.seek(checkpoint);
            return sampleSize;
        }

        private void reportProgress() {
            if (progressListener != null) {
                // Maps the share of samples read into the progress range, e.g. start 50, end 100,
                // 30 of 60 read gives 75.
                float p = (audioReadCount + videoReadCount) / (float) totalCount;
                int pi = (int) (p * (progressEnd - progressStart) + progressStart);
                // Only increases are reported, and since lastReportedProgress starts at 0, values
                // of 0 or less are never sent.
                if (pi > lastReportedProgress) {
                    lastReportedProgress = pi;
                    progressListener.onProgress(pi);
                }
            }
        }
    }

    private static class SampleRef {
        private boolean isVideo;
        private long offset;
    }
}
