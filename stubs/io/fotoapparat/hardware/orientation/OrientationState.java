// Stand-in for Fotoapparat 2.7 OrientationState: how the device and the screen are turned.
package io.fotoapparat.hardware.orientation;

public class OrientationState {
	public final Orientation deviceOrientation;
	public final Orientation screenOrientation;

	public OrientationState(Orientation deviceOrientation, Orientation screenOrientation) {
		this.deviceOrientation = deviceOrientation;
		this.screenOrientation = screenOrientation;
	}
}
