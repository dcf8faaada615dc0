/*
 * Base for converter lookup. A null return means "not handled", so the next factory in the list is
 * tried.
 */
package com.liulishuo.lingoweb;

import java.lang.reflect.Type;

public abstract class ConvertFactory {
    public ObjectConverter createObjectConverter(Type type) {
        return null;
    }

    public ParamParser createParamParser(Type type) {
        return null;
    }
}
