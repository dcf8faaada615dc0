/*
 * Built-in conversions between Java values and JavaScript text for JsBridge. Results become
 * literals placed inside a call, and JSON parameter text becomes a JSONObject or JSONArray.
 */
package com.liulishuo.lingoweb;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

class DefaultConvertFactory extends ConvertFactory {

    /**
     * Picks a converter by exact class, so the type must be a Class because of the Number cast.
     * Every Number subclass prints through String.valueOf, so 2.5 gives 2.5. Any other type gets
     * null, which makes JsBridge reject the value.
     */
    @Override
    public ObjectConverter createObjectConverter(Type type) {
        if (JSONArray.class == type) {
            return new JsonArrayConverter();
        } else if (JSONObject.class == type) {
            return new JsonObjectConverter();
        } else if (Number.class.isAssignableFrom((Class<?>) type)) {
            return new NumberConverter();
        } else if (String.class == type) {
            return new StringConverter();
        } else if (Boolean.class == type || boolean.class == type) {
            return new BooleanConverter();
        } else if (Void.class == type || void.class == type) {
            return new VoidConverter();
        }
        return null;
    }

    @Override
    public ParamParser createParamParser(Type type) {
        if (JSONArray.class == type) {
            return new JsonArrayConverter();
        } else if (JSONObject.class == type) {
            return new JsonObjectConverter();
        }
        return null;
    }

    public static class VoidConverter implements ObjectConverter<Void> {
        @Override
        public String convert(Void aVoid) throws Exception {
            // Renders as nothing, so the argument slot in the call is left empty.
            return "";
        }
    }

    public static class StringConverter implements ObjectConverter<String> {
        @Override
        public String convert(String o) throws Exception {
            // Wraps the text in double quotes and escapes it, so it can sit in the call as a
            // string literal.
            return JSONObject.quote(o);
        }
    }

    public static class BooleanConverter implements ObjectConverter<Boolean> {

        @Override
        public String convert(Boolean o) throws Exception {
            return String.valueOf(o);
        }

    }

    public static class NumberConverter implements ObjectConverter<Number> {

        @Override
        public String convert(Number o) throws Exception {
            return String.valueOf(o);
        }

    }

    public static class JsonArrayConverter implements ParamParser<JSONArray>, ObjectConverter<JSONArray> {
        @Override
        public JSONArray convert(String s) throws Exception {
            // A null parameter gives an empty container rather than an error, here and in
            // JsonObjectConverter. Malformed text throws JSONException.
            if (s != null)
                return new JSONArray(s);
            return new JSONArray();
        }

        @Override
        public String convert(JSONArray o) throws Exception {
            return o.toString();
        }
    }

    public static class JsonObjectConverter implements ParamParser<JSONObject>, ObjectConverter<JSONObject> {
        @Override
        public JSONObject convert(String s) throws Exception {
            if (s != null)
                return new JSONObject(s);
            return new JSONObject();
        }

        @Override
        public String convert(JSONObject o) throws Exception {
            return o.toString();
        }
    }

}
