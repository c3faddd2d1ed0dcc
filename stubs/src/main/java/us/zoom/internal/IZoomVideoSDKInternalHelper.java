/*
 * Stand-in for the native engine's internal helper (the engine is not rebuilt): it takes a
 * video mask pair when both image files decode.
 */
package us.zoom.internal;

import android.graphics.BitmapFactory;

public class IZoomVideoSDKInternalHelper {
    public static int setVideoMask(String mask, String background, long helper) {
        if (helper != IZoomVideoSDK.INTERNAL_HELPER || !decodes(mask) || !decodes(background)) {
            return IZoomVideoSDKVideoHelper.INVALID_PARAMETER;
        }
        return IZoomVideoSDKVideoHelper.SUCCESS;
    }

    private static boolean decodes(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
