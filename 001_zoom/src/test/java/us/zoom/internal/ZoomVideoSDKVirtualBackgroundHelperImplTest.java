/*
 * Checks ZoomVideoSDKVirtualBackgroundHelperImpl on phones set up through StubPhone. A capable
 * phone adds items, which list in the order added, saves each added image in the cache directory,
 * and selects and removes items with result 0. On the phones these tests set up as not capable
 * every call is refused, returning null or 1, and on a capable phone an item of another class, or
 * null, gets 7.
 */
package us.zoom.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundItem;
import us.zoom.stubs.StubPhone;

@RunWith(RobolectricTestRunner.class)
public class ZoomVideoSDKVirtualBackgroundHelperImplTest {
    private final ZoomVideoSDKVirtualBackgroundHelperImpl helper = new ZoomVideoSDKVirtualBackgroundHelperImpl();

    private static Bitmap image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Items are compared by engine handle rather than by reference.
     */
    private static long handle(ZoomVideoSDKVirtualBackgroundItem item) {
        return ((ZoomVideoSDKVirtualBackgroundItemImpl) item).getNativeHandle();
    }

    @Test
    public void capablePhoneAddsListsSelectsAndRemoves() {
        StubPhone.setUpCapable();
        assertTrue(helper.isSupportVirtualBackground());
        // The list may already hold items, so counts and positions are taken relative to its size
        // here.
        int before = helper.getVirtualBackgroundItemList().size();

        ZoomVideoSDKVirtualBackgroundItem first = helper.addVirtualBackgroundItem(image(Color.GREEN));
        ZoomVideoSDKVirtualBackgroundItem second = helper.addVirtualBackgroundItem(image(Color.BLUE));
        List<ZoomVideoSDKVirtualBackgroundItem> items = helper.getVirtualBackgroundItemList();

        assertEquals(before + 2, items.size());
        assertEquals(handle(first), handle(items.get(before)));
        assertEquals(handle(second), handle(items.get(before + 1)));
        // Each add is expected to leave one sdk_vb...jpeg file in the cache directory; exactly two
        // are expected, so the directory must start without such files.
        File[] saved = RuntimeEnvironment.getApplication().getCacheDir()
                .listFiles((d, name) -> name.startsWith("sdk_vb") && name.endsWith(".jpeg"));
        assertEquals(2, saved.length);

        // The listed item carries the same handle as first, and getSelectedVirtualBackgroundItem
        // then reports that handle.
        assertEquals(0, helper.setVirtualBackgroundItem(items.get(before)));
        assertEquals(handle(first), handle(helper.getSelectedVirtualBackgroundItem()));
        assertEquals(0, helper.removeVirtualBackgroundItem(first));
        assertEquals(before + 1, helper.getVirtualBackgroundItemList().size());
        // After first is removed, second moves up into its slot.
        assertEquals(handle(second), handle(helper.getVirtualBackgroundItemList().get(before)));
    }

    @Test
    public void otherPhonesAreRefused() {
        ZoomVideoSDKVirtualBackgroundItem item = new ZoomVideoSDKVirtualBackgroundItemImpl(1);
        // The first setup has 8 cores but a 32-bit ABI, the second a 64-bit ABI but only 4 cores;
        // both use the GPU and 4 GiB that pass elsewhere.
        String[] abis = {"armeabi-v7a", "arm64-v8a"};
        int[] cores = {8, 4};
        for (int i = 0; i < abis.length; i++) {
            StubPhone.setUp(abis[i], cores[i], "Adreno (TM) 650", 4L << 30);

            assertFalse(helper.isSupportVirtualBackground());
            assertNull(helper.addVirtualBackgroundItem(image(Color.GREEN)));
            assertNull(helper.getVirtualBackgroundItemList());
            assertNull(helper.getSelectedVirtualBackgroundItem());
            // With support refused, set and remove answer 1 even for an item of the SDK's own
            // class.
            assertEquals(1, helper.setVirtualBackgroundItem(item));
            assertEquals(1, helper.removeVirtualBackgroundItem(item));
        }
    }

    @Test
    public void itemsThatAreNotTheSdksGet7() {
        StubPhone.setUpCapable();
        // An item of a class other than ZoomVideoSDKVirtualBackgroundItemImpl; it and null both
        // get 7 on a capable phone.
        ZoomVideoSDKVirtualBackgroundItem foreign = new ZoomVideoSDKVirtualBackgroundItem() {
        };

        for (ZoomVideoSDKVirtualBackgroundItem item : new ZoomVideoSDKVirtualBackgroundItem[] {foreign, null}) {
            assertEquals(7, helper.setVirtualBackgroundItem(item));
            assertEquals(7, helper.removeVirtualBackgroundItem(item));
        }
    }
}
