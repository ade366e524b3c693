/*
 * Base adapter that starts with no data and picks a row layout per view type, writing the
 * inherited mLayoutResId just before each view holder is built.
 */
package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class XBaseAdapter<T> extends BaseQuickAdapter<T, XBaseViewHolder> {
    public final String TAG = getClass().getSimpleName();

    public XBaseAdapter(Context context) {
        super(null);
        mContext = context;
        // Runs inside the constructor, before subclass fields are initialised, so getLayoutResId
        // must not depend on them.
        mLayoutResId = getLayoutResId(0);
        openLoadAnimation();
        setNotDoAnimationCount(10);
    }

    protected abstract int getLayoutResId(int viewType);

    public void setData(List<T> data) {
        // Only the list reference is replaced, so the caller must notify the adapter.
        mData = data;
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mLayoutResId = getLayoutResId(viewType);
        return super.onCreateViewHolder(parent, viewType);
    }
}
