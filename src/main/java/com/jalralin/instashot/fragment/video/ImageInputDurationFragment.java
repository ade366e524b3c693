/*
 * Shows a dialog where the user types an image duration in seconds and passes the number to
 * registered handlers. onViewCreated wires the field, restores saved text and sets the OK button's
 * starting state, and afterTextChanged keeps that state current as the user types. onApplyClicked
 * sends the parsed value to every FragmentCallback from getHandlers under request code 4116 and
 * key Key.Apply.Image.Duration.S. parseDuration feeds both the enable check and the result, so
 * both see the same number.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.exception.ApplyImageDurationException;
import com.jalralin.instashot.fragment.common.CommonDialogFragment;
import com.jalralin.instashot.fragment.common.FragmentCallback;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.utils.DecimalInputLimiter;
import com.welrolin.screenrecorder.R;

import unnamed.KeyboardUtil;

public class ImageInputDurationFragment extends CommonDialogFragment implements TextWatcher {

    private final String tag = "ImageInputDurationFragment";
    private EditText durationEditText;

    private Button cancelButton;
    private Button okButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_image_duration_layout, container, false);
    }

    @Override
    protected CommonDialogFragment.DialogContentBuilder configure(CommonDialogFragment.DialogContentBuilder builder) {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.okButton = view.findViewById(R.id.btn_ok);
        this.cancelButton = view.findViewById(R.id.btn_cancel);
        this.durationEditText = view.findViewById(R.id.durationEditText);
        this.durationEditText.requestFocus();
        KeyboardUtil.showKeyboard(this.durationEditText);
        // The listener is attached before the saved text is restored, so setText below runs
        // afterTextChanged, and its input limiting, on the restored value.
        this.durationEditText.addTextChangedListener(this);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            String durationText = savedInstanceState.getString("mDurationEditText", "");
            this.durationEditText.setText(durationText);
        }

        // Initial state applies the same non-empty and 1-second minimum checks as afterTextChanged.
        updateApplyButton(!TextUtils.isEmpty(this.durationEditText.getText())
                && parseDuration(this.durationEditText.getText().toString()) >= 1.0f);

        this.cancelButton.setOnClickListener(ImageInputDurationFragment.this::onCancelClicked);
        this.okButton.setOnClickListener(ImageInputDurationFragment.this::onApplyClicked);
    }

    private void onCancelClicked(View view) {
        try {
            KeyboardUtil.hideKeyboard(this.durationEditText);
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onApplyClicked(View view) {
        try {
            KeyboardUtil.hideKeyboard(this.durationEditText);
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The field reference is still held after dismiss, so the text can be read here; for
        // example, text 2.5 sends 2.5f to each handler.
        String durationText = this.durationEditText.getText().toString();

        for(FragmentCallback handler : getHandlers()){
            handler.onDialogResult(4116, BundleBuilder.create().putFloat("Key.Apply.Image.Duration.S", parseDuration(durationText)).getBundle());
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mDurationEditText", this.durationEditText.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Returns the parsed float, or 3.0 when Float.parseFloat rejects the text (for example a lone
     * minus sign), so callers never get an exception from it.
     */
    private float parseDuration(String durationText) {
        float duration = 0.0F;

        try {
            duration = Float.parseFloat(durationText);
        } catch (Exception e) {
            e.printStackTrace();

            new ApplyImageDurationException(e);

            duration = 3.0F;
        }

        return duration;
    }

    private int getButtonTextColor(boolean enabled) {

        int color;
        // The enabled and disabled states use two dialog color resources, resolved through
        // localizedContext.
        if (enabled) {
            color = this.localizedContext.getResources()
                    .getColor(com.jalralin.instashot.R.color.custom_video_size_dialog_btn_text_color);

        }else {
            color = this.localizedContext.getResources()
                    .getColor(com.jalralin.instashot.R.color.custom_video_size_dialog_range_hint_text_color);
        }

        return color;

    }

    /**
     * Sets both enabled and clickable, and changes the text color so the disabled state can be
     * seen.
     */
    private void updateApplyButton(boolean enabled) {
        this.okButton.setEnabled(enabled);
        this.okButton.setClickable(enabled);

        this.okButton.setTextColor(getButtonTextColor(enabled));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs first so the parse below sees the text after DecimalInputLimiter has adjusted it.
        DecimalInputLimiter.limitDecimalInput(this.durationEditText, s, 4, 1);

        float inputDuration = parseDuration(s.toString());
        // For example, 0.5 leaves OK disabled, while 1 or 12.5 enables it; the length check keeps
        // an emptied field disabled even though parseDuration gives 3.0 for it.
        updateApplyButton(inputDuration >= 1.0f && s.length() > 0);
    }

    @Override
    public int getTheme() {
        return com.jalralin.instashot.R.style.Input_Duration_Dialog;
    }

}
