/*
 * Supplies Gson-backed converters to the bridge: object converters serialize any value to JSON
 * text, and param parsers turn JSON text into the requested type.
 */
package com.liulishuo.lingoweb.convert;

import com.google.gson.Gson;
import com.liulishuo.lingoweb.ConvertFactory;
import com.liulishuo.lingoweb.ObjectConverter;
import com.liulishuo.lingoweb.ParamParser;

import java.lang.reflect.Type;

/**
 * Converts the app's JS models (Gson @SerializedName classes) to and from the JSON pages send.
 */
public class GlideIObjectConvertImpl extends ConvertFactory {

    /**
     * One Gson instance is shared by every converter this factory creates.
     */
    private final Gson gson = new Gson();

    /**
     * The type is not used; Gson serializes by the runtime class of the value.
     */
    @Override
    public ObjectConverter createObjectConverter(Type type) {
        return new ObjectConverter<Object>() {
            @Override
            public String convert(Object o) {
                return gson.toJson(o);
            }
        };
    }

    @Override
    public ParamParser createParamParser(final Type type) {
        return new ParamParser<Object>() {
            @Override
            public Object convert(String s) {
                // Uses the full Type, so generic parameters such as List<Foo> deserialize into
                // their element class.
                return gson.fromJson(s, type);
            }
        };
    }
}
