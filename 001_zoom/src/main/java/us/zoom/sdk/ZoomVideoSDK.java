package us.zoom.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry point: one instance, which holds the listeners and tells them of the session.
 */
public class ZoomVideoSDK {
    private static final ZoomVideoSDK instance = new ZoomVideoSDK();

    private final List<ZoomVideoSDKDelegate> listeners = new CopyOnWriteArrayList<>();

    public static ZoomVideoSDK getInstance() {
        return instance;
    }

    public void addListener(ZoomVideoSDKDelegate listener) {
        listeners.add(listener);
    }

    /**
     * Leaves the session and tells every listener onSessionLeave.
     */
    public void leaveSession() {
        for (ZoomVideoSDKDelegate listener : listeners) {
            listener.onSessionLeave();
        }
    }
}
