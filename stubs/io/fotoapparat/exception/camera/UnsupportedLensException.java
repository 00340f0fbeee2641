// Stand-in for Fotoapparat 2.7 UnsupportedLensException.
package io.fotoapparat.exception.camera;

public class UnsupportedLensException extends CameraException {
	public UnsupportedLensException() {
		super("Device has no camera for the desired lens position(s).");
	}
}
