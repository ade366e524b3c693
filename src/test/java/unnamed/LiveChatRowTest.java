/*
 * Builds a CommentListAdapter over one StreamEndpoint, with the author in the url field and the
 * message in the stream name. It checks that the row's text joins the two with one color for each
 * part.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveChatRowTest {

    @Test
    public void aChatRowShowsTheAuthorInOrangeAndTheMessageInWhite() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets an AppCompat theme on the application before the adapter inflates its row.
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        List<StreamEndpoint> comments = new ArrayList<>();
        StreamEndpoint comment = new StreamEndpoint();
        comment.setUrl("Ann: ");
        comment.setStreamName("hello");
        comments.add(comment);

        CommentListAdapter adapter = new CommentListAdapter(app, comments);
        TextView row = adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.comment_name);
        Spanned text = (Spanned) row.getText();
        assertEquals("Ann: hello", text.toString());
        // "Ann: " is five characters, so 0 to 5 covers the author and 5 to 10 covers "hello".
        ForegroundColorSpan[] author = text.getSpans(0, 5, ForegroundColorSpan.class);
        ForegroundColorSpan[] message = text.getSpans(5, 10, ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#FFF5A623"), author[0].getForegroundColor());
        // Several color spans may cover the message range; the test checks the last one returned.
        assertEquals(Color.parseColor("#FFFFFFFF"), message[message.length - 1].getForegroundColor());
    }
}
