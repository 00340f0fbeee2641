/*
 * Read-only capture settings covering tolerance, mirroring, orientation, preview and picture
 * sizes, and autofocus.
 */
package app.camera.capture;

public interface CameraConfig {
  float getTolerance();

  boolean isMirrored();

  int getOrientation();

  CameraSize getPreviewSize();

  CameraSize getPictureSize();

  boolean isAutoFocusEnabled();
}
