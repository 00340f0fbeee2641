package app.camera.capture;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import com.miteksystems.misnap.params.CameraParamMgr;
import com.miteksystems.misnap.utils.Utils;

import java.util.List;

public class CameraHelper {
    /**
     * Lowest resolution accepted when matching the aspect ratio.
     */
    private static final int MIN_CAMERA_RESO = 640 * 480;

    /**
     * Chooses the best size for MiSnap from the image resolutions returned by the camera. The
     * algorithm first looks for the closest aspect ratio to the view with at least MIN_CAMERA_RESO
     * pixels, then for the largest size that fits in the view. If all else fails, just return null.
     *
     * @param viewWidth    Width of display screen.
     * @param viewHeight   Height of display screen.
     * @param paramMgr     CameraParamMgr
     * @param camera       Camera controller
     * @param cameraSizes  List of all available sizes.
     * @param isPicture		true to return the picture size of the camera config
     * @param isPreview		true to return the preview size of the camera config
     * @param mode         Camera config
     * @return CameraSize
     */
    public CameraSize selectPreviewSize(final int viewWidth, final int viewHeight,
                                     final CameraParamMgr paramMgr, final CameraController3 camera, final List<CameraSize> cameraSizes,
                                     final boolean isPicture, final boolean isPreview, final CameraConfig mode) {
        final CameraSize bestSize;

        // Picture and preview requests return the config size directly, without using the view or
        // the list. Picture wins if both flags are true.
        if(isPicture) {
            return mode.getPictureSize();
        }

        if(isPreview) {
            return mode.getPreviewSize();
        }

        if ((cameraSizes == null) || (cameraSizes.size() == 0)) {
            /*
             * No camera images! Return null.
             */
            return null;
        }

        // For example, a 1920x1080 view gives 1.777..., which a 1280x720 size matches exactly.
        final double dRatio = viewWidth / (double) viewHeight;

        /*
         * Try first to find the best ratio matching x-y to dx-dy.
         */
        double best = Double.MAX_VALUE;
        CameraSize cSize = null;
        // Only sizes with at least 640*480 = 307200 pixels count. A ratio strictly closer than the
        // best so far replaces it, and an exact match replaces an earlier exact match, so the last
        // one wins. best starts at Double.MAX_VALUE, so the first large enough size is always
        // taken.
        for (CameraSize nextSize : cameraSizes) {
            final double ratio = nextSize.width / (double) nextSize.height;
            final int area = nextSize.width * nextSize.height;

            /*
             * Match both ratio and resolution of target device screen.
             */
            if (((dRatio == ratio) && (((dRatio == best) && (area >= MIN_CAMERA_RESO))
                    || ((dRatio != best) && (area >= MIN_CAMERA_RESO))))
                    || ((Math.abs(dRatio - ratio) < Math.abs(dRatio
                    - best)) && (area >= MIN_CAMERA_RESO))) {
                best = ratio;
                cSize = nextSize;
            }
        }

        bestSize = cSize;
        /*
         * If a size was not found with the best ratio, settle for the largest
         * image size less than or equal to the view. Make certain image is no
         * larger than the view so the UI renders correctly.
         */
        CameraSize bSize = bestSize;

        // This is reached only when no size has 307200 pixels.
        if (bSize == null) {

            int curWidth = 0;
            int curHeight = 0;

            /*
             * Area of the currently selected size.
             */
            int curArea = 0;

            for (CameraSize nextSize : cameraSizes) {

                /*
                 * Keep current resolution if less than viewWidth and viewHeight.
                 */
                if ((nextSize.width <= viewWidth) && (nextSize.height <= viewHeight)) {
                    /*
                     * nextSize is smaller than viewWidth, viewHeight.
                     */
                    final int area = nextSize.width * nextSize.height;
                    /*
                     * If current size is bigger than nextSize, keep.
                     */
                    if ((bSize != null) && ((nextSize.width > curWidth) || (nextSize.height > curHeight))
                            && (area > curArea)) {
                        // The first size that fits the view is taken. A later fitting size
                        // replaces it only if it has more area and is wider or taller.
                        bSize = null;
                    }

                    if (bSize == null) {

                        curWidth = nextSize.width;
                        curHeight = nextSize.height;
                        curArea = area;

                        bSize = nextSize;
                    }
                }
            }
        }

        /*
         * In video mode, reject sizes below the minimum height.
         */
        int desiredQuality = 600;

        // This applies to both searches. In video mode, a size under 600 rows high gives null, for
        // example 800x480.
        if ((bSize != null) && (desiredQuality > bSize.height) && paramMgr.isCurrentModeVideo()) {
            return null;
        }

        /*
         * Only one size is available.
         */
        if ((bSize == null) && (cameraSizes.size() == 1)) {
            // This runs after the video check, so a lone size is returned even if it exceeds the
            // view or is under 600 high.
            bSize = cameraSizes.get(0);
        }

        return bSize;
    }

    /**
     * Chooses the picture size: the largest one whose longer side is at most maxDimension and
     * whose aspect ratio is within tolerance of the preview's, else the largest one within
     * maxDimension, else the smallest available. Null when there are no sizes.
     */
    public CameraSize getPictureSize(final List<CameraSize> pictureSizes, final CameraSize previewSize,
                                     final int maxDimension, final float tolerance) {
        if (pictureSizes == null || pictureSizes.isEmpty()) {
            return null;
        }
        CameraSize matching = null;
        CameraSize fitting = null;
        CameraSize smallest = null;
        for (CameraSize size : pictureSizes) {
            int area = size.width * size.height;
            if (smallest == null || area < smallest.width * smallest.height) {
                smallest = size;
            }
            if (Math.max(size.width, size.height) > maxDimension) {
                continue;
            }
            if (fitting == null || area > fitting.width * fitting.height) {
                fitting = size;
            }
            if (previewSize != null && Math.abs(size.width / (double) size.height
                    - previewSize.width / (double) previewSize.height) <= tolerance
                    && (matching == null || area > matching.width * matching.height)) {
                matching = size;
            }
        }
        return matching != null ? matching : fitting != null ? fitting : smallest;
    }

    /**
     * Calculates the display orientation of the camera from the device rotation.
     *
     * @param context   Context
     * @param cameraId  Camera id
     * @return int
     */
    public int getDisplayRotation(Context context, int cameraId) {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        int screenOrientation = 0;
        switch (Utils.getDeviceRawOrientation(context)) {
            case Surface.ROTATION_0:
                screenOrientation = 0;
                break;
            case Surface.ROTATION_90:
                screenOrientation = 90;
                break;
            case Surface.ROTATION_180:
                screenOrientation = 180;
                break;
            case Surface.ROTATION_270:
                screenOrientation = 270;
                break;
            default:
                break;
        }
        int result;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + screenOrientation) % 360;
            // Front example: orientation 270 and screen 90 give (270+90)%360 = 0, then (360-0)%360
            // = 0.
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Back example: orientation 90 and screen 270 give (90-270+360)%360 = 180. Adding 360
            // keeps the result non-negative.
            result = (camInfo.orientation - screenOrientation + 360) % 360;
        }

        return result;
    }

    /**
     * Applies the display rotation.
     */
    public void applyDisplayRotation(Context context, CameraController3 camera, int cameraId) {
        int result = getDisplayRotation(context, cameraId);

        // CameraController2.setZoom passes this angle to setDisplayOrientation.
        camera.setZoom(result);
    }
}
