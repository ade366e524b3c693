/*
 * Hosts the text font, colour and alignment panels one after another in a bare AppCompat activity.
 * It checks that a tap in each panel changes the one text item the item manager has selected. The
 * item is set up before any panel opens, and each panel replaces the one before it in the same
 * container.
 */
package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.welrolin.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ColorPalette;

/** The text's font, colour and alignment panels change the selected text item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMediaTextPanelsTest {

    /**
     * Swaps the panel into the container, then measures and lays out the whole window at 720x1280,
     * so recycler views bind their rows and view holders can be found right away.
     */
    private static void show(AppCompatActivity host, int box, Fragment panel) {
        host.getSupportFragmentManager().beginTransaction().replace(box, panel).commitNow();
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    @Test
    public void theFontColourAndAlignmentPanelsSetTheSelectedText() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup because an AppCompatActivity needs such a theme
        // when it is created.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity host = controller.setup().get();
        // A container with a generated id gives the panels a place to be shown in.
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);

        TextItem text = new TextItem(host);
        text.setLayoutWidth(720);
        text.setLayoutHeight(720);
        text.setText("Hello");
        // The item gets its size and text before init runs.
        text.init();
        ItemManager items = ItemManager.getInstance(host);
        // The item manager is shared, so items from earlier tests are released before this one is
        // added and selected.
        items.release();
        items.addItem(text);
        items.selectItem(text);

        show(host, box.getId(), new VideoTextFontPanel());
        RecyclerView fonts = host.findViewById(R.id.font_recyclerView);
        // Font row 2 is BEBAS.ttf; both the item's font name and its style's font path change.
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("BEBAS.ttf", text.getFontName());
        assertTrue(text.getTextStyle().getFont().endsWith("BEBAS.ttf"));

        show(host, box.getId(), new ItemStyleFragment());
        RecyclerView colours = host.findViewById(R.id.recycler_view);
        ((android.view.ViewGroup) colours.findViewHolderForAdapterPosition(3).itemView).getChildAt(0).performClick();
        assertEquals(ColorPalette.colors[3], text.getTextColor());
        assertEquals(ColorPalette.colors[3], text.getTextStyle().getTextColor());

        show(host, box.getId(), new VideoTextAlignFragment());
        host.findViewById(R.id.text_align_center).performClick();
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getAlignment());
        assertTrue(host.findViewById(R.id.text_align_center).isSelected());
    }
}
