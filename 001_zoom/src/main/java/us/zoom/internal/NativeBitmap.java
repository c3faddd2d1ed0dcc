/*
 * Decodes an image file into a packed ARGB int array for native video-effect code, shrinking it to
 * roughly VIDEO_EFFECT_IMAGE_MAX_AREA pixels on the way. getBitmapByPath is the entry point. It
 * hands decodeImage a two-slot array that decodeImage fills in place with width and height, and
 * copies the results into a new NativeBitmap. decodeImage first reads only the image bounds, then
 * works out a target size and delegates the scaled decode to BitmapDecoder. It copies the pixels
 * out and recycles the Bitmap. Every failure path yields an empty pixel array, and sizes keeps its
 * zeros.
 */
package us.zoom.internal;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import us.zoom.video_effects.BitmapDecoder;
import us.zoom.video_effects.StreamUtils;

public class NativeBitmap {
    private static final String TAG = "NativeBitmap";
    /**
     * Target area of 1,228,800 pixels; decoded images are scaled so that width times height lands
     * near this value.
     */
    private static final int VIDEO_EFFECT_IMAGE_MAX_AREA = 1280 * 960;

    /**
     * Slot 0 is width and slot 1 is height, as written by decodeImage.
     */
    public int[] sizes = new int[2];
    public int[] pixels = null;
    public int width = 0; // 图片宽度
    public int height = 0; // 图片高度

    /**
     * 根据图片路径解码图片
     *
     * @param path 图片文件路径
     * @return 包含图片尺寸和像素点的NativeBitmap
     */
    @SuppressWarnings("unused")
    private static NativeBitmap getBitmapByPath(String path) {
        int[] sizes = new int[2];
        // On failure sizes stays {0, 0} and pixels is empty, so callers must check the array
        // length rather than expect null.
        int[] pixels = decodeImage(path, sizes);
        NativeBitmap bitmap = new NativeBitmap();
        bitmap.sizes = sizes;
        bitmap.pixels = pixels;

        bitmap.width = bitmap.sizes[0];
        bitmap.height = bitmap.sizes[1];
        Log.d(TAG, "getBitmapByPath:" + bitmap.width + ":" + bitmap.height + ":" + bitmap.pixels);
        return bitmap;
    }


    /**
     * Returns pixels row by row, sizes[0] * sizes[1] entries long, and writes the decoded
     * dimensions into sizes. It needs sizes to have exactly two slots and otherwise returns an
     * empty array without touching sizes.
     */
    private static int[] decodeImage(String path, int[] sizes) {
        if (UtilWrapper.isEmptyOrNull(path)) {
            return new int[0];
        }
        if (sizes.length != 2) {
            return new int[0];
        }
        UtilWrapper.i(TAG, "decodeImage, before decode image");
        Bitmap bitmap = null;

        if (!UtilWrapper.isEmptyOrNull(path)) {
            File file = new File(path);
            if (file.exists()) {
                SDKApplication context = SDKApplication.getInstance();
                if (context != null) {
                    long modified = file.lastModified();
                    Uri uri = Uri.fromFile(file);
                    InputStream inputStream = null;

                    UtilWrapper.i("ZMBitmapFactory", "translateImageAsSmallBitmapInArea: start");
                    if (uri != null) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Bounds-only decode, so outWidth and outHeight are filled without
                            // allocating pixel memory.
                            options.inJustDecodeBounds = true;
                            String scheme = uri.getScheme();
                            String uriPath = uri.toString();

                            String imageSrcScheme = ContentResolver.SCHEME_FILE + "://";
                            if (UtilWrapper.isEmptyOrNull(scheme)) {
                                inputStream = new FileInputStream(uriPath);
                                uri = Uri.parse(imageSrcScheme + uriPath);
                            } else {
                                ContentResolver resolver = context.getContentResolver();
                                inputStream = resolver.openInputStream(uri);
                            }

                            UtilWrapper.i("ZMBitmapFactory", "translateImageAsSmallBitmapInArea: decodeStream");
                            BitmapFactory.decodeStream(inputStream, null, options);
                            // Keeps the aspect ratio while fitting the area. For 4000x3000,
                            // 4000/3000 * 1228800 = 1638400, whose square root is 1280, and
                            // reqHeight = max(1280, 1280*3000/4000 = 960) = 1280. For 3000x4000
                            // reqWidth is 960 and reqHeight is max(960, 1280) = 1280, so reqHeight
                            // is always the longer side.
                            int reqWidth = (int) Math.sqrt((float) options.outWidth / options.outHeight * VIDEO_EFFECT_IMAGE_MAX_AREA);
                            int reqHeight = Math.max(reqWidth, reqWidth * options.outHeight / options.outWidth);
                            bitmap = BitmapDecoder.decodeSmallBitmap(context, uri, options.outWidth, options.outHeight, reqHeight);
                        } catch (Exception e) {
                            // Any exception from opening, bounds decoding or scaling leaves bitmap
                            // null, which ends in an empty array.
                            UtilWrapper.e("ZMBitmapFactory", e, "decode bitmap failure");
                        } finally {
                            StreamUtils.closeQuietly(inputStream);
                        }
                    }

                }
            }
        }
        UtilWrapper.i(TAG, "decodeImage, after decode image");
        if (bitmap == null) {
            return new int[0];
        }
        // The actual decoded size, which can differ from the requested one, so it must be read
        // back here.
        sizes[0] = bitmap.getWidth();
        sizes[1] = bitmap.getHeight();
        int[] pixels;
        try {
            pixels = new int[sizes[0] * sizes[1]];
        } catch (OutOfMemoryError e) {
            bitmap.recycle();
            return new int[0];
        }
        // A stride of sizes[0] packs rows back to back with no padding.
        bitmap.getPixels(pixels, 0, sizes[0], 0, 0, sizes[0], sizes[1]);
        // The pixels are copied out, so the Bitmap's memory can be freed at once.
        bitmap.recycle();
        return pixels;
    }

}
