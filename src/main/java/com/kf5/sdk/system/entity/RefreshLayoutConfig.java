/*
 * Configures a ListView, and a refresh layout of type j, through a chain in which each step
 * returns the same config object. withListView and withRefreshLayout store their views in fields
 * that later steps read, so each must come before the steps that use it. commitWithSetAdapter ends
 * the chain by setting the adapter and returns nothing.
 */
package com.kf5.sdk.system.entity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Sets up a list inside a refresh layout in one chain, ending with the adapter.
 */
public class RefreshLayoutConfig {
    private ListView listView;
    private j refreshLayout;

    public static RefreshLayoutConfig start() {
        return new RefreshLayoutConfig();
    }

    public RefreshLayoutConfig with(Activity activity) {
        return this;
    }

    public RefreshLayoutConfig withListView(ListView listView) {
        this.listView = listView;
        return this;
    }

    public RefreshLayoutConfig listViewDivider(Drawable divider) {
        // listView starts null, so without an earlier withListView this step and the other list
        // steps throw a NullPointerException.
        listView.setDivider(divider);
        return this;
    }

    public RefreshLayoutConfig listViewDividerHeight(int height) {
        listView.setDividerHeight(height);
        return this;
    }

    public RefreshLayoutConfig listViewItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
        return this;
    }

    public RefreshLayoutConfig withRefreshLayout(j refreshLayout) {
        this.refreshLayout = refreshLayout;
        return this;
    }

    public RefreshLayoutConfig refreshLayoutEnableRefreshAndLoadMore(boolean refresh, boolean loadMore) {
        // Passes the refresh flag to K and the load-more flag to E; withRefreshLayout must come
        // first, as the field starts null.
        refreshLayout.K(refresh);
        refreshLayout.E(loadMore);
        return this;
    }

    public void commitWithSetAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
