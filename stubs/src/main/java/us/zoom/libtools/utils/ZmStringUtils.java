/*
 * Stand-in for the maker's string helpers (outside code that can't be had).
 */
package us.zoom.libtools.utils;

import us.zoom.internal.UtilWrapper;

public class ZmStringUtils {
    public static boolean isEmptyOrNull(String str) {
        return UtilWrapper.isEmptyOrNull(str);
    }
}
