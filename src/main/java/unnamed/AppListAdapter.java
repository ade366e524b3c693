/*
 * Binds a list of AppInfo entries into rows inflated from one layout, each showing an app title
 * and icon next to an audio-capture icon. setEmptyMode switches every row to show only the empty
 * icon instead. RecyclerView rebinds only when notified, so the caller must notify the adapter
 * after changing the mode for visible rows to update.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.beans.AppInfo;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<AppInfo> items;
    private LayoutInflater inflater;
    /**
     * When true, rows hide their content and show only the empty icon. The row count still comes
     * from items, so empty mode with an empty list shows no rows at all.
     */
    private boolean emptyMode;

    public AppListAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setEmptyMode(boolean emptyMode) {
        this.emptyMode = emptyMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_internal_audio, parent, false);
        return new InternalAudioViewHolder(inflate);
    }

    /**
     * All four visibilities are set on every bind because a holder may be recycled from a row
     * bound in the other mode. A null entry leaves the title and icon from whatever the holder
     * showed before.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InternalAudioViewHolder innerHolder = (InternalAudioViewHolder) holder;
        if (emptyMode) {
            innerHolder.platformIcon.setVisibility(View.GONE);
            innerHolder.platformName.setVisibility(View.GONE);
            innerHolder.internalAudioIcon.setVisibility(View.GONE);
            innerHolder.emptyIcon.setVisibility(View.VISIBLE);
        } else {
            innerHolder.platformIcon.setVisibility(View.VISIBLE);
            innerHolder.platformName.setVisibility(View.VISIBLE);
            innerHolder.internalAudioIcon.setVisibility(View.VISIBLE);
            innerHolder.emptyIcon.setVisibility(View.GONE);
            AppInfo appInfo = items.get(position);
            if (appInfo != null) {
                innerHolder.platformName.setText(appInfo.getTitle());
                innerHolder.platformIcon.setImageDrawable(appInfo.getIcon());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the four views of a row, looked up once when the row is inflated rather than on every
     * bind.
     */
    private class InternalAudioViewHolder extends RecyclerView.ViewHolder {
        private TextView platformName;
        private ImageView platformIcon;
        private ImageView internalAudioIcon;
        private ImageView emptyIcon;

        private InternalAudioViewHolder(View inflate) {
            super(inflate);
            platformName = inflate.findViewById(R.id.platform_tv);
            platformIcon = inflate.findViewById(R.id.platform_iv);
            internalAudioIcon = inflate.findViewById(R.id.capture_internal_audio_iv);
            emptyIcon = inflate.findViewById(R.id.empty_iv);
        }
    }
}
