/*
 * Adds text in a full editor through the text panel, using the shared helpers to open the editor,
 * switch between the font, colour and alignment tabs and tap their rows. It checks that each
 * choice reaches the selected text item, and that apply closes the panel and leaves one text item
 * holding the typed words.
 */
package com.jalralin.instashot.fragment.video;

import static com.jalralin.instashot.fragment.video.EditorMediaScreens.click;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.open;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.openEditor;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Layout;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.welrolin.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ColorPalette;
import unnamed.FragmentHelper;

/** Adding text: typed, then given a font, a colour and an alignment, and kept on apply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMediaTextTest {

    @Test
    public void typedTextTakesFontColourAndAlignmentAndStaysOnApply() {
        AppCompatActivity editor = openEditor();
        // Once the panel is open, typing into its field reaches the selected text item.
        open(editor, VideoTextFragment.class, null);

        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Hello");
        TextItem text = ItemManager.getInstance(editor).getSelectedTextItem();
        assertEquals("Hello", text.getText());

        click(editor, R.id.text_font_btn);
        // tapRow lays the list out, scrolls to the row and taps the row's only child when it has
        // one.
        tapRow(editor.findViewById(R.id.font_recyclerView), 2);
        assertEquals("BEBAS.ttf", text.getFontName());

        click(editor, R.id.text_color_btn);
        tapRow(editor.findViewById(R.id.recycler_view), 3);
        assertEquals(ColorPalette.colors[3], text.getTextColor());

        click(editor, R.id.text_align_btn);
        click(editor, R.id.text_align_center);
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getAlignment());

        click(editor, R.id.btn_apply);
        // Apply removes the text panel, and the count shows the text was kept exactly once.
        assertNull(FragmentHelper.findFragment(editor, VideoTextFragment.class));
        assertEquals(1, ItemManager.getInstance(editor).getTextItemCount());
        assertEquals("Hello", ((TextItem) ItemManager.getInstance(editor).getTextItems().get(0)).getText());
    }
}
