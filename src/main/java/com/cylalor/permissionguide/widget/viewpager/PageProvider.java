package com.cylalor.permissionguide.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the view of one guide page.
 */
public interface PageProvider {
    /**
     * The returned view is not yet attached. The adapter adds it to the container.
     */
    View createView(ViewGroup container, GuidePage page);
}
