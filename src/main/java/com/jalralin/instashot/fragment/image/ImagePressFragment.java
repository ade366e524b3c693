package com.jalralin.instashot.fragment.image;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The preview shown while a picture is pressed in the picker: the same full-screen look as
 * ImagePreviewFragment, in the theme passed as "Key.Image.Press.Theme" when there is one.
 */
public class ImagePressFragment extends ImagePreviewFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A theme of 0 means none was passed, and the inflater is then left as it is.
        int theme = getArguments() != null ? getArguments().getInt("Key.Image.Press.Theme", 0) : 0;
        if (theme != 0) {
            // The inflater is cloned over a themed wrapper, so only this view takes the theme and
            // the activity's own theme is left unchanged.
            inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), theme));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
