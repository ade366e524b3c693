/*
 * Shows share targets in a full-width dialog pinned to the bottom of the screen. Its only view is
 * a white four-column RecyclerView grid filled by ProjectShareAdapter. The constructor builds the
 * grid and the window once. getContentHeight measures that grid against the screen width, so the
 * height is known whether or not the dialog is showing. showAllTargets swaps in an adapter for a
 * longer list and shows the dialog if it is not already up.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.share.beans.ShareTarget;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;

import java.util.List;

/**
 * The sheet at the bottom of the share screen: the apps to share with, four a row; the first ones
 * until "more" asks for all of them.
 */
public class ShareDialog extends Dialog {
    private final SceneShareActivity activity;
    private final RecyclerView list;

    public ShareDialog(SceneShareActivity activity, List<ShareTarget> targets, boolean showAll) {
        super(activity);
        this.activity = activity;
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list = new RecyclerView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        list.setAdapter(new ProjectShareAdapter(activity, targets));
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Replaces the default dialog background, so only the white grid is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set after setContentView so the window fills the width and wraps the grid's height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Height of the sheet, measured for the screen's width. */
    public int getContentHeight() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The width is exact and the height unspecified, so the grid reports the height of all its
        // rows; for example, nine targets make three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return list.getMeasuredHeight();
    }

    public void showAllTargets(List<ShareTarget> targets) {
        // Replaces the adapter rather than updating the old one, so the grid rebinds from the new
        // list.
        list.setAdapter(new ProjectShareAdapter(activity, targets));
        if (!isShowing()) show();
    }
}
