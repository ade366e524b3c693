/*
 * Carries subtitle settings (path, offset, on/off flag, track, position and text size) across
 * Android Parcels. writeToParcel and createFromParcel must handle the fields in the same order,
 * because a parcel is read back purely by sequence.
 */
package com.zenvafen.filepicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Subtitle implements Parcelable {
    private String path;
    private int offset;
    private boolean enabled;
    /**
     * These start at -1 instead of 0 for a Subtitle built with new.
     */
    private int trackId = -1;
    private int position = -1;
    private float textSize = -1;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(offset);
        // The boolean is written as a byte, 1 or 0; on reading, any non-zero byte counts as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(trackId);
        dest.writeInt(position);
        dest.writeFloat(textSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Subtitle> CREATOR = new Creator<Subtitle>() {
        @Override
        public Subtitle createFromParcel(Parcel source) {
            Subtitle subtitle = new Subtitle();
            subtitle.path = source.readString();
            subtitle.offset = source.readInt();
            subtitle.enabled = source.readByte() != 0;
            subtitle.trackId = source.readInt();
            subtitle.position = source.readInt();
            subtitle.textSize = source.readFloat();
            return subtitle;
        }

        @Override
        public Subtitle[] newArray(int size) {
            return new Subtitle[size];
        }
    };

}
