/*
 * Sends item gesture and edit events to a list of GraphicItemListener objects and, separately, to
 * one BoolPairListener. Each list dispatcher walks from the last index down to zero and forwards
 * its arguments unchanged to one listener callback, skipping null entries. addListener and
 * removeListener touch only the list, and setListener touches only the single slot.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ItemEventDispatcher {

    /**
     * Registration order is kept and duplicates are allowed, so a listener added twice is called
     * twice per event, and removeListener drops only its first occurrence.
     */
    private List<GraphicItemListener> listeners = new ArrayList<>();

    /**
     * Single slot: setListener overwrites it, and null clears it, after which dispatchFlags does
     * nothing.
     */
    private BoolPairListener listener;

    /**
     * Null is ignored, so nulls never enter the list through this method.
     */
    void addListener(GraphicItemListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void removeListener(GraphicItemListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    void setListener(BoolPairListener listener) {
        this.listener = listener;
    }

    void dispatchFlags(boolean first, boolean second) {
        if (listener != null) {
            listener.onFlagsChanged(first, second);
        }
    }

    /**
     * Forwards code to onPageChanged, and the last-registered listener is called first. Because
     * the walk goes by index from the end, a listener that removes itself inside its callback only
     * shifts entries that were already visited. No entry is skipped, and no
     * ConcurrentModificationException is raised as it would be with an iterator.
     */
    void dispatchCode(int code) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onPageChanged(code);
            }
        }
    }

    void dispatchItemDropped(View view, BaseItem itemToReplace, BaseItem selectedItem) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemDropped(view, itemToReplace, selectedItem);
            }
        }
    }

    void dispatchItemSwapped(View view, BaseItem itemToReplace, BaseItem selectedItem) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemSwapped(view, itemToReplace, selectedItem);
            }
        }
    }

    /**
     * One of the two public dispatchers; the rest are package-private. Forwards to onItemSelected
     * in the same reverse order.
     */
    public void dispatchItemSelected(View view, BaseItem item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemSelected(view, item);
            }
        }
    }

    void dispatchItemLongPress(View view, BaseItem item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemLongPress(view, item);
            }
        }
    }

    public void dispatchItemDoubleTap(View view, BaseItem item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemDoubleTap(view, item);
            }
        }
    }

    void dispatchItemMoved(View view, BaseItem item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemMoved(view, item);
            }
        }
    }

    void dispatchItemDragged(View view, BaseItem itemToReplace, BaseItem selectedItem) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemDragged(view, itemToReplace, selectedItem);
            }
        }
    }

    void dispatchItemScaled(View view, BaseItem item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemScaled(view, item);
            }
        }
    }

    void dispatchItemRotated(View view, BaseItem item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemRotated(view, item);
            }
        }
    }

    void dispatchItemFlipped(View view, BaseItem item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemFlipped(view, item);
            }
        }
    }

    /**
     * Forwards the item to onItemRemoved, using the same reverse-order walk as the other
     * dispatchers.
     */
    void dispatchItem(BaseItem item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemRemoved(item);
            }
        }
    }

    /**
     * Forwards both items to onItemReplaced in the same reverse order.
     */
    void dispatchItemPair(BaseItem itemToReplace, BaseItem selectedItem) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            GraphicItemListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemReplaced(itemToReplace, selectedItem);
            }
        }
    }
}
