// Stand-in for Fotoapparat 2.7 Device: the device's cameras, the one selected, and where its preview goes.
package io.fotoapparat.hardware;

import app.ui.util.UiHelper;
import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.concurrent.CompletableValue;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocalPointSelector;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public class Device {
	public final Logger logger;
	public final List<CameraDevice> cameras = new ArrayList<>();
	public final Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPositionSelector;
	public final CompletableValue<CameraDevice> selectedCameraDevice = new CompletableValue<>();
	public final CameraView cameraRenderer;
	public final ScaleType scaleType;
	public final FocalPointSelector focusPointSelector;
	public final CameraConfiguration configuration;

	public Device(Logger logger, CameraView cameraRenderer, ScaleType scaleType, FocalPointSelector focusPointSelector,
			int numberOfCameras, CameraConfiguration configuration,
			Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPositionSelector) {
		this.logger = logger;
		this.cameraRenderer = cameraRenderer;
		this.scaleType = scaleType;
		this.focusPointSelector = focusPointSelector;
		this.configuration = configuration;
		this.lensPositionSelector = lensPositionSelector;
		for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
			cameras.add(new CameraDevice(logger, UiHelper.getCameraDescriptor(cameraId)));
		}
	}

	/** The camera chosen for the lens position; waits until one is chosen. */
	public CameraDevice getSelectedCamera() {
		return selectedCameraDevice.await();
	}
}
