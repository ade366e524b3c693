/*
 * Shows one picture full screen from the path in its arguments and removes itself from the back
 * stack when tapped. The presenter is tied to the fragment's own life (onCreate to onDestroy),
 * while the view is built in code each time.
 */
package com.jalralin.instashot.fragment.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.ImageUtils;

import java.io.File;

import unnamed.ImagePreviewPresenter;
import unnamed.ImagePreviewView;

/**
 * Full-screen look at one picture ("Key.Image.Preview.Path"), laid over the picker; a tap closes it
 * (the picker adds it on the back stack under this class's name).
 */
public class ImagePreviewFragment extends Fragment implements ImagePreviewView {
    private ImagePreviewPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so it lives until onDestroy and survives
        // the view being rebuilt.
        presenter = new ImagePreviewPresenter(this);
        presenter.onCreate(requireActivity().getIntent(), getArguments(), savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setBackgroundColor(0xFF000000);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clickable so that taps on the preview are consumed here and do not reach the picker
        // underneath.
        imageView.setClickable(true);
        imageView.setOnClickListener(v -> close());
        String path = getArguments() != null ? getArguments().getString("Key.Image.Preview.Path") : null;
        if (path != null) {
            // A string containing a scheme separator is parsed as a URI as is; anything else is
            // treated as a plain file path.
            Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
            // The bitmap is sampled against 1080 by 1920 rather than decoded at full size; with no
            // path, the view stays plain black.
            Bitmap bitmap = ImageUtils.decodeSampledUri(inflater.getContext(), 1080, 1920, uri);
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }

    void close() {
        if (isAdded()) {
            // Pops inclusively by this class's name, so this entry and everything above it go; for
            // ImagePressFragment, the subclass name is used. The isAdded check skips this once the
            // fragment is detached.
            requireFragmentManager().popBackStack(getClass().getName(), androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
