package uk.co.senab.photoview.util;

import java.util.List;

/**
 * Null-safe emptiness checks.
 */
public class Validator {

    /** Non-null and not empty. */
    public static boolean isStringValid(String str) {
        return str != null && str.length() > 0;
    }

    /** Non-null with at least one element. */
    public static boolean isListValid(List<?> list) {
        return list != null && list.size() > 0;
    }

    /** Non-null with at least one element. */
    public static boolean isArrayValid(Object[] array) {
        return array != null && array.length > 0;
    }
}
