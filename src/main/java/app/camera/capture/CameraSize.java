/*
 * Mutable width and height pair; equals compares the two values, so distinct objects match when
 * dimensions agree, e.g. 640x480 equals another 640x480.
 */
package app.camera.capture;

public class CameraSize {
    public int width;
    public int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof CameraSize)) {
            return false;
        }

        if(this == obj) {
            return true;
        }

        CameraSize size = (CameraSize)obj;
        return size.width == this.width && size.height == this.height;
    }
}
