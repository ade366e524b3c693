/*
 * RecyclerView adapter that shows share targets as icon-and-label rows. Each row's container
 * carries its position as a tag and uses the adapter as its click listener. A click reads the tag
 * back, notifies the optional OnItemClickListener, and then calls
 * SceneShareActivity.onTargetChosen. The constructor casts its context to SceneShareActivity, so
 * any other context type throws ClassCastException.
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
import com.welrolin.screenrecorder.share.beans.ShareTarget;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;

import java.util.List;

public class ProjectShareAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener
{
    private List<ShareTarget> items;
    private OnItemClickListener listener;

    private SceneShareActivity activity;

    private LayoutInflater inflater;

    private class ItemViewHolder extends RecyclerView.ViewHolder
    {
        public View container;
        public ImageView icon;
        public TextView name;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            // The container id comes from a different R class than the other two views. onClick
            // compares against that same id, so the two references must stay in sync.
            container = itemView.findViewById(com.jalralin.crop.R.id.container);
            icon = itemView.findViewById(R.id.icon_iv);
            name = itemView.findViewById(R.id.platform_name_tv);
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public ProjectShareAdapter(Context context, List<ShareTarget> items)
    {
        this.activity = (SceneShareActivity) context;
        this.items = items;
        this.inflater
                = LayoutInflater
                .from(context);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ItemViewHolder(this.inflater
                .inflate(R.layout.item_scene_share,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        ShareTarget item = items.get(position);
        itemHolder.name.setText(item.getLabel());
        itemHolder.icon.setImageDrawable(item.getIcon());
        // The position tag is rewritten on every bind, so a recycled row reports its current
        // position.
        itemHolder.container.setTag(Integer.valueOf(position));
        itemHolder.container.setOnClickListener(this);
    }

    @Override
    public int getItemCount()
    {
        List<ShareTarget> list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from any other view are ignored.
        if(v.getId() == com.jalralin.crop.R.id.container)
        {
            selectItem(((Integer) v.getTag()).intValue());
        }
    }

    private void selectItem(int position)
    {
        if(this.listener != null)
        {
            listener.onItemClick(position);
        }
        ShareTarget target = items.get(position);
        // The second argument is true when there are 8 or fewer targets; with 10 targets it is
        // false.
        activity.onTargetChosen(position, getItemCount() <= 8, target.isPinned());
    }
}
