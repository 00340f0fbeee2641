/*
 * Supplies fixed camera settings: zero aspect-ratio tolerance, mirrored, a 1280x720 preview size,
 * a 1920x1080 picture size, config-driven autofocus sizing off, and orientation 0.
 */
package app.camera.capture;

public class DefaultCameraConfig implements CameraConfig {
    @Override
    public float getTolerance() {
        return 0.0f;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public CameraSize getPreviewSize() {
        return new CameraSize(1280, 720);
    }

    @Override
    public CameraSize getPictureSize() {
        return new CameraSize(1920, 1080);
    }

    @Override
    public boolean isAutoFocusEnabled() {
        return false;
    }

    @Override
    public int getOrientation() {
        return 0;
    }
}
