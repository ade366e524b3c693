/*
 * Follows a file shared from outside, from intent resolution to the editor. share writes a small
 * file, asks the package manager which activity takes ACTION_SEND for the MIME type, and builds
 * that activity with the intent. assertOpens then checks that the entry started the matching
 * editor on the same path and finished itself.
 */
package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalralin.instashot.ImageEditActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A video or photo shared to the app opens in its editor. */
@RunWith(RobolectricTestRunner.class)
public class StartShareEntryTest {

    /** Another app sends the file: the package manager picks the one exported entry for its type. */
    private static Activity share(File file, String type) throws Exception {
        // Writes 64 zero bytes so that the shared file exists and is not empty.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        // Exactly one match is required: none, or a second activity taking the same type, fails
        // here.
        assertEquals(1, found.size());
        assertTrue(found.get(0).activityInfo.exported);
        // The class comes from the resolved name rather than a fixed class, so the test follows
        // whatever the manifest declares.
        Class<? extends Activity> entry = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the intent explicit, as it is once the platform has resolved it, and
        // the entry reads its stream extra from that intent.
        return Robolectric.buildActivity(entry, send.setClassName(found.get(0).activityInfo.packageName, entry.getName())).setup().get();
    }

    private static void assertOpens(Activity entry, Class<?> editor, File file) {
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(editor.getName(), next.getComponent().getClassName());
        // Only the path is compared, so the URI scheme the entry uses for the editor does not
        // matter.
        assertEquals(file.getPath(), next.getData().getPath());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void sharedVideoAndPhotoOpenTheirEditors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on both objects, because the context ScreenRecorderApp returns
        // need not be the Robolectric application.
        shadowOf((Application) ScreenRecorderApp.getAppContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = app.getExternalFilesDir(null);

        File video = new File(dir, "shared.mp4");
        assertOpens(share(video, "video/mp4"), VideoEditActivity.class, video);
        File photo = new File(dir, "shared.jpg");
        assertOpens(share(photo, "image/jpeg"), ImageEditActivity.class, photo);
    }
}
