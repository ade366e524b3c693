/*
 * Shows a list of MediaEntry items as expandable FAQ rows plus rows that lead to a next page,
 * choosing the layout by each entry's index. Tapping a row's container or arrow runs onClick,
 * which either asks the hosting RTMPHelpActivity to show its next page or flips the entry's
 * checked state and rebinds every row. Expanding a flagged entry also clears its flag and saves a
 * preference so that prompt stops being marked. Checked and flagged state lives on the MediaEntry
 * objects themselves, so the list passed in is changed in place.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.beans.MediaEntry;
import com.welrolin.screenrecorder.live.rtmp.activity.RTMPHelpActivity;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<MediaEntry> items;
    private LayoutInflater inflater;

    /**
     * Built lazily by prepareYoutubeSteps; each stays null until that method runs.
     */
    private String youtubeStep1Text;
    private String youtubeStep3Text;
    private String youtubeStep4Text;

    public FaqAdapter(Context context, List<MediaEntry> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The entry's index doubles as the view type: 1 selects the next-page layout in
     * onCreateViewHolder and every other value the FAQ layout. onBindViewHolder casts the holder
     * by the same test, so the two checks must stay in step.
     */
    @Override
    public int getItemViewType(int position) {
        MediaEntry mediaEntry = items.get(position);
        return mediaEntry.getIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemView;
        if (viewType != 1) {
            View inflate = inflater.inflate(R.layout.item_faq, parent, false);
            itemView = new FaqViewHolder(inflate);
        } else {
            View inflate = inflater.inflate(R.layout.item_faq_next_page, parent, false);
            itemView = new NextPageViewHolder(inflate);
        }
        return itemView;
    }

    public String getYoutubeStep1Text() {
        return youtubeStep1Text;
    }

    public String getYoutubeStep3Text() {
        return youtubeStep3Text;
    }

    public String getYoutubeStep4Text() {
        return youtubeStep4Text;
    }

    /**
     * Each text is built only while it is still empty, so repeated calls keep the first result.
     * Each one joins a localized step string with a fixed suffix after a space.
     */
    public void prepareYoutubeSteps() {
        if (TextUtils.isEmpty(youtubeStep1Text)) {
            youtubeStep1Text = context.getString(R.string.how_stream_on_youtube_step1) + " (http://youtube.com/)";
        }
        if (TextUtils.isEmpty(youtubeStep3Text)) {
            youtubeStep3Text = context.getString(R.string.how_stream_on_youtube_step3) + " rtmp://a.rtmp.youtube.com/live2";
        }
        if (TextUtils.isEmpty(youtubeStep4Text)) {
            youtubeStep4Text = context.getString(R.string.how_stream_on_youtube_step4) + " xxxx-xxxx-xxxx-xxxx-xxxx";
        }
    }

    /**
     * Colors only the first occurrence found by indexOf, spanning highlightText's length from
     * there. For example, "abc def" with "def" colors characters 4 up to 7. The view's selection
     * highlight color is set as well.
     */
    public void highlightText(TextView textview, String fullText, String highlightText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int length = highlightText.length();
        int start = fullText.indexOf(highlightText);
        builder.append(fullText);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FF630F)), start, start + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textview.setText(builder);
        textview.setHighlightColor(Color.parseColor("#ffffffff"));
    }

    /**
     * The tag and click listener are set again on every bind because holders are reused for other
     * entries. The tag is how onClick finds the tapped entry.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaEntry mediaEntry = items.get(position);
        if (mediaEntry.getIndex() == 1) {
            NextPageViewHolder pageHolder = (NextPageViewHolder) holder;
            pageHolder.titleView.setText(mediaEntry.getName());
            pageHolder.unfoldIcon.setTag(mediaEntry);
            pageHolder.unfoldIcon.setOnClickListener(this);
            pageHolder.contentLayout.setTag(mediaEntry);
            pageHolder.contentLayout.setOnClickListener(this);
        } else {
            FaqViewHolder faqHolder = (FaqViewHolder) holder;
            faqHolder.titleView.setText(mediaEntry.getName());
            faqHolder.reasonView.setText(mediaEntry.getPath());
            // Expanded rows use the highlight color, show the reason and divider, swap to the
            // collapse arrow and always hide the new badge. Collapsed rows show the badge only
            // while the entry is flagged.
            if (mediaEntry.isChecked()) {
                faqHolder.titleIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_FF630F)));
                faqHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_FF630F));
                faqHolder.reasonLayout.setVisibility(View.VISIBLE);
                faqHolder.divider.setVisibility(View.VISIBLE);
                faqHolder.unfoldIcon.setImageResource(R.drawable.ic_collapse);
                faqHolder.newBadge.setVisibility(View.GONE);
            } else {
                faqHolder.titleIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_bebebe)));
                faqHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
                faqHolder.reasonLayout.setVisibility(View.GONE);
                faqHolder.divider.setVisibility(View.GONE);
                faqHolder.unfoldIcon.setImageResource(R.drawable.ic_unfold);
                faqHolder.newBadge.setVisibility(mediaEntry.isFlagged() ? View.VISIBLE : View.GONE);
            }
            faqHolder.unfoldIcon.setTag(mediaEntry);
            faqHolder.unfoldIcon.setOnClickListener(this);
            faqHolder.contentLayout.setTag(mediaEntry);
            faqHolder.contentLayout.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the arrow and the row container are handled, and the entry comes from the view tag set
     * in onBindViewHolder. For next-page entries the context must be an RTMPHelpActivity, or the
     * cast throws.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unfold_iv || v.getId() == R.id.content_rl) {
            MediaEntry mediaEntry = (MediaEntry) v.getTag();
            if (mediaEntry.getIndex() == 1) {
                ((RTMPHelpActivity) context).showNextPage(true);
                return;
            }
            // Collapsing leaves the flag alone; only expanding calls dismissPrompt.
            // notifyDataSetChanged then rebinds every row so colors, arrow and badge follow the
            // new state.
            if (mediaEntry.isChecked()) {
                mediaEntry.setChecked(false);
            } else {
                mediaEntry.setChecked(true);
                dismissPrompt(mediaEntry);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns at once for unflagged entries. Otherwise the preference key is picked by the entry's
     * position in items or by its title matching a string resource, tested in order, so the first
     * matching branch wins. For example, an entry at position 1 whose title is the
     * personal-info-security string still clears ShowPersonalInfoSecurity. An entry that matches
     * none of the three only loses its flag in memory.
     */
    private void dismissPrompt(MediaEntry mediaEntry) {
        if (!mediaEntry.isFlagged()) {
            return;
        }
        Resources resources = context.getResources();
        String title = mediaEntry.getName();
        int index = items.indexOf(mediaEntry);
        if (index == 0 || title.equals(resources.getString(R.string.personal_info_security))) {
            PrefsUtils.getPreferences(context).edit().putBoolean("ShowPersonalInfoSecurity", false).apply();
        } else if (index == 1 || title.equals(resources.getString(R.string.system_notification_sensitive_tips))) {
            PrefsUtils.getPreferences(context).edit().putBoolean("ShowSystemPermissionPrompts", false).apply();
        } else if (index == 2 || title.equals(resources.getString(R.string.acquire_cast_permission))) {
            PrefsUtils.getPreferences(context).edit().putBoolean("ShowSystemCastPrompts", false).apply();
        }
        mediaEntry.setFlagged(false);
    }

    /**
     * Holds the views of an expandable FAQ row, looked up once at creation.
     */
    private class FaqViewHolder extends RecyclerView.ViewHolder {
        private View contentLayout;
        private TextView titleView;
        private TextView reasonView;
        private View newBadge;
        private ImageView unfoldIcon;
        private ImageView titleIcon;
        private View divider;
        private View reasonLayout;

        private FaqViewHolder(View inflate) {
            super(inflate);
            contentLayout = inflate.findViewById(R.id.content_rl);
            titleView = inflate.findViewById(R.id.title_tv);
            newBadge = inflate.findViewById(R.id.new_iv);
            reasonView = inflate.findViewById(R.id.reason_tv);
            unfoldIcon = inflate.findViewById(R.id.unfold_iv);
            titleIcon = inflate.findViewById(R.id.title_ic);
            divider = inflate.findViewById(R.id.divider_line);
            reasonLayout = inflate.findViewById(R.id.reason_rl);
        }
    }

    /**
     * Holds the views of a row that opens the next page; unlike the FAQ row it has no reason area,
     * divider or badge.
     */
    private class NextPageViewHolder extends RecyclerView.ViewHolder {
        private View contentLayout;
        private TextView titleView;
        private ImageView unfoldIcon;
        private ImageView titleIcon;

        public NextPageViewHolder(@NonNull View inflate) {
            super(inflate);
            contentLayout = inflate.findViewById(R.id.content_rl);
            titleView = inflate.findViewById(R.id.title_tv);
            unfoldIcon = inflate.findViewById(R.id.unfold_iv);
            titleIcon = inflate.findViewById(R.id.title_ic);
        }
    }
}
