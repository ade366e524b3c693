package com.jalralin.instashot.fragment;

import com.welrolin.screenrecorder.R;

/**
 * The settings prompt for a microphone access denied for good.
 */
public class AlternateDialogFragment extends PrimaryDialogFragment {

    @Override
    protected int getMessageId() {
        // Only the message differs; the rest of the dialog comes from PrimaryDialogFragment.
        return R.string.audio_permission_desc;
    }
}
