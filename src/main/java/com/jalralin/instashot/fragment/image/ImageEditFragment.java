/*
 * A shared base for image-edit screens built on a view and presenter pair, holding views that
 * belong to the host activity rather than to the fragment. onCreateView looks up the input field,
 * background view, middle, edit and bottom layouts on the activity before the superclass inflates
 * the fragment's own layout. The view callbacks then use those references: they show or hide the
 * background, resize or shift the edit layout, and open other fragments through FragmentHelper.
 */
package com.jalralin.instashot.fragment.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.jalralin.graphicproc.graphicsitems.BackgroundView;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.widget.ImageEditLayoutView;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;

import unnamed.BaseEditView;
import unnamed.BaseGridImagePresenter;
import unnamed.FragmentHelper;

public abstract class ImageEditFragment<V extends BaseEditView, P extends BaseGridImagePresenter<V>>
        extends CommonMvpFragment<V, P>
        implements BaseEditView<P> {

    /**
     * The next five fields point into the host activity's layout, so every fragment built on this
     * class shares the same view objects.
     */
    protected EditText inputEditText;
    protected BackgroundView backgroundView;
    protected View middleLayout;
    protected ImageEditLayoutView editLayout;
    protected FrameLayout bottomLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These lookups run before super.onCreateView, so the references are set before the
        // superclass inflates the fragment layout. Any id missing from the activity's layout
        // leaves its field null.
        inputEditText = (EditText) activity.findViewById(R.id.edittext_input);
        backgroundView = (BackgroundView) activity.findViewById(R.id.background_view);
        middleLayout = activity.findViewById(R.id.middle_layout);
        editLayout = (ImageEditLayoutView) activity.findViewById(R.id.edit_layout);
        bottomLayout = (FrameLayout) activity.findViewById(R.id.bottom_layout);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void startFragment(Class fragmentClass, Bundle bundle, boolean isAdd) {
        // Hands the class, arguments and add flag straight to FragmentHelper with the host
        // activity; this class does no checks of its own.
        FragmentHelper.addFragment(activity, fragmentClass, bundle, isAdd);
    }

    @Override
    public void setBackgroundVisible(boolean visible) {
        ViewUtils.setViewVisible(backgroundView, visible);
    }

    @Override
    public void setLayoutSize(int layoutWidth, int layoutHeight) {
        // edit_layout may be missing from the host layout, in which case the size update is
        // skipped.
        if (editLayout != null) {
            editLayout.updateLayoutSize(layoutWidth, layoutHeight);
        }
    }

    @Override
    public void setLayoutOffset(int targetTop) {
        // Same null guard as setLayoutSize: the offset is applied only when the activity supplied
        // an edit layout.
        if (editLayout != null) {
            editLayout.updateLayoutOffset(targetTop);
        }
    }
}
