/*
 * Turns JavaScript parameter text into the Java argument a method takes.
 */
package com.liulishuo.lingoweb;

public interface ParamParser<T> {

    T convert(String o) throws Exception;

}
