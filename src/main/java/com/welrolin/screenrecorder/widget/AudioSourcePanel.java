/*
 * Runs an audio-source picker inside a given root view, offering mute, microphone and internal
 * audio, and stores the choice in shared preferences under RecordWithAudio and
 * AudioSourceSelectedInternal. refreshState reads those keys and marks the selected option by
 * giving its icon drawable level 1. selectAudioSource later reads the same levels to tell whether
 * a tap changes anything. When the settings' getFirst() is true, microphone and internal are
 * locked to the stored choice, and tapping the other option only shows a hint. Each choice goes to
 * AudioSourceListener, and every closing path calls PanelDismissListener.
 */
package com.welrolin.screenrecorder.widget;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.InternalAudioListActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;

import unnamed.AppSettings;
import unnamed.Analytics;

public class AudioSourcePanel implements View.OnClickListener {

    private Context context;
    private View rootView;
    private View muteLayout;
    private ImageView muteIcon;
    private View microphoneLayout;
    private ImageView microphoneIcon;
    private View internalLayout;
    private ImageView internalIcon;
    private View cancelView;
    /**
     * Cached from preferences by refreshState, and onClick depends on it, so refreshState must run
     * before the panel takes clicks.
     */
    private boolean internalAudioSelected;

    private TextView microphoneTextView;
    private TextView microphoneDescTextView;
    private TextView internalTextView;
    private TextView internalDescTextView;
    private View supportAppListLayout;
    private TextView supportAppListTextView;

    private AudioSourceListener audioSourceListener;
    private PanelDismissListener dismissListener;

    public interface AudioSourceListener {
        void onAudioSourceChanged(boolean isInternal, boolean mute, boolean permissionGranted);
    }

    public interface PanelDismissListener {
        void onPanelDismiss();
    }

    /**
     * The root view must contain every listed id, because each lookup result is used without a
     * null check.
     */
    AudioSourcePanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        muteLayout = this.rootView.findViewById(R.id.mute_ll);
        muteIcon = this.rootView.findViewById(R.id.iv_select_mute);
        microphoneLayout = this.rootView.findViewById(R.id.microphone_ll);
        microphoneIcon = this.rootView.findViewById(R.id.iv_select_microphone);
        internalLayout = this.rootView.findViewById(R.id.internal_ll);
        internalIcon = this.rootView.findViewById(R.id.iv_select_internal);
        cancelView = this.rootView.findViewById(R.id.cancel_view);
        microphoneTextView = this.rootView.findViewById(R.id.microphone_tv);
        microphoneDescTextView = this.rootView.findViewById(R.id.microphone_desc_tv);
        internalTextView = this.rootView.findViewById(R.id.internal_tv);
        internalDescTextView = this.rootView.findViewById(R.id.internal_desc_tv);
        supportAppListLayout = this.rootView.findViewById(R.id.support_app_list_rl);
        supportAppListTextView = this.rootView.findViewById(R.id.support_app_list_tv);

        muteLayout.setOnClickListener(this);
        microphoneLayout.setOnClickListener(this);
        internalLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        supportAppListLayout.setOnClickListener(this);

        internalDescTextView.setText(context.getString(R.string.audio_source_internal_desc));

        // The support-app-list label is underlined along its whole length and given a white
        // highlight color for presses.
        String supportAppListString = context.getResources().getString(R.string.support_app_list);
        SpannableString spannableString = new SpannableString(supportAppListString);
        spannableString.setSpan(new UnderlineSpan(), 0, supportAppListString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportAppListTextView.setHighlightColor(Color.parseColor("#ffffffff"));
        supportAppListTextView.setText(spannableString);

    }

    void setAudioSourceListener(AudioSourceListener listener) {
        this.audioSourceListener = listener;
    }

    void setDismissListener(PanelDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Example: with RecordWithAudio true and AudioSourceSelectedInternal true, mute is false, so
     * the internal icon gets level 1 and the other two get level 0. A missing RecordWithAudio
     * counts as true, so the default selection is the microphone.
     */
    void refreshState() {
        SharedPreferences sharedPreferences = PrefsUtils.getPreferences(context);
        boolean mute = !sharedPreferences.getBoolean("RecordWithAudio", true);
        internalAudioSelected = sharedPreferences.getBoolean("AudioSourceSelectedInternal", false);
        if (mute) {
            muteIcon.getDrawable().setLevel(1);
            microphoneIcon.getDrawable().setLevel(0);
            internalIcon.getDrawable().setLevel(0);
        } else {
            muteIcon.getDrawable().setLevel(0);
            if (internalAudioSelected) {
                microphoneIcon.getDrawable().setLevel(0);
                internalIcon.getDrawable().setLevel(1);
            }
            else {
                microphoneIcon.getDrawable().setLevel(1);
                internalIcon.getDrawable().setLevel(0);
            }
        }

        // The internal option and its app list are made visible only from Android 10 (Q) on, and
        // below that the layout's own visibility stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            internalLayout.setVisibility(View.VISIBLE);
            supportAppListLayout.setVisibility(View.VISIBLE);
        }

        // With the setting on, only the stored source looks enabled, and with it off both look
        // enabled and either can be picked.
        if (canUseInternalAudio()) {
            if (internalAudioSelected) {
                setMicrophoneEnabled(false);
                setInternalEnabled(true);
            } else {
                setMicrophoneEnabled(true);
                setInternalEnabled(false);
            }
        } else {
            setMicrophoneEnabled(true);
            setInternalEnabled(true);
        }
    }

