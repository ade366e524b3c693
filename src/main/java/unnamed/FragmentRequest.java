/*
 * Describes a fragment transaction: class, arguments, animations, back-stack and replace flags,
 * and target container. The full constructor sets every field. The two shorter ones delegate to it
 * with replace false. One of them uses the default animations and bottom_layout. The other picks
 * full_screen_fragment_container when fullScreen is true, else bottom_layout.
 */
package unnamed;

import android.os.Bundle;

import com.jalralin.instashot.R;

/**
 * Represents a request to add a fragment to a container.
 */
public class FragmentRequest {
    public Class fragmentClass;
    public Bundle arguments;
    /**
     * These initial values are replaced on construction, since every constructor ends in the full
     * one.
     */
    public int enterAnim = R.anim.anim_default;
    public int exitAnim = R.anim.anim_default;
    public boolean addToBackStack;
    public boolean replace;
    public int containerId;

    public FragmentRequest(Class fragmentClass, Bundle arguments, int enterAnim, int exitAnim, Boolean addToBackStack, int containerId, boolean replace) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.addToBackStack = addToBackStack;
        this.containerId = containerId;
        this.replace = replace;
    }

    public FragmentRequest(Class fragmentClass, Bundle arguments, boolean addToBackStack) {
        this(fragmentClass, arguments, R.anim.anim_default, R.anim.anim_default, addToBackStack, com.welrolin.screenrecorder.R.id.bottom_layout, false);
    }

    public FragmentRequest(Class fragmentClass, Bundle arguments, int enterAnim, int exitAnim, boolean addToBackStack, boolean fullScreen) {
        this(fragmentClass, arguments, enterAnim, exitAnim, addToBackStack, fullScreen ? com.welrolin.screenrecorder.R.id.full_screen_fragment_container : com.welrolin.screenrecorder.R.id.bottom_layout, false);
    }
}
