/*
 * A bar of image-editing tool buttons that turns taps into tool-open requests for the rest of the
 * editor. onViewCreated finds the buttons, shows the text button and shows or hides crop from a
 * saved preference. It sends rotate, crop, more and brush taps to onClick, and text taps to the
 * host activity. onClick maps the tapped button to a tool index, logs an analytics event, and
 * posts a FragmentEntry carrying that index through the event bus helper. The more button opens a
 * popup instead of posting any entry.
 */
package com.jalralin.instashot.fragment.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.ViewUtils;
import com.jalralin.utils.EventBusHelper;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.ad.OpenWithAdPopup;

import unnamed.EventTracker;
import unnamed.FragmentEntry;

public class ImageButtonFragment extends ImageBaseFragment implements View.OnClickListener {
    private View btnLayout;
    private float scaleFactor = 0.0F;

    private boolean isSelected = false;
    private boolean isEnabled = true;
    private int selectedIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.image_tools_menu_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnLayout = view.findViewById(R.id.btn_layout);
        View btnText = view.findViewById(R.id.btn_text);
        View btnCrop = view.findViewById(R.id.btn_crop);
        View btnRotate = view.findViewById(R.id.btn_rotate90);

        final FragmentActivity activity = getActivity();
        // The text button is forced visible every time the view is created, whatever the layout
        // declares.
        btnText.setVisibility(View.VISIBLE);

        // Crop is hidden when the stored preference says so; otherwise it stays visible.
        ViewUtils.setViewVisible(btnCrop, !AppPreferences.isCropHidden(activity));

        btnRotate.setOnClickListener(this);
        // Text taps go to the host activity, not to this fragment, so the host must implement
        // View.OnClickListener or this cast throws ClassCastException.
        btnText.setOnClickListener((View.OnClickListener) activity);
        btnCrop.setOnClickListener(this);
        view.findViewById(R.id.btn_more).setOnClickListener(this);
        view.findViewById(R.id.btn_brush).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // index of the tool to open, -1 when nothing is opened
        int index = -1;
        // Each case sets the index of the tool to open, except more, which shows its popup and
        // leaves the index at -1.
        switch (v.getId()) {
            case R.id.btn_crop:
                index = 9;
                EventTracker.track("EditPhoto", "Crop");
                break;
            case R.id.btn_rotate90:
                index = 14;
                EventTracker.track("EditPhoto", "Rotate");
                break;
            case R.id.btn_more:
                // The popup is shown from the tapped view's context, which must be an Activity for
                // this cast to succeed.
                OpenWithAdPopup.show((Activity)v.getContext(), "EditPhoto", "photo.editor.photoeditor.photoeditorpro");
                EventTracker.track("EditPhoto", "More");
                break;
            case R.id.btn_brush:
                index = 161;
                EventTracker.track("EditPhoto", "Brush");
                break;
        }

        // Ids not handled above, and the more button, end here, so no FragmentEntry is posted for
        // them.
        if (index == -1) {
            return;
        }

        // The entry only carries the index chosen above, for example 14 for rotate; subscribers
        // decide what to open from it.
        FragmentEntry event = new FragmentEntry(index);
        EventBusHelper.getInstance().dispatchToSubscriber(getContext(), event);

    }

    @Override
    protected String getFragmentName() {
        return "ImageButtonFragment";
    }
}
