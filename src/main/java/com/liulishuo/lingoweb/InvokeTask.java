/*
 * Carries out one call from JavaScript to Java. It finds the web method by name, parses its single
 * argument if there is one, invokes it on the bridge and sends the outcome to the callback.
 * Success calls callback(null, result). Any failure is logged and calls callback(error) with an
 * ErrorResult.
 */
package com.liulishuo.lingoweb;

import java.lang.reflect.Method;

class InvokeTask implements Runnable {
    final JsBridge bridge;
    final String methodName;
    final String callback;
    final String params;

    InvokeTask(JsBridge bridge, String methodName, String callback, String params) {
        this.bridge = bridge;
        this.methodName = methodName;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        Method method = bridge.methodMap.get(methodName);
        if (method != null) {
            try {
                if (method.getParameterTypes().length == 0) {
                    // With no parameters the params text is ignored. For example, a result of 3
                    // with callback cb gives cb(null,3).
                    Object result = method.invoke(bridge);
                    bridge.evaluateJavascript(callback, null, result);
                } else if (method.getParameterTypes().length == 1) {
                    ParamParser paramParser = null;
                    Class<?> paramType = method.getParameterTypes()[0];
                    // Factories are tried in list order with the default first. The first non-null
                    // parser wins, so a later factory cannot override JSON parsing.
                    for (ConvertFactory factory : bridge.convertFactoryList) {
                        paramParser = factory.createParamParser(paramType);
                        if (paramParser != null) {
                            break;
                        }
                    }
                    if (paramParser == null) {
                        throw new IllegalArgumentException("unsupported param type " + paramType);
                    }
                    Object param = paramParser.convert(params);
                    Object result = method.invoke(bridge, param);
                    if (!bridge.evaluateJavascript(callback, null, result)) {
                        throw new IllegalArgumentException(String.format("evaluateJavascript fail callback = %s result = %s", callback, result));
                    }
                }
            } catch (Exception e) {
                AppLogger.error(String.format("invoke() fail method = %s params = %s callback = %s", methodName, params, callback), e);
                // Also catches exceptions thrown inside the web method, which Method.invoke wraps
                // in InvocationTargetException.
                bridge.evaluateJavascript(callback, new ErrorResult(e).toJson());
            }
        } else {
            bridge.evaluateJavascript(callback, new ErrorResult(String.format("can not find method %s", methodName)).toJson());
            AppLogger.error(String.format("invoke() fail 'not find method' method = %s params = %s callback = %s", methodName, params, callback), null);
        }
    }
}
