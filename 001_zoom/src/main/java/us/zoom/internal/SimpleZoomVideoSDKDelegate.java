/*
 * A ZoomVideoSDKDelegate that does nothing, so that a listener overrides only the callbacks it
 * wants.
 */
package us.zoom.internal;

import us.zoom.sdk.ZoomVideoSDKDelegate;

public class SimpleZoomVideoSDKDelegate implements ZoomVideoSDKDelegate {
    @Override
    public void onSessionLeave() {
    }
}
