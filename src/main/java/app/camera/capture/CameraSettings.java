/*
 * Holds one set of camera settings as plain fields: the first constructor snapshots them from a
 * live Camera.Parameters, the second builds defaults from supported lists.
 * CameraController2.setParameters reads these fields back, applying flash and focus only when
 * non-null, rotation only when not Integer.MIN_VALUE, and each extras entry as an integer.
 */
package app.camera.capture;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CameraSettings {
    public int previewFormat;
    public int pictureFormat;

    public int jpegQuality;

    public String flashMode;
    public String focusMode;

    /**
     * Integer.MIN_VALUE means unset; neither constructor assigns it.
     */
    public int rotation = Integer.MIN_VALUE;

    public CameraSize previewSize;
    public CameraSize pictureSize;

    public List<CameraSize> previewSizes;
    public List<CameraSize> pictureSizes;

    public List<String> flashModes;
    public List<String> focusModes;

    /**
     * Extra parameter keys with int values, empty by default.
     */
    public JSONObject extras = new JSONObject();

    public CameraSettings(Camera.Parameters parameters) {
        previewSizes = convertSizes(parameters.getSupportedPreviewSizes());
        pictureSizes = convertSizes(parameters.getSupportedPictureSizes());

        // getSupportedFlashModes returns null when the device has no flash, so flashModes can be
        // null.
        flashModes = parameters.getSupportedFlashModes();
        focusModes = parameters.getSupportedFocusModes();

        flashMode = parameters.getFlashMode();
        focusMode = parameters.getFocusMode();

        Camera.Size size;

        size = parameters.getPreviewSize();
        previewSize = new CameraSize(size.width, size.height);

        size = parameters.getPictureSize();
        pictureSize = new CameraSize(size.width, size.height);

        previewFormat = parameters.getPreviewFormat();
        pictureFormat = parameters.getPictureFormat();

        jpegQuality = parameters.getJpegQuality();
    }

    /**
     * Takes the first entry of each list as the current value; a null or empty list leaves that
     * value null, and formats and JPEG quality stay 0.
     */
    public CameraSettings(List<CameraSize> previewSizes, List<CameraSize> pictureSizes,
                          List<String> flashModes, List<String> focusModes) {

        this.previewSizes = previewSizes;
        this.pictureSizes = pictureSizes;

        this.flashModes = flashModes;
        this.focusModes = focusModes;

        if (flashModes != null && !flashModes.isEmpty()) {
            flashMode = flashModes.get(0);
        }

        if (focusModes != null && !focusModes.isEmpty()) {
            focusMode = focusModes.get(0);
        }


        if(previewSizes != null && !previewSizes.isEmpty()) {
            previewSize = previewSizes.get(0);
        }

        if(pictureSizes != null && !pictureSizes.isEmpty()) {
            pictureSize = pictureSizes.get(0);
        }
    }

    /**
     * Copies into a new list; a null argument throws NullPointerException in the loop.
     */
    public List<CameraSize> convertSizes(List<Camera.Size> cameraSizes) {
        List<CameraSize> sizes = new ArrayList<CameraSize>();

        for (Camera.Size s : cameraSizes) {
            sizes.add(new CameraSize(s.width, s.height));
        }

        return sizes;
    }
}
