/*
 * Declares the clip queries TimelineClipProvider depends on: lookup by position, placement check,
 * current clip, total duration and row lengths.
 */
package unnamed;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

public interface ClipSource {

    VideoClip getClipAt(int position);
    boolean canPlaceClip(VideoClip clip);
    int indexOf(VideoClip clip);
    VideoClip getCurrentClip();
    long getDuration();
    int getClipCount();
    long getRowLength(int row);
    List<? extends VideoClip> getClips();

}
