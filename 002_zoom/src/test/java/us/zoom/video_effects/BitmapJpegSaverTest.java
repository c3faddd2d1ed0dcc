/*
 * Tests BitmapJpegSaver.saveBitmapAsJpeg under Robolectric. One test saves a solid-blue bitmap
 * into a temporary folder and reads the file back to check its leading bytes, size and colour. The
 * other test checks that the method returns false for bad inputs.
 */
package us.zoom.video_effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapJpegSaverTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * A 64x48 bitmap filled with pure blue, so every pixel read back should be blue within JPEG
     * error.
     */
    private static Bitmap image() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    @Test
    public void savesAJpeg() throws Exception {
        File file = new File(dir.getRoot(), "saved.jpg");

        // Quality 0 stands for the default, 100.
        assertTrue(BitmapJpegSaver.saveBitmapAsJpeg(image(), file.getPath(), 0));

        // JPEG files begin with the start-of-image marker FF D8, so these two bytes show that JPEG
        // was written rather than another format.
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Bitmap read = BitmapFactory.decodeFile(file.getPath());
        assertEquals(64, read.getWidth());
        assertEquals(48, read.getHeight());
        int pixel = read.getPixel(32, 24);
        // The bounds are loose because JPEG is lossy, and an exact match with Color.BLUE could
        // fail on compression noise.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16);
    }

    @Test
    public void failsWithoutBitmapOrWritablePathOrWithABadQuality() {
        String path = new File(dir.getRoot(), "a.jpg").getPath();

        assertFalse(BitmapJpegSaver.saveBitmapAsJpeg(null, path, 90));
        assertFalse(BitmapJpegSaver.saveBitmapAsJpeg(image(), null, 90));
        // The folder's root is a directory, so writing it as a file fails.
        assertFalse(BitmapJpegSaver.saveBitmapAsJpeg(image(), dir.getRoot().getPath(), 90));
        // 101 is one above 100, the top of the quality range.
        assertFalse(BitmapJpegSaver.saveBitmapAsJpeg(image(), path, 101));
    }
}
