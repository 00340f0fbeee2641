// Stand-in for Fotoapparat 2.7 InvalidConfigurationException.
package io.fotoapparat.exception.camera;

import kotlin.ranges.ClosedRange;

public class InvalidConfigurationException extends CameraException {
	public InvalidConfigurationException(Object value, Class<? extends Comparable<?>> klass, ClosedRange<?> supportedRange) {
		super("Selected " + klass.getSimpleName() + " (" + value + ") is not in supported range. Supported range: " + supportedRange);
	}
}
