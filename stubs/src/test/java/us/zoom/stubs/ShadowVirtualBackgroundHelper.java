/*
 * Stand-in for the native library (a Robolectric shadow): the ABI that it runs as is the phone's
 * first supported ABI.
 */
package us.zoom.stubs;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.zoom.internal.ZoomVideoSDKVirtualBackgroundHelperImpl;

@Implements(value = ZoomVideoSDKVirtualBackgroundHelperImpl.class, isInAndroidSdk = false)
public class ShadowVirtualBackgroundHelper {
    @Implementation
    protected static String getRunningABIImpl() {
        return Build.SUPPORTED_ABIS[0];
    }
}
