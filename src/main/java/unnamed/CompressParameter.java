/*
 * Plain holder for one compression choice: label, width, height, bitrate, size text, tip and an
 * unsupported flag, all set from outside through setters. CompressParamAdapter reads the label,
 * size text, tip and unsupported flag to draw rows and to block selection. Height has a setter but
 * no getter here.
 */
package unnamed;

public class CompressParameter {
    private String label;
    private int width;
    private int height;
    private long bitrate;
    private String sizeText;
    private String tip;
    /**
     * When true, the adapter dims the row and hides its size text in mode 0, and refuses to select
     * it.
     */
    private boolean unsupported;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    public void setUnsupported(boolean unsupported) {
        this.unsupported = unsupported;
    }
}
