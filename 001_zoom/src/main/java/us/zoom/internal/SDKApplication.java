/*
 * The SDK's Application; the image and effects helpers reach the app's Context through
 * getInstance(), which is set once the app is created.
 */
package us.zoom.internal;

import android.app.Application;

public class SDKApplication extends Application {
    private static SDKApplication instance;

    public static SDKApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
