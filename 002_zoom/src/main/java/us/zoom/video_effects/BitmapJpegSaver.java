package us.zoom.video_effects;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.io.FileOutputStream;
import java.io.IOException;

import us.zoom.internal.UtilWrapper;

/**
 * save a bitmap as JPEG
 */
public class BitmapJpegSaver {
  /**
   * save a bitmap as JPEG
   * @param bitmap the bitmap which want to be saved
   * @param jpegPath the path of JPEG
   * @param jpegQuality the JPEG quality. 0 will use default 100 instead.
   * @return true if saved successfully otherwise false
   */
  public static boolean saveBitmapAsJpeg(@Nullable Bitmap bitmap, @Nullable String jpegPath, int jpegQuality) {
    if (bitmap == null || jpegPath == null) {
      return false;
    }

    // Only 0 is replaced, so quality 0 can't be requested; values outside 0..100 make compress
    // throw, which the catch turns into false.
    if (jpegQuality == 0) {
      jpegQuality = 100;
    }

    FileOutputStream outputStream = null;
    boolean success = false;

    try {
      outputStream = new FileOutputStream(jpegPath);
      success = bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream);
    } catch (Exception ex) {
      UtilWrapper.w("ImageUtil", ex,"saveBitmapAsJPEG, save image failed");
    } finally {
      // Close on every path; a failed close leaves the result unchanged.
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }

    return success;
  }
}
