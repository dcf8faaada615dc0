/*
 * Carries a page change to the agent handler thread: the new page and category, plus the page
 * being left with its category and time shown. On that thread, run hands them to
 * UmsAgent.sendPageView, which writes them as a page_view event.
 */
package com.liulishuo.ums;

import android.util.Log;

import java.util.Map;

final class RouteTask implements Runnable {

    final String pageName;
    final String srcPageName;
    final String category;
    final String srcPageCategory;
    final int srcPageDuration;
    final Map params;

    RouteTask(String pageName, String srcPageName, String category,
              String srcPageCategory, int srcPageDuration, Map params) {


        this.pageName = pageName;
        this.srcPageName = srcPageName;
        this.category = category;
        this.srcPageCategory = srcPageCategory;
        this.srcPageDuration = srcPageDuration;
        this.params = params;
    }

    @Override
    public void run() {
        Log.d("UmsEvent", "onRoute");
        UmsAgent.getInstance().sendPageView(pageName, srcPageName, category, srcPageCategory, srcPageDuration, params);
    }

}
