/*
 * A virtual background item of the SDK: a wrapper around the engine's handle for it.
 */
package us.zoom.internal;

import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundItem;

public class ZoomVideoSDKVirtualBackgroundItemImpl implements ZoomVideoSDKVirtualBackgroundItem {
    private final long nativeHandle;

    public ZoomVideoSDKVirtualBackgroundItemImpl(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }
}
