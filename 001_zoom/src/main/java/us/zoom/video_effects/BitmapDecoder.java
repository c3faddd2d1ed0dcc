/*
 * Decodes an image Uri into a downsampled Bitmap near a target size, then turns JPEGs upright
 * according to their EXIF orientation. decodeSmallBitmap picks an initial sample size from the
 * given source dimensions and decodes. After an OutOfMemoryError it retries with a larger sample
 * size. The decoded bitmap and a filesystem path resolved from the Uri go to handleImageRotation.
 * That method reads the orientation through getJpegRotation and rotates through rotateBitmap, and
 * it recycles the original only when a new rotated bitmap was produced.
 */
package us.zoom.video_effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import us.zoom.internal.SDKApplication;
import us.zoom.internal.UtilWrapper;

public final class BitmapDecoder {
    private static final String TAG = "ZMBitmapFactory";

    /**
     * imageWidth and imageHeight are the full source size, and the current size is estimated as
     * each divided by the sample scale. The method returns null for a null Uri, a
     * non-positive targetSize, any exception, or when retries shrink the image too far.
     */
    public static Bitmap decodeSmallBitmap(SDKApplication context, Uri uri, int imageWidth, int imageHeight, int targetSize) {
        UtilWrapper.i(TAG, "translateImageAsSmallBitmap: start");
        if (uri == null) {
            return null;
        }

        if (targetSize <= 0) {
            return null;
        }

        BitmapFactory.Options decodeOpts = null;

        try {
            String path = UtilWrapper.getPathFromUri(context, uri);

            int scale = 1;
            int bmpCurWidth = imageWidth;
            int bmpCurHeight = imageHeight;

            // The scale grows while the next step would still keep a side at or above 3/4 of the
            // target (or scale is already 3 or more) and a current side is still at or above 1.5×
            // the target. For a 4000x3000 source and target 1000: scale 2 gives 2000x1500, which
            // still passes, and scale 3 gives 1333x1000, which stops the loop.
            while ((scale >= 3
                    || imageWidth / (scale + 1) >= targetSize * 3 / 4
                    || imageHeight / (scale + 1) >= targetSize * 3 / 4)
                    && (bmpCurWidth >= targetSize * 3 / 2
                    || bmpCurHeight >= targetSize * 3 / 2)) {
                scale++;
                bmpCurWidth = imageWidth / scale;
                bmpCurHeight = imageHeight / scale;
            }

            decodeOpts = new BitmapFactory.Options();
            decodeOpts.inSampleSize = scale;

            // The stream is reopened on every attempt because a stream consumed by a failed decode
            // cannot be decoded again; the loop leaves only by returning.
            while (true) {
                Bitmap bmp = null;
                InputStream stream = null;
                try {
                    // Build / Open the inputStream first
                    String uriScheme = uri.getScheme();
                    String imagePath = uri.toString();
                    if (!UtilWrapper.isEmptyOrNull(uriScheme)) {
                        stream = context.getContentResolver().openInputStream(uri);
                    } else {
                        stream = new FileInputStream(imagePath);
                        uri = Uri.parse("file://" + imagePath);
                    }
                    UtilWrapper.i(TAG, "translateImageAsSmallBitmap: decodeStream");
                    bmp = BitmapFactory.decodeStream(stream, null, decodeOpts);
                } catch (OutOfMemoryError e) {
                    // Each retry raises the scale by one. It gives up only when both estimated
                    // sides fall below a quarter of the target; for 4000x3000 with target 1000,
                    // that first happens at scale 17 (235x176).
                    UtilWrapper.w(TAG, "out of memory on decodeStream. Reduce size. scale=%d, width=%d, height=%d", scale, bmpCurWidth, bmpCurHeight);
                    // check if we can continue loading this bmp?
                    scale++;
                    bmpCurWidth = imageWidth / scale;
                    bmpCurHeight = imageHeight / scale;
                    decodeOpts.inSampleSize = scale;
                    // giveup if size to small
                    if (bmpCurWidth < targetSize / 4 && bmpCurHeight < targetSize / 4) {
                        UtilWrapper.w(TAG, "giveup loading this bitmap for target size is too small");
                        return null;
                    }
                    continue;
                } finally {
                    StreamUtils.closeQuietly(stream);
                }
                // decodeStream may return null for undecodable data, and handleImageRotation
                // passes that null back. EXIF is read from the resolved path, not from the stream.
                return handleImageRotation(bmp, path);
            }
        } catch (Exception e) {
            UtilWrapper.e(TAG, e, "decode bitmap failure");
            return null;
        }
    }

    /**
     * Only paths ending in .jpg or .jpeg, in all-lower or all-upper case, are checked. If the
     * orientation cannot be read, or the rotation fails, the unrotated bitmap is returned. After a
     * successful rotation, the input has been recycled and must not be used again.
     */
    private static Bitmap handleImageRotation(Bitmap img, String path) {
        if (img == null) {
            return null;
        }

        if (path == null) {
            return img;
        }

        if (!path.endsWith(".jpg") && !path.endsWith(".JPG") && !path.endsWith(".jpeg") && !path.endsWith(".JPEG")) {
            return img;
        }

        Bitmap retVal = img;
        try {
            int degree = getJpegRotation(path);
            if (degree > 0) {
                Bitmap rotated = rotateBitmap(img, degree);
                if (rotated != null && rotated != img) {
                    img.recycle();
                    retVal = rotated;
                }
            }
        } catch (Exception e) {
            UtilWrapper.e(TAG, e, "get jpeg rotation failure");
        }

        return retVal;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Normal and all mirrored or transposed values
     * give 0, so those images are left as decoded. An unreadable file throws IOException, which
     * the caller catches.
     */
    private static int getJpegRotation(String imageFilePath) throws IOException {
        UtilWrapper.i(TAG, "getJpegRotation: start");
        ExifInterface ei = new ExifInterface(imageFilePath);
        int exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int result = 0;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                result = 0;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                result = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                result = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                result = 270;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Filtering is enabled for a smoother rotated result. An OutOfMemoryError yields null, which
     * the caller treats as "keep the original".
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        UtilWrapper.i(TAG, "translateImageAsSmallBitmap: rotateBitmap");
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            rotatedBitmap = null;
        }

        return rotatedBitmap;
    }
}
