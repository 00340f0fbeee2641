package app.camera.capture;

/**
 * Any object interested in being notified when a picture has been taken should implement this.
 */
public interface PictureCallback {
}
