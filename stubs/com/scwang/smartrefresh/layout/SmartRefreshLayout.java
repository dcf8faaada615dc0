// Stand-in for SmartRefreshLayout: a vertical layout holding its content between an optional header
// and footer, with the refresh / load-more switches and states the callers set.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Unlike the library's layout, which tracks drag gestures and animates its header and footer, this
 * stub only stacks them vertically and keeps the switches and states as plain fields.
 */
public class SmartRefreshLayout extends LinearLayout implements j {
    public boolean refreshEnabled = true;
    public boolean loadMoreEnabled = true;
    public boolean refreshing;
    public boolean loading;
    public boolean noMoreData;
    private View header;
    private View footer;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public j a(RefreshHeader header) {
        removeView(this.header);
        this.header = (View) header;
        addView(this.header, 0);
        return this;
    }

    @Override
    public j a(RefreshFooter footer) {
        removeView(this.footer);
        this.footer = (View) footer;
        addView(this.footer);
        return this;
    }

    @Override
    public j K(boolean enabled) {
        refreshEnabled = enabled;
        return this;
    }

    @Override
    public j E(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    @Override
    public j Ib() {
        refreshing = false;
        return this;
    }

    @Override
    public j Pc() {
        loading = false;
        return this;
    }

    @Override
    public j j(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public j Ud() {
        loading = false;
        noMoreData = true;
        return this;
    }
}
