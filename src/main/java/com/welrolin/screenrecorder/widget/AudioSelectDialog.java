/*
 * A dialog that hosts an AudioSourcePanel built on its root view and forwards the audio source
 * listener to it. It registers itself as the panel's dismiss listener so the panel can close it,
 * and has the panel refresh its state each time the dialog is shown.
 */
package com.welrolin.screenrecorder.widget;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;

public class AudioSelectDialog extends Dialog implements AudioSourcePanel.PanelDismissListener {
    private Context context;
    private AudioSourcePanel controller;

    public AudioSelectDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_audio_select);
        this.context = context;
        controller = new AudioSourcePanel(this.context, findViewById(R.id.root));
        controller.setDismissListener(this);
    }

    public void setAudioOption(AudioSourcePanel.AudioSourceListener audioOption) {
        if (controller != null) {
            controller.setAudioSourceListener(audioOption);
        }
    }

    @Override
    public void show() {
        super.show();
        if (controller != null) {
            controller.refreshState();
        }
    }

    @Override
    public void onPanelDismiss() {
        dismiss();
    }
}
