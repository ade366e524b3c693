package com.jalralin.instashot.fragment.image;

import com.jalralin.instashot.fragment.common.CommonFragment;

/**
 * Base of the photo editor's panels: a CommonFragment that names itself in the log.
 */
public abstract class ImageBaseFragment extends CommonFragment {

    protected abstract String getFragmentName();

    @Override
    protected String getLogTag() {
        // Each panel logs under its own name.
        return getFragmentName();
    }
}
