// Stand-in for Fotoapparat 2.7 CameraException.
package io.fotoapparat.exception.camera;

public class CameraException extends RuntimeException {
	public CameraException(String message) {
		super(message);
	}

	public CameraException(String message, Throwable cause) {
		super(message, cause);
	}
}
