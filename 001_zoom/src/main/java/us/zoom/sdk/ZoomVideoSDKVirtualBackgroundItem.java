package us.zoom.sdk;

/**
 * An image that the SDK keeps as a virtual background.
 */
public interface ZoomVideoSDKVirtualBackgroundItem {
}
