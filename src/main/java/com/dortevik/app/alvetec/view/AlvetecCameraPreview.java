package com.dortevik.app.alvetec.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortevik.app.alvetec.activity.AlvetecCameraActivity;

import app.crash.CrashReporter;
import app.deposit.cache.DepositImageState;

import java.util.Collections;
import java.util.List;

/**
 * Live camera preview of the check capture. It publishes the check frame to DepositImageState,
 * feeds the overlay the corners of the light document it sees in automatic mode, focuses and
 * takes the picture, and hands the JPEG to the activity.
 */
public class AlvetecCameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Where the check is framed, as fractions of the preview; a check is about 2.2 times as wide as high. */
    public static final RectF CHECK_FRAME = new RectF(0.08f, 0.15f, 0.92f, 0.85f);

    public final AlvetecCameraActivity activity;
    public final DepositImageState captureState = DepositImageState.SingletonHolder.instance;
    public Camera camera;
    public String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    public boolean focusing;
    public boolean capturing;
    public boolean continuousFocus;
    public int focusAttempts;

    /** After a failed focus up to two more attempts are made, then the picture is taken anyway. */
    public final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera focused) {
            if (!success && focusAttempts < 2) {
                focusAttempts++;
                focused.autoFocus(this);
                return;
            }
            focusing = false;
            capturing = true;
            focused.takePicture(null, null, pictureCallback);
        }
    };

    public final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera taken) {
            capturing = false;
            captureState.imageData = data;
            activity.handlePictureTaken();
        }
    };

    public AlvetecCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (AlvetecCameraActivity) context;
        getHolder().addCallback(this);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        captureState.backRectF = CHECK_FRAME;
        captureState.frontRectF = CHECK_FRAME;
        captureState.frontCropRect = new Rect(0, 0, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    /**
     * Opens the camera when needed and starts the preview. With resetFocus the continuous picture
     * focus a touch focus replaced is restored.
     */
    public void startPreview(boolean resetFocus) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (resetFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                continuousFocus = true;
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            }
            camera.setParameters(parameters);
            Camera.Size picture = parameters.getPictureSize();
            captureState.backCropRect = new Rect((int) (CHECK_FRAME.left * picture.width), (int) (CHECK_FRAME.top * picture.height),
                    (int) (CHECK_FRAME.right * picture.width), (int) (CHECK_FRAME.bottom * picture.height));
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
            focusing = false;
            capturing = false;
        } catch (Exception e) {
            CrashReporter.report(e, Collections.singletonMap("Exception startPreview ", AlvetecCameraPreview.class.getCanonicalName()));
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * In automatic mode each frame's brightness plane gives the box of pixels lighter than the
     * frame's mean; its corners, in view coordinates, go to the overlay, which counts down and
     * captures once they stay inside the frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        AlvetecCameraOverlay overlay = activity.overlay;
        if (overlay == null || overlay.cameraMode != 0 || data == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        int step = Math.max(1, size.width / 160);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < size.height; y += step) {
            for (int x = 0; x < size.width; x += step) {
                sum += data[y * size.width + x] & 0xFF;
                count++;
            }
        }
        int mean = (int) (sum / Math.max(1, count));
        int left = size.width, top = size.height, right = -1, bottom = -1;
        for (int y = 0; y < size.height; y += step) {
            for (int x = 0; x < size.width; x += step) {
                if ((data[y * size.width + x] & 0xFF) > mean) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            overlay.topLeft.set(0, 0);
            overlay.topRight.set(0, 0);
            overlay.bottomLeft.set(0, 0);
            overlay.bottomRight.set(0, 0);
        } else {
            float scaleX = (float) getWidth() / size.width;
            float scaleY = (float) getHeight() / size.height;
            overlay.topLeft.set((int) (left * scaleX), (int) (top * scaleY));
            overlay.topRight.set((int) (right * scaleX), (int) (top * scaleY));
            overlay.bottomLeft.set((int) (left * scaleX), (int) (bottom * scaleY));
            overlay.bottomRight.set((int) (right * scaleX), (int) (bottom * scaleY));
        }
        overlay.postInvalidate();
    }
}
