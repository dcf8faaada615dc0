/*
 * Exposes a Java object's public methods to page JavaScript under a given name. The constructor
 * builds an injectable script, and each call from that script reaches Java as a prompt message
 * that starts with PREFIX. isBridgeMessage and parseMessage recognise and decode that message.
 * handleCall then rebuilds the typed method key from the JS argument types, converts the
 * arguments, invokes the matching method and returns a JSON string for the script to parse. JS
 * function arguments stay in a queue on the JS side and reach Java as JsCallback objects holding
 * their queue index.
 */
package com.liulishuo.lingoweb.safe;

import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsBridge {
    private static final String TAG = "JsCallJava";

    /**
     * This is the reply shape the injected script parses; result is inserted as raw text, so it
     * must already be valid JSON text.
     */
    private static final String RESULT_FORMAT = "{\"code\": %d, \"result\": %s}";
    private static final String PREFIX = "SafeWebView:";

    private static final String KEY_OBJ = "obj";
    private static final String KEY_METHOD = "method";
    private static final String KEY_TYPES = "types";
    private static final String KEY_ARGS = "args";

    /**
     * Public methods with these names, including the ones every object inherits, are never
     * exposed.
     */
    private static final String[] RESERVED_NAMES = {
            "getClass",
            "hashCode",
            "notify",
            "notifyAll",
            "equals",
            "toString",
            "wait"
    };

    private Object target;
    private String name;
    /**
     * The key is the method name plus one suffix per parameter type, so overloads with different
     * parameter kinds get separate entries.
     */
    private HashMap<String, Method> methodMap;
    private String script;

    JsBridge(Object o, String name) {
        try {
            // With an empty name this exception is swallowed below, and script stays null.
            if (TextUtils.isEmpty(name)) {
                throw new Exception("injected name can not be null");
            }
            this.target = o;
            this.name = name;
            this.methodMap = new HashMap<>();
            Method[] methods = this.target.getClass().getMethods();

            StringBuilder builder = new StringBuilder("javascript:");
            builder.append("(function(b){");
            builder.append("console.log(\"").append(this.name).append(" init begin\");");
            builder.append("var a={");
            // callback(index, keep, ...args) runs the queued JS function at that index and deletes
            // it unless keep is truthy.
            builder.append("queue:[],callback:function(){var d=Array.prototype.slice.call(arguments,0);var c=d.shift();var e=d.shift();this.queue[c].apply(this,d);");
            builder.append("if(!e){delete this.queue[c]}}");
            builder.append("};");

            //遍历所有方法，生成注入脚本
            for (Method method : methods) {
                String methodName = methodKey(method);
                if (methodName == null) {
                    continue;
                }
                methodMap.put(methodName, method);
                // Each exposed name is chained onto one shared dispatcher function. Overloads
                // share one JS name and are told apart in Java by their argument types.
                builder.append(String.format("a.%s=", method.getName()));
            }
            builder.append("function(){var f=Array.prototype.slice.call(arguments,0);if(f.length<1){throw\"")
                    .append(this.name).append(" call error, message:miss method name\"}");
            // Records each argument's typeof and replaces each function argument with its queue
            // index, which Java wraps in a JsCallback.
            builder.append("var e=[];for(var h=1;h<f.length;h++){var c=f[h];var j=typeof c;e[e.length]=j;if(j==\"function\"){var d=a.queue.length;");
            builder.append("a.queue[d]=c;f[h]=d}}");
            builder.append("var k = new Date().getTime();var l = f.shift();var m=");
            // 通过 prompt 把调用信息传给 Java 端，返回值为 JSON 结果
            builder.append("prompt('").append(PREFIX).append("'+JSON.stringify(")
                    .append(buildMessageLiteral("'" + this.name + "'", "l", "e", "f")).append("));");
            builder.append("console.log(\"invoke \"+l+\", time: \"+(new Date().getTime()-k));");
            builder.append("var g=JSON.parse(m);if(g.code!=200){throw\"").append(this.name).append(" call error, code:\"+g.code+\", message:\"+g.result}");
            builder.append("return g.result};");
            // Wraps each exposed function so that it passes its own property name as the first
            // argument, which the dispatcher shifts off as the method name.
            builder.append("Object.getOwnPropertyNames(a).forEach(function(d){var c=a[d];if(typeof c===\"function\"&&d!==\"callback\"){");
            builder.append("a[d]=function(){return c.apply(a,[d].concat(Array.prototype.slice.call(arguments,0)))}}});");
            builder.append("b.").append(this.name).append("=a;");
            builder.append("console.log(\"").append(this.name).append(" init end\")");
            builder.append("})(window)");
            this.script = builder.toString();
            builder.setLength(0);
        } catch(Exception ignored) {}
    }

    /**
     * Expects a string starting with PREFIX. Invalid JSON yields an empty object, which handleCall
     * then answers with a 500 reply.
     */
    static JSONObject parseMessage(String url) {
        String json = url.substring(PREFIX.length());
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    static boolean isBridgeMessage(String url) {
        return url.startsWith(PREFIX);
    }

    /**
     * Builds the lookup key for a Java method; for example, foo(String, int, JsCallback) becomes
     * foo_S_N_F. All numeric primitives share _N, and any other type gets _P.
     */
    private String methodKey(Method method) {
        String methodName = method.getName();
        Class[] argsType = method.getParameterTypes();

        for (String reserved : RESERVED_NAMES) {
            if (reserved.equals(methodName)) {
                return null;
            }
        }

        for (Class type : argsType) {
            if (type == String.class) {
                methodName += "_S";
            } else if (type == int.class || type == long.class || type == float.class || type == double.class) {
                methodName += "_N";
            } else if (type == boolean.class) {
                methodName += "_B";
            } else if (type == JSONObject.class) {
                methodName += "_O";
            } else if (type == JsCallback.class) {
                methodName += "_F";
            } else {
                methodName += "_P";
            }
        }
        return methodName;
    }

    private static String buildMessageLiteral(String obj, String method, String types, String args) {
        return "{" + //
                KEY_OBJ + ":" + obj + //
                "," + KEY_METHOD + ":" + method + //
                "," + KEY_TYPES + ":" + types + //
                "," + KEY_ARGS + ":" + args + //
                "}";
    }

    String getScript() {
        return script;
    }

    static String getTargetName(JSONObject data) {
        return data.optString(KEY_OBJ);
    }

    /**
     * Returns the JSON reply for one call. Failures such as an unknown method or a conversion
     * error become a code 500 reply instead of an exception.
     */
    String handleCall(WebView webView, JSONObject data) {
        if (data != null) {
            try {
                String methodName = data.getString(KEY_METHOD);
                JSONArray types = data.getJSONArray(KEY_TYPES);
                JSONArray args = data.getJSONArray(KEY_ARGS);

                int paramLen = types.length();
                Object[] values = new Object[paramLen];
                // Numbers are not converted yet because their Java type is unknown until the
                // method is found. Each number's position plus one is packed as a decimal digit:
                // numbers at positions 0 and 2 give 1, then 13.
                int numIndex = 0;
                for (int i = 0; i < paramLen; i++) {
                    String type = types.optString(i);
                    if ("string".equals(type)) {
                        methodName += "_S";
                        values[i] = args.isNull(i) ? null : args.getString(i);
                    } else if ("number".equals(type)) {
                        methodName += "_N";
                        numIndex = numIndex*10 + i + 1;
                    } else if ("boolean".equals(type)) {
                        methodName += "_B";
                        values[i] = args.getBoolean(i);
                    } else if ("object".equals(type)) {
                        methodName += "_O";
                        values[i] = args.isNull(i) ? null : args.getJSONObject(i);
                    } else if ("function".equals(type)) {
                        methodName += "_F";
                        values[i] = new JsCallback(webView, this.name, args.getInt(i));
                    } else {
                        // Other JS types only affect the key, and their value stays null.
                        methodName += "_P";
                    }
                }
                Method method = methodMap.get(methodName);
                if (method == null) {
                    return buildResponse(data, 500, "not found method(" + methodName + ") with valid parameters", 0);
                }
                if (numIndex > 0) {
                    Class[] classTypes =  method.getParameterTypes();
                    int index;
                    while (numIndex > 0) {
                        // Takes the last digit minus one, so 13 gives position 2 and then 1 gives
                        // position 0.
                        index = numIndex - numIndex / 10 * 10 - 1;
                        Class classType = classTypes[index];
                        if (classType == int.class) {
                            values[index] = args.getInt(index);
                        } else if (classType == long.class) {
                            // A long is read as a string and parsed, so a non-integer value throws
                            // and becomes a 500 reply.
                            values[index] = Long.parseLong(args.getString(index));
                        } else if (classType == float.class) {
                            values[index] = (float) args.getDouble(index);
                        } else {
                            // Any remaining numeric parameter, which is double, takes the value
                            // unchanged.
                            values[index] = args.getDouble(index);
                        }
                        numIndex = numIndex / 10;
                    }
                }
                Object result = method.invoke(this.target, values);
                return buildResponse(data, 200, result, 0);
            } catch (Exception e) {
                // An exception thrown by the invoked method arrives wrapped, so its cause's
                // message is the useful one.
                if (e.getCause() != null) {
                    return buildResponse(data, 500, "method execute error:" + e.getCause().getMessage(), 0);
                }
                return buildResponse(data, 500, "method execute error:" + e.getMessage(), 0);
            }
        }
        return buildResponse(data, 500, "call data empty", 0);
    }

    //构造结果返回
    private String buildResponse(JSONObject data, int code, Object obj, long millis) {
        // For example, code 200 with the String hi gives {"code": 200, "result": "hi"}, while a
        // JSONObject or a number is inserted through its toString.
        String result;
        if (obj == null) {
            result = "null";
        } else if (obj instanceof String) {
            result = JSONObject.quote((String) obj);
        } else {
            result = String.valueOf(obj);
        }
        return String.format(RESULT_FORMAT, code, result);
    }
}
