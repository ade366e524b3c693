/*
 * Answers whether fragments are present by class, through FragmentHelper's lookups. A fragment
 * counts as shown when one tagged with its class name exists and is not being removed.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTimelineFragment;

public class FragmentVisibility {
    /**
     * 检测当前Fragment是否存在与AppCompatActivity
     */
    public static boolean isFragmentShown(AppCompatActivity activity, Class fragmentClass) {
        return FragmentHelper.findFragment(activity, fragmentClass) != null;
    }

    /**
     * 检测当前Fragment是否存在与FragmentManager
     */
    public static boolean isFragmentShownInManager(FragmentManager fragmentManager, Class fragmentClass) {
        return FragmentHelper.findFragmentByManager(fragmentManager, fragmentClass) != null;
    }

    /**
     * True only when the timeline fragment is present and the text fragment is not: timeline alone
     * gives true, timeline plus text gives false.
     */
    public static boolean isTimelineOnlyShown(AppCompatActivity activity) {
        Fragment timelineFragment = FragmentHelper.findFragment(activity, VideoTimelineFragment.class);
        Fragment textFragment = FragmentHelper.findFragment(activity, VideoTextFragment.class);
        return (timelineFragment != null && textFragment == null);
    }
}
