/*
 * Shows the option labels for one recording setting and keeps the chosen index in shared
 * preferences. The int type picks the preference key that is read and written: 0 resolution, 1
 * quality, 2 FPS, 3 orientation and 4 countdown. Because of this, readSavedValue and saveValue
 * must keep the same mapping. The constructor loads the saved index and bindItem marks that row.
 * onClick checks a tap, saves the new index, redraws every row and then reports the index to the
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.ResolutionOptions;

import java.util.List;

/**
 * Recording parameters, such as resolution, quality, FPS
 * RecyclerView adapter for list of parameter options
 */
public class ParameterAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<String> items;
    private OnParamSelectedListener listener;

    /**
     * the param type
     */
    private int type = 0;
    /**
     * Index of the marked row, compared directly with adapter positions in bindItem. It comes from
     * preferences, so a stored value at or past items.size() marks no row at all.
     */
    private int selectedIndex;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createHolder is the only place holders are built, and it always
        // returns a ParameterHolder.
        bindItem((ParameterHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The view type is ignored, so every row uses the same layout.
        return createHolder(parent, type);
    }

    public ParameterAdapter(Context context, List<String> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
        // This must run after type is assigned, because readSavedValue switches on type to choose
        // the preference key.
        selectedIndex = readSavedValue();
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnParamSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * read saved value for this style from {@link PrefsUtils#getPreferences}
     *
     * @return the saved selectedIndex
     */
    private int readSavedValue() {
        // Each type maps to its own preference key; an unknown type falls through and selects
        // index 0. The countdown default is 5, and resolution defaults to 5 (360P) on both screen
        // classes.
        SharedPreferences preferences = null;
        switch (type) {
            case 4:
                return PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("CountdownBeforeStart", 5);
            case 2:
                preferences = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext());
                return preferences.getInt("Fps", 0);
            case 3:
                return PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("Orientation", 0);
            case 1:
                preferences = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext());
                return preferences.getInt("Quality", 0);
            case 0:
                preferences = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext());
                return preferences.getInt("Resolution", 5);
        }
        return 0;
    }

    /**
     * save selected selectedIndex
     *
     * @param index the selected index
     */
    private void saveValue(int index) {
        // Types outside 0–4 persist nothing, yet onClick still updates selectedIndex in memory.
        // apply() queues the write instead of blocking the caller.
        switch (type) {
            case 2:
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putInt("Fps", index).apply();
                break;
            case 3:
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putInt("Orientation", index).apply();
                break;
            case 1:
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putInt("Quality", index).apply();
                break;
            case 0:
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putInt("Resolution", index).apply();
                break;
            case 4:
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putInt("CountdownBeforeStart", index).apply();
        }
    }

    /**
     * Rereads the stored index for this type and rebinds every row, so changes written through the
     * same preferences become visible.
     */
    public void refresh() {
        selectedIndex = readSavedValue();
        notifyDataSetChanged();
    }

    public ParameterHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_record_parameter, parent, false);
        return new ParameterHolder(v);
    }

    public void bindItem(ParameterHolder holder, int position) {
        if (items == null || items.isEmpty())
            return;

        // The position is kept as the tag because one listener, this adapter, serves all rows, and
        // onClick reads the tag back to learn which row was tapped.
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
        holder.label.setText(items.get(position));

        if (selectedIndex == position) {
            // Drawable level 1 marks the selected row and level 0 the rest. Both branches set it
            // because holders are recycled and may still carry the previous row's level.
            holder.statusIcon.getDrawable().setLevel(1);
        }else{
            holder.statusIcon.getDrawable().setLevel(0);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the row container are handled; any other view id is ignored.
        if (view.getId() == R.id.container_ll) {
            Activity activity = MainActivity.getActivityFromView(view);
            int newIndex = (Integer) view.getTag();
            // For resolution, the tapped position is looked up in ResolutionOptions. A value of
            // 480 or more, such as 720, goes through popupVipDialog, and if that returns true the
            // tap is dropped before anything is saved. A value such as 360 skips the check.
            if (type == 0) {
                int value = ResolutionOptions.getResolutionValues()[newIndex];
                if (value >= 480 && MainActivity.popupVipDialog(activity))
                    return;
            }
            if (newIndex != selectedIndex) {
                if (items == null || items.isEmpty())
                    return;
                // Clamps the tag into 0..size-1. For example, a tag of 7 with 5 items becomes 4,
                // and -1 becomes 0.
                newIndex = Math.min(items.size() - 1, Math.max(newIndex, 0));
                // The value is saved before selectedIndex changes and the list is redrawn, so a
                // later refresh reads the same index.
                saveValue(newIndex);
                selectedIndex = newIndex;
                notifyDataSetChanged();
            }
            // The listener also fires when the already-selected row is tapped again, so a repeated
            // choice still reaches the caller.
            if (listener != null)
                listener.onSelected(newIndex);
        }
    }

    /**
     * Caches the container, status icon and label found by id in each inflated row.
     */
    public class ParameterHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView statusIcon;
        public View container;

        public ParameterHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container_ll);
            statusIcon = itemView.findViewById(R.id.iv_select_status);
            label = itemView.findViewById(R.id.item_tv);
        }
    }


    /**
     * Receives the index after it has been clamped and saved, or the unchanged index when the same
     * row is tapped again.
     */
    public interface OnParamSelectedListener {
        /**
         * when parameter is chosen
         *
         * @param index selected index
         */
        void onSelected(int index);
    }
}
