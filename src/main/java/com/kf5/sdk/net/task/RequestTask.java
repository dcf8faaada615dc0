/*
 * Holds a typed request and a result callback, and runs the request through a subclass's execute.
 * Callers set the request with setRequest and the callback with setCallback, then call run. run
 * does nothing while the request is null. execute is left to read the callback through getCallback
 * and report either a result or an error message.
 */
package com.kf5.sdk.net.task;

/**
 * <p>描述：
 * <ul>
 * <li>控制请求数据和相应结果回调处理</li>
 * </ul>
 * <p>
 */
public abstract class RequestTask<Q extends RequestTask.RequestParams, P extends RequestTask.ResponseData> {

    private ResultCallback<P> callback;

    private Q request;

    /**
     * <p>设置回调</p>
     *
     * @param callback
     */
    public void setCallback(ResultCallback<P> callback) {
        this.callback = callback;
    }


    /**
     * <p>设置请求参数</p>
     *
     * @param request
     */
    public void setRequest(Q request) {
        this.request = request;
    }

    /**
     * <p>获得请求参数</p>
     *
     * @return
     */
    public Q getRequest() {
        return request;
    }


    /**
     * <p>获得回调对象</p>
     *
     * @return
     */
    public ResultCallback<P> getCallback() {
        return callback;
    }

    /**
     * 执行请求操作
     */
    public void run() {
        // A null request makes run a no-op, so no callback fires and the caller gets no error.
        if (request != null) {
            execute(request);
        }
    }

    /**
     * <p>执行任务</p>
     *
     * @param request
     */
    public abstract void execute(Q request);


    /**
     * <p>回调接口</p>
     */
    public interface ResultCallback<R> {
        /**
         * <p>请求成功</p>
         *
         * @param result
         */
        void onSuccess(R result);

        /**
         * <p>请求失败</p>
         *
         * @param errorMsg
         */
        void onError(String errorMsg);
    }

    /**
     * <p>空的类</p>
     */
    public interface ResponseData {
    }

    /**
     * <p>空的类</p>
     */
    public interface RequestParams {

    }

}