    /**
     * Enabled gives the button background, full icon alpha and dark text, while disabled removes
     * the background, sets alpha 0.21 and uses transparent_21_ffffff_color for both texts.
     */
    private void setMicrophoneEnabled(boolean enabled) {
        if (enabled) {
            microphoneLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_cancel));
            microphoneIcon.setAlpha(1.0f);
            microphoneTextView.setTextColor(context.getResources().getColor(R.color.color_333333));
            microphoneDescTextView.setTextColor(context.getResources().getColor(R.color.color_838383));
        } else {
            microphoneLayout.setBackground(null);
            microphoneIcon.setAlpha(0.21f);
            microphoneTextView.setTextColor(context.getResources().getColor(R.color.transparent_21_ffffff_color));
            microphoneDescTextView.setTextColor(context.getResources().getColor(R.color.transparent_21_ffffff_color));
        }
    }

    private void setInternalEnabled(boolean enabled) {
        if (enabled) {
            internalLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_cancel));
            internalIcon.setAlpha(1.0f);
            internalTextView.setTextColor(context.getResources().getColor(R.color.color_333333));
            internalDescTextView.setTextColor(context.getResources().getColor(R.color.color_838383));
        } else {
            internalLayout.setBackground(null);
            internalIcon.setAlpha(0.21f);
            internalTextView.setTextColor(context.getResources().getColor(R.color.transparent_21_ffffff_color));
            internalDescTextView.setTextColor(context.getResources().getColor(R.color.transparent_21_ffffff_color));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mute_ll:
                selectAudioSource(false, true);
                break;
            case R.id.microphone_ll:
                // With the setting on, the microphone can't be picked while internal is stored,
                // and the tap shows the modify-settings hint instead.
                if (canUseInternalAudio() && internalAudioSelected) {
                    ToastUtils.showToastById(R.string.modify_settings_tips);
                } else {
                    selectAudioSource(false, false);
                }
                break;
            case R.id.internal_ll:
                if (canUseInternalAudio() && !internalAudioSelected) {
                    ToastUtils.showToastById(R.string.modify_settings_tips);
                } else {
                    selectAudioSource(true, false);
                }
                break;
            // Opening the app list also dismisses the panel, because this case falls through to
            // the cancel case.
            case R.id.support_app_list_rl:
                InternalAudioListActivity.start(context);
                Analytics.trackEvent("SettingsPage", "InternalAudioAppList");
                // fall through
            case R.id.cancel_view:
                if (dismissListener != null) {
                    dismissListener.onPanelDismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads getFirst() from the app settings, and true locks microphone and internal to the stored
     * choice in both refreshState and onClick.
     */
    private boolean canUseInternalAudio() {
        return ScreenRecorderApp.getInstance().getSettings().getFirst();
    }

    /**
     * Tapping the option whose icon already has level 1 only dismisses the panel, so nothing is
     * written and the listener is not called.
     */
    private void selectAudioSource(boolean internal, boolean mute) {
        if (mute) {
            if (muteIcon.getDrawable().getLevel() == 1) {
                if (dismissListener != null) {
                    dismissListener.onPanelDismiss();
                }
                return;
            }
        }

        else if (internal) {
            if (internalIcon.getDrawable().getLevel() == 1) {
                if (dismissListener != null) {
                    dismissListener.onPanelDismiss();
                }
                return;
            }
        }
        else {
            if (microphoneIcon.getDrawable().getLevel() == 1) {
                if (dismissListener != null) {
                    dismissListener.onPanelDismiss();
                }
                return;
            }
        }

        // Muting writes only RecordWithAudio and keeps AudioSourceSelectedInternal, so the locked
        // source shown by refreshState stays the same after muting.
        if (mute) {
            PrefsUtils.getPreferences(context).edit().putBoolean("RecordWithAudio", false).apply();
        } else {
            SharedPreferences.Editor editor = PrefsUtils.getPreferences(context).edit();
            editor.putBoolean("AudioSourceSelectedInternal", internal);
            editor.putBoolean("RecordWithAudio", true);
            editor.apply();
        }
        // The listener learns whether RECORD_AUDIO is granted at this moment, and the panel itself
        // requests nothing.
        boolean permissionGranted = PermissionUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO);
        if (audioSourceListener != null) {
            audioSourceListener.onAudioSourceChanged(internal, mute, permissionGranted);
        }

        if (dismissListener != null) {
            dismissListener.onPanelDismiss();
        }
    }

    /**
     * Restores the preference values that refreshState shows as microphone selected, and turns off
     * both recording flags in AppSettings.
     */
    public static void resetAudioSettings(Context context) {

        SharedPreferences.Editor editor = PrefsUtils.getPreferences(context).edit();
        editor.putBoolean("AudioSourceSelectedInternal", false);
        editor.putBoolean("RecordWithAudio", true);
        editor.apply();

        AppSettings.getInstance().setInternalAudioRecording(false);
        AppSettings.getInstance().setAudioRecording(false);
    }

}
