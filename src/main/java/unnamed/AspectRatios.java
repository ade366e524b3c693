/*
 * Fixed list of ratios shown by RatioAdapter; the adapter's item positions are indices into this
 * array.
 */
package unnamed;

import com.welrolin.screenrecorder.R;

public class AspectRatios
{
	/**
	 * Uses -1 for both ratio terms and a resource label. RatioAdapter compares entries to it by
	 * identity in order to show a "free" label instead.
	 */
	public static final AspectRatio originalRatio = new AspectRatio(R.string.ratio_original, R.drawable.ic_ratio_original, -1, -1, 50, 50);

	public static final AspectRatio[] ratios =
		{
			originalRatio,
			new AspectRatio("1:1", R.drawable.ic_ratio_ins, 1, 1, 50, 50),
			new AspectRatio("9:16", R.drawable.ic_ratio_ins, 9, 16, 33, 58),
			new AspectRatio("16:9", R.drawable.ic_ratio_youtube, 16, 9, 58, 33),
			new AspectRatio("4:5", R.drawable.ic_ratio_ins, 4, 5, 41, 51),
			new AspectRatio("5:4", 0, 5, 4, 51, 41),
			new AspectRatio("4:3", R.drawable.ic_ratio_f, 4, 3, 43, 35),
			new AspectRatio("3:4", 0, 3, 4, 35, 43),
			new AspectRatio("2:3", 0, 2, 3, 28, 41),
			new AspectRatio("3:2", 0, 3, 2, 41, 28),
			new AspectRatio("1:2", 0, 1, 2, 26, 40),
			new AspectRatio("2:1", 0, 2, 1, 45, 26),
		};
}
