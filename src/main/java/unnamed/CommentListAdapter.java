/*
 * Backs a list widget with StreamEndpoint items, showing each as one text line where the URL is
 * drawn in one colour and the stream name follows in white. getView reuses a recycled row through
 * the ViewHolder stored in its tag, or inflates a new one, then bindComment builds the two-colour
 * text. measureItem renders a fresh row off-screen to report its natural width and height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    Context context;
    List<StreamEndpoint> comments;
    private int padding;
    private int maxWidth;

    public CommentListAdapter(Context context, List<StreamEndpoint> comments) {
        this.context = context;
        this.comments = comments;
        padding = DisplayUtils.dpToPx(context, 6.0F);
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    /**
     * Passing null as the recycled view means a new row is inflated on every call; UNSPECIFIED
     * specs let the row take its full content size instead of fitting the parent.
     */
    public Pair<Integer, Integer> measureItem(int position, ViewGroup parent) {
        View child = getView(position, null, parent);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        child.measure(measureSpec, measureSpec);
        return new Pair<>(child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout_* attributes on the layout's root are not
            // applied.
            contentView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
            holder.nameView = (TextView) contentView.findViewById(R.id.comment_name);
            holder.contentView = contentView.findViewById(R.id.bg_content);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // The URL goes first, so its length marks where the colour switches.
        bindComment(holder, position, comments.get(position).getUrl(), comments.get(position).getStreamName());
        return contentView;
    }

    private void bindComment(ViewHolder holder, int position, String url, String streamName) {
        String content = url +streamName;

        SpannableString spanString = new SpannableString(content);
        holder.contentView.setBackgroundResource(R.drawable.bg_live_comment_text);
        // Example: url "ab" and name "cd" give "abcd"; this span covers 0–2 and the next covers
        // 2–4.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF5A623")), 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), url.length(), url.length() +streamName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.nameView.setHighlightColor(Color.parseColor("#ffffffff"));
        holder.nameView.setText(spanString);

    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are inserted or removed.
        return position;
    }

    public static class ViewHolder {
        TextView nameView;
        View contentView;
    }
}
