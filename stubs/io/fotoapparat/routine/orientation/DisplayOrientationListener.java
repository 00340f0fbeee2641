// Stand-in for Fotoapparat 2.7 orientation routine: turns the selected camera's preview when the device turns.
package io.fotoapparat.routine.orientation;

import io.fotoapparat.hardware.Device;
import io.fotoapparat.hardware.orientation.OrientationState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DisplayOrientationListener implements Function1<OrientationState, Unit> {
	private final Device device;

	public DisplayOrientationListener(Device device) {
		this.device = device;
	}

	@Override
	public Unit invoke(OrientationState orientationState) {
		device.getSelectedCamera().setDisplayOrientation(orientationState);
		return Unit.INSTANCE;
	}
}
