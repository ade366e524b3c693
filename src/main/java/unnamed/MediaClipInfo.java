/*
 * Pairs a content Uri with a clip index, an examination result and engine clip info, serialized
 * with Gson under short fixed keys. Availability requires both a clip info and an examination
 * result of 0. Clip info is rebuilt by restoring a MediaClip from its snapshot, both when
 * refreshing and when copying.
 */
package unnamed;

import android.net.Uri;

import com.jalralin.instashot.common.MediaClip;
import com.google.gson.annotations.SerializedName;

/**
 * 描述: 代表一个MediaClip和它的Uri
 */
public class MediaClipInfo  {
    /**
     * The JSON keys are these short names, so renaming a field does not change saved data, but
     * changing a key does.
     */
    @SerializedName("MCW_0")
    public Uri uri;

    /**
     * -1 is the default before an index is assigned.
     */
    @SerializedName("MCW_1")
    public int clipIndex = -1;

    @SerializedName("MCW_2")
    public int examineResponse = -2; // -2 - unexamined; 0 - available

    @SerializedName("MCW_3")
    public com.jalralin.instashot.videoengine.MediaClipInfo clipInfo;

    public MediaClipInfo() {
    }

    /**
     * The snapshot is round-tripped through MediaClip and the result is applied back into the same
     * object; nothing happens if clipInfo is null.
     */
    public void refreshClipInfo() {
        if (clipInfo != null) {
            MediaClip c = new MediaClip();
            c.restore(clipInfo.getSnapshot());
            clipInfo.updateFrom(c.toClipInfo());
        }
    }

    public boolean isAvailable() {
        return clipInfo != null && examineResponse == 0;
    }

    public boolean isUnexamined() {
        return this.examineResponse  == -2;
    }

    /**
     * The Uri is re-parsed rather than shared. If the other object has no clip info, this object's
     * existing clip info is kept.
     */
    public void copyFrom(MediaClipInfo other) {
        this.uri = Uri.parse(other.uri.toString());
        this.clipIndex = other.clipIndex;
        this.examineResponse = other.examineResponse;
        if (other.clipInfo != null) {
            MediaClip c = new MediaClip();
            c.restore(other.clipInfo.getSnapshot());
            this.clipInfo = c.toClipInfo();
        }
    }

    @Override
    public String toString() {
        // Without a Uri, the default Object string is used.
        if (uri != null) {
            return uri.toString() + ", mClipInfo " + clipInfo + ", examineResponse " + examineResponse
                    + ", isAvailable " + isAvailable();
        } else {
            return super.toString();
        }
    }
}
