/*
 * Callback that receives a list of strings and returns a boolean.
 */
package com.jalralin.graphicproc.graphicsitems;

import java.util.List;

public interface StringListCallback {
    boolean run(List<String> stringList);
}
