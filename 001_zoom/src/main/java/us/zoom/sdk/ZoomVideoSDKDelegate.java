package us.zoom.sdk;

/**
 * The SDK's callbacks to an app, added with ZoomVideoSDK.addListener.
 */
public interface ZoomVideoSDKDelegate {
    /**
     * The user has left the session.
     */
    void onSessionLeave();
}
