/*
 * Adapts a list of any item type to a vertical RecyclerView and leaves the title, the row tap and
 * the Use action to a Binder from the owning panel. The constructor attaches the adapter and a
 * LinearLayoutManager to the list, so the owner only has to call setItems. The selected field,
 * written directly by owners, marks the one highlighted row.
 */
package com.jalralin.instashot.fragment.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the store's sound lists (albums, sound effects): a title, a tap on the row, and a
 * Use button where the row is a sound.
 */
class StoreAudioRows<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    interface Binder<T> {
        String title(T item);

        void onClick(int position, T item);

        /** null: the row has no Use button. */
        View.OnClickListener onUse(int position, T item);
    }

    /**
     * This is the adapter's own copy; setItems replaces its content, so later changes to the
     * caller's list are not seen.
     */
    private final List<T> items = new ArrayList<>();
    private final Binder<T> binder;
    int selected = -1;

    StoreAudioRows(RecyclerView list, Binder<T> binder) {
        this.binder = binder;
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(this);
    }

    void setItems(List<? extends T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder is an anonymous subclass because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_layout, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.audio_name)).setText(binder.title(item));
        // The selected row gets opaque blue and every other row gets transparent; both are set
        // because holders are reused.
        holder.itemView.setBackgroundColor(position == selected ? 0xFF3F7FBF : 0x00000000);
        // getAdapterPosition is read at tap time, so the position still holds after rows move.
        holder.itemView.setOnClickListener(v -> binder.onClick(holder.getAdapterPosition(), item));
        View use = holder.itemView.findViewById(R.id.btn_use);
        View.OnClickListener onUse = binder.onUse(position, item);
        // A null listener hides the button and also clears a listener left on a reused row.
        use.setVisibility(onUse == null ? View.GONE : View.VISIBLE);
        use.setOnClickListener(onUse);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
