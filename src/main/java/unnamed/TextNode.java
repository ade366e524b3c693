/*
 * Contract for a node that returns its text and lays out children given two node lists.
 */
package unnamed;

import java.util.List;

public interface TextNode {
    void layoutChildren(List<TextNode> list, List<TextNode> list2);

    String getText();
}
