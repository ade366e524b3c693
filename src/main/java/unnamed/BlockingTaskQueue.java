/*
 * Marker interface combining TaskQueue with java.util.concurrent.BlockingQueue; it adds no
 * methods.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;

public interface BlockingTaskQueue extends TaskQueue, BlockingQueue
{

}
