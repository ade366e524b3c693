/*
 * Adapter for a list of option labels that marks one row as selected. On a tap it saves the tapped
 * index to shared preferences under the key preferenceKey picks for its type, redraws all rows,
 * and reports the index to the listener. The saved value is the row position, not the label.
 */
package com.welrolin.screenrecorder.live.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.util.List;

/**
 * Rows of an OptionPickerDialog. A pick saves its index under the option type's key (resolution
 * per live mode, bitrate, fps, orientation), then tells the listener.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    public interface OptionListener {
        void onOptionSelected(int position);
    }

    private final Context context;
    private final List<String> options;
    private final int optionType;
    /**
     * Index of the highlighted row. It is not range-checked, so a value such as -1 leaves every
     * row unselected.
     */
    private int selectedIndex;
    private OptionListener optionListener;

    public OptionAdapter(Context context, List<String> options, int optionType, int selectedIndex) {
        this.context = context;
        this.options = options;
        this.optionType = optionType;
        this.selectedIndex = selectedIndex;
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /** The preference a pick of this type is saved under; the resolution key follows the live mode. */
    static String preferenceKey(int optionType) {
        switch (optionType) {
            case 0:
                // The key is chosen when a pick is saved. With getBitrate() at 1, a resolution
                // pick goes to LiveRtmpResolution; otherwise it goes to LiveResolution.
                return ScreenRecorderApp.getInstance().getBitrate() == 1 ? "LiveRtmpResolution" : "LiveResolution";
            case 1:
                return "LiveBitrate";
            case 2:
                return "LiveFps";
            // Type 3 and any other unlisted value fall through to this key.
            default:
                return "LiveOrientation";
        }
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final OptionHolder holder, int position) {
        holder.optionText.setText(options.get(position));
        holder.optionText.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, because rows may
                // have moved. A negative value means the row is no longer in the adapter, so the
                // tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos < 0) {
                    return;
                }
                selectedIndex = pos;
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putInt(preferenceKey(optionType), pos).apply();
                // Every row is rebound so the previously selected row loses its highlight.
                notifyDataSetChanged();
                if (optionListener != null) {
                    optionListener.onOptionSelected(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return options == null ? 0 : options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView optionText;

        OptionHolder(View itemView) {
            super(itemView);
            optionText = itemView.findViewById(R.id.option_tv);
        }
    }
}
