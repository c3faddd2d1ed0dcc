/*
 * Stand-in for the maker's logging class (outside code that can't be had): writes to
 * android.util.Log.
 */
package us.zoom.core.helper;

import android.util.Log;

public class ZMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
