/*
 * Builds shape masks and installs a mask and background pair on the video. generateMask draws
 * opaque shapes onto a transparent canvas. setVideoMask mirrors and rotates the mask, writes both
 * images to PNG temp files in the cache directory, and hands the paths to the native helper. The
 * paths of the last installed pair are kept in two fields, so the next successful setVideoMask
 * call, or leaving the session, deletes those files.
 */
package us.zoom.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zipow.cmmlib.AppUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKMaskHelper;
import us.zoom.video_sdk.FileUtils;
import us.zoom.video_sdk.StringUtils;
import us.zoom.video_sdk.VideoSdkLogger;

public class ZoomVideoSDKMaskHelperImpl implements ZoomVideoSDKMaskHelper {
    private final static String TAG = "ZoomVideoSDKMaskHelperImpl";

    /**
     * Null until setVideoMask has saved both files, and set back to null by clearMaskFile once the
     * file is deleted.
     */
    private String maskPath = null;
    private String backgroundPath = null;

    public ZoomVideoSDKMaskHelperImpl() {
        // The listener registered here ties file cleanup to the session, so the current mask's
        // temp files are deleted when the session is left.
        ZoomVideoSDK.getInstance().addListener(new SimpleZoomVideoSDKDelegate() {
            @Override
            public void onSessionLeave() {
                clearMaskFile();
            }
        });
    }

    private void clearMaskFile() {
        if (!StringUtils.isEmpty(maskPath)) {
            FileUtils.deleteFile(maskPath);
            maskPath = null;
        }

        if (!StringUtils.isEmpty(backgroundPath)) {
            FileUtils.deleteFile(backgroundPath);
            backgroundPath = null;
        }
    }

    private static boolean saveBitmapAsPNG(Bitmap bitmap, String imagePath, int quality) {
        if (bitmap == null || imagePath == null) {
            return false;
        }

        // A quality of 0 is treated as 100. The stream is closed by try-with-resources whether
        // compress succeeds or throws.
        if (quality == 0) {
            quality = 100;
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(imagePath)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, quality, fileOutputStream);
        } catch (FileNotFoundException e) {
            VideoSdkLogger.logException(TAG, e, "saveBitmapAsPNG, file not found: " + imagePath);
            return false;
        } catch (IOException exception) {
            VideoSdkLogger.logException(TAG, exception, "saveBitmapAsPNG, IO error while saving image");
            return false;
        }
    }

    public static Bitmap mirrorAndRotateBitmap(Bitmap bitmap, boolean isMirror) {
        // mirror and rotate bitmap
        int rotateDegree = 0;
        Matrix matrix = new Matrix();
        if (isMirror) {
            // The horizontal flip is applied first and the rotation is post-concatenated, so the
            // image is flipped before it turns.
            matrix.preScale(-1f, 1f);
        }
        int rotateAction = JNIMappingHelper.getRotateMyVideoAction();
        // Action 1 maps to -90 degrees, 2 to -180 and 3 to 90; 0 or any other value gives no
        // rotation. For example, a 640x480 mask under action 1 or 3 comes out 480x640.
        switch (rotateAction) {
            case 0:
            default:
                break;
            case 1:
                rotateDegree = -90;
                break;
            case 2:
                rotateDegree = -180;
                break;
            case 3:
                rotateDegree = 90;
                break;
        }
        matrix.postRotate(rotateDegree);
        // If createBitmap throws, the input bitmap is returned as it is, neither mirrored nor
        // rotated.
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            VideoSdkLogger.logError(TAG, e, "mirrorAndRotateBitmap failed, using original bitmap");
        }
        return bitmap;
    }

    @Override
    public Bitmap generateMask(ArrayList<MaskInfo> maskInfoList, int width, int height) {
        if (maskInfoList == null || maskInfoList.isEmpty()) {
            VideoSdkLogger.logWarning(TAG, "generateCircleMask fail for null mask info");
            return null;
        }

        Bitmap mask;
        // Width and height must be positive or createBitmap throws. The canvas is then cleared to
        // fully transparent, so only the drawn shapes are opaque.
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Shapes are filled opaque black with anti-aliased edges, and overlapping shapes simply
        // merge.
        paint.setColor(0xFF000000);

        for (MaskInfo maskInfo : maskInfoList) {
            // Null entries are skipped. A shape is drawn only when the object's class matches its
            // reported shape; a mismatch is skipped without a warning.
            if (maskInfo == null) {
                continue;
            }
            switch (maskInfo.getShape()) {
                case Circle:
                    if (maskInfo instanceof MaskCircle) {
                        MaskCircle maskCircle = (MaskCircle) maskInfo;
                        canvas.drawCircle(maskCircle.cx, maskCircle.cy, maskCircle.radius, paint);
                    }
                    break;
                case Oval:
                    if (maskInfo instanceof MaskOval) {
                        MaskOval maskOval = (MaskOval) maskInfo;
                        canvas.drawOval(maskOval.left, maskOval.top, maskOval.right, maskOval.bottom, paint);
                    }
                    break;
                case Rectangle:
                    if (maskInfo instanceof MaskRectangle) {
                        MaskRectangle maskRectangle = (MaskRectangle) maskInfo;
                        canvas.drawRect(maskRectangle.left, maskRectangle.top, maskRectangle.right, maskRectangle.bottom, paint);
                    }
                    break;
                default:
                    VideoSdkLogger.logWarning(TAG, "generateCircleMask fail for wrong mask info type");
                    break;
            }
        }
        return mask;
    }

    @Override
    public int setVideoMask(Bitmap mask, Bitmap background, boolean isMirror) {
        // Returns 7 for a null argument and 2 when either PNG cannot be written.
        if (mask == null || background == null) {
            VideoSdkLogger.logError(TAG, "setVideoMask fail for null mask or background");
            return 7;
        }

        // Only the mask is mirrored and rotated; the background is saved unchanged.
        mask = mirrorAndRotateBitmap(mask, isMirror);

        // save as png file
        // 1. mask
        String maskPath = AppUtil.createTempFile("sdk_mask", StringUtils.toSafeName(FileUtils.getCacheDir(SDKApplication.getInstance())), "png");
        if (!saveBitmapAsPNG(mask, maskPath, 100)) {
            VideoSdkLogger.logError(TAG, "setVideoMask fail for save mask");
            return 2;
        }
        // 2. background
        String backgroundPath = AppUtil.createTempFile("sdk_mask", StringUtils.toSafeName(FileUtils.getCacheDir(SDKApplication.getInstance())), "png");
        if (!saveBitmapAsPNG(background, backgroundPath, 100)) {
            VideoSdkLogger.logError(TAG, "setVideoMask fail for save background");
            FileUtils.deleteFile(maskPath);
            return 2;
        }

        // clear old files
        clearMaskFile();
        this.maskPath = maskPath;
        this.backgroundPath = backgroundPath;

        // set mask
        return IZoomVideoSDKInternalHelper.setVideoMask(maskPath, backgroundPath, IZoomVideoSDK.getInternalHelper());
    }
}
