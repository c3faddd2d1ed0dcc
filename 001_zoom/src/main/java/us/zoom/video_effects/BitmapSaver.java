/*
 * Writes a Bitmap to a file path as PNG and reports success as a boolean. A null bitmap, a null
 * path, an open failure or a compression exception all yield false, and the stream is closed on
 * every path.
 */
package us.zoom.video_effects;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import us.zoom.internal.UtilWrapper;

public final class BitmapSaver {
    private static final String TAG = "ImageUtil";

    public static boolean saveBitmap(Bitmap src, String savePath) {
        boolean result = false;
        if (src == null) {
            return false;
        }
        if (savePath == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            // PNG is lossless, so the quality value of 100 has no effect; the result is compress's
            // own success flag.
            result = src.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            UtilWrapper.w(TAG, e, "saveBitmapAsJPEG, save image failed");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
