// Stand-in for Fotoapparat 2.7 Characteristics: what a camera of the device is.
package io.fotoapparat.characteristic;

import io.fotoapparat.hardware.orientation.Orientation;

/**
 * No equals or hashCode here, unlike Fotoapparat's data class.
 */
public class Characteristics {
	public final int cameraId;
	public final LensPosition lensPosition;
	public final Orientation cameraOrientation;
	public final boolean isMirrored;

	public Characteristics(int cameraId, LensPosition lensPosition, Orientation cameraOrientation, boolean isMirrored) {
		this.cameraId = cameraId;
		this.lensPosition = lensPosition;
		this.cameraOrientation = cameraOrientation;
		this.isMirrored = isMirrored;
	}
}
