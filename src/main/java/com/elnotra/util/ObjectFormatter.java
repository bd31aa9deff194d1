package com.elnotra.util;

import com.alibaba.fastjson.JSON;

/**
 * An object as JSON text, for the logs.
 */
public class ObjectFormatter {

    public static String format(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            return String.valueOf(object);
        }
    }
}
