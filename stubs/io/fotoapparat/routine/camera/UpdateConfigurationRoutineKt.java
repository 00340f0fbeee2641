// Stand-in for Fotoapparat 2.7 configuration routine: sets the configured focus mode and picture size on the camera.
package io.fotoapparat.routine.camera;

import android.hardware.Camera;

import app.ui.util.UiHelper;
import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.hardware.CameraDevice;
import io.fotoapparat.hardware.Device;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;

public final class UpdateConfigurationRoutineKt {

	public static void updateCameraConfiguration(Device device, CameraDevice cameraDevice) {
		device.logger.recordMethod();
		Capabilities capabilities = cameraDevice.capabilities.await();
		FocusMode focusMode = device.configuration.focusMode.invoke(capabilities.focusModes);
		Resolution pictureResolution = device.configuration.pictureResolution.invoke(capabilities.pictureResolutions);
		Camera.Parameters parameters = cameraDevice.camera.getParameters();
		// When a selector picks nothing, this stub leaves that setting as it was; Fotoapparat
		// throws UnsupportedConfigurationException instead.
		if (focusMode != null) {
			parameters.setFocusMode(UiHelper.toFocusModeName(focusMode));
		}
		if (pictureResolution != null) {
			parameters.setPictureSize(pictureResolution.width, pictureResolution.height);
		}
		cameraDevice.camera.setParameters(parameters);
	}
}
