/*
 * Marker type for frame receivers; AssetCameraController casts it to CameraPreview2.
 */
package app.camera.capture;

public interface PreviewTarget {
}
