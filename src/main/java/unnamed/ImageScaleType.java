package unnamed;

/**
 * Names the image scaling modes; the constants carry no behaviour here.
 */
public enum ImageScaleType
{
	NONE,
	NONE_SAFE,
	IN_SAMPLE_POWER_OF_2,
	IN_SAMPLE_INT,
	EXACTLY,
	EXACTLY_STRETCHED;
}
