/*
 * Fixed configuration used for back-facing asset sources: not mirrored, orientation 1, autofocus
 * on, tolerance 0.12, preview 640x480 and picture 1280x720.
 */
package app.camera.capture;

public class DefaultCameraConfig2 implements CameraConfig {

  @Override public float getTolerance() {
    return 0.12f;
  }

  @Override public boolean isMirrored() {
    return false;
  }

  @Override public int getOrientation() {
    return 1;
  }

  @Override public CameraSize getPreviewSize() {
    return new CameraSize(640, 480);
  }

  @Override public CameraSize getPictureSize() {
    return new CameraSize(1280, 720);
  }

  @Override public boolean isAutoFocusEnabled() {
    return true;
  }
}
