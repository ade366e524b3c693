/*
 * Marker interface over java.util.Queue that adds no methods.
 */
package unnamed;

import java.util.Queue;

public interface TaskQueue extends Queue
{

}
