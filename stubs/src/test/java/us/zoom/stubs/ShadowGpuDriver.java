/*
 * Stand-in for the phone's GPU driver (a Robolectric shadow): GL_RENDERER answers the renderer
 * name that a test or the example sets, and null until then.
 */
package us.zoom.stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGpuDriver extends ShadowGLES20 {
    private static String renderer;

    public static void setRenderer(String name) {
        renderer = name;
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_RENDERER ? renderer : null;
    }
}
