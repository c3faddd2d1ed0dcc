/*
 * Checks the static getBitmapByPath of NativeBitmap, which the engine calls through JNI, under
 * Robolectric; each test reaches it by reflection rather than a direct call. Test images have a
 * red left half and a blue right half, and are written into a temporary folder and then decoded.
 * The tests cover shrinking a large PNG, turning a JPEG upright from its EXIF orientation, and the
 * empty result for a missing file, an empty path or null.
 */
package us.zoom.internal;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NativeBitmapTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** What the engine calls through JNI. */
    private static NativeBitmap getBitmapByPath(String path) {
        // ReflectionHelpers finds the method by its name and its String parameter, so renaming it
        // or changing its signature breaks every test here.
        return ReflectionHelpers.callStaticMethod(NativeBitmap.class, "getBitmapByPath",
                ClassParameter.from(String.class, path));
    }

    /** An image whose left half is red and right half blue. */
    private File image(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The right edge is exclusive, so for 2560 wide, columns 0 to 1279 are red and the rest
        // blue.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        File file = dir.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 matters only for JPEG; PNG keeps the exact colours that the first test
            // compares with assertEquals.
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    @Test
    public void decodesPixelsShrunkToTheTargetArea() throws Exception {
        NativeBitmap bitmap = getBitmapByPath(image("large.png", 2560, 1920, Bitmap.CompressFormat.PNG).getPath());

        // 2560x1920 comes back as 1280x960, half on each side, so a quarter of the pixels.
        assertEquals(1280, bitmap.width);
        assertEquals(960, bitmap.height);
        assertEquals(1280 * 960, bitmap.pixels.length);
        // The index is row * width + column: row 480, column 10 lies in the red half; the next
        // line checks column 1270, in the blue half.
        assertEquals(Color.RED, bitmap.pixels[480 * 1280 + 10]);
        assertEquals(Color.BLUE, bitmap.pixels[480 * 1280 + 1270]);
    }

    @Test
    public void turnsJpegUprightByExif() throws Exception {
        // JPEG is lossy, so this test compares colours through nearest rather than exactly.
        File file = image("turned.jpg", 2000, 1500, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Tags the file as needing a 90 degree clockwise turn to show upright; saveAttributes
        // writes the tag back into the file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        NativeBitmap bitmap = getBitmapByPath(file.getPath());

        // The 2000x1500 image is halved on each side and turned, which swaps the sides: 750 wide
        // and 1000 tall.
        assertEquals(750, bitmap.width);
        assertEquals(1000, bitmap.height);
        // Turned clockwise: the red left half is now on top.
        assertEquals("top", Color.RED, nearest(bitmap.pixels[100 * 750 + 375]));
        assertEquals("bottom", Color.BLUE, nearest(bitmap.pixels[900 * 750 + 375]));
    }

    private static int nearest(int color) {
        // Reduces a lossy pixel to whichever of red or blue is stronger.
        return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
    }

    @Test
    public void noFileOrEmptyPathGivesEmptyPixels() {
        // A missing file, an empty string and null each give a NativeBitmap with no pixels and
        // zero size, not null, since the asserts dereference it.
        for (String path : new String[] {new File(dir.getRoot(), "missing.png").getPath(), "", null}) {
            NativeBitmap bitmap = getBitmapByPath(path);
            assertEquals(0, bitmap.pixels.length);
            assertEquals(0, bitmap.width);
            assertEquals(0, bitmap.height);
        }
    }
}
