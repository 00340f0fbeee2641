package app.camera;

/**
 * Marks the view that hosts a camera preview.
 */
public interface CameraHost {
}
