/*
 * Builds black-on-transparent mask bitmaps from shape descriptions and installs a mask together
 * with a background for the user's video. generateMask paints each MaskInfo onto a blank ARGB
 * canvas. setVideoMask mirrors and rotates the mask to match the current video orientation and
 * saves both images as temporary PNGs. It then passes their paths to the native helper. The
 * instance keeps the paths of the files it last installed. They are deleted when a new pair is
 * installed or when the session-leave callback fires, so at most one pair is owned at a time.
 */
package us.zoom.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zipow.cmmlib.AppUtil;

import java.util.ArrayList;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.utils.ZmStringUtils;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKMaskHelper;
import us.zoom.video_effects.BitmapSaver;

public class ZoomVideoSDKMaskHelperImpl implements ZoomVideoSDKMaskHelper {

    /**
     * Paths of the temp files currently in native use; null when none are held.
     */
    private String maskPath = null;
    private String backgroundPath = null;

    public ZoomVideoSDKMaskHelperImpl() {
        // Registered once per instance, so each helper removes its own files when the session
        // ends.
        ZoomVideoSDK.getInstance().addListener(new SimpleZoomVideoSDKDelegate() {

                    @Override
                    public void onSessionLeave() {
                        clearMaskFile();
                    }
                }
        );
    }

    private static final String TAG = "ZoomVideoSDKMaskHelperImpl";

    /**
     * Deletes the held files and forgets their paths; calling it twice does nothing the second
     * time.
     */
    private void clearMaskFile() {
        if (!ZmStringUtils.isEmptyOrNull(maskPath)) {
            UtilWrapper.deleteFile(maskPath);
            maskPath = null;
        }
        if (!ZmStringUtils.isEmptyOrNull(backgroundPath)) {
            UtilWrapper.deleteFile(backgroundPath);
            backgroundPath = null;
        }
    }

    /**
     * preScale applies the horizontal flip before the rotation, so mirroring happens in the
     * image's own frame. If createBitmap throws, the input bitmap is returned unchanged, neither
     * mirrored nor rotated.
     */
    public static Bitmap mirrorAndRotateBitmap(Bitmap bitmap, boolean mirrorEffect) {
        Matrix matrix = new Matrix();
        if (mirrorEffect) matrix.preScale(-1.0f, 1.0f);
        int rotate = 0;
        // Action 1 maps to -90 degrees, 2 to -180 and 3 to 90; any other value leaves the rotation
        // at 0.
        switch (JNIMappingHelper.getRotateMyVideoAction()) {
            case 1:
                rotate = -90;
                break;
            case 2:
                rotate = -180;
                break;
            case 3:
                rotate = 90;
                break;
        }
        matrix.postRotate(rotate);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception ex) {
            ZMLog.e(TAG, "mirrorAndRotateBitmap exception");
        }
        return bitmap;
    }

    @Override
    public Bitmap generateMask(ArrayList<MaskInfo> maskInfoList, int width, int height) {
        if (maskInfoList == null || maskInfoList.isEmpty()) {
            ZMLog.d(TAG, "generateCircleMask fail for null mask info");
            return null;
        }

        // The width and height go straight to createBitmap, which rejects non-positive sizes.
        Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);

        // The background is fully transparent, so only the drawn shapes end up opaque black in the
        // mask.
        canvas.drawARGB(0, 0, 0, 0);
        final Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.BLACK);

        for (MaskInfo maskInfo : maskInfoList) {
            // Null entries are skipped. So is any entry whose shape tag does not match its class,
            // with no log.
            if (maskInfo == null) continue;

            switch (maskInfo.getShape()) {
                case ORAL: {
                    if (maskInfo instanceof MaskOval) {
                        MaskOval oval = (MaskOval) maskInfo;
                        canvas.drawOval(oval.left, oval.top, oval.right, oval.bottom, maskPaint);
                    }
                    break;
                }
                case CIRCLE: {
                    if (maskInfo instanceof MaskCircle) {
                        MaskCircle circle = (MaskCircle) maskInfo;
                        canvas.drawCircle(circle.cx, circle.cy, circle.radius, maskPaint);
                    }
                    break;
                }
                case RECTANGLE: {
                    if (maskInfo instanceof MaskRectangle) {
                        MaskRectangle rect = (MaskRectangle) maskInfo;
                        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, maskPaint);
                    }
                    break;
                }
                default: {
                    ZMLog.d(TAG, "generateCircleMask fail for wrong mask info type");
                    break;
                }
            }
        }
        return maskBitmap;
    }

    @Override
    public int setVideoMask(Bitmap maskBitmap, Bitmap backgroundBitmap, boolean mirrorEffect) {
        if (maskBitmap == null || backgroundBitmap == null) {
            UtilWrapper.e(TAG, "setVideoMask fail for null mask or background");
            return 7;
        }

        String maskFilePath = AppUtil.createTempFile("sdk_mask", UtilWrapper.safeString(UtilWrapper.getTempPath(SDKApplication.getInstance())), "png");
        // Only the mask is mirrored and rotated; the background is saved as passed in.
        if (!BitmapSaver.saveBitmap(mirrorAndRotateBitmap(maskBitmap, mirrorEffect), maskFilePath)) {
            UtilWrapper.e(TAG, "setVideoMask fail for save mask");
            return 2;
        }
        String backgroundFilePath = AppUtil.createTempFile("sdk_mask", UtilWrapper.safeString(UtilWrapper.getTempPath(SDKApplication.getInstance())), "png");
        if (!BitmapSaver.saveBitmap(backgroundBitmap, backgroundFilePath)) {
            UtilWrapper.e(TAG, "setVideoMask fail for save background");
            UtilWrapper.deleteFile(maskFilePath);
            return 2;
        }
        // Old files are removed only after both new files are saved, so a failed call leaves the
        // previously installed pair in place.
        clearMaskFile();
        maskPath = maskFilePath;
        backgroundPath = backgroundFilePath;
        // The native result code is returned as is.
        return IZoomVideoSDKInternalHelper.setVideoMask(maskFilePath, backgroundFilePath, IZoomVideoSDK.getInternalHelper());
    }

}
