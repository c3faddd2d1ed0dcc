/*
 * The helpers that the video-effects classes share: string checks, logging through
 * android.util.Log, files and paths, and the device facts (CPU cores, memory, OS level, GPU name)
 * that DeviceCapabilities weighs.
 */
package us.zoom.internal;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UtilWrapper {
    private static final Pattern NUMBER = Pattern.compile("[0-9]+");

    public static boolean isEmptyOrNull(String str) {
        return str == null || str.isEmpty();
    }

    public static String safeString(String str) {
        return str == null ? "" : str;
    }

    /**
     * The first run of digits in str as a number, or -1 when str holds none that fits an int.
     */
    public static int getFirstNumberInString(String str) {
        if (str == null) {
            return -1;
        }
        Matcher m = NUMBER.matcher(str);
        if (!m.find()) {
            return -1;
        }
        try {
            return Integer.parseInt(m.group());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, Throwable tr, String msg) {
        Log.w(tag, msg, tr);
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr, String msg) {
        Log.e(tag, msg, tr);
    }

    public static boolean deleteFile(String path) {
        return !isEmptyOrNull(path) && new File(path).delete();
    }

    /**
     * The app's cache directory, or null without a context.
     */
    public static String getTempPath(Context context) {
        return context == null ? null : context.getCacheDir().getAbsolutePath();
    }

    /**
     * The file path that uri names: its path for a file uri, the whole uri when it has no scheme,
     * and null for any other uri.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (isEmptyOrNull(scheme)) {
            return uri.toString();
        }
        return ContentResolver.SCHEME_FILE.equals(scheme) ? uri.getPath() : null;
    }

    public static int getCPUKernalNumbers() {
        return (int) Os.sysconf(OsConstants._SC_NPROCESSORS_CONF);
    }

    public static int getTotalMemorySizeInKB() {
        Context context = SDKApplication.getInstance();
        if (context == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.totalMem / 1024);
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The renderer name of the GPU driver; null where no GL context answers.
     */
    public static String getGPUVersion() {
        return GLES20.glGetString(GLES20.GL_RENDERER);
    }
}
