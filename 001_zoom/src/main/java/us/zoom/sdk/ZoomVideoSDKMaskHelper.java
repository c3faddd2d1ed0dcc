package us.zoom.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Masks over the user's video: a mask made of shapes, installed with a background.
 */
public interface ZoomVideoSDKMaskHelper {

    enum MaskShape {
        ORAL,
        CIRCLE,
        RECTANGLE
    }

    /**
     * One shape of a mask, in pixels of the mask bitmap.
     */
    abstract class MaskInfo {
        private final MaskShape shape;

        protected MaskInfo(MaskShape shape) {
            this.shape = shape;
        }

        public MaskShape getShape() {
            return shape;
        }
    }

    class MaskCircle extends MaskInfo {
        public float cx;
        public float cy;
        public float radius;

        public MaskCircle(float cx, float cy, float radius) {
            super(MaskShape.CIRCLE);
            this.cx = cx;
            this.cy = cy;
            this.radius = radius;
        }
    }

    class MaskOval extends MaskInfo {
        public float left;
        public float top;
        public float right;
        public float bottom;

        public MaskOval(float left, float top, float right, float bottom) {
            super(MaskShape.ORAL);
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    class MaskRectangle extends MaskInfo {
        public float left;
        public float top;
        public float right;
        public float bottom;

        public MaskRectangle(float left, float top, float right, float bottom) {
            super(MaskShape.RECTANGLE);
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * A bitmap of width x height, transparent but for the shapes, which are opaque black; null
     * for a null or empty list.
     */
    Bitmap generateMask(ArrayList<MaskInfo> maskInfoList, int width, int height);

    /**
     * Installs the mask with the background on the user's video; returns the SDK's error code.
     */
    int setVideoMask(Bitmap maskBitmap, Bitmap backgroundBitmap, boolean mirrorEffect);
}
