/*
 * Opens the photo-duration input dialog with a recording target fragment and types into its field
 * one keystroke at a time. It checks when OK becomes enabled and how a second decimal is handled.
 * It then checks which code and value the target receives when OK is tapped.
 */
package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalralin.instashot.R;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.FragmentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A photo clip's duration typed in seconds: at least 1 s, one decimal, handed to the panel. */
@RunWith(RobolectricTestRunner.class)
public class EditorCanvasTypedDurationTest {

    /** Stands in for the duration panel that opens the dialog (its target). */
    public static class Panel extends Fragment implements FragmentCallback {
        /**
         * The request code and data of the last result the dialog delivered; zero and null until
         * one arrives.
         */
        int code;
        Bundle data;

        @Override
        public void onDialogResult(int code, Bundle data) {
            this.code = code;
            this.data = data;
        }
    }

    /**
     * Clears the field, then appends each character with the cursor moved to the end, so input
     * filters and text watchers run once per keystroke as when a user types.
     */
    private static void type(EditText field, String text) {
        field.getText().clear();
        for (char c : text.toCharArray()) {
            field.getText().append(c);
            field.setSelection(field.getText().length());
        }
    }

    @Test
    public void typedSecondsReachThePanelOnlyFromOneSecond() {
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        Panel panel = new Panel();
        // The target is added to the same fragment manager the dialog is shown in, since a target
        // fragment must belong to that manager.
        editor.getSupportFragmentManager().beginTransaction().add(panel, "panel").commitNow();
        ImageInputDurationFragment dialog = new ImageInputDurationFragment();
        // Code 4116 is what the dialog must hand back, as checked below.
        dialog.setTargetFragment(panel, 4116);
        dialog.show(editor.getSupportFragmentManager(), "duration");
        shadowOf(Looper.getMainLooper()).idle();

        EditText field = dialog.getView().findViewById(R.id.durationEditText);
        Button ok = dialog.getView().findViewById(R.id.btn_ok);
        // With the field empty, OK starts disabled; 0.5 is below the 1 s minimum, so it stays
        // disabled.
        assertFalse(ok.isEnabled());
        type(field, "0.5");
        assertFalse(ok.isEnabled());
        // A second decimal is refused as it is typed.
        type(field, "2.55");
        assertEquals("2.5", field.getText().toString());
        assertTrue(ok.isEnabled());

        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4116, panel.code);
        assertEquals(2.5f, panel.data.getFloat("Key.Apply.Image.Duration.S"), 1e-6);
    }
}
