/*
 * Base RecyclerView adapter that places an optional header at position 0 and an optional footer at
 * the last position, around a list of items. The framework entry points are final and route by
 * position or view type to overridable hooks. Subclasses must create and bind items. They must
 * also override header or footer creation when they set a header or footer, because the defaults
 * return null. A header counts when it is non-null; a footer counts when it is non-null and
 * showFooter is true.
 */
package com.welrolin.screenrecorder.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {
    /**
     * Starts empty so that counts and positions work before setItems is called.
     */
    private List<T> items = Collections.emptyList();
    private H header;
    private F footer;
    /**
     * No setter exists in this class, so it stays true and only a null footer hides the footer.
     */
    private boolean showFooter = true;

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderViewType(viewType)) {
            return onCreateHeaderViewHolder(parent, viewType);
        }

        if (isFooterViewType(viewType)) {
            return onCreateFooterViewHolder(parent, viewType);
        }

        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeader(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooter(holder, position);
        } else {
            onBindItem(holder, position);
        }

    }

    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (isHeaderPosition(position)) {
            onBindHeaderPayload(holder, position, payloads);
        } else if (isFooterPosition(position)) {
            onBindFooterPayload(holder, position, payloads);
        } else {
            onBindItemPayload(holder, position, payloads);
        }


    }


    protected void onBindHeaderPayload(VH holder, int position, List<Object> payloads) {
        onBindHeader(holder, position);
    }

    protected void onBindItemPayload(VH holder, int position, List<Object> payloads) {
        onBindItem(holder, position);
    }

    protected void onBindFooterPayload(VH holder, int position, List<Object> payloads) {
        onBindFooter(holder, position);
    }

    @Override
    public final void onViewRecycled(VH viewHolder) {
        // Recycle routing uses the holder's current adapter position rather than its view type.
        int position = viewHolder.getAdapterPosition();

        if (isHeaderPosition(position)) {
            onHeaderRecycled(viewHolder);
        } else if (isFooterPosition(position)) {
            onFooterRecycled(viewHolder);
        } else {
            onItemRecycled(viewHolder);
        }
    }


    protected void onHeaderRecycled(VH viewHolder) {

    }

    protected void onBindHeader(VH holder, int position) {
        // for children
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected void onItemRecycled(VH viewHolder) {

    }

    protected abstract void onBindItem(VH holder, int position);


    protected VH onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void onFooterRecycled(VH viewHolder) {

    }

    protected void onBindFooter(VH holder, int position) {
        // for children
    }

    protected VH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // -2 header, -3 footer, -1 regular item
        if (isHeaderPosition(position)) {
            return -2;
        }
        if (isFooterPosition(position)) {
            return -3;
        }

        return -1;
    }

    protected boolean isHeaderViewType(int viewType) {
        return viewType == -2;
    }
    protected boolean isFooterViewType(int viewType) {
        return viewType == -3;
    }

    /**
     * Example: 5 items with both a header and a footer gives 7 positions, with the header at 0 and
     * the footer at 6.
     */
    @Override
    public int getItemCount() {
        int itemCount = getItemsCount();
        if (hasHeader()) {
            itemCount++;
        }
        if (hasFooter()) {
            itemCount++;
        }
        return itemCount;
    }

    public H getHeader() {
        return header;
    }

    /**
     * Takes an adapter position and subtracts one for the header when items exist. For example,
     * with a header, getItem(3) returns items.get(2), so subclasses can pass onBindItem's position
     * straight in.
     */
    public T getItem(int index) {
        int position = index;

        if (hasHeader() && hasItems()) {
            position -= 1;
        }

        return items.get(position);
    }

    public int getItemsCount() {
        return items.size();
    }

    public List<T> getItems() {
        return this.items;
    }

    public F getFooter() {
        return footer;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    /**
     * Keeps the given list reference and does not notify observers; callers must trigger the
     * notify call themselves.
     */
    public void setItems(List<T> items) {
        checkItems(items);
        this.items = items;
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    /**
     * Depends on getItemCount, so changing the header, footer or items moves the footer position.
     */
    public boolean isFooterPosition(int position) {
        return hasFooter() && position == (getItemCount() - 1);
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    protected boolean hasFooter() {
        return getFooter() != null && showFooter;
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    private void checkItems(List<T> items) {
        if (items == null) {
            throw new IllegalArgumentException("You can't use a null List<Item> instance.");
        }
    }
}
