/*
 * Keeps a fragment id together with a new, empty Bundle of arguments created for each instance.
 */
package unnamed;

import android.os.Bundle;

public class FragmentHolder {
    private int fragmentId = -1;
    Bundle arguments;

    FragmentHolder(int fragmentId) {
        arguments = new Bundle();
        this.fragmentId = fragmentId;
    }

    public int getFragmentId() {
        return fragmentId;
    }


}
