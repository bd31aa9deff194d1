package com.elnotra.util;

import java.lang.reflect.Field;

/**
 * Reads a named field of an object by reflection (the sort helpers sort by a field name).
 */
public class FieldReader {

    /**
     * The field is looked up in the object's class and its superclasses; null when there is no
     * such field or it cannot be read.
     */
    public static Object read(String fieldName, Object object) {
        if (fieldName == null || object == null) {
            return null;
        }
        Class<?> type = object.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
