/*
 * Records the current page's name, category and extras when a page starts, sends a page view for
 * it, and attaches that page context to every later action event sent through UmsEvent.
 */
package com.liulishuo.lingoweb.handler;

import com.liulishuo.ums.UmsEvent;

import java.util.HashMap;
import java.util.Map;

public class DefaultPageTracker implements PageTracker {

    // page_name
    private static final String PAGE_NAME_KEY = "page_name";
    // category
    private static final String CATEGORY_KEY = "category";

    private String category;
    private String pageName;
    private Map<String, String> extras;


    @Override
    public void startPage(String pageName, String category, Map<String, String> extras) {
        // The fields are kept so later trackEvent calls can tag their events, and calling
        // startPage again replaces the whole page context.
        this.pageName = pageName;
        this.category = category;
        this.extras = extras;

        UmsEvent.sendPageView(pageName, category, extras);
    }

    @Override
    public void trackEvent(String eventName, Map<String, String> eventExtras) {
        // 公共参数
        Map<String, String> properties = new HashMap<>();
        // 传入参数
        properties.put(PAGE_NAME_KEY, pageName);
        properties.put(CATEGORY_KEY, category);
        // Page extras and then event extras are put after the two fixed keys, so on a duplicate
        // key the event value wins over the page value, which wins over page_name or category.
        if (extras != null) {
            properties.putAll(extras);
        }
        // 事件参数
        if (eventExtras != null) {
            properties.putAll(eventExtras);
        }
        UmsEvent.sendAction(eventName, properties);
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public Map<String, String> getExtras() {
        return extras;
    }

}
