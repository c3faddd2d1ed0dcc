/*
 * Checks BitmapSaver.saveBitmap and BitmapDecoder.decodeSmallBitmap on green test images with a
 * red top-left pixel. Saving must keep the exact size and colours through a PNG file and return
 * false for a null bitmap, a null path or a directory. Decoding an 800x600 file with target 400
 * must halve it, and a null uri, a zero target or a missing file each give null.
 */
package us.zoom.video_effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import us.zoom.internal.SDKApplication;

@RunWith(RobolectricTestRunner.class)
public class BitmapDecoderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static Bitmap image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // The red corner shows the saved image is neither flipped nor shifted.
        bitmap.setPixel(0, 0, Color.RED);
        return bitmap;
    }

    @Test
    public void saveBitmapWritesAPng() throws Exception {
        File file = new File(dir.getRoot(), "saved.png");

        assertTrue(BitmapSaver.saveBitmap(image(80, 60), file.getPath()));

        Bitmap read = BitmapFactory.decodeFile(file.getPath());
        assertEquals(80, read.getWidth());
        assertEquals(60, read.getHeight());
        // Exact colour matches hold because PNG is lossless.
        assertEquals(Color.RED, read.getPixel(0, 0));
        assertEquals(Color.GREEN, read.getPixel(79, 59));
    }

    @Test
    public void saveBitmapFailsWithoutBitmapOrWritablePath() {
        assertFalse(BitmapSaver.saveBitmap(null, new File(dir.getRoot(), "a.png").getPath()));
        assertFalse(BitmapSaver.saveBitmap(image(8, 8), null));
        // The folder itself can't be opened as a file, so saving to it fails.
        assertFalse(BitmapSaver.saveBitmap(image(8, 8), dir.getRoot().getPath()));
    }

    @Test
    public void decodeSmallBitmapSamplesDownTowardsTheTarget() {
        File file = new File(dir.getRoot(), "plain.png");
        // The input is written with the saver under test, so this test also depends on saveBitmap.
        BitmapSaver.saveBitmap(image(800, 600), file.getPath());

        // A uri with no scheme is a plain path.
        Bitmap bitmap = BitmapDecoder.decodeSmallBitmap(SDKApplication.getInstance(), Uri.parse(file.getPath()), 800, 600, 400);

        // 800x600 with target 400 comes back 400x300, half on each side.
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        assertNull(BitmapDecoder.decodeSmallBitmap(SDKApplication.getInstance(), null, 800, 600, 400));
        // The same file through a file uri but with target 0 gives null.
        assertNull(BitmapDecoder.decodeSmallBitmap(SDKApplication.getInstance(), Uri.fromFile(file), 800, 600, 0));
        assertNull(BitmapDecoder.decodeSmallBitmap(SDKApplication.getInstance(), Uri.fromFile(new File(dir.getRoot(), "none.png")), 800, 600, 400));
    }
}
