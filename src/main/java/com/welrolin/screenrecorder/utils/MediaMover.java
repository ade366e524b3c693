/*
 * Looks up each file path in the media store, asks the system in one write request to let the app
 * change the matching files, and reports the answer to a MoveListener. handleResult builds the
 * request and adds a headless ResultFragment. That fragment launches the request when it is
 * created, and when a result with its request code arrives it removes itself and calls onRetry or
 * onDenied. Every failure before that point ends in onMoveFailed.
 */
package com.welrolin.screenrecorder.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user to let the app change media files it may no longer write directly (Android 11 and
 * later); the listener hears whether to try again.
 */
public class MediaMover {

    public interface MoveListener {
        /** Write access was granted: the change can be made now. */
        void onRetry();

        /** The files could not be put to the user. */
        void onMoveFailed();

        /** The user said no. */
        void onDenied();
    }

    /** The screen that shows the system's question and gets its answer. */
    public static class PermissionRequest {
        private final Activity activity;

        public PermissionRequest(Activity activity) {
            this.activity = activity;
        }
    }

    private final MoveListener listener;
    private final List<String> paths;

    public MediaMover(MoveListener listener, String... paths) {
        this.listener = listener;
        this.paths = Arrays.asList(paths);
    }

    public void handleResult(PermissionRequest request, int requestCode) {
        // createWriteRequest exists only from API 30 (R), and a finishing activity cannot host the
        // fragment, so each of these cases fails at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || request == null || request.activity.isFinishing()) {
            listener.onMoveFailed();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            Uri uri = findMediaUri(request.activity, path);
            // Paths without a media row are skipped rather than failing the whole request, so
            // three paths with one unknown give a request for two files.
            if (uri != null) uris.add(uri);
        }
        if (uris.isEmpty()) {
            listener.onMoveFailed();
            return;
        }
        PendingIntent pending = MediaStore.createWriteRequest(request.activity.getContentResolver(), uris);
        ResultFragment fragment = new ResultFragment();
        fragment.listener = listener;
        fragment.sender = pending.getIntentSender();
        fragment.requestCode = requestCode;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        request.activity.getFragmentManager().beginTransaction().add(fragment, "MediaMover").commitAllowingStateLoss();
    }

    private static Uri findMediaUri(Context context, String path) {
        Uri collection = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = context.getContentResolver();
        // Reads only the _ID of the row whose DATA column equals the path exactly, and the URI is
        // the files collection URI with that id appended.
        try (Cursor c = resolver.query(collection, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                return Uri.withAppendedPath(collection, String.valueOf(c.getLong(0)));
            }
        } catch (Exception e) {
            // A failed query counts as no match, so that path is left out of the request.
            e.printStackTrace();
        }
        return null;
    }

    /** Starts the system's question and hands its answer to the listener. */
    public static class ResultFragment extends Fragment {
        MoveListener listener;
        IntentSender sender;
        int requestCode;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (sender == null) return;
            try {
                startIntentSenderForResult(sender, requestCode, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                listener.onMoveFailed();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results with another request code, or results arriving with no listener, are ignored
            // and leave the fragment attached.
            if (requestCode != this.requestCode || listener == null) return;
            // The fragment removes itself before notifying, so it answers at most once.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode == Activity.RESULT_OK) {
                listener.onRetry();
            } else {
                listener.onDenied();
            }
        }
    }
}
