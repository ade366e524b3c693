/*
 * Edits one photo clip's duration in microseconds from two inputs that feed the same presenter.
 * One is the slider, whose progress the presenter converts to a duration. The other is a value
 * typed in seconds, which comes back through onDialogResult. Each input sets the presenter first
 * and then the label, shown as seconds with one decimal. The presenter drives the rest of the
 * panel through AudioEditView methods whose names don't match their roles here: the visibility
 * calls toggle the slider and the over-limit note, volume sets the slider position, and duration
 * shows the total.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.FragmentCallback;
import com.jalralin.mvp.presenter.ImageDurationPresenter;
import com.jalralin.mvp.view.AudioEditView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.FragmentHelper;

/**
 * The photo clip duration panel: a slider up to 10 s, typing the seconds
 * (ImageInputDurationFragment, result 4116), apply to all photos and apply, through
 * ImageDurationPresenter.
 */
public class ImageDurationFragment extends VideoBaseFragment<AudioEditView, ImageDurationPresenter>
        implements AudioEditView, FragmentCallback, SeekBar.OnSeekBarChangeListener {
    private TextView durationText;
    private TextView totalDurationText;
    private TextView overText;
    private SeekBar durationSeekBar;
    private View applyAllButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_duration_layout;
    }

    @Override
    protected ImageDurationPresenter createPresenter(@NonNull AudioEditView view) {
        return new ImageDurationPresenter(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views are bound before super.onViewCreated runs, so any view callback made during
        // that call finds them set.
        durationText = view.findViewById(R.id.duration_text);
        totalDurationText = view.findViewById(R.id.total_duration_text);
        overText = view.findViewById(R.id.duration_over_text);
        durationSeekBar = view.findViewById(R.id.duration_seek_bar);
        applyAllButton = view.findViewById(R.id.btn_apply_all);
        durationSeekBar.setOnSeekBarChangeListener(this);
        // The typed-duration dialog opens on top of this panel, and its answer returns through
        // onDialogResult.
        view.findViewById(R.id.btn_edit_duration).setOnClickListener(v -> showInputDuration());
        applyAllButton.setOnClickListener(v -> mPresenter.applyToAll());
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> mPresenter.processApply());
        super.onViewCreated(view, savedInstanceState);
    }

    private void showInputDuration() {
        Fragment input = Fragment.instantiate(mContext, ImageInputDurationFragment.class.getName());
        // The target fragment is how the dialog reaches this panel again; 4116 is the code
        // onDialogResult checks before it reads the seconds.
        input.setTargetFragment(this, 4116);
        ((ImageInputDurationFragment) input).show(getFragmentManager(), ImageInputDurationFragment.class.getName());
    }

    /** The seconds typed in ImageInputDurationFragment. */
    @Override
    public void onDialogResult(int code, Bundle data) {
        // Other codes and a missing bundle are ignored, so a dialog closed without a value changes
        // nothing.
        if (code == 4116 && data != null) {
            // Seconds arrive as a float and become microseconds: 2.5 s × 1,000,000 = 2,500,000 µs,
            // and the cast drops any fraction of a microsecond.
            long durationUs = (long) (data.getFloat("Key.Apply.Image.Duration.S") * TimeUnit.SECONDS.toMicros(1));
            mPresenter.setDurationUs(durationUs);
            showAudioTitle(formatSeconds(durationUs));
            // Up to 10,000,000 µs the slider shows and follows the typed value; above it, for
            // example 12.0 s, the slider hides and the over-limit note shows instead.
            boolean inRange = durationUs <= TimeUnit.SECONDS.toMicros(10);
            setAudioVisible(inRange);
            setAudioMuteState(!inRange);
            if (inRange) {
                // Only an in-range value moves the slider, using the presenter's mapping from
                // duration to progress.
                durationSeekBar.setProgress(mPresenter.durationToProgress(durationUs));
            }
        }
    }

    private static String formatSeconds(long durationUs) {
        // Locale.ENGLISH keeps the dot as decimal separator; 2,500,000 µs gives "2.5s", and
        // 12,345,678 µs rounds to "12.3s".
        return String.format(Locale.ENGLISH, "%.1fs", (float) durationUs / TimeUnit.SECONDS.toMicros(1));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user set a duration; the setProgress calls from onDialogResult and
        // setAudioVolume also arrive here with fromUser false, so they don't write the duration
        // back.
        if (fromUser) {
            mPresenter.setDurationFromProgress(progress);
            showAudioTitle(formatSeconds(mPresenter.progressToDuration(progress)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** The slider shows for durations up to 10 s. */
    @Override
    public void setAudioVisible(boolean visible) {
        durationSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The note for durations over 10 s (typed ones). */
    @Override
    public void setAudioMuteState(boolean muted) {
        overText.setVisibility(muted ? View.VISIBLE : View.GONE);
    }

    /** The slider takes touches once the panel is set up. */
    @Override
    public void setAudioLooping(boolean looping) {
        durationSeekBar.setEnabled(looping);
    }

    /** The project's total duration after the change. */
    @Override
    public void setAudioDuration(long duration) {
        totalDurationText.setText(formatSeconds(duration));
    }

    /** The slider's position. */
    @Override
    public void setAudioVolume(int volume) {
        durationSeekBar.setProgress(volume);
    }

    @Override
    public void showAudioTitle(String value) {
        durationText.setText(value);
    }

    /** Apply to all shows when there is more than one photo. */
    @Override
    public void setAudioEnabled(boolean enabled) {
        applyAllButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTimeline(long timeUs) {
    }

    @Override
    public void updateEditState(int state) {
        // The edit state goes unchanged to the base class's setEditMode.
        setEditMode(state);
    }

    @Override
    public void removeFragment(Class<?> fragment) {
        FragmentHelper.popFragmentIfShown(mActivity, fragment);
    }
}
