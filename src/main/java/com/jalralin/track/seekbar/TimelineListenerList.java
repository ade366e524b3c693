/*
 * Keeps the registered TimelineSeekBar listeners and fans each timeline event out to all of them.
 * Each dispatch walks the list from the end, so the listener added last hears an event first, and
 * a listener that removes itself during its callback does not make the loop skip the others.
 * dispatchDragStart, dispatchDragMove and dispatchDragStop call onScrollStarted, onScrollProgress
 * and onScrollEnded. dispatchScaleChanged calls onScrolling with the percentage as its dx
 * argument, and dispatchSeekComplete calls onTouchDown.
 */
package com.jalralin.track.seekbar;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

    class TimelineListenerList {
        private List<TimelineSeekBar.TimelineListener> listeners = new ArrayList<>();

        /**
         * Null is ignored. The same listener added twice is stored twice and notified twice per
         * event.
         */
        void addListener(TimelineSeekBar.TimelineListener listener) {
            if (listener != null) {
                this.listeners.add(listener);
            }
        }

        /**
         * Removes only the first matching entry, so a listener added twice needs two removals.
         */
        void removeListener(TimelineSeekBar.TimelineListener listener) {
            if (listener != null) {
                this.listeners.remove(listener);
            }
        }

        void dispatchDragStart(View timelineView, int offset, long time) {
            for (int i = this.listeners.size() - 1; i >= 0; --i) {
                TimelineSeekBar.TimelineListener listener = this.listeners.get(i);
                if (listener != null) {
                    listener.onScrollStarted(timelineView, offset, time);
                }
            }
        }

        void dispatchDragMove(View timelineView, int offset, long time, int durationMs, boolean isDragging) {
            for (int i = this.listeners.size() - 1; i >= 0; --i) {
                TimelineSeekBar.TimelineListener listener = this.listeners.get(i);
                if (listener != null) {
                    listener.onScrollProgress(timelineView, offset, time, durationMs, isDragging);
                }
            }
        }

        void dispatchScaleChanged(View timelineView, int offset, int percentage) {
            for (int i = this.listeners.size() - 1; i >= 0; --i) {
                TimelineSeekBar.TimelineListener listener = this.listeners.get(i);
                if (listener != null) {
                    listener.onScrolling(timelineView, offset, percentage);
                }
            }
        }

        void dispatchDragStop(View timelineView, int offset, long time) {
            for (int i = this.listeners.size() - 1; i >= 0; --i) {
                TimelineSeekBar.TimelineListener listener = this.listeners.get(i);
                if (listener != null) {
                    listener.onScrollEnded(timelineView, offset, time);
                }
            }
        }

        void dispatchSeekComplete(View timelineView, int offset, long startTime) {
            for (int i = this.listeners.size() - 1; i >= 0; --i) {
                TimelineSeekBar.TimelineListener listener = this.listeners.get(i);
                if (listener != null) {
                    listener.onTouchDown(timelineView, offset, startTime);
                }
            }
        }
}
