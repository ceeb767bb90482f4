/*
 * Returns a fixed version label for this library.
 */
package com.telrorix.util;

public class Version {
    public static String version() {
        return "LIBRARY00312";
    }
}
