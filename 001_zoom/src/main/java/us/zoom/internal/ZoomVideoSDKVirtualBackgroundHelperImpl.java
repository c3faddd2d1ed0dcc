/*
 * Manages virtual background images through native video-helper calls, gated on device support.
 * Support needs the native library to report the arm64-v8a ABI and DeviceCapabilities to approve
 * the chip. The ABI is queried once and cached. Adding an item saves the bitmap as a temporary
 * JPEG and registers the file path natively. The other operations move native handles back and
 * forth, wrapped in ZoomVideoSDKVirtualBackgroundItemImpl.
 */
package us.zoom.internal;

import android.graphics.Bitmap;

import com.zipow.cmmlib.AppUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundHelper;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundItem;
import us.zoom.video_effects.DeviceCapabilities;

public class ZoomVideoSDKVirtualBackgroundHelperImpl
  implements ZoomVideoSDKVirtualBackgroundHelper {

  private static final String TAG = "ZoomVideoSDKVirtualBackgroundHelperImpl";

  @Override
  public boolean isSupportVirtualBackground() {
    return isSupportVB();
  }

  @Override
  public ZoomVideoSDKVirtualBackgroundItem addVirtualBackgroundItem(
    Bitmap bitmap) {
    // Unsupported devices get null here, while the int-returning methods give 1.
    if (!isSupportVB()) return null;
    String imagePath = AppUtil.createTempFile(
      "sdk_vb",
      UtilWrapper.safeString(
        UtilWrapper.getTempPath(SDKApplication.getInstance())
      ),
      "jpeg"
    );
    // save the bitmap as a JPEG file with quality 100
    boolean saved = false;
    // A null bitmap or a null temp path leaves saved false, so the method returns null.
    if (bitmap != null && imagePath != null) {
      FileOutputStream stream = null;
      try {
        stream = new FileOutputStream(imagePath);
        // Quality 100 keeps JPEG loss as small as possible; compress reports whether encoding
        // succeeded.
        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      } catch (Exception e) {
        UtilWrapper.w("ImageUtil", e, "saveBitmapAsJPEG, save image failed");
      } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException ignored) {
          }
        }
      }
    }
    if (!saved) {
      UtilWrapper.e(TAG, "addVirtualBackgroundItem fail for save bitmap");
      return null;
    }
    // The native call fills output, and only after it returns is imageItem read into the wrapper.
    JNIOutPut output = new JNIOutPut();
    IZoomVideoSDKVideoHelper.addVirtualBackgroundItem(
      IZoomVideoSDK.getVideoHelper(),
      output,
      imagePath
    );
    return new ZoomVideoSDKVirtualBackgroundItemImpl(output.imageItem);
  }

  @Override
  public int removeVirtualBackgroundItem(
    ZoomVideoSDKVirtualBackgroundItem item
  ) {
    if (!isSupportVB()) return 1;
    // Null or any other implementation of the interface gives 7, because only an Impl carries a
    // native handle.
    if (!(item instanceof ZoomVideoSDKVirtualBackgroundItemImpl)) {
      return 7;
    }
    return IZoomVideoSDKVideoHelper.removeVirtualBackgroundItem(
      IZoomVideoSDK.getVideoHelper(),
      ((ZoomVideoSDKVirtualBackgroundItemImpl) item).getNativeHandle()
    );
  }

  @Override
  public List<ZoomVideoSDKVirtualBackgroundItem> getVirtualBackgroundItemList() {
    if (!isSupportVB()) return null;
    List<Long> nativeItemList =
      IZoomVideoSDKVideoHelper.getVirtualBackgroundItemList(
        IZoomVideoSDK.getVideoHelper()
      );
    List<ZoomVideoSDKVirtualBackgroundItem> itemList = new ArrayList<>();
    // A null native list becomes an empty list; only an unsupported device gives null.
    if (nativeItemList != null) {
      for (long handle : nativeItemList) {
        itemList.add(new ZoomVideoSDKVirtualBackgroundItemImpl(handle));
      }
    }
    return itemList;
  }

  @Override
  public int setVirtualBackgroundItem(ZoomVideoSDKVirtualBackgroundItem item) {
    if (!isSupportVB()) return 1;
    if (!(item instanceof ZoomVideoSDKVirtualBackgroundItemImpl)) {
      return 7;
    }
    return IZoomVideoSDKVideoHelper.setVirtualBackgroundItem(
      IZoomVideoSDK.getVideoHelper(),
      ((ZoomVideoSDKVirtualBackgroundItemImpl) item).getNativeHandle()
    );
  }

  @Override
  public ZoomVideoSDKVirtualBackgroundItem getSelectedVirtualBackgroundItem() {
    if (!isSupportVB()) return null;
    long handle = IZoomVideoSDKVideoHelper.getSelectedVirtualBackgroundItem(
      IZoomVideoSDK.getVideoHelper()
    );
    // The handle is wrapped without any check, so a handle meaning no selection still comes back
    // as an item.
    return new ZoomVideoSDKVirtualBackgroundItemImpl(handle);
  }

  private static final String ABI_ARM_64 = "arm64-v8a";
  /**
   * Filled lazily by the first isSupportVB call and reused afterwards.
   */
  private static String RUNNING_ABI = null;

  private static boolean isSupportVB() {
    if (null == RUNNING_ABI) {
      RUNNING_ABI = getRunningABIImpl();
    }
    // Any ABI other than arm64-v8a, including a null result from native code, means no support
    // before the chip is even checked.
    if (!ABI_ARM_64.equals(RUNNING_ABI)) return false;
    return DeviceCapabilities.isChipSupportVB2();
  }

  private static native String getRunningABIImpl();
}
