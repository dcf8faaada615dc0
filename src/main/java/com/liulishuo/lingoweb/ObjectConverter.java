/*
 * Turns a Java value into the text of a JavaScript argument.
 */
package com.liulishuo.lingoweb;

public interface ObjectConverter<T> {

    String convert(T o) throws Exception;

}
