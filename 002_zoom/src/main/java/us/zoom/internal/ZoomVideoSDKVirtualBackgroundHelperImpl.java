/*
 * Manages virtual background items only on devices running the arm64-v8a ABI whose chip passes
 * DeviceCapabilities.isChipSupportVB. Every public method checks this first and returns null or 1
 * when it fails. Each item is a wrapper around a native handle: the wrapper is built from a handle
 * the native video helper returns, and the handle is passed back to that helper for removal and
 * selection. Adding an item first writes the bitmap to a temp file, and the native side receives
 * that file's path.
 */
package us.zoom.internal;

import android.graphics.Bitmap;

import com.zipow.cmmlib.AppUtil;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundHelper;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundItem;
import us.zoom.video_effects.DeviceCapabilities;
import us.zoom.video_sdk.BitmapFileSaver;
import us.zoom.video_sdk.FileUtils;
import us.zoom.video_sdk.StringUtils;
import us.zoom.video_sdk.VideoSdkLogger;

public class ZoomVideoSDKVirtualBackgroundHelperImpl implements ZoomVideoSDKVirtualBackgroundHelper {

    private final static String TAG = "ZoomVideoSDKVirtualBackgroundHelperImpl";

    private static final String ABI_ARM_64 = "arm64-v8a";
    /**
     * Filled from native code on the first support check and reused after that.
     */
    private static String RUNNING_ABI = null;

    private static native String getRunningABIImpl();

    private static boolean isSupportVB() {
        // is supporting arm64 abi
        if (RUNNING_ABI == null) {
            RUNNING_ABI = getRunningABIImpl();
        }
        if (!ABI_ARM_64.equals(RUNNING_ABI)) {
            return false;
        }
        return DeviceCapabilities.isChipSupportVB();
    }

    @Override
    public boolean isSupportVirtualBackground() {
        return isSupportVB();
    }

    @Override
    public ZoomVideoSDKVirtualBackgroundItem addVirtualBackgroundItem(Bitmap bitmap) {
        if (!isSupportVB()) {
            return null;
        }

        // save bitmap
        String imagePath = AppUtil.createTempFile("sdk_vb", StringUtils.toSafeName(FileUtils.getCacheDir(SDKApplication.getInstance())), "jpeg");
        // On a failed save no native call is made and null is returned.
        if (!BitmapFileSaver.save(bitmap, imagePath, 100)) {
            VideoSdkLogger.logError(TAG, "addVirtualBackgroundItem fail for save bitmap");
            return null;
        }

        JNIOutPut output = new JNIOutPut();
        // The native call writes the new item's handle into output.imageItem, which the returned
        // wrapper takes.
        IZoomVideoSDKVideoHelper.addVirtualBackgroundItem(IZoomVideoSDK.getVideoHelper(), output, imagePath);
        return new ZoomVideoSDKVirtualBackgroundItemImpl(output.imageItem);
    }

    @Override
    public int removeVirtualBackgroundItem(ZoomVideoSDKVirtualBackgroundItem item) {
        if (!isSupportVB()) {
            return 1;
        }

        // Only this SDK's own item class carries a native handle, so any other implementation, or
        // null, returns 7.
        if (!(item instanceof ZoomVideoSDKVirtualBackgroundItemImpl)) {
            return 7;
        }
        return IZoomVideoSDKVideoHelper.removeVirtualBackgroundItem(IZoomVideoSDK.getVideoHelper(), ((ZoomVideoSDKVirtualBackgroundItemImpl) item).getNativeHandle());
    }

    @Override
    public List<ZoomVideoSDKVirtualBackgroundItem> getVirtualBackgroundItemList() {
        if (!isSupportVB()) {
            return null;
        }

        List<Long> nativeItemList = IZoomVideoSDKVideoHelper.getVirtualBackgroundItemList(IZoomVideoSDK.getVideoHelper());
        List<ZoomVideoSDKVirtualBackgroundItem> itemList = new ArrayList<>();
        // A null native list becomes an empty list, so null is returned only when virtual
        // background is unsupported.
        if (nativeItemList != null) {
            for (long nativeItem : nativeItemList) {
                itemList.add(new ZoomVideoSDKVirtualBackgroundItemImpl(nativeItem));
            }
        }
        return itemList;
    }

    @Override
    public int setVirtualBackgroundItem(ZoomVideoSDKVirtualBackgroundItem item) {
        if (!isSupportVB()) {
            return 1;
        }

        if (!(item instanceof ZoomVideoSDKVirtualBackgroundItemImpl)) {
            return 7;
        }
        return IZoomVideoSDKVideoHelper.setVirtualBackgroundItem(IZoomVideoSDK.getVideoHelper(), ((ZoomVideoSDKVirtualBackgroundItemImpl) item).getNativeHandle());
    }

    @Override
    public ZoomVideoSDKVirtualBackgroundItem getSelectedVirtualBackgroundItem() {
        if (!isSupportVB()) {
            return null;
        }

        // The handle is wrapped whatever value the native helper returns, so an item object is
        // returned whenever support holds.
        long nativeItem = IZoomVideoSDKVideoHelper.getSelectedVirtualBackgroundItem(IZoomVideoSDK.getVideoHelper());
        return new ZoomVideoSDKVirtualBackgroundItemImpl(nativeItem);
    }
}
