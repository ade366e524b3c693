/*
 * Describes one activity that can receive a share, with display label, icon, last-used time and a
 * pinned flag. Its natural ordering, used by Collections.sort, puts higher priority first and then
 * the most recently used first. The priority field has no setter and starts at -1, so comparisons
 * among these objects always fall through to lastUsedTime.
 */
package com.welrolin.screenrecorder.share.beans;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class ShareTarget implements Comparable
{
    private String packageName;
    private String activityName;

    private String label = "";
    private Drawable icon;
    /**
     * Stays 0 for a target never used, which sorts it after any used one.
     */
    private long lastUsedTime;
    private boolean pinned;
    private int priority = -1;

    public ShareTarget(String packageName, String activityName)
    {
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getActivityName()
    {
        return activityName;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public void setLastUsedTime(long lastUsedTime)
    {
        this.lastUsedTime = lastUsedTime;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    @Override
    public int compareTo(@NonNull Object o)
    {
        // Casts the argument, so comparing with anything other than a ShareTarget throws
        // ClassCastException.
        return compareByPriority((ShareTarget) o);
    }

    /**
     * Example: equal priority, this used at 100 and o at 200, gives Long.compare(200, 100) = 1, so
     * this sorts after o. With priority 2 against 1, the result is -1 and this sorts first.
     */
    public int compareByPriority(@NonNull ShareTarget o)
    {
        if (o.priority == priority)
        {
            return Long.compare(o.lastUsedTime, lastUsedTime);
        }
        else if (priority < o.priority)
        {
            return 1;
        }

        return -1;
    }
}
