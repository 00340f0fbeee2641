package app.camera;

/**
 * Receives the camera frames: live preview frames, and frames captured on request.
 */
public interface FrameListener {

    void handlePreviewFrame(byte[] data, int width, int height, int format, int orientation, int rotation);

    void handleManuallyCapturedFrame(byte[] data, int width, int height, int orientation, int rotation);
}
