package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo editor's screen: opened on one picture, its path in "Key.File.Paths".
 */
public class ImageEditActivity extends BaseActivity {
    private ImageView imageView;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        ArrayList<String> paths = new ArrayList<>(1);
        paths.add(Uri.fromFile(new File(path)).toString());
        intent.putExtra("Key.File.Path", paths.get(0));
        intent.putStringArrayListExtra("Key.File.Paths", paths);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("Key.File.Paths");
        if (paths != null && !paths.isEmpty()) {
            imageView.setImageURI(Uri.parse(paths.get(0)));
        }
    }

    /** A purchase changed whether ads show; the screen shows none of its own. */
    public void updateAdsState() {
    }
}
