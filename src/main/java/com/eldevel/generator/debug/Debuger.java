/*
 * Holds a global debug flag and a version number as mutable statics.
 */
package com.eldevel.generator.debug;

public class Debuger {

    public static boolean debug = false;

    public static int version = 1;
}
