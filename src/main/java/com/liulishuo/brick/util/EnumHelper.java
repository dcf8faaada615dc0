package com.liulishuo.brick.util;

import java.util.HashMap;
import java.util.Map;

public class EnumHelper {

    /**
     * Maps each constant's code to the constant, for looking an enum up by its int code.
     */
    public static <E extends Enum<E> & IntValued> Map<Integer, E> buildIntMap(Class<E> type) {
        Map<Integer, E> map = new HashMap<>();
        for (E constant : type.getEnumConstants()) {
            map.put(constant.toInt(), constant);
        }
        return map;
    }
}
