package com.liulishuo.brick.util;

/**
 * An enum constant that stands for an int code, e.g. in a message or a stored record.
 */
public interface IntValued {
    int toInt();
}
