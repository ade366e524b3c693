/*
 * Holds a process-wide stack of weak references to activities in creation order, so other code can
 * look up, test for or finish activities by their exact class. Entries are added only by
 * pushActivity. They are removed only while finishOtherActivities, finishActivity or
 * finishActivities iterate, and those passes also drop references whose activity has been
 * collected. Class checks use getClass() with ==, so a subclass never matches. The finishing
 * methods swallow any exception, so a failure ends the call without any signal to the caller.
 */
package com.welrolin.screenrecorder.widget;

import android.app.Activity;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class ActivityStack {

    /**
     * The stack is created lazily on the first push, and until then every query returns false or
     * null, or does nothing.
     */
    private static Stack<WeakReference<Activity>> activityStack;
    private static ActivityStack instance;

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    /**
     * Scans from bottom to top without pruning, skipping references that have been cleared.
     */
    public boolean hasActivity(Class<?> clazz){
        try {
            if (activityStack == null) return false;
            ListIterator<WeakReference<Activity>> iterator = activityStack.listIterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                Activity activity = reference.get();
                if (activity != null && activity.getClass() == clazz) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Finishes and removes every live activity whose class differs from clazz and prunes cleared
     * entries, leaving only instances of clazz on the stack.
     */
    public void finishOtherActivities(Class<?> clazz) {
        try {
            if (activityStack == null) return;
            ListIterator<WeakReference<Activity>> iterator = activityStack.listIterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                Activity activity = reference.get();
                if (activity == null) {
                    iterator.remove();
                } else if (activity.getClass() != clazz) {
                    iterator.remove();
                    activity.finish();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finishes only the oldest instance of clazz and then stops, so cleared entries before it are
     * pruned while later ones are kept.
     */
    public void finishActivity(Class<?> clazz) {
        try {
            if (activityStack == null) return;
            ListIterator<WeakReference<Activity>> iterator = activityStack.listIterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                Activity activity = reference.get();
                if (activity == null) {
                    iterator.remove();
                } else if (activity.getClass() == clazz) {
                    iterator.remove();
                    if (activity != null)  {
                        activity.finish();
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    // When the class is on the stack twice, the earlier instance is hidden and finished.
    public void finishDuplicateActivity(Class<?> clazz) {
        try {
            if (activityStack == null) return;
            // Example: a stack of [A, B, A] gives prevIndex 0 and lastIndex 2, so the instance at
            // index 0 is finished, while a single A leaves lastIndex at -1 and nothing happens.
            int lastIndex = -1;
            int prevIndex = -1;
            for (int i = 0; i < activityStack.size(); i++) {
                WeakReference<Activity> reference = activityStack.get(i);
                Activity activity = reference.get();
                if (activity != null && activity.getClass() == clazz) {
                    if (prevIndex != -1) {
                        lastIndex = i;
                        break;
                    }
                    prevIndex = i;
                }
            }

            if (lastIndex == -1 || lastIndex == prevIndex) {
                return;
            }

            final int _lastIndex = prevIndex;

            if (_lastIndex != -1) {
                WeakReference<Activity> reference = activityStack.get(_lastIndex);
                Activity activity = reference.get();
                if (activity != null) {
                    // Scaling the decor view to zero hides the window before finish runs, and the
                    // entry itself is not removed here.
                    Window window = activity.getWindow();
                    window.getDecorView().setScaleX(0.0f);
                    window.getDecorView().setScaleY(0.0f);
                    activity.finish();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes and finishes the oldest live activity whose class is in classes, then breaks, so one
     * call finishes at most one activity and the caller's list is emptied afterwards.
     */
    public void finishActivities(List<Class<?>> classes){
        try {
            if (activityStack == null || classes == null) return;
            ListIterator<WeakReference<Activity>> iterator = activityStack.listIterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                Activity activity = reference.get();
                if (activity == null) {
                    iterator.remove();
                } else if (classes.contains(activity.getClass())) {
                    iterator.remove();
                    if (activity != null)  {
                        activity.finish();
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
        classes.clear();
    }

    /**
     * Appends on top, and nothing in this class removes an entry when its activity is destroyed.
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(new WeakReference<>(activity));
    }

    /**
     * Returns the oldest live instance of exactly clazz, or null if there is none.
     */
    public Activity findActivity(Class<?> clazz) {
        if (activityStack == null) {
            return null;
        }
        for (int i = 0; i < activityStack.size(); i++) {
            WeakReference<Activity> reference = activityStack.get(i);
            Activity activity = reference.get();
            if (activity != null && activity.getClass() == clazz) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Looks only at the top entry, so a cleared top reference yields null even when older
     * activities are still alive.
     */
    public Class getTopActivityClass() {
        if (activityStack == null) {
            return null;
        }

        Activity topActivity = null;
        if (!activityStack.isEmpty()) {
            WeakReference<Activity> reference = activityStack.lastElement();
            topActivity = reference.get();
        }

        return topActivity != null ? topActivity.getClass() : null;
    }

}
