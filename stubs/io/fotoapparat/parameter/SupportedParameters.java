// Stand-in for Fotoapparat 2.7 SupportedParameters: the supported values read from android.hardware.Camera.Parameters.
package io.fotoapparat.parameter;

import android.hardware.Camera;

import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SupportedParameters {
	private final Camera.Parameters cameraParameters;

	public SupportedParameters(Camera.Parameters cameraParameters) {
		this.cameraParameters = cameraParameters;
	}

	/** A camera without a flash lists none; it is then always off. */
	public List<String> getFlashModes() {
		List<String> modes = cameraParameters.getSupportedFlashModes();
		return modes != null ? modes : Collections.singletonList(Camera.Parameters.FLASH_MODE_OFF);
	}

	public List<String> getFocusModes() {
		return cameraParameters.getSupportedFocusModes();
	}

	public List<Camera.Size> getPreviewResolutions() {
		return cameraParameters.getSupportedPreviewSizes();
	}

	public List<Camera.Size> getPictureResolutions() {
		return cameraParameters.getSupportedPictureSizes();
	}

	public List<int[]> getSupportedPreviewFpsRanges() {
		return cameraParameters.getSupportedPreviewFpsRange();
	}

	/** The ISO values the vendor lists under one of the usual keys; words like "auto" are left out. */
	public List<Integer> getSensorSensitivities() {
		List<Integer> values = new ArrayList<>();
		for (String key : new String[] {"iso-values", "iso-mode-values", "iso-speed-values", "nv-picture-iso-values"}) {
			String list = cameraParameters.get(key);
			if (list == null) {
				continue;
			}
			for (String value : list.split(",")) {
				try {
					values.add(Integer.parseInt(value.trim()));
				} catch (NumberFormatException notNumber) {
					// skipped
				}
			}
			break;
		}
		return values;
	}

	public Zoom getSupportedZoom() {
		return cameraParameters.isZoomSupported()
				? new Zoom.VariableZoom(cameraParameters.getMaxZoom(), cameraParameters.getZoomRatios())
				: Zoom.FixedZoom.INSTANCE;
	}

	public boolean getSupportedSmoothZoom() {
		return cameraParameters.isSmoothZoomSupported();
	}

	public List<String> getSupportedAutoBandingModes() {
		List<String> modes = cameraParameters.getSupportedAntibanding();
		return modes != null ? modes : Collections.<String>emptyList();
	}

	/** JPEG quality is a percentage. */
	public IntRange getJpegQualityRange() {
		return new IntRange(0, 100);
	}

	public IntRange getExposureCompensationRange() {
		return new IntRange(cameraParameters.getMinExposureCompensation(), cameraParameters.getMaxExposureCompensation());
	}

	public int getMaxNumFocusAreas() {
		return cameraParameters.getMaxNumFocusAreas();
	}

	public int getMaxNumMeteringAreas() {
		return cameraParameters.getMaxNumMeteringAreas();
	}
}
