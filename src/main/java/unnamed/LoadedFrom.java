package unnamed;

/**
 * Where a displayed image was obtained from.
 */
public enum LoadedFrom
{
	/**
	 * Network
	 */
	NETWORK,
	/**
	 * Disc cache
	 */
	DISC_CACHE,
	/**
	 * Memory cache
	 */
	MEMORY_CACHE
}
