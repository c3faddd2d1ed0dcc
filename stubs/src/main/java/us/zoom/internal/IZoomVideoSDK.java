/*
 * Stand-in for the native engine's JNI face (the engine is not rebuilt): the handles of its
 * helpers, which the other stand-ins take.
 */
package us.zoom.internal;

public class IZoomVideoSDK {
    static final long VIDEO_HELPER = 1;
    static final long INTERNAL_HELPER = 2;

    public static long getVideoHelper() {
        return VIDEO_HELPER;
    }

    public static long getInternalHelper() {
        return INTERNAL_HELPER;
    }
}
