/*
 * Tests SmallBitmapDecoder.decodeSmallBitmap under Robolectric on an 800x600 image written into a
 * temporary folder. It checks the plain, fitted and square-cropped output sizes and where the
 * coloured strips land. It checks that an EXIF rotation tag on a JPEG turns the result upright. It
 * also checks that bad inputs give null.
 */
package us.zoom.video_effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SmallBitmapDecoderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** An 800x600 green image with a red strip on the left and a blue strip on the right. */
    private Uri image(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 80, 600, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(720, 0, 800, 600, paint);
        File file = dir.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the colours exact, so its pixels can be compared with assertEquals, while
            // JPEG output needs nearest().
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Passes the real 800x600 source size and a target of 300, so only the two flags vary between
     * calls.
     */
    private Bitmap decode(Uri uri, boolean fitInSize, boolean fitInRect) {
        return SmallBitmapDecoder.decodeSmallBitmap(context, uri, 800, 600, 300, fitInSize, fitInRect);
    }

    /**
     * Reduces a colour to the channel that dominates, so lossy JPEG pixels compare against pure
     * colours; for example, (250, 10, 5) gives RED, and a green-blue tie falls to GREEN.
     */
    private static int nearest(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return r > g && r > b ? Color.RED : b > g ? Color.BLUE : Color.GREEN;
    }

    @Test
    public void decodesPlainFittedAndCropped() throws Exception {
        Uri uri = image("image.png", Bitmap.CompressFormat.PNG);

        Bitmap plain = decode(uri, false, false);
        // 400x300 is half the source on each side.
        assertEquals(400, plain.getWidth());
        assertEquals(300, plain.getHeight());

        Bitmap fitted = decode(uri, true, false);
        // Fitting scales the longer side from 800 to 300, a factor of 0.375, so the height becomes
        // 600 × 0.375 = 225.
        assertEquals(300, fitted.getWidth());
        assertEquals(225, fitted.getHeight());
        // With the 0.375 scale, the red strip covers x 0–30 and the blue strip covers x 270–300,
        // so x = 2 and x = 297 fall inside them; y = 112 is mid-height.
        assertEquals(Color.RED, fitted.getPixel(2, 112));
        assertEquals(Color.BLUE, fitted.getPixel(297, 112));

        // The square keeps the middle: the strips at both ends are cropped off.
        Bitmap square = decode(uri, false, true);
        // The square's side equals the fitted height, 225. Green at x = 2 and x = 222, where red
        // and blue stood in the fitted image, shows that the strips were cut off rather than
        // squeezed in.
        assertEquals(225, square.getWidth());
        assertEquals(225, square.getHeight());
        assertEquals(Color.GREEN, square.getPixel(2, 112));
        assertEquals(Color.GREEN, square.getPixel(222, 112));
    }

    @Test
    public void turnsJpegUprightByExif() throws Exception {
        Uri uri = image("turned.jpg", Bitmap.CompressFormat.JPEG);
        // saveAttributes writes the orientation tag back into the same JPEG file that the decoder
        // then reads.
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();

        Bitmap bitmap = decode(uri, false, false);

        // A quarter turn swaps the sides of the 400x300 plain result, giving 300x400.
        assertEquals(300, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());
        // Turned counter-clockwise: the red left strip is now at the bottom.
        assertEquals(Color.BLUE, nearest(bitmap.getPixel(150, 2)));
        assertEquals(Color.RED, nearest(bitmap.getPixel(150, 397)));
    }

    @Test
    public void failuresGiveNull() throws Exception {
        Uri uri = image("image.png", Bitmap.CompressFormat.PNG);

        // Each call breaks one input of the working case: a null uri, a target of 0, a null
        // context, and a file that was never created.
        assertNull(decode(null, false, false));
        assertNull(SmallBitmapDecoder.decodeSmallBitmap(context, uri, 800, 600, 0, false, false));
        assertNull(SmallBitmapDecoder.decodeSmallBitmap(null, uri, 800, 600, 300, false, false));
        // Unlike image(), this only builds a File and never creates it, so the decoder has nothing
        // to open.
        assertNull(decode(Uri.fromFile(new File(dir.getRoot(), "missing.png")), false, false));
    }
}
