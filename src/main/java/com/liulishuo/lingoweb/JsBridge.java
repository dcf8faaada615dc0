/*
 * Base class for Java objects exposed to a page's JavaScript. At construction it collects the
 * public methods annotated WebMethod into a name map. JavaScript calls invoke, which queues an
 * InvokeTask on the scheduler (the main thread by default). Results and errors return through
 * evaluateJavascript, which turns Java values into JS text with the converter factories and hands
 * the call string to the JsEvaluator.
 */
package com.liulishuo.lingoweb;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JsBridge {

    private InvokeScheduler invokeScheduler;

    private JsEvaluator jsEvaluator;

    /**
     * Keyed by the annotation value, not the Java method name. Only methods with zero or one
     * parameter are stored.
     */
    Map<String, Method> methodMap = new HashMap<>();

    List<ConvertFactory> convertFactoryList;

    protected JsBridge(@NonNull JsEvaluator jsEvaluator) {
        this(jsEvaluator, new HandlerScheduler());
    }

    private boolean isValid(String str) {
        // Rejects the names JavaScript produces for a missing callback, so no call to null or
        // undefined is attempted.
        return str != null && !"null".equals(str) && !"undefined".equals(str);
    }

    private void reflectToFindMethod() {
        // getMethods lists public methods, inherited ones included. Two methods with the same
        // annotation value overwrite each other, and which one remains depends on their order in
        // the array.
        Method[] methods = getClass().getMethods();
        for (Method m : methods) {
            WebMethod webMethod = m.getAnnotation(WebMethod.class);
            if (webMethod != null && m.getParameterTypes().length <= 1) {
                methodMap.put(webMethod.value(), m);
            }
        }
    }

    public void addConvertFactory(ConvertFactory factory) {
        // Appended after the default factory, so it is consulted only for types the earlier
        // factories return null for.
        this.convertFactoryList.add(factory);
    }

    /**
     * Builds name(arg1,arg2,...) and passes it to the evaluator; for example, ("cb", null, 5)
     * gives cb(null,5). Returns false for an invalid name or when conversion or evaluation throws,
     * and true otherwise.
     */
    public final boolean evaluateJavascript(String methodName, Object... params) {
        String js;
        try {
            if (!isValid(methodName)) {
                AppLogger.error(String.format("execute invalid method = %s", methodName), null);
                return false;
            }
            StringBuilder builder = new StringBuilder();
            builder.append('(');
            String param;
            int i = 0;
            for (Object o : params) {
                if (o != null) {
                    param = null;
                    for (ConvertFactory factory : convertFactoryList) {
                        // Looks up by the value's runtime class, so declared parameter types play
                        // no part.
                        ObjectConverter converter = factory.createObjectConverter(o.getClass());
                        if (converter != null) {
                            param = converter.convert(o);
                            break;
                        }
                    }
                    if (param == null) {
                        throw new IllegalArgumentException("no support javaObjectConverter");
                    }
                } else {
                    param = "null";
                }
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(param);
                i++;
            }
            builder.append(')');
            js = String.format("%s%s", methodName, builder);
            jsEvaluator.evaluate(js);
        } catch (Exception e) {
            AppLogger.error(String.format("execute invalid method = %s", methodName), e);
            return false;
        }
        // the script was already handed to the evaluator, so a logging failure still counts as success
        try {
            AppLogger.debug("evaluateJavascript success js = " + js);
        } catch (Exception e) {
            AppLogger.error(String.format("execute invalid method = %s", methodName), e);
        }
        return true;
    }

    @JavascriptInterface
    public final void invoke(String methodName, String params, String callback) {
        AppLogger.debug(String.format("invoke() method = %s params = %s callback = %s", methodName, params, callback));
        // Called by the WebView on its JavaScript thread. The work is handed to the scheduler
        // instead of being done here.
        invokeScheduler.schedule(new InvokeTask(this, methodName, callback, params));
    }

    public interface InvokeScheduler {
        void schedule(Runnable runnable);
    }

    public interface JsEvaluator {
        void evaluate(String js);
    }

    protected JsBridge(@NonNull JsEvaluator jsEvaluator, @NonNull InvokeScheduler scheduler) {
        this.invokeScheduler = scheduler;
        this.jsEvaluator = jsEvaluator;
        this.convertFactoryList = new ArrayList<>();
        convertFactoryList.add(new DefaultConvertFactory());
        // getClass() already returns the concrete subclass in the base constructor, so the
        // subclass's annotated methods are found.
        reflectToFindMethod();
    }
}
