package unnamed;

/**
 * Picks which pending display task runs next.
 */
public enum QueueOrder
{
	/**
	 * Sets "First-In-First-Out" queue processing order for display image tasks
	 */
	FIFO,
	/**
	 * Sets "Last-In-First-Out" queue processing order for display image tasks
	 */
	LIFO
}
