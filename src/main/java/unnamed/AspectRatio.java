/*
 * Immutable description of one crop ratio. It holds a label, given either as literal text or as a
 * string resource, plus an icon resource, the ratio's two terms, and an icon size in dp that
 * RatioAdapter converts to pixels.
 */
package unnamed;

public class AspectRatio
{
	public final String name;

	public final int nameRes;

	public final int iconRes;

	public final int ratioHeight;

	public final int ratioWidth;

	public final int height;

	public final int width;

	AspectRatio(String name, int iconRes, int ratioWidth, int ratioHeight, int width, int height)
	{
		this.name = name;
		this.height = height;
		this.width = width;

		this.nameRes = 0;
		this.iconRes = iconRes;
		this.ratioHeight = ratioHeight;
		this.ratioWidth = ratioWidth;
	}

	/**
	 * Sets name to null, which is how RatioAdapter knows to use nameRes for the label.
	 */
	AspectRatio(int nameRes, int iconRes, int ratioWidth, int ratioHeight, int width, int height)
	{
		this.height = height;
		this.width = width;

		this.name = null;
		this.nameRes = nameRes;
		this.iconRes = iconRes;
		this.ratioHeight = ratioHeight;
		this.ratioWidth = ratioWidth;
	}
}
