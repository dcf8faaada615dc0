/*
 * Backs a list view with a List, handing out positions as ids. It also has helpers that inflate
 * row layouts against the parent.
 */
package com.kf5.sdk.system.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    private final List<T> list;

    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no items.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when items are inserted or removed.
        return position;
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        // attachToRoot false uses the parent's layout params without adding the row; the list view
        // adds it itself.
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    protected View inflateLayout(int layoutId, ViewGroup parent) {
        return inflate(layoutId, parent);
    }

    protected View findView(View view, int id) {
        return view.findViewById(id);
    }
}
