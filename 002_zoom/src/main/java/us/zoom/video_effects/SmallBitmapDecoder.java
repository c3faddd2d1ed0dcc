/*
 * Decodes the image behind a Uri into a bitmap reduced toward a wanted size, in three stages
 * sharing the running sample size and its estimated width and height: pick a sample size from the
 * caller-supplied real dimensions, decode (retrying with a larger sample after an out-of-memory
 * error), then apply JPEG EXIF rotation and optionally redraw to fit a square box or crop to a
 * centered square. Failures at any stage are logged and give null, except where a later stage
 * falls back to the bitmap it already has.
 */
package us.zoom.video_effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.InputStream;

import us.zoom.internal.UtilWrapper;

public class SmallBitmapDecoder {
    /**
     * Returns a bitmap scaled for a wantedSize box; fitInSize redraws it so neither side exceeds
     * wantedSize, fitInRect additionally crops to a centered square. imageRealWidth and
     * imageRealHeight must be the source's true dimensions, since every size estimate below is
     * derived from them.
     */
    @Nullable
    public static Bitmap decodeSmallBitmap(@Nullable Context context,
                                                  @Nullable Uri uri,
                                                  int imageRealWidth,
                                                  int imageRealHeight,
                                                  int wantedSize,
                                                  boolean fitInSize,
                                                  boolean fitInRect) {
        UtilWrapper.i("ZMBitmapFactory", "translateImageAsSmallBitmap: start");
        if (uri == null) {
            return null;
        }
        // A non-positive box leaves nothing to scale toward, so decoding is skipped.
        if (wantedSize <= 0) {
            return null;
        }
        try {
            // filePath is only used to decide whether and from where to read EXIF orientation; a
            // null path simply disables rotation.
            String filePath = UtilWrapper.getPathFromUri(context, uri);
            int scale = 1;
            // These are estimates from integer division, not the decoded size; they drive the loop
            // exits, the OOM give-up test and the later resize decision.
            int widthAfterScale = imageRealWidth;
            int heightAfterScale = imageRealHeight;

            // grow the sample size while the decoded image stays large enough for the wanted size
            if (fitInRect) {
                // Stops once either side would fall below 1.5 times wantedSize. Example: 4000x3000
                // with wantedSize 400 (thresholds 300 and 600) walks scale up to 5 (800x600), then
                // 6 (666x500), and breaks because 500 < 600, so scale is 6.
                while (true) {
                    // While scale is below 3, stop early if one more step would push a side under
                    // three quarters of wantedSize.
                    if (scale < 3 && (imageRealWidth / (scale + 1) < wantedSize * 3 / 4
                            || imageRealHeight / (scale + 1) < wantedSize * 3 / 4)) {
                        break;
                    }
                    if (widthAfterScale < wantedSize * 3 / 2 || heightAfterScale < wantedSize * 3 / 2) {
                        break;
                    }
                    scale++;
                    widthAfterScale = imageRealWidth / scale;
                    heightAfterScale = imageRealHeight / scale;
                }
            } else {
                // Same search as above but a side alone no longer ends it: both sides must fall
                // under the thresholds, so the smaller side may end up below wantedSize.
                while (true) {
                    if (scale < 3 && imageRealWidth / (scale + 1) < wantedSize * 3 / 4
                            && imageRealHeight / (scale + 1) < wantedSize * 3 / 4) {
                        break;
                    }
                    if (widthAfterScale < wantedSize * 3 / 2 && heightAfterScale < wantedSize * 3 / 2) {
                        break;
                    }
                    scale++;
                    widthAfterScale = imageRealWidth / scale;
                    heightAfterScale = imageRealHeight / scale;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inSampleSize = scale;

            // Loops only to retry decoding after an out-of-memory error; every other path returns.
            while (true) {
                InputStream inputStream = null;
                Bitmap bitmap;
                try {
                    String scheme = uri.getScheme();
                    String uriString = uri.toString();
                    // Uris with a scheme go through the content resolver; a bare string is treated
                    // as a file path.
                    if (!UtilWrapper.isEmptyOrNull(scheme)) {
                        inputStream = context.getContentResolver().openInputStream(uri);
                    } else {
                        inputStream = new FileInputStream(uriString);
                        // Rewriting the Uri with a file scheme means any OOM retry opens it
                        // through the content resolver instead.
                        uri = Uri.parse("file://" + uriString);
                    }

                    UtilWrapper.i("ZMBitmapFactory", "translateImageAsSmallBitmap: decodeStream");
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                } catch (OutOfMemoryError oom) {
                    UtilWrapper.w("ZMBitmapFactory", "out of memory on decodeStream. Reduce size. scale=%d, width=%d, height=%d",
                            scale, widthAfterScale, heightAfterScale);
                    // Each retry increases the sample size by one; decoding is abandoned when both
                    // estimated sides drop under a quarter of wantedSize, e.g. under 100 for
                    // wantedSize 400.
                    scale++;
                    widthAfterScale = imageRealWidth / scale;
                    heightAfterScale = imageRealHeight / scale;
                    options.inSampleSize = scale;
                    if (widthAfterScale < wantedSize / 4 && heightAfterScale < wantedSize / 4) {
                        UtilWrapper.w("ZMBitmapFactory", "giveup loading this bitmap for target size is too small");
                        return null;
                    }
                    continue;
                } finally {
                    // Runs before the continue takes effect, so the stream is closed on every
                    // attempt.
                    StreamUtils.closeQuietly(inputStream);
                }

                if (bitmap == null) {
                    return null;
                }

                boolean exifRotate = false;
                // Only these four exact suffixes enable rotation, so a mixed-case extension such
                // as ".Jpg" is left unrotated.
                if (filePath != null) {
                    if (filePath.endsWith(".jpg")
                            || filePath.endsWith(".JPG")
                            || filePath.endsWith(".jpeg")
                            || filePath.endsWith(".JPEG")) {
                        exifRotate = true;
                    }
                }

                if (exifRotate) {
                    try {
                        UtilWrapper.i("ZMBitmapFactory", "getJpegRotation: start");
                        ExifInterface exif = new ExifInterface(filePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int rotationAngle = 0;
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotationAngle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotationAngle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotationAngle = 270;
                                break;
                        }
                        if (rotationAngle > 0) {
                            UtilWrapper.i("ZMBitmapFactory", "translateImageAsSmallBitmap: rotateBitmap");
                            final Matrix matrix = new Matrix();
                            matrix.postRotate(rotationAngle);
                            // If rotating runs out of memory, rotated stays null and the unrotated
                            // bitmap is kept.
                            Bitmap rotated = null;
                            try {
                                rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            } catch (OutOfMemoryError oom) {
                            }
                            // createBitmap may hand back the same instance, so the source is
                            // recycled only when a distinct copy was made.
                            if (rotated != null && rotated != bitmap) {
                                bitmap.recycle();
                                bitmap = rotated;
                            }
                        }
                    } catch (Exception ex) {
                        UtilWrapper.e("ZMBitmapFactory", ex,"get jpeg rotation failure");
                    }
                }

                // Decided on the estimated sizes, which rotation does not swap; fitInRect redraws
                // any estimate that is not square even when it is already small.
                if ((fitInSize && (widthAfterScale > wantedSize || heightAfterScale > wantedSize))
                        || (fitInRect && (widthAfterScale != heightAfterScale))) {
                    int curWidth = bitmap.getWidth();
                    int curHeight = bitmap.getHeight();

                    int targetWidth = wantedSize;
                    int targetHeight = wantedSize;

                    // newSizeWidth and newSizeHeight are used to fit curW/curH to targetW/targetH
                    int newSizeWidth;
                    int newSizeHeight;

                    // Fits the actual bitmap inside a wantedSize square, keeping aspect ratio.
                    // Example: 666x500 with wantedSize 400 gives 400 wide and 400*500/666 = 300
                    // high.
                    if (curWidth < curHeight) {
                        newSizeWidth = targetWidth * curWidth / curHeight;
                        newSizeHeight = targetHeight;
                    } else {
                        newSizeHeight = targetHeight * curHeight / curWidth;
                        newSizeWidth = targetWidth;
                    }

                    // offsets used to center the image when it is cropped to a square
                    int offsetX = 0;
                    int offsetY = 0;

                    if (fitInRect) {
                        // the longer side is cropped on both ends
                        if (newSizeWidth > newSizeHeight) {
                            offsetY = 0;
                            // Continuing the example, fitInRect gives offsetX (400-300)/2 = 50 and
                            // a 300x300 target; the image is drawn into a 400x300 rect shifted 50
                            // left, trimming 50 pixels from each side.
                            offsetX = (newSizeWidth - newSizeHeight) / 2;
                        } else {
                            offsetX = 0;
                            offsetY = (newSizeHeight - newSizeWidth) / 2;
                        }
                        targetWidth = Math.min(newSizeWidth, newSizeHeight);
                        targetHeight = targetWidth;
                    } else {
                        // fitInSize
                        targetWidth = newSizeWidth;
                        targetHeight = newSizeHeight;
                    }

                    Bitmap newBitmap = null;
                    try {
                        newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
                    } catch (OutOfMemoryError oom) {
                        UtilWrapper.w("ZMBitmapFactory", "out of memory on translateImageAsSmallBitmap strictly.");
                        // When the resized copy cannot be allocated, the decoded (possibly
                        // rotated) bitmap is returned unresized rather than null.
                        return bitmap;
                    }
                    final Canvas canvas = new Canvas(newBitmap);
                    final Paint paint = new Paint();
                    UtilWrapper.i("ZMBitmapFactory", "translateImageAsSmallBitmap: drawBitmap");
                    canvas.drawBitmap(bitmap,
                            new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            new Rect(-offsetX, -offsetY, targetWidth+offsetX, targetHeight + offsetY),
                            paint);
                    // The source is no longer needed once drawn into the new bitmap, so it is
                    // recycled and replaced.
                    bitmap.recycle();
                    bitmap = newBitmap;
                }

                return bitmap;
            }
        } catch (Exception ex) {
            // Exceptions from path lookup, stream opening or decoding all end here and the method
            // returns null.
            UtilWrapper.e("ZMBitmapFactory", ex,"decode bitmap failure");
        }
        return null;
    }
}
