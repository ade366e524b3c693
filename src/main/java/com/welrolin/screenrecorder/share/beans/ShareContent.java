/*
 * Carries one share request as a Parcelable: the MIME type, an optional single file path and the
 * description text sent with the share. The Parcel constructor reads the three strings in the same
 * order writeToParcel writes them, so adding or reordering a field means changing both methods
 * together.
 */
package com.welrolin.screenrecorder.share.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ShareContent implements Parcelable
{
    public static final Parcelable.Creator<ShareContent> CREATOR = new Parcelable.Creator<ShareContent>()
    {
        @Override
        public ShareContent createFromParcel(Parcel in)
        {
            return new ShareContent(in);
        }

        @Override
        public ShareContent[] newArray(int size)
        {
            return new ShareContent[size];
        }
    };

    private String mediaType;
    private String filePath;
    private String description;

    /**
     * Only the MIME type is set here; filePath and description stay null until their setters are
     * called.
     */
    public ShareContent(String mime)
    {
        mediaType = mime;
    }

    /**
     * Used by CREATOR; the read order mediaType, filePath, description must match writeToParcel
     * exactly, or values land in the wrong fields.
     */
    protected ShareContent(Parcel in)
    {
        mediaType = in.readString();
        filePath = in.readString();
        description = in.readString();
    }

    public String getMediaType()
    {
        return mediaType;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Null fields print as the text "null" through string concatenation.
        return "mediaType: " + mediaType + " filePath: " + filePath + " description: " + description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mediaType);
        dest.writeString(filePath);
        dest.writeString(description);
    }
}
