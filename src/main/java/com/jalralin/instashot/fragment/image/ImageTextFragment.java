package com.jalralin.instashot.fragment.image;

import androidx.fragment.app.Fragment;

/**
 * The photo editor's text panel. ImageEditPresenter asks whether it is shown, so that the layout
 * does not change under a text item that is being edited.
 */
public class ImageTextFragment extends Fragment {
}
