/*
 * Out parameters that a JNI call fills in.
 */
package us.zoom.internal;

public class JNIOutPut {
    /**
     * The handle of the virtual background item that the engine added.
     */
    public long imageItem;
}
