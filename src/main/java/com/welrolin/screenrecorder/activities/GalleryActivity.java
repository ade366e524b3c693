/*
 * Full-screen viewer for one image file. startWithPath packs the path and three flags into the
 * intent, and onCreate decodes the file into a black, fit-centre ImageView that closes when
 * tapped. Only when the editable flag is set does it overlay an Edit button that passes the same
 * path to ImageEditActivity and closes this screen.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalralin.instashot.ImageEditActivity;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.picker.MediaFileInfo;

import java.util.List;

/** Shows a screenshot full screen; opened from the screenshots list, its Edit button opens the photo editor on it. */
public class GalleryActivity extends Activity {
    static final String EXTRA_PATH = "GalleryImagePath";

    /**
     * editable, fromPage and fromResult tell where the picture was opened from; they travel with
     * the intent.
     */
    public static void startWithPath(Context context, String path, boolean editable, int fromPage, boolean fromResult) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra("GalleryEditable", editable);
        intent.putExtra("GalleryFromPage", fromPage);
        intent.putExtra("GalleryFromResult", fromResult);
        // A context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK; startActivity would throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the picture of the list item tapped. */
    public static void startFromFileInfo(Context context, List<MediaFileInfo> items, MediaFileInfo selected) {
        // The tapped item opens with editing allowed, fromPage 0 and fromResult false.
        startWithPath(context, selected.getPath(), true, 0, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        // decodeFile returns null for a missing or undecodable file. The screen then closes at
        // once instead of showing an empty black view.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH));
        if (bitmap == null) {
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(v -> finish());
        // The extra defaults to false, so an intent without it shows no Edit button.
        if (getIntent().getBooleanExtra("GalleryEditable", false)) {
            // a shot of the list opens in the photo editor
            Button edit = new Button(this);
            edit.setId(R.id.gallery_edit);
            edit.setText(R.string.edit);
            edit.setOnClickListener(v -> {
                // The editor starts first, then finish removes this viewer, so backing out of the
                // editor does not return to it.
                ImageEditActivity.start(this, getIntent().getStringExtra(EXTRA_PATH));
                finish();
            });
            // addContentView lays the button over the ImageView set above. The FrameLayout params
            // pin it to the bottom centre.
            addContentView(edit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }
}
