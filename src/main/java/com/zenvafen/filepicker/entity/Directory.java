/*
 * Groups media items under one folder, identified by its path, along with a name, title and bucket
 * id. Equality and hashing depend only on the path, so two Directory objects built separately for
 * the same folder can stand for each other in collections.
 */
package com.zenvafen.filepicker.entity;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Directory<T extends MediaItem> {
    private String title;
    private String name;
    private String path;
    private String bucketId;
    /**
     * Starts empty and is returned live by getItems, so callers such as select change items in
     * place.
     */
    private List<T> items = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<T> getItems() {
        return items;
    }

    public void addItem(T item) {
        this.items.add(item);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns 0 instead of failing when items is null.
     */
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public T getFirstItem() {
        // Returns null when there are no items instead of throwing.
        if (items == null || items.size() <= 0 )
            return null;

        return items.get(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Directory))
            return false;

        Directory dir = (Directory) o;
        // Only path is compared, through StringUtils.equalsIgnoreCase; title, name, bucket and
        // items are ignored.
        return StringUtils.equalsIgnoreCase(this.path, dir.path);
    }

    @Override
    public int hashCode() {
        // Falls back to identity hashing when path is null or empty, otherwise uses the path
        // string's hash.
        if (TextUtils.isEmpty(this.path))
            return super.hashCode();

        return this.path.hashCode();
    }
}
