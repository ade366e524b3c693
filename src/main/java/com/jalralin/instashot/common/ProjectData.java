package com.jalralin.instashot.common;

import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import java.util.List;

/**
 * The state of an edit that a draft keeps: the clip list and the values of the whole project.
 */
public class ProjectData {
    public double speed;
    public double aspectRatio;
    public long totalDuration;
    public List<MediaClipInfo> clipInfos;
    public int audioCount;
    public List<String> paths;
    public List<AudioClip> audioClips;
    public List<VideoClipProperty> clipProperties;
    /** The canvas items (text, stickers, animations, grid) the draft keeps. */
    public unnamed.WorkspaceData workspaceData;
    /** The draft's cover picture (a file), or null for none. */
    public String cover;
}
