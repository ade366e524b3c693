/*
 * Holds the record options in one lazily created instance shared by every caller of getInstance.
 * The title starts empty, and resolution, bitrate and fps start as "Auto". The values are plain
 * strings that are stored without any checking. fps has a getter but no setter, and enabled has a
 * setter but no getter.
 */
package unnamed;

public class RecordSettings {
    private static RecordSettings instance;
    private String title;
    private String resolution;
    private String bitrate;
    private String fps = "Auto";
    private boolean enabled;
    private boolean visible;

    private RecordSettings() {
        this.title = "";
        this.resolution = "Auto";
        this.bitrate = "Auto";
    }

    public static RecordSettings getInstance() {
        if (instance == null) {
            instance = new RecordSettings();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getFps() {
        return fps;
    }
}
