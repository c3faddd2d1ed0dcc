/*
 * The example: does each thing the effects layer does once, as an app and the native engine would,
 * on the stand-in phone of stubs/ set up as a capable one, and prints what comes back. The normal
 * test run leaves it out; README.md gives the command that runs it. -Dimage=PATH names the image,
 * else the example writes one first.
 */
package us.zoom.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import us.zoom.internal.NativeBitmap;
import us.zoom.internal.ZoomVideoSDKMaskHelperImpl;
import us.zoom.internal.ZoomVideoSDKVirtualBackgroundHelperImpl;
import us.zoom.internal.ZoomVideoSDKVirtualBackgroundItemImpl;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKMaskHelper;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundHelper;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundItem;
import us.zoom.stubs.StubPhone;
import us.zoom.video_effects.BitmapJpegSaver;
import us.zoom.video_effects.SmallBitmapDecoder;

/**
 * Robolectric supplies the Android classes, so the example runs on the JVM like the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsExample {
    /**
     * The cache directory of this application holds the drawn image, the saved mask files and the
     * JPEG written at the end.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts the cache files whose names start with sdk_mask, to show setVideoMask's files
     * appearing and leaveSession removing them.
     */
    private int savedMaskFiles() {
        return context.getCacheDir().list((dir, name) -> name.startsWith("sdk_mask")).length;
    }

    /**
     * Prints an item as its engine handle, or none for null; the cast holds only for items the SDK
     * made.
     */
    private static String handle(ZoomVideoSDKVirtualBackgroundItem item) {
        return item == null ? "none" : String.valueOf(((ZoomVideoSDKVirtualBackgroundItemImpl) item).getNativeHandle());
    }

    @Test
    public void run() throws Exception {
        // The capable phone must be set up first, since on other phones the virtual background
        // calls return null or refuse.
        StubPhone.setUpCapable();
        // Without -Dimage, a 2400x1800 blue picture with a yellow circle is drawn and saved as
        // JPEG at quality 90.
        String path = System.getProperty("image");
        if (path == null || path.isEmpty()) {
            Bitmap drawn = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawn);
            canvas.drawColor(Color.rgb(40, 110, 190));
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            canvas.drawCircle(1200, 900, 600, paint);
            path = new File(context.getCacheDir(), "example.jpg").getPath();
            BitmapJpegSaver.saveBitmapAsJpeg(drawn, path, 90);
        }
        // With inJustDecodeBounds no pixels are decoded, only the size; outWidth stays at or below
        // zero when the file is not an image, which stops the example early.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0) {
            throw new IllegalArgumentException("not an image file: " + path);
        }
        System.out.printf("image: %s (%dx%d)%n", path, bounds.outWidth, bounds.outHeight);

        // The native engine decodes the image through JNI.
        Method getBitmapByPath = NativeBitmap.class.getDeclaredMethod("getBitmapByPath", String.class);
        // getBitmapByPath is reached by reflection, as the engine reaches it; setAccessible lifts
        // Java's access checks.
        getBitmapByPath.setAccessible(true);
        NativeBitmap pixels = (NativeBitmap) getBitmapByPath.invoke(null, path);
        System.out.printf("NativeBitmap.getBitmapByPath: %dx%d, %d pixels%n", pixels.width, pixels.height, pixels.pixels.length);

        ZoomVideoSDKMaskHelper masks = new ZoomVideoSDKMaskHelperImpl();
        ArrayList<ZoomVideoSDKMaskHelper.MaskInfo> shapes = new ArrayList<>();
        shapes.add(new ZoomVideoSDKMaskHelper.MaskCircle(320, 240, 160));
        shapes.add(new ZoomVideoSDKMaskHelper.MaskRectangle(20, 20, 220, 120));
        // A 640x480 mask with a circle in the middle and a rectangle near the top left; the centre
        // pixel prints opaque black and the far corner transparent.
        Bitmap mask = masks.generateMask(shapes, 640, 480);
        System.out.printf("generateMask: %dx%d, centre pixel %08x, corner pixel %08x%n", mask.getWidth(), mask.getHeight(),
                mask.getPixel(320, 240), mask.getPixel(639, 479));
        Bitmap background = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.DKGRAY);
        // Java evaluates arguments left to right, so the file count is taken after the mirrored
        // install over the dark grey background.
        System.out.printf("setVideoMask: %d, saved files: %d%n", masks.setVideoMask(mask, background, true), savedMaskFiles());
        // A null mask is refused; the tests expect 7 here.
        System.out.printf("setVideoMask(null, ...): %d%n", masks.setVideoMask(null, background, false));
        // The tests expect leaving the session to delete the installed pair, so the next count
        // drops.
        ZoomVideoSDK.getInstance().leaveSession();
        System.out.printf("after leaveSession, saved files: %d%n", savedMaskFiles());

        ZoomVideoSDKVirtualBackgroundHelper backgrounds = new ZoomVideoSDKVirtualBackgroundHelperImpl();
        System.out.printf("isSupportVirtualBackground: %b%n", backgrounds.isSupportVirtualBackground());
        ZoomVideoSDKVirtualBackgroundItem first = backgrounds.addVirtualBackgroundItem(background);
        ZoomVideoSDKVirtualBackgroundItem second = backgrounds.addVirtualBackgroundItem(mask);
        System.out.printf("addVirtualBackgroundItem: %s, %s; list: %d items%n", handle(first), handle(second),
                backgrounds.getVirtualBackgroundItemList().size());
        System.out.printf("setVirtualBackgroundItem(%s): %d; selected: %s%n", handle(second),
                backgrounds.setVirtualBackgroundItem(second), handle(backgrounds.getSelectedVirtualBackgroundItem()));
        // The list size is read after the removal, as arguments are evaluated left to right.
        System.out.printf("removeVirtualBackgroundItem(%s): %d; list: %d items%n", handle(first),
                backgrounds.removeVirtualBackgroundItem(first), backgrounds.getVirtualBackgroundItemList().size());

        Uri uri = Uri.fromFile(new File(path));
        // The two decodes differ only in their last two flags, printed as a fit within 400 and a
        // square; the sizes depend on the input image.
        Bitmap fitted = SmallBitmapDecoder.decodeSmallBitmap(context, uri, bounds.outWidth, bounds.outHeight, 400, true, false);
        Bitmap square = SmallBitmapDecoder.decodeSmallBitmap(context, uri, bounds.outWidth, bounds.outHeight, 400, false, true);
        System.out.printf("SmallBitmapDecoder: fit in 400: %dx%d, square: %dx%d%n", fitted.getWidth(), fitted.getHeight(),
                square.getWidth(), square.getHeight());
        File jpeg = new File(context.getCacheDir(), "square.jpg");
        // jpeg.length() runs after the save, so it prints the size of the file just written.
        System.out.printf("BitmapJpegSaver.saveBitmapAsJpeg: %b, %d bytes%n",
                BitmapJpegSaver.saveBitmapAsJpeg(square, jpeg.getPath(), 90), jpeg.length());
    }
}
