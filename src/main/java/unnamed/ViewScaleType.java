package unnamed;

import android.widget.ImageView;

public enum ViewScaleType
{
	/**
	 * Scale the image down inside of the given view bounds (if necessary). The image will not be stretched if it's smaller than the view bounds.
	 */
	FIT_INSIDE,
	/**
	 * Scale the image uniformly (maintain the image's aspect ratio) to fill the view bounds (the minimum of the width/height will be equal to corresponding view
	 * dimension). The image will be cropped if it's larger than view bounds.
	 */
	CROP;

	/**
	 * FIT_XY and the other FIT modes, plus CENTER_INSIDE, count as fitting inside; CENTER, MATRIX
	 * and any other type are treated as crop.
	 */
	public static ViewScaleType fromImageView(ImageView imageView)
	{
		switch(imageView.getScaleType())
		{
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			case MATRIX:
			case CENTER_CROP:
			case CENTER:
			default:
				return CROP;
		}
	}

}
