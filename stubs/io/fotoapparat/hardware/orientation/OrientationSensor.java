// Stand-in for Fotoapparat 2.7 OrientationSensor: follows the device's rotation and tells the listener of changes.
package io.fotoapparat.hardware.orientation;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import app.ui.util.UiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OrientationSensor {
	public Function1<? super OrientationState, Unit> listener;
	public OrientationState lastKnownOrientationState =
			new OrientationState(Orientation.Vertical.Portrait.INSTANCE, Orientation.Vertical.Portrait.INSTANCE);
	public final OrientationEventListener rotationListener;

	public OrientationSensor(Context context) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		rotationListener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int degrees) {
				if (degrees == ORIENTATION_UNKNOWN) {
					return;
				}
				// The device's angle is rounded to the closest right angle.
				Orientation device = UiHelper.toOrientation((degrees + 45) / 90 % 4 * 90);
				Orientation screen = UiHelper.toOrientation(windowManager.getDefaultDisplay().getRotation() * 90);
				if (device != lastKnownOrientationState.deviceOrientation
						|| screen != lastKnownOrientationState.screenOrientation) {
					lastKnownOrientationState = new OrientationState(device, screen);
					if (listener != null) {
						listener.invoke(lastKnownOrientationState);
					}
				}
			}
		};
	}
}
