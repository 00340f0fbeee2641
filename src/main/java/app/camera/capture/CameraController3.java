/*
 * Operations a camera source offers to the preview: configuring, starting and stopping preview, a
 * repeating frame loop, focus, zoom and capture. AssetCameraController implements them by
 * replaying stored images.
 */
package app.camera.capture;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public interface CameraController3 {
  CameraConfig getConfig();

  void setZoom(int i);

  void setFrameTarget(PreviewTarget previewTarget);

  void autoFocus(Camera.AutoFocusCallback autoFocusCallback);

  void stopPreview();

  void setDisplay(SurfaceHolder surfaceHolder);

  CameraSettings getParameters();

  void setParameters(CameraSettings data);

  boolean isReady();

  void startPreview();

  void startFrameLoop();

  void takePicture(PictureCallback pictureCallback);

  void pause();

  int getCameraState();

  void release();
}
