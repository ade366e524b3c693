/*
 * Robolectric tests that drive MainActivity's settings tab as a user would. openSettingsTab resets
 * the saved resolution before the activity starts. openResolutionList taps the resolution row and
 * returns the list in the dialog that opens. A tapped row must change both the label on the page
 * and ResolutionOptions.getResolutionValue, which VideoEncoder.videoSize then uses to scale the
 * screen size. The list is fetched again before the second pick rather than reused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.ResolutionOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab: a resolution picked there is the one the recorder's video track reads. */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {

    @Test
    public void resolutionChosenInSettingsIsReadByTheRecorder() {
        View page = openSettingsTab();

        RecyclerView list = openResolutionList(page);
        // no Pro page names the resolutions: an unpaid user takes 720P too
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(720, ResolutionOptions.getResolutionValue());
        list = openResolutionList(page);
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        // Idling the main looper runs the work the click posted to the main thread before the
        // label is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("240P", ((TextView) page.findViewById(R.id.resolution_value_tv)).getText().toString());
        // Worked numbers: a 1080 x 2340 screen recorded at 240 keeps its aspect, 2340 * 240 / 1080
        // = 520, so the width becomes 240 and the height 520.
        Point size = VideoEncoder.videoSize(1080, 2340, ResolutionOptions.getResolutionValue(), 0);
        assertEquals(new Point(240, 520), size);
    }

    /** A screen of 1440 x 3200 px lists from 2K down: the row picked is the height recorded. */
    @Test
    @Config(qualifiers = "w360dp-h800dp-xxxhdpi")
    public void onALargeScreenTheResolutionPickedIsTheOneRecorded() {
        View page = openSettingsTab();

        RecyclerView list = openResolutionList(page);
        // On this screen the list starts at 2K, so row 3 is 540P. The same position means another
        // height on a smaller screen, which is why the qualifiers fix the screen.
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        // StartLaunchTest.insideWindow checks that the row lies in the window before it is
        // clicked.
        assertTrue(StartLaunchTest.insideWindow(row));
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("标清(540P)", ((TextView) page.findViewById(R.id.resolution_value_tv)).getText().toString());
        assertEquals(540, ResolutionOptions.getResolutionValue());
    }

    private static View openSettingsTab() {
        // Removing "Resolution" makes each test start with no saved resolution. apply updates the
        // in-memory prefs at once, so the activity built below reads them.
        PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("FirstShowMainGuide", false)
                .remove("Resolution").apply();
        // The "tab" extra of 4 opens the page this test calls the settings tab. setup runs the
        // activity through create, start and resume, so getCurrentPage has a view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 4);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get().getCurrentPage().getView();
    }

    private static RecyclerView openResolutionList(View page) {
        page.findViewById(R.id.resolution_rl).performClick();
        // The row opens a dialog, and the list lives there. Idling afterwards lets the
        // RecyclerView lay out; without that, findViewHolderForAdapterPosition would find no
        // holders.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
