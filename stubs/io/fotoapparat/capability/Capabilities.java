// Stand-in for Fotoapparat 2.7 Capabilities: what a camera supports.
package io.fotoapparat.capability;

import io.fotoapparat.parameter.AntiBandingMode;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.Zoom;
import kotlin.ranges.IntRange;

import java.util.Set;

/**
 * Equality is by identity in this stub, unlike Fotoapparat's data class, which compares every
 * field and prints them in toString.
 */
public class Capabilities {
	public final Zoom zoom;
	public final Set<Flash> flashModes;
	public final Set<FocusMode> focusModes;
	public final boolean canSmoothZoom;
	public final int maxFocusAreas;
	public final int maxMeteringAreas;
	public final IntRange jpegQualityRange;
	public final IntRange exposureCompensationRange;
	public final Set<FpsRange> previewFpsRanges;
	public final Set<AntiBandingMode> antiBandingModes;
	public final Set<Resolution> pictureResolutions;
	public final Set<Resolution> previewResolutions;
	public final Set<Integer> sensorSensitivities;

	public Capabilities(Zoom zoom, Set<Flash> flashModes, Set<FocusMode> focusModes, boolean canSmoothZoom,
			int maxFocusAreas, int maxMeteringAreas, IntRange jpegQualityRange, IntRange exposureCompensationRange,
			Set<FpsRange> previewFpsRanges, Set<AntiBandingMode> antiBandingModes, Set<Resolution> pictureResolutions,
			Set<Resolution> previewResolutions, Set<Integer> sensorSensitivities) {
		this.zoom = zoom;
		this.flashModes = flashModes;
		this.focusModes = focusModes;
		this.canSmoothZoom = canSmoothZoom;
		this.maxFocusAreas = maxFocusAreas;
		this.maxMeteringAreas = maxMeteringAreas;
		this.jpegQualityRange = jpegQualityRange;
		this.exposureCompensationRange = exposureCompensationRange;
		this.previewFpsRanges = previewFpsRanges;
		this.antiBandingModes = antiBandingModes;
		this.pictureResolutions = pictureResolutions;
		this.previewResolutions = previewResolutions;
		this.sensorSensitivities = sensorSensitivities;
	}
}
