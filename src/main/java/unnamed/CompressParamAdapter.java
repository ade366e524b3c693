/*
 * Shows a list of compression choices in a RecyclerView with one selected row, and reports taps to
 * an optional listener. onCreateViewHolder inflates an ItemHolder for each row, and bindItem fills
 * it from the CompressParameter at that position. bindItem also tags the row container with its
 * position and routes its clicks back to this adapter's onClick. onClick reads the tag, rejects
 * unsupported entries with a toast, moves selectedIndex and redraws every row, then calls the
 * listener. The mode given at construction decides whether rows show the label with size text or
 * only the tip.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.utils.ToastUtils;
import com.welrolin.screenrecorder.R;

import java.util.List;

public class CompressParamAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * 0 shows the label and size text, dimming unsupported rows; any other value shows only the
     * tip.
     */
    private int mode;
    /**
     * Row drawn as selected; as an int field it starts at 0, so the first row looks selected until
     * setSelectedPosition or a tap changes it.
     */
    private int selectedIndex;
    private List<CompressParameter> items;
    private LayoutInflater inflater;
    private OnItemSelectListener listener;

    public CompressParamAdapter(Context context, List<CompressParameter> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index; an adapter that is already showing rows needs a notify call before
     * the change appears.
     */
    public void setSelectedPosition(int pos) {
        this.selectedIndex = pos;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.container_ll:
                // The tag is the adapter position that bindItem stored when it last bound this
                // row.
                int pos = (int) v.getTag();
                if (items == null || items.isEmpty()) {
                    return;
                }
                CompressParameter param = items.get(pos);
                // An unsupported tap leaves the selection unchanged and does not reach the
                // listener.
                if (param.isUnsupported()) {
                    ToastUtils.showToast(context, context.getString(R.string.unsupport_compress_resolution_tip));
                    return;
                }
                // Tapping the row that is already selected skips the redraw but still notifies the
                // listener below.
                if (pos != selectedIndex) {
                    pos = Math.max(pos, 0);
                    pos = Math.min(items.size() - 1, pos);
                    setSelectedPosition(pos);
                    selectedIndex = pos;
                    // A full refresh is needed so the previously selected row resets its icon to
                    // level 0.
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onItemSelected(pos);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    public ItemHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_compress_parameter, parent, false);
        return new ItemHolder(view);
    }

    public void bindItem(ItemHolder holder, int position) {
        if (items == null || items.isEmpty()) {
            return;
        }
        CompressParameter item = items.get(position);
        // One adapter instance is the click listener for every row; the tag is what tells rows
        // apart in onClick.
        holder.containerView.setTag(position);
        holder.containerView.setOnClickListener(this);
        holder.sizeText.setText(item.getSizeText());
        if (mode == 0) {
            if (item.isUnsupported()) {
                holder.sizeText.setVisibility(View.INVISIBLE);
                holder.itemText.setTextColor(context.getResources().getColor(R.color.transparent_50_ffffff_color));
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.itemText.setTextColor(context.getResources().getColor(R.color.color_white));
            }
            holder.itemText.setText(item.getLabel());
        } else {
            holder.itemText.setText(item.getTip());
        }
        // Selection is shown through the icon drawable's level, 1 for the selected row and 0
        // otherwise; both branches are set because holders are reused for other positions.
        if (selectedIndex == position) {
            holder.selectIcon.getDrawable().setLevel(1);
        } else {
            holder.selectIcon.getDrawable().setLevel(0);
        }
    }

    /**
     * Caches the four views of one row layout so bindItem does not look them up on each bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public View containerView;
        public ImageView selectIcon;
        public TextView itemText;
        public TextView sizeText;

        public ItemHolder(View view) {
            super(view);
            containerView = view.findViewById(R.id.container_ll);
            selectIcon = (ImageView) view.findViewById(R.id.iv_select_status);
            itemText = (TextView) view.findViewById(R.id.item_tv);
            sizeText = (TextView) view.findViewById(R.id.size_tv);
        }
    }

    /**
     * Receives the position of a supported row after each tap, including a tap on the row that is
     * already selected.
     */
    public interface OnItemSelectListener {
        public void onItemSelected(int pos);
    }

}
