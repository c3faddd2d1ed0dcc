/*
 * Sets up the stand-in phone for the tests and the example: its ABI, CPU cores, GPU renderer and
 * memory, through Robolectric's shadows and ShadowGpuDriver, with the verdicts that the SDK
 * caches cleared.
 */
package us.zoom.stubs;

import android.app.ActivityManager;
import android.content.Context;
import android.system.OsConstants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowOs;
import org.robolectric.util.ReflectionHelpers;

import us.zoom.internal.ZoomVideoSDKVirtualBackgroundHelperImpl;
import us.zoom.video_effects.DeviceCapabilities;

public final class StubPhone {
    public static void setUp(String abi, int cores, String gpu, long memoryBytes) {
        ShadowBuild.setSupportedAbis(new String[] {abi});
        ShadowOs.setSysconfValue(OsConstants._SC_NPROCESSORS_CONF, cores);
        ShadowGpuDriver.setRenderer(gpu);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = memoryBytes;
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        DeviceCapabilities.cachedSupport = -1;
        ReflectionHelpers.setStaticField(ZoomVideoSDKVirtualBackgroundHelperImpl.class, "RUNNING_ABI", null);
    }

    /**
     * A phone that supports virtual backgrounds: arm64-v8a, 8 cores, an Adreno 650 and 4 GiB.
     */
    public static void setUpCapable() {
        setUp("arm64-v8a", 8, "Adreno (TM) 650", 4L << 30);
    }
}
