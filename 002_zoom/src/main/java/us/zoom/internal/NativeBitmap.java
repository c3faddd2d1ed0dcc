/*
 * Decodes an image file into a row-major array of int pixels along with its width and height.
 * getBitmapByPath drives it: decodeImage writes width and height into a two-slot array as a side
 * effect and returns the pixels. Both are then packed into a new NativeBitmap.
 */
package us.zoom.internal;

import android.graphics.Bitmap;
import android.util.Log;

import us.zoom.video_sdk.BitmapDecoder;
import us.zoom.video_sdk.StringUtils;
import us.zoom.video_sdk.VideoSdkLogger;

public class NativeBitmap {
    private static final String TAG = "NativeBitmap";
    /**
     * 1280*960 is 1,228,800, handed to BitmapDecoder.decode as its area argument.
     */
    private static final int VIDEO_EFFECT_IMAGE_MAX_AREA = 1280*960;

    public int[] sizes = new int[2];
    public int[] pixels = null;
    public int width;
    public int height;

    private static NativeBitmap getBitmapByPath(String filePath) {
        int[] sizes = new int[2];

        int[] pixels = decodeImage(filePath, sizes);
        NativeBitmap ret = new NativeBitmap();
        ret.sizes = sizes;
        ret.pixels = pixels;
        // On any failure in decodeImage the sizes array is left untouched, so width and height
        // stay 0 and pixels has length 0.
        ret.width = ret.sizes[0];
        ret.height = ret.sizes[1];
        Log.d(TAG, "getBitmapByPath:" + ret.width + ":" + ret.height + ":" + ret.pixels);
        return ret;
    }

    private static int[] decodeImage(String filePath, int[] sizes) {
        if (StringUtils.isEmpty(filePath)) {
            return new int[0];
        }

        if (sizes.length != 2) {
            return new int[0];
        }

        VideoSdkLogger.logDebug(TAG, "decodeImage, before decode image");
        Bitmap bitmap = BitmapDecoder.decode(filePath, VIDEO_EFFECT_IMAGE_MAX_AREA, false, false);
        VideoSdkLogger.logDebug(TAG, "decodeImage, after decode image");
        if (bitmap == null) {
            return new int[0];
        }
        sizes[0] = bitmap.getWidth();
        sizes[1] = bitmap.getHeight();
        int[] pixel;
        try {
            // One int per pixel, so a 640x480 image needs 307,200 ints. An OutOfMemoryError here
            // is caught, and the bitmap is still recycled before the empty result is returned.
            pixel = new int[sizes[0] * sizes[1]];
        } catch (OutOfMemoryError e) {
            bitmap.recycle();
            return new int[0];
        }
        // The stride equals the width, so rows are packed back to back with no padding.
        bitmap.getPixels(pixel, 0, sizes[0], 0, 0, sizes[0], sizes[1]);
        bitmap.recycle();
        return pixel;
    }
}
