/*
 * Checks DeviceCapabilities.isChipSupportVB2 for phones that StubPhone sets up as 64-bit with a
 * given GPU name, core count and memory. The answer is also kept in the cachedSupport field, which
 * the tests read: -1 while unknown, 1 for yes, 0 for no. A missing GPU name gives false without
 * caching, so a later call can answer once ShadowGpuDriver reports a renderer.
 */
package us.zoom.video_effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import us.zoom.stubs.ShadowGpuDriver;
import us.zoom.stubs.StubPhone;

@RunWith(RobolectricTestRunner.class)
public class DeviceCapabilitiesTest {
    private static final long GIB = 1L << 30;

    private static boolean supports(String gpu, int cores, long memory) {
        // Each call sets up a fresh phone; the loops below expect a different answer per entry, so
        // the setup must let the check run again.
        StubPhone.setUp("arm64-v8a", cores, gpu, memory);
        return DeviceCapabilities.isChipSupportVB2();
    }

    private static boolean maliSupports(String board, String hardware) {
        ShadowBuild.setBoard(board);
        ShadowBuild.setHardware(hardware);
        return supports("Mali-G76 MC4", 8, 4 * GIB);
    }

    @Test
    public void noGpuNameYetIsFalseAndNotCached() {
        assertFalse(supports(null, 8, 4 * GIB));
        assertEquals(-1, DeviceCapabilities.cachedSupport);

        // Supplies the renderer name later, on the same phone, so the next call decides and caches
        // 1.
        ShadowGpuDriver.setRenderer("Adreno (TM) 650");
        assertEquals(true, DeviceCapabilities.isChipSupportVB2());
        assertEquals(1, DeviceCapabilities.cachedSupport);
    }

    @Test
    public void gpuThresholds() {
        String[] gpus = {"Adreno (TM) 540", "Adreno (TM) 610", "Adreno (TM) 615", "Samsung Xclipse 920",
                "Samsung Xclipse 900", "Mali-G78 MP14", "Mali-G71 MP2", "Mali-T880", "ANGLE (Vulkan)",
                "PowerVR Rogue GE8320", ""};
        // Of the first family only the 610 entry fails; 920 passes while 900 fails; G78 passes
        // while G71 and T880 fail; the Vulkan string passes; the last named GPU and the empty name
        // fail.
        boolean[] expected = {true, false, true, true, false, true, false, false, true, false, false};
        for (int i = 0; i < gpus.length; i++) {
            assertEquals(gpus[i], expected[i], supports(gpus[i], 8, 4 * GIB));
        }
    }

    @Test
    public void maliG72ToG76NeedAKnownChipInBoardOrHardware() {
        String[][] names = {{"exynos990", ""}, {"exynos980", ""}, {"exynos1080", ""}, {"exynos2100", ""},
                {"exynos9820", ""}, {"exynos9610", ""}, {"robolectric", "kirin980"}, {"robolectric", "kirin970"},
                {"mt6885", "kirin980"}, {"mt6877", "kirin980"}, {"oriole", ""}, {"raven", ""},
                {"robolectric", "robolectric"}};
        // Some boards pass on their own; a passing hardware string helps the default and 6885
        // boards, yet the 6877 board stays refused with it.
        boolean[] expected = {true, false, true, true, true, false, true, false, true, false, true, true, false};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i][0] + "/" + names[i][1], expected[i], maliSupports(names[i][0], names[i][1]));
        }
    }

    @Test
    public void tooFewCoresOrTooLittleMemoryIsRefused() {
        assertFalse(supports("Adreno (TM) 650", 4, 4 * GIB));
        assertFalse(supports("Adreno (TM) 650", 8, 2 * GIB));
        // Both refusals cache 0, unlike the missing GPU name.
        assertEquals(0, DeviceCapabilities.cachedSupport);
    }
}
