/*
 * Builds one FAQ page: a vertical list where each entry pairs a question title with its reasons
 * joined into a single text. The page type arrives as a string argument, read in onCreate and
 * compared in selectResourceArrays against five localized category names to pick parallel title
 * and reason array resources; any other value gets every entry. buildItems turns each pair of
 * arrays into an entry, and applyPrivacySetting sets the flag of privacy entries from stored
 * preferences before setupList hands the list to the adapter.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.beans.MediaEntry;
import com.welrolin.screenrecorder.utils.FirstItemTopDecoration;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class FaqChildFragment extends BaseFragment {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Created once per fragment instance, so it outlives the view and must be cleared before each
     * rebuild.
     */
    private List<MediaEntry> items;
    /**
     * Parallel to reasonResIds: index i of both arrays describes the same entry, so both must keep
     * the same length and order.
     */
    private int[] titleResIds = null;
    private int[] reasonResIds = null;
    private int selectedIndex = -1;
    private FaqAdapter adapter;
    private String childType = "";

    public FaqChildFragment() {
        items = new ArrayList<>();
    }

    /**
     * The same key is read back in onCreate; the type should be one of the localized category
     * names, or the page falls through to the full list.
     */
    public static FaqChildFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("FAQChildType", type);
        FaqChildFragment fragment = new FaqChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays the empty default when no arguments were set, which selects the full list.
            childType = bundle.getString("FAQChildType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq_child, container, false);
        this.bindViews(view);

        this.setupList();
        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    private void setupList() {
        Resources res = getResources();

        // onCreateView runs again whenever the view is recreated while items survives, so without
        // this clear every entry would be appended twice.
        items.clear();

        this.selectResourceArrays();

        this.buildItems(res);

        adapter = new FaqAdapter(context, items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        FirstItemTopDecoration topDecoration = new FirstItemTopDecoration(context, LinearLayout.VERTICAL, layoutManager);
        recyclerView.addItemDecoration(topDecoration);
        recyclerView.setAdapter(adapter);

        if (selectedIndex >= 0) {
            items.get(selectedIndex).setChecked(true);
            adapter.notifyDataSetChanged();
        }
    }

    private void selectResourceArrays() {
        // Matching is exact against the localized name, so the string given to newInstance must
        // come from the same resources. The final branch joins all five categories in the order
        // crash, sound, video, record, privacy, which puts the three privacy entries at indices 12
        // to 14 rather than 0 to 2.
        if (childType.equals(this.getString(R.string.sound))) {
            titleResIds = new int[]{R.array.no_sound_in_video, R.array.can_not_record_internal_audio, R.array.one_side_sound_only};
            reasonResIds = new int[]{R.array.no_sound_in_video_reason, R.array.can_not_record_internal_audio_reason, R.array.one_side_sound_only_reason};
        } else if (childType.equals(this.getString(R.string.crash))) {
            titleResIds = new int[]{R.array.crash_when_recording};
            reasonResIds = new int[]{R.array.crash_when_recording_reason};
        } else if (childType.equals(getString(com.jalralin.instashot.R.string.video))) {
            titleResIds = new int[]{R.array.video_divided_several, R.array.record_video_black, R.array.video_duration_less_than_recording_duration, R.array.video_bad_when_share, R.array.video_direction_fix};
            reasonResIds = new int[]{R.array.video_divided_several_reason, R.array.record_video_black_reason, R.array.video_duration_less_than_recording_duration_reason, R.array.video_bad_when_share_reason, R.array.video_direction_fix_reason};
        } else if (childType.equals(getString(com.jalralin.instashot.R.string.record))) {
            titleResIds = new int[]{R.array.start_now_no_response, R.array.record_failed_on_xiaomi, R.array.error_occur_when_recording};
            reasonResIds = new int[]{R.array.start_now_no_response_reason, R.array.record_failed_on_xiaomi_reason, R.array.error_occur_when_recording_reason};
        } else if (childType.equals(this.getString(R.string.privacy))) {
            titleResIds = new int[]{R.array.personal_info_security, R.array.system_notification_sensitive_tips, R.array.acquire_cast_permission};
            reasonResIds = new int[]{R.array.personal_info_security_reason, R.array.system_notification_sensitive_tips_reason, R.array.acquire_cast_permission_reason};
        } else {
            titleResIds = new int[]{R.array.crash_when_recording, R.array.no_sound_in_video, R.array.can_not_record_internal_audio, R.array.one_side_sound_only, R.array.video_divided_several, R.array.record_video_black, R.array.video_duration_less_than_recording_duration, R.array.video_bad_when_share, R.array.video_direction_fix, R.array.start_now_no_response, R.array.record_failed_on_xiaomi, R.array.error_occur_when_recording, R.array.personal_info_security, R.array.system_notification_sensitive_tips, R.array.acquire_cast_permission};
            reasonResIds = new int[]{R.array.crash_when_recording_reason, R.array.no_sound_in_video_reason, R.array.can_not_record_internal_audio_reason, R.array.one_side_sound_only_reason, R.array.video_divided_several_reason, R.array.record_video_black_reason, R.array.video_duration_less_than_recording_duration_reason, R.array.video_bad_when_share_reason, R.array.video_direction_fix_reason, R.array.start_now_no_response_reason, R.array.record_failed_on_xiaomi_reason, R.array.error_occur_when_recording_reason, R.array.personal_info_security_reason, R.array.system_notification_sensitive_tips_reason, R.array.acquire_cast_permission_reason};
        }
    }

    /**
     * Each title array contributes only its first element, and each reason element becomes one
     * bullet: reasons {"A", "B"} give "- A\r\n\r\n- B", with no separator before the first because
     * the builder is still empty. An empty title array ends the loop with break, so every later
     * entry is dropped too.
     */
    private void buildItems(Resources res) {
        for (int i = 0; i < titleResIds.length; i++) {
            String[] titleArray = res.getStringArray(titleResIds[i]);
            String[] reasonArray = res.getStringArray(reasonResIds[i]);
            if (titleArray.length < 1) {
                break;
            }

            String title = titleArray[0];
            StringBuilder reason = new StringBuilder();
            for (String str : reasonArray) {
                if (!TextUtils.isEmpty(reason.toString())) {
                    reason.append("\r\n\r\n");
                }
                reason.append("- ").append(str);
            }

            MediaEntry entry = new MediaEntry(title, reason.toString(), false);
            // The array index is passed because the privacy page picks its preference key by
            // position.
            applyPrivacySetting(entry, i);
            items.add(entry);
        }
    }

    /**
     * On the privacy page the index picks the preference key, matching the order of the privacy
     * arrays; in the full list those entries sit elsewhere, so they are found by comparing the
     * title with the string resources. Every key defaults to true when never stored.
     */
    private void applyPrivacySetting(@NonNull MediaEntry entry, int index) {
        boolean enable = false;
        if (childType.equals(getString(R.string.privacy))) {
            if (index == 0) {
                enable = PrefsUtils.getPreferences(context).getBoolean("ShowPersonalInfoSecurity", true);
            } else if (index == 1) {
                enable = PrefsUtils.getPreferences(context).getBoolean("ShowSystemPermissionPrompts", true);
            } else if (index == 2) {
                enable = PrefsUtils.getPreferences(context).getBoolean("ShowSystemCastPrompts", true);
            }
            entry.setFlagged(enable);
        } else if (childType.equals(getString(R.string.picker_all))) {
            Resources res = getResources();
            String title = entry.getName();
            if (title.equals(res.getString(R.string.personal_info_security))) {
                enable = PrefsUtils.getPreferences(context).getBoolean("ShowPersonalInfoSecurity", true);
            } else if (title.equals(res.getString(R.string.system_notification_sensitive_tips))) {
                enable = PrefsUtils.getPreferences(context).getBoolean("ShowSystemPermissionPrompts", true);
            } else if (title.equals(res.getString(R.string.acquire_cast_permission))) {
                enable = PrefsUtils.getPreferences(context).getBoolean("ShowSystemCastPrompts", true);
            }
            entry.setFlagged(enable);
        }
    }
}
