/*
 * Builds each page's view in code: a vertical layout, centred horizontally, holding a numbered
 * title above the step image decoded from its file.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A guide page: the step's title above its image.
 */
public class GuidePageView implements PageProvider {

    @Override
    public View createView(ViewGroup container, GuidePage page) {
        LinearLayout layout = new LinearLayout(container.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(container.getContext());
        // Step 2 with title "Allow" shows as "2. Allow".
        title.setText(page.step + ". " + page.title);
        layout.addView(title);
        ImageView image = new ImageView(container.getContext());
        // Decoded at full size on the calling thread; a file that can't be decoded gives null, and
        // the image view shows nothing.
        image.setImageBitmap(BitmapFactory.decodeFile(page.imagePath));
        // Keeps the image's aspect ratio when the view is sized.
        image.setAdjustViewBounds(true);
        layout.addView(image);
        return layout;
    }
}
