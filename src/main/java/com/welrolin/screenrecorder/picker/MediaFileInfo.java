/*
 * Describes one media file for the picker: its path, name, type, modification time and size,
 * optional video metadata, and flags the loader sets for selection, hiding, tagging and
 * split-video position. MediaFileLoader builds instances field by field, and Parcelable support
 * lets them pass between components. The parcel constructor and writeToParcel must keep the same
 * field order, because each reads or writes the fields by position with no keys.
 */
package com.welrolin.screenrecorder.picker;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrolin.screenrecorder.utils.AppUtils;

public class MediaFileInfo implements Parcelable
{
    /**
     * Byte length of the file; public, and assigned directly by the loader from File.length().
     */
    public long size;

    private String path;
    private String name;
    private int type;
    private long dateModified;


    private boolean hasMetadata;
    private MetadataInfo metadata;


    private int status = -1;
    private boolean selected;
    /**
     * Starts true; the loader clears it when a matching unwatched record is less than a day old.
     */
    private boolean selectable = true;


    /**
     * Set by the loader when any split-video record's label contains this file's base name.
     */
    private boolean hidden;
    /**
     * Holds the estimated export size text for large videos, or an empty string when no estimate
     * applies.
     */
    private String tag;
    /**
     * Stays -1 unless a split record's label equals the file's base name, in which case the loader
     * copies that record's size into it.
     */
    private int position = -1;
    /**
     * The loader stores here the number of split videos found under the matching parent record.
     */
    private int orientation;


    public MediaFileInfo()
    {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means inserting
     * the read and the write at the same position.
     */
    private MediaFileInfo(Parcel in)
    {
        this.path = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.dateModified = in.readLong();
        this.size = in.readLong();
        this.hasMetadata = in.readByte() != 0;
        this.metadata = in.readParcelable(MetadataInfo.class.getClassLoader());
        this.status = in.readInt();
        this.selected = in.readByte() != 0;
        this.selectable = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
        this.tag = in.readString();
        this.position = in.readInt();
        this.orientation = in.readInt();
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>()
    {
        public MediaFileInfo createFromParcel(Parcel source)
        {
            return new MediaFileInfo(source);
        }

        public MediaFileInfo[] newArray(int size)
        {
            return new MediaFileInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeLong(this.dateModified);
        dest.writeLong(this.size);
        dest.writeByte(this.hasMetadata ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.metadata, flags);
        dest.writeInt(this.status);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selectable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.tag);
        dest.writeInt(this.position);
        dest.writeInt(this.orientation);
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;

        // The name is filled from the path only while it is still null, so a name set earlier is
        // kept, and a setName afterwards overrides the derived one.
        if (name == null)
            name = AppUtils.getFileName(path);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getDuration()
    {
        // Milliseconds, as the loader reads them from the video's duration key; 0 when no metadata
        // is attached.
        return metadata == null ? 0: metadata.getDuration();
    }

    public String getResolution()
    {
        // Labels by the shorter side, so 1920x1080 and 1080x1920 both give "1080P"; null without
        // metadata.
        return metadata == null ? null : Math.min(metadata.getWidth(), metadata.getHeight()) + "P";
    }

    public long getDateModified()
    {
        return dateModified;
    }

    public void setDateModified(long dateModified)
    {
        this.dateModified = dateModified;
    }

    public void setMetadata(MetadataInfo metadata)
    {
        this.metadata = metadata;
    }

    public MetadataInfo getMetadata()
    {
        return metadata;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }
}
