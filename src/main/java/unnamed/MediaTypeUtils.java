/*
 * Classifies a path as video when the text after its last dot, lower-cased, is in a fixed set of
 * extensions.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells a media file's kind from its file name extension.
 */
public class MediaTypeUtils {
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "3gpp", "mkv", "webm", "mov", "m4v", "avi", "ts", "flv", "wmv", "mpg", "mpeg"));

    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // A path with no dot is not video, and "clip.MP4" matches as "mp4"; a dot that falls in a
        // folder name leaves text with a slash, which never matches.
        return dot >= 0 && VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }
}
