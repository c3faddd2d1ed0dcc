/*
 * Checks ZoomVideoSDKMaskHelperImpl under Robolectric: generateMask on a 640x480 canvas, and
 * setVideoMask, which saves the mask and background to files whose paths it keeps in fields named
 * maskPath and backgroundPath. The tests read those fields by reflection and decode the saved mask
 * to see how it was turned or mirrored. The default display's rotation is set through a
 * Robolectric shadow before each install, since the saved mask follows it. Leaving the session
 * through ZoomVideoSDK is expected to delete the last pair of files.
 */
package us.zoom.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKMaskHelper.MaskCircle;
import us.zoom.sdk.ZoomVideoSDKMaskHelper.MaskInfo;
import us.zoom.sdk.ZoomVideoSDKMaskHelper.MaskOval;
import us.zoom.sdk.ZoomVideoSDKMaskHelper.MaskRectangle;

@RunWith(RobolectricTestRunner.class)
public class ZoomVideoSDKMaskHelperImplTest {
    private final ZoomVideoSDKMaskHelperImpl helper = new ZoomVideoSDKMaskHelperImpl();

    private Bitmap mask(MaskInfo... shapes) {
        return helper.generateMask(new ArrayList<>(Arrays.asList(shapes)), 640, 480);
    }

    /**
     * Reads a path field of the helper by reflection, so the helper must keep these field names.
     */
    private File installed(String field) {
        return new File((String) ReflectionHelpers.getField(helper, field));
    }

    @Test
    public void generateMaskPaintsShapesBlackOnTransparent() {
        // The null entry shows that generateMask passes over a null shape without failing.
        Bitmap mask = mask(new MaskCircle(100, 100, 50), null, new MaskOval(300, 50, 400, 150),
                new MaskRectangle(500, 300, 600, 400));

        assertEquals(640, mask.getWidth());
        assertEquals(480, mask.getHeight());
        // Each black point is a shape's centre: the circle's at 100,100, the oval's box 300..400
        // by 50..150 centres on 350,100, and the rectangle's on 550,350.
        assertEquals(Color.BLACK, mask.getPixel(100, 100));
        assertEquals(Color.BLACK, mask.getPixel(350, 100));
        assertEquals(Color.BLACK, mask.getPixel(550, 350));
        assertEquals(Color.TRANSPARENT, mask.getPixel(0, 0));
        // 100,200 is 100 below the circle's centre, twice its radius; 450,350 lies in the gap
        // between the oval and the rectangle.
        assertEquals(Color.TRANSPARENT, mask.getPixel(100, 200));
        assertEquals(Color.TRANSPARENT, mask.getPixel(450, 350));
        // A null list and an empty one both give null.
        assertNull(helper.generateMask(null, 640, 480));
        assertNull(mask());
    }

    @Test
    public void setVideoMaskInstallsTurnedMaskAndDeletesTheOlderPair() {
        // A 20x20 black square in the top left corner makes the turn easy to follow.
        Bitmap corner = mask(new MaskRectangle(0, 0, 20, 20));
        Bitmap background = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Action 1 turns the mask -90 degrees, action 3 turns it 90: the top left corner goes to
        // the bottom left, or to the top right.
        int[][] cases = {{Surface.ROTATION_90, 5, 634}, {Surface.ROTATION_270, 474, 5}};
        File olderMask = null;
        File olderBackground = null;
        for (int[] c : cases) {
            // The rotation must be set before setVideoMask, which reads it.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(c[0]);
            assertEquals(0, helper.setVideoMask(corner, background, false));

            Bitmap saved = BitmapFactory.decodeFile(installed("maskPath").getPath());
            // Turned a quarter, the 640x480 mask is saved as 480x640.
            assertEquals(480, saved.getWidth());
            assertEquals(640, saved.getHeight());
            // For rotation 90 the corner lands at 5,634, the bottom left of 480x640; for 270 it
            // lands at 474,5, the top right.
            assertEquals(Color.BLACK, saved.getPixel(c[1], c[2]));
            // 5,5, where the square started, is transparent after either turn.
            assertEquals(Color.TRANSPARENT, saved.getPixel(5, 5));
            assertTrue(installed("backgroundPath").exists());
            // From the second install on, the pair of files from the install before must be gone.
            if (olderMask != null) {
                assertFalse(olderMask.exists());
                assertFalse(olderBackground.exists());
            }
            olderMask = installed("maskPath");
            olderBackground = installed("backgroundPath");
        }

        // Leaving the session is expected to delete the pair from the last install.
        ZoomVideoSDK.getInstance().leaveSession();

        assertFalse(olderMask.exists());
        assertFalse(olderBackground.exists());
    }

    @Test
    public void setVideoMaskMirrorsWhenAsked() {
        // Rotation 0, so only the mirror changes the mask.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        Bitmap left = mask(new MaskRectangle(0, 0, 100, 480));

        assertEquals(0, helper.setVideoMask(left, left, true));

        Bitmap saved = BitmapFactory.decodeFile(installed("maskPath").getPath());
        // The black strip over columns 0 to 99 mirrors to 540 to 639, so column 50 turns
        // transparent and 590 (640 - 50) black.
        assertEquals(Color.TRANSPARENT, saved.getPixel(50, 240));
        assertEquals(Color.BLACK, saved.getPixel(590, 240));
    }

    @Test
    public void setVideoMaskRefusesANullBitmap() {
        Bitmap mask = mask(new MaskCircle(100, 100, 50));

        // A null mask or a null background each give 7.
        assertEquals(7, helper.setVideoMask(null, mask, false));
        assertEquals(7, helper.setVideoMask(mask, null, false));
    }
}
