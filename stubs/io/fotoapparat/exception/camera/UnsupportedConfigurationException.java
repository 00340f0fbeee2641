// Stand-in for Fotoapparat 2.7 UnsupportedConfigurationException.
package io.fotoapparat.exception.camera;

import kotlin.ranges.IntRange;

public class UnsupportedConfigurationException extends CameraException {
	public UnsupportedConfigurationException(String configurationName, IntRange supportedRange) {
		super(configurationName + " configuration selector couldn't select a value. Supported parameters: " + supportedRange);
	}
}
