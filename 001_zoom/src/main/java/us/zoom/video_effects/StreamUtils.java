package us.zoom.video_effects;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    /**
     * Closes c, if any, and ignores a failure to close.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
