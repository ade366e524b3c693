package unnamed;

/**
 * Pairs an error kind with its cause; it is not a Throwable, so it is passed, not thrown.
 */
public class ImageLoadException
{
	private final ErrorType type;

	private final Throwable cause;

	public ImageLoadException(ErrorType type, Throwable cause)
	{
		this.type = type;
		this.cause = cause;
	}

	public enum ErrorType
	{
		/**
		 * IO error when interacting with local file system, network etc.
		 */
		IO_ERROR,
		/**
		 * Exceptions during processing image
		 */
		DECODING_ERROR,
		/**
		 * Http request is denied when load from network
		 */
		NETWORK_DENIED,

		/**
		 * Out of memory
		 */
		OUT_OF_MEMORY,

		UNKNOWN
	}
}
