/*
 * Carries the settings and results of one live broadcast. The constructor takes resolution, frame
 * rate, times, title, privacy and encoder mode; YouTubeLiveService reads these to build its
 * requests and writes back the ingest address, stream name, stream URL, watch URL, broadcast id
 * and live chat id. Some fields have only a setter or only a getter.
 */
package unnamed;

public class BroadcastConfig {

    private String resolution;

    private String frameRate;

    /**
     * Epoch milliseconds; it becomes the start time sent in the broadcast request and has no
     * setter, so it is fixed at construction.
     */
    private long startTime;

    /**
     * Stored by the constructor but with no getter, so nothing reads it back.
     */
    private long endTime;

    /**
     * Title and description default to empty strings; the constructor replaces the title with its
     * argument, even a null one.
     */
    private String title = "";

    private String description = "";

    private String ingestionAddress;

    private String streamName;

    /**
     * The returned ingestion address and stream name joined by "/", set once the stream exists.
     */
    private String streamUrl;

    private String watchUrl;

    private String privacyStatus;

    /**
     * Broadcast id and live chat id start empty rather than null and are filled in during
     * startBroadcast.
     */
    private String broadcastId = "";

    private String liveChatId = "";

    /**
     * Defaults to true and is copied into the broadcast's low-latency setting when the broadcast
     * starts.
     */
    private boolean lowLatency = true;

    private Long lastUpdated;

    /**
     * Set only by the constructor; this class has no getter for it.
     */
    private int encoderMode = 0;

    private long startDelay;

    /** How long the live ran, in milliseconds; set when it finishes. */
    private long duration;

    /**
     * Description, URLs, ids, lastUpdated, start delay and duration are not taken here and keep
     * their defaults until set.
     */
    public BroadcastConfig(String resolution, String frameRate, long startTime, long endTime, String title,
                           String ingestionAddress, String streamName, String privacyStatus, int encoderMode) {
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.ingestionAddress = ingestionAddress;
        this.streamName = streamName;
        this.privacyStatus = privacyStatus;
        this.encoderMode = encoderMode;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIngestionAddress(String ingestionAddress) {
        this.ingestionAddress = ingestionAddress;
    }

    public String getIngestionAddress() {
        return ingestionAddress;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setWatchUrl(String watchUrl) {
        this.watchUrl = watchUrl;
    }

    public String getPrivacyStatus() {
        return privacyStatus;
    }

    public void setPrivacyStatus(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getLiveChatId() {
        return liveChatId;
    }

    public void setLiveChatId(String liveChatId) {
        this.liveChatId = liveChatId;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isLowLatency() {
        return lowLatency;
    }

    public void setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
