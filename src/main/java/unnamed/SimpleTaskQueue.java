/*
 * Deque whose offer adds at the head and whose remove takes from the head, so tasks added through
 * offer come out last in, first out.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingDeque;

public class SimpleTaskQueue<T> extends LinkedBlockingDeque<T>
{

	@Override
	public boolean offer(T task)
	{
		return super.offerFirst(task);
	}

	@Override
	public T remove()
	{
		return super.removeFirst();
	}
}
