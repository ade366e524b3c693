/*
 * Callback that receives a list iterator over text nodes to process.
 */
package unnamed;

import java.util.ListIterator;

interface IteratorConsumer {
	public void consume(ListIterator<TextNode> i);
}
