/*
 * Binds saved RTMPServerInfo rows and turns taps into listener calls. The adapter never changes a
 * server's selected flag itself: it only remembers the tapped row in selectedIndex, and the tick
 * shown follows each server's isSelected, so it changes only after the listener updates the
 * servers and the rows are bound again. Every click handler looks up its row by the holder's
 * current adapter position, so rows moved since binding still report the right server.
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
import com.welrolin.screenrecorder.live.rtmp.bean.RTMPServerInfo;

import java.util.List;

/**
 * Rows of saved RTMP servers. Tapping the selected row picks it; tapping another row moves the
 * selection there; each row has an edit and a delete button.
 */
public class RTMPServerAdapter extends RecyclerView.Adapter<RTMPServerAdapter.ServerHolder> {

    public interface OnServerActionListener {
        void onServerClick(int position);

        /** The server at fromPos becomes selected, the one at toPos is cleared. */
        void onSelectChanged(int fromPos, int toPos);

        void onServerDelete(RTMPServerInfo bean);

        void onServerEdit(RTMPServerInfo bean, int position);
    }

    private final List<RTMPServerInfo> servers;
    private final Context context;
    private OnServerActionListener listener;
    /**
     * -1 means no row is marked; getSelectedIndex then reads the servers' own flags.
     */
    private int selectedIndex = -1;

    public RTMPServerAdapter(List<RTMPServerInfo> servers, Context context) {
        this.servers = servers;
        this.context = context;
    }

    public void setListener(OnServerActionListener listener) {
        this.listener = listener;
    }

    /** The row last marked selected, else the first selected server of the list, else 0. */
    public int getSelectedIndex() {
        // A mark that is out of range, such as 5 after the list shrank to 3 rows, is ignored and
        // the flags are read instead.
        if (selectedIndex >= 0 && selectedIndex < servers.size()) {
            return selectedIndex;
        }
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).isSelected()) {
                return i;
            }
        }
        // 0 is also the answer for an empty list, where it names no row.
        return 0;
    }

    public void setSelectedIndex(int index) {
        // Same effect as updateSelectedIndex.
        selectedIndex = index;
    }

    /** -1 forgets the marked row, so the selection is read from the servers again. */
    public void updateSelectedIndex(int index) {
        selectedIndex = index;
    }

    @NonNull
    @Override
    public ServerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServerHolder(LayoutInflater.from(context).inflate(R.layout.item_rtmp_server, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ServerHolder holder, int position) {
        final RTMPServerInfo server = servers.get(position);
        holder.nameText.setText(server.getName());
        holder.urlText.setText(server.getUrl());
        holder.selectView.setSelected(server.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time; the one passed to onBindViewHolder would be
                // stale after rows are inserted or removed.
                int pos = holder.getAdapterPosition();
                // A position of -1 comes while the row is being removed or before layout, so such
                // a tap is dropped.
                if (listener == null || pos < 0) {
                    return;
                }
                if (servers.get(pos).isSelected()) {
                    listener.onServerClick(pos);
                } else {
                    // Read before selectedIndex changes, so it is the old selection: tapping row 2
                    // while row 0 is selected marks 2 and calls onSelectChanged(2, 0).
                    int previous = getSelectedIndex();
                    selectedIndex = pos;
                    listener.onSelectChanged(pos, previous);
                }
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos >= 0) {
                    listener.onServerEdit(servers.get(pos), pos);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos >= 0) {
                    listener.onServerDelete(servers.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class ServerHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView urlText;
        final ImageView selectView;
        final View editView;
        final View deleteView;

        ServerHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.server_name_tv);
            urlText = itemView.findViewById(R.id.server_url_tv);
            selectView = itemView.findViewById(R.id.server_select_iv);
            editView = itemView.findViewById(R.id.server_edit_iv);
            deleteView = itemView.findViewById(R.id.server_delete_iv);
        }
    }
}
