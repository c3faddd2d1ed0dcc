/*
 * Stand-in for the maker's logging class (outside code that can't be had): logs through
 * UtilWrapper.
 */
package us.zoom.core.helper;

import us.zoom.internal.UtilWrapper;

public class ZMLog {
    public static void d(String tag, String msg) {
        UtilWrapper.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        UtilWrapper.e(tag, msg);
    }
}
