/*
 * Holds one null-safe emptiness check for strings; whitespace counts as content.
 */
package com.dorlera.common;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或空串
     */
    public static boolean isEmpty(String input) {
        return input == null || input.length() == 0;
    }
}
