/*
 * Stand-in for the maker's string helpers (outside code that can't be had).
 */
package us.zoom.libtools.utils;

public class ZmStringUtils {
    public static boolean isEmptyOrNull(String str) {
        return str == null || str.isEmpty();
    }
}
