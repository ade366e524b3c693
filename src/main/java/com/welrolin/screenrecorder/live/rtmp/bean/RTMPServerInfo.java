/*
 * Carries one RTMP server's name, key, URL, selection flag and creation time between screens as a
 * Parcelable. writeToParcel and the Parcel constructor must use the same field order (name, key,
 * url, flag, time), or values would be read into the wrong fields.
 */
package com.welrolin.screenrecorder.live.rtmp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.NamedItem;

public class RTMPServerInfo implements Parcelable,NamedItem
{
    private String key;
    private String name;
    private String url;
    private long createdAt;
    private boolean selected;

    public RTMPServerInfo(String name, String key, String url, boolean selected) {
        this.name = name;
        this.key = key;
        this.url = url;
        this.selected = selected;
        // New instances take the current time; instances read from a Parcel keep the written value
        // instead.
        createdAt = System.currentTimeMillis();
    }

    protected RTMPServerInfo(Parcel in) {
        name = in.readString();
        key = in.readString();
        url = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false.
        selected = in.readByte() != 0;
        createdAt = in.readLong();
    }

    public static final Creator<RTMPServerInfo> CREATOR = new Creator<RTMPServerInfo>() {
        @Override
        public RTMPServerInfo createFromParcel(Parcel in) {
            return new RTMPServerInfo(in);
        }

        @Override
        public RTMPServerInfo[] newArray(int size) {
            return new RTMPServerInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are held in the written data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(url);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(createdAt);
    }
}
