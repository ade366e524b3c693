/*
 * Immutable width, height and duration of a video, created by the loader from retriever values and
 * carried inside MediaFileInfo through parcels. Missing values arrive as 0.
 */
package com.welrolin.screenrecorder.picker;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataInfo implements Parcelable
{
    /**
     * Width and height are in pixels as the retriever reports them; duration is in milliseconds.
     */
    private final int width;
    private final int height;
    private final long duration;


    public MetadataInfo(final int width, final int height, final long duration)
    {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public static final Creator<MetadataInfo> CREATOR = new Creator<MetadataInfo>()
    {
        public MetadataInfo createFromParcel(Parcel source)
        {
            return new MetadataInfo(source);
        }

        public MetadataInfo[] newArray(int size)
        {
            return new MetadataInfo[size];
        }
    };

    /**
     * Reads width, height and duration in the same order writeToParcel writes them.
     */
    private MetadataInfo(Parcel in)
    {
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.duration);
    }


    public long getDuration()
    {
        return duration;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
