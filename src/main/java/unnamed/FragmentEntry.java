/*
 * FragmentHolder subclass that returns the inherited arguments Bundle itself, so callers can fill
 * it.
 */
package unnamed;

import android.os.Bundle;

public class FragmentEntry extends FragmentHolder {
    private boolean addToBackStack = true;

    public FragmentEntry(int fragmentId) {
        super(fragmentId);
    }

    public Bundle getArguments() {
        return arguments;
    }
}
