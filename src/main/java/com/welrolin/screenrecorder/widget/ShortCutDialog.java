/*
 * Offers home-screen shortcuts that open PickerActivity in a video or photo mode, created through
 * the libshortcut ShortcutHelper. Each create button builds an intent with its own extras,
 * shortcut id and icon. A shared callback shows a success toast when the helper reports creation.
 * The underlined click-to-set row opens that library's RuntimeSettingPage and closes the dialog.
 */
package com.welrolin.screenrecorder.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.libshortcut.RuntimeSettingPage;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.videoglitch.picker.PickerActivity;

public class ShortCutDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept from the constructor for string lookups, shortcut creation and opening the settings
     * page.
     */
    private Context context;

    private View closeIcon;
    private View createVideoTextView;
    private View createPhotoTextView;
    private TextView clickToSetTextView;
    private View clickToSetLayout;

    private com.example.libshortcut.ShortcutCallback shortCutCallback;

    private String videoShortCutLabel;
    private String photoShortCutLabel;

    public ShortCutDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_shortcut_select);
        this.context = context;

        closeIcon = findViewById(R.id.close_iv);
        createVideoTextView = findViewById(R.id.create_video_tv);
        createPhotoTextView = findViewById(R.id.create_photo_tv);
        clickToSetTextView = findViewById(R.id.click_to_set_tv);
        clickToSetLayout = findViewById(R.id.click_to_set_rl);

        closeIcon.setOnClickListener(this);
        createVideoTextView.setOnClickListener(this);
        createPhotoTextView.setOnClickListener(this);
        clickToSetLayout.setOnClickListener(this);

        // One callback serves both shortcuts and reacts only to creation, so nothing is shown here
        // unless the helper calls it.
        shortCutCallback = new com.example.libshortcut.ShortcutCallback() {
            @Override
            public void onShortcutCreated() {
                ToastUtils.showToastById(R.string.create_shortcut_succeed);
            }

        };

        // Labels are resolved once at construction, in the locale active at that time.
        videoShortCutLabel = this.context.getResources().getString(R.string.edit_video);
        photoShortCutLabel = this.context.getResources().getString(R.string.edit_photo);

        String clickToSetString = this.context.getResources().getString(R.string.click_to_set);
        SpannableString spannableString = new SpannableString(clickToSetString);
        spannableString.setSpan(new UnderlineSpan(), 0, clickToSetString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickToSetTextView.setHighlightColor(Color.parseColor("#ffffffff"));
        clickToSetTextView.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
            // Creating a shortcut leaves the dialog open, so both shortcuts can be added in one
            // visit.
            case R.id.create_video_tv:
                createVideoShortCut();
                break;
            case R.id.create_photo_tv:
                createPhotoShortCut();
                break;
            case R.id.click_to_set_rl:
                new RuntimeSettingPage(context).open();
                dismiss();
                break;

        }
    }

    /**
     * The video intent carries YilIilI 1, ShortCutType 1 and x3saYvD2 true, while the photo intent
     * uses value 2 for the first two and has no x3saYvD2.
     */
    private void createVideoShortCut() {
        Intent targetIntent = new Intent();
        targetIntent.putExtra("YilIilI", 1);
        targetIntent.putExtra("x3saYvD2", true);
        targetIntent.putExtra("ShortCutType", 1);

        // The shortcut id is fixed, so each request targets the same id.
        com.example.libshortcut.ShortcutHelper.createShortcut(context, targetIntent, "com.sr.xi.videoedit.shortcut.id", videoShortCutLabel, "com.welrolin.videoglitch.picker.PickerActivity", PickerActivity.class, R.drawable.ic_short_cut_video, shortCutCallback);
    }

    private void createPhotoShortCut() {
        Intent targetIntent = new Intent();
        targetIntent.putExtra("YilIilI", 2);
        targetIntent.putExtra("ShortCutType", 2);

        com.example.libshortcut.ShortcutHelper.createShortcut(context, targetIntent, "com.sr.xi.photoedit.shortcut.id", photoShortCutLabel, "com.welrolin.videoglitch.picker.PickerActivity", PickerActivity.class, R.drawable.ic_short_cut_photo, shortCutCallback);
    }

}
