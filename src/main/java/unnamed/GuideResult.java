package unnamed;

/**
 * A vendor's guide, with the config slot its intent came from.
 */
public class GuideResult extends GuideInfo {
    public int index;
    public String tag;

    public GuideResult(int guideType, String brand) {
        // The brand becomes the guide's name.
        super(guideType, brand);
    }
}
