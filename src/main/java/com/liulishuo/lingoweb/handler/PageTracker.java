package com.liulishuo.lingoweb.handler;

import java.util.Map;

/**
 * 页面埋点
 */
public interface PageTracker {

    /**
     * 初始化页面
     *
     * @param pageName   页面名称
     * @param category   页面分类
     * @param pageExtras 页面扩展属性
     */
    void startPage(String pageName, String category, Map<String, String> pageExtras);


    /**
     * 页面事件埋点
     *
     * @param eventName   event名称
     * @param eventExtras event参数
     */
    void trackEvent(String eventName, Map<String, String> eventExtras);

    /**
     * @return 页面分类
     */
    String getCategory();

    /**
     * @return 页面名称
     */
    String getPageName();

    /**
     * @return 页面扩展属性
     */
    Map<String, String> getExtras();
}
