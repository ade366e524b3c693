package unnamed;

import java.io.File;

/**
 * Names the record file that a recording keeps beside its video: a hidden file in the same folder,
 * renamed, moved and deleted together with the video.
 */
public class RecordPathUtils {

    /** e.g. /x/ScreenCapture/20240102_030405.mp4 -> /x/ScreenCapture/.20240102_030405.rec */
    public static String getRecordPath(String videoPath) {
        File video = new File(videoPath);
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(video.getParentFile(), "." + base + ".rec").getPath();
    }
}
