package com.elnotra.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON text of an object, for log lines.
 */
public class JsonUtil {

    /**
     * Gives "null" for null.
     */
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
