package com.kf5.sdk.net.listener;

/**
 * Covers only non-success outcomes: a server error with its code and message, an empty result, or
 * a load failure.
 */
public interface RequestListener {
    /**
     * <p>服务器错误</p>
     *
     * @param error
     */
    void onServerError(int error, String msg);

    /**
     * <p>空内容</p>
     */
    void onEmpty();

    /**
     * <p>加载错误</p>
     *
     * @param msg
     */
    void onLoadError(String msg);
}
