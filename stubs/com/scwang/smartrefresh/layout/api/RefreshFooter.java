// Stand-in for SmartRefreshLayout's RefreshFooter: a view shown below the content while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
