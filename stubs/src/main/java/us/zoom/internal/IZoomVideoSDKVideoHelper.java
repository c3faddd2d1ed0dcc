/*
 * Stand-in for the native engine's video helper (the engine is not rebuilt): it keeps the added
 * virtual background images by handle, in the order added, and the selected one.
 */
package us.zoom.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IZoomVideoSDKVideoHelper {
    static final int SUCCESS = 0;
    static final int INVALID_PARAMETER = 7;

    private static final Map<Long, String> items = new LinkedHashMap<>();
    private static long nextHandle = 1;
    private static long selected = 0;

    public static synchronized int addVirtualBackgroundItem(long helper, JNIOutPut out, String path) {
        if (helper != IZoomVideoSDK.VIDEO_HELPER || out == null || path == null || !new File(path).isFile()) {
            return INVALID_PARAMETER;
        }
        out.imageItem = nextHandle++;
        items.put(out.imageItem, path);
        return SUCCESS;
    }

    public static synchronized List<Long> getVirtualBackgroundItemList(long helper) {
        return helper == IZoomVideoSDK.VIDEO_HELPER ? new ArrayList<>(items.keySet()) : null;
    }

    public static synchronized int setVirtualBackgroundItem(long helper, long item) {
        if (helper != IZoomVideoSDK.VIDEO_HELPER || !items.containsKey(item)) {
            return INVALID_PARAMETER;
        }
        selected = item;
        return SUCCESS;
    }

    /**
     * The selected item's handle, 0 when none is.
     */
    public static synchronized long getSelectedVirtualBackgroundItem(long helper) {
        return helper == IZoomVideoSDK.VIDEO_HELPER ? selected : 0;
    }

    public static synchronized int removeVirtualBackgroundItem(long helper, long item) {
        if (helper != IZoomVideoSDK.VIDEO_HELPER || items.remove(item) == null) {
            return INVALID_PARAMETER;
        }
        if (selected == item) {
            selected = 0;
        }
        return SUCCESS;
    }
}
