/*
 * Stand-in for the native engine's mapping helper (the engine is not rebuilt): the rotation
 * action of the user's video is the display's rotation, 0 to 3.
 */
package us.zoom.internal;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class JNIMappingHelper {
    public static int getRotateMyVideoAction() {
        Context context = SDKApplication.getInstance();
        if (context == null) {
            return 0;
        }
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return dm.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
    }
}
