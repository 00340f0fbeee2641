// Stand-in for Fotoapparat 2.7 CameraDevice: one android.hardware.Camera, its capabilities and preview.
package io.fotoapparat.hardware;

import android.hardware.Camera;

import app.ui.util.UiHelper;
import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.characteristic.Characteristics;
import io.fotoapparat.concurrent.CompletableValue;
import io.fotoapparat.hardware.orientation.Orientation;
import io.fotoapparat.hardware.orientation.OrientationState;
import io.fotoapparat.log.Logger;
import io.fotoapparat.preview.PreviewStream;
import io.fotoapparat.view.Preview;

import java.io.IOException;

public class CameraDevice {
	public final Logger logger;
	public final Characteristics characteristics;
	public final CompletableValue<Capabilities> capabilities = new CompletableValue<>();
	public Camera camera;
	public PreviewStream previewStream;
	public Orientation previewOrientation;

	public CameraDevice(Logger logger, Characteristics characteristics) {
		this.logger = logger;
		this.characteristics = characteristics;
	}

	/** Turns the preview to the screen (the rule of Camera.setDisplayOrientation's documentation). */
	public void setDisplayOrientation(OrientationState orientationState) {
		logger.recordMethod();
		int screen = orientationState.screenOrientation.degrees;
		int sensor = characteristics.cameraOrientation.degrees;
		int degrees = characteristics.isMirrored
				? (360 - (sensor + screen) % 360) % 360
				: (sensor - screen + 360) % 360;
		previewOrientation = UiHelper.toOrientation(degrees);
		camera.setDisplayOrientation(degrees);
	}

	/**
	 * Only a texture preview is set here; Fotoapparat also sets a surface holder preview.
	 */
	public void setDisplaySurface(Preview preview) throws IOException {
		logger.recordMethod();
		camera.setPreviewTexture(((Preview.Texture) preview).surfaceTexture);
	}

	public void startPreview() {
		logger.recordMethod();
		camera.startPreview();
	}
}
