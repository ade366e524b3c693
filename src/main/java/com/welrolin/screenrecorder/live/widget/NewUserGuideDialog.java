package com.welrolin.screenrecorder.live.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;

/**
 * For accounts that have never streamed on YouTube: explains that live streaming must first be
 * enabled on YouTube. Confirm goes there.
 */
public class NewUserGuideDialog extends ActionDialog {

    /**
     * Buttons and listener come from ActionDialog; this class only picks the layout.
     */
    public NewUserGuideDialog(@NonNull Context context) {
        super(context, R.layout.dialog_new_user_guide);
    }
}
