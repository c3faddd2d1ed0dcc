/*
 * Declares the virtual background calls: a support check, adding a bitmap as an item, listing,
 * selecting and removing items, and reading the selection, with int results for select and remove.
 */
package us.zoom.sdk;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Virtual backgrounds: the images kept for them and the one selected.
 */
public interface ZoomVideoSDKVirtualBackgroundHelper {
    boolean isSupportVirtualBackground();

    ZoomVideoSDKVirtualBackgroundItem addVirtualBackgroundItem(Bitmap bitmap);

    int removeVirtualBackgroundItem(ZoomVideoSDKVirtualBackgroundItem item);

    List<ZoomVideoSDKVirtualBackgroundItem> getVirtualBackgroundItemList();

    int setVirtualBackgroundItem(ZoomVideoSDKVirtualBackgroundItem item);

    ZoomVideoSDKVirtualBackgroundItem getSelectedVirtualBackgroundItem();
}
