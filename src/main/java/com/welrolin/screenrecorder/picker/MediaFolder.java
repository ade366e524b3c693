/*
 * Pairs a folder name with the media files grouped under it.
 */
package com.welrolin.screenrecorder.picker;

import java.util.List;

public class MediaFolder
{
    public String name;
    public List<MediaFileInfo> files;
}
