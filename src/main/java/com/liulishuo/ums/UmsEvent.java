/*
 * Static entry points, called from any thread, that report pages, user sign-in and sign-out,
 * sleep, wake-up, actions and issues. Each call checks the stop flag and posts a task to the agent
 * handler thread, so file work runs off the caller's thread in posting order. A shared page
 * tracker keeps the current page, its category and its start time. Each page view and sleep can
 * then report the page being left and how long it was shown.
 */
package com.liulishuo.ums;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.ums.util.UmsUtils;

import java.util.HashMap;
import java.util.Map;

public class UmsEvent {

    private static final String TAG = "UmsEvent";


    /**
     * Holds the page now shown: token is its name, message its category, and timestamp when it was
     * opened.
     */
    private static final UploadState pageTracker = new UploadState();



    public static void pauseSession(Context context) {
        UmsAgent.getInstance().saveSession(context);
    }

    public static void resumeSession(Context context) {
        UmsAgent.getInstance().refreshSession(context);
    }


    /**
     * Posted with flush and archive forced, so the current cache file is closed right after the
     * sign-out record.
     */
    public static void logoutUser() {
        if (UmsAgent.isStop) {
            return;
        }
        Log.d(TAG, "onUserLogout");

        // The old id is read before the config makes a new temp id.
        String oldUserId = UmsAgent.getInstance().getUserId();


        String newUserId = UmsAgent.getInstance().getSessionState().getConfig().getTempId(true);
        UmsAgent.getInstance().setUserId(newUserId);


        Map<String, String> map = new HashMap<>();
        map.put("action", "signout_success");
        map.put("old_user_id", oldUserId);
        map.put("user_id", newUserId);

        postEvent(EventTypes.EVENT_TYPE_5, map, true, true);
    }


    public static void loginUser(String userId) {

        if (UmsAgent.isStop) {
            return;
        }

        // Empty or null ids are ignored.
        if (android.text.TextUtils.isEmpty(userId)) {
            return;
        }
        Log.d(TAG, "onUserLogin");

        // The old id reported is the config temp id, not the current userId.
        String oldUserId = UmsAgent.getInstance().getSessionState().getConfig().getTempId();
        UmsAgent.getInstance().setUserId(userId);

        Map<String, String> map = new HashMap<>();
        map.put("action", "signin_success");
        map.put("old_user_id", oldUserId);
        map.put("user_id", userId);

        postEvent(EventTypes.EVENT_TYPE_5, map, true, true);
    }


    public static void sendSleepEvent() {
        if (UmsAgent.isStop) {
            return;
        }
        int duration = 0;
        // Duration stays 0 when no page start time is recorded.
        if (pageTracker.getTimestamp() != 0) {
            duration = UmsUtils.durationBetween(pageTracker.getTimestamp(), System.currentTimeMillis());
        }
        String pageName = pageTracker.getToken();
        String category = pageTracker.getMessage();

        // The tracker is reset on the caller thread after its values are read and before the task
        // is posted.
        pageTracker.reset();

        Runnable task = new SleepTask(pageName, duration, category);
        UmsAgent.getInstance().getHandler().post(task);
    }


    public static void sendWakeUpEvent() {
        if (UmsAgent.isStop) {
            return;
        }
        Runnable task = new WakeUpTask();
        UmsAgent.getInstance().getHandler().post(task);
    }


    public static void pageView(String pageName, String category) {

        sendPageView(pageName, category, new HashMap<String, String>());
    }

    public static void sendPageView(String pageName, String category, Map<String, String> params) {
        // Logs before the stop check, so debug output shows calls even while reporting is stopped.
        if (UmsAgent.getInstance().isDebug()) {
            Log.d(UmsAgent.LOG_TAG, String.format("UmsAgent.isStop = %s pageview name = %s category = %s params = %s",
                    UmsAgent.isStop, pageName, category, params));
        }
        if (UmsAgent.isStop) {
            return;
        }
        int duration = 0;
        if (pageTracker.getTimestamp() != 0) {
            duration = UmsUtils.durationBetween(pageTracker.getTimestamp(), System.currentTimeMillis());
        }
        String srcPageName = pageTracker.getToken();
        String srcPageCategory = pageTracker.getMessage();

        // The new page becomes the tracked one; the next page view or sleep reports it as the
        // source, with its time on screen.
        pageTracker.setToken(pageName);
        pageTracker.setTimestamp(System.currentTimeMillis());
        pageTracker.setMessage(category);


        Runnable task = new RouteTask(pageName, srcPageName, category, srcPageCategory, duration, params);
        UmsAgent.getInstance().getHandler().post(task);
    }

    /**
     * Adds the issue to the caller's own map, and that same map is read later by the task on the
     * handler thread. Null params or an empty issue send nothing.
     */
    public static void reportIssue(String issue, Map<String, String> params) {
        if (params != null && issue != null && !TextUtils.isEmpty(issue)) {
            params.put("issue", issue);

            sendAsync(EventTypes.EVENT_TYPE_10, params);

        }
    }


    /**
     * Writes action into the caller's map and posts that same map, so it is read later on the
     * handler thread.
     */
    public static void sendAction(String action, Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.put("action", action);

        sendAsync(EventTypes.EVENT_TYPE_5, params);

        if (UmsAgent.getInstance().isDebug()) {
            Log.d(UmsAgent.LOG_TAG, String.format("action = %s params = %s", action, params));
        }
    }


    /**
     * Ordinary events: neither flush nor archive is forced, so they wait in the buffer until
     * writeRecord's size or interval check.
     */
    private static void sendAsync(String aid, Map<String, String> params) {
        boolean forceFlush = false;
        boolean forceArchive = false;
        postEvent(aid, params, forceFlush, forceArchive);
    }

    /**
     * Checks the stop flag again, because loginUser, logoutUser and sendAsync all come here.
     */
    private static void postEvent(String aid, Map<String, String> params, boolean forceFlush, boolean forceArchive) {
        if (UmsAgent.isStop) {
            return;
        }
        Runnable task = new EventTask(aid, params, forceFlush, forceArchive);
        UmsAgent.getInstance().getHandler().post(task);
    }

}
