/*
 * Prints a tag and a String.format message to standard output; i and v print identically.
 */
package com.eldevel.generator.utils;

public class Log {

    public static void i(String tag, String format, Object... args) {
        System.out.println(tag + " : " + String.format(format, args));
    }

    public static void v(String tag, String format, Object... args) {
        System.out.println(tag + " : " + String.format(format, args));
    }
}
