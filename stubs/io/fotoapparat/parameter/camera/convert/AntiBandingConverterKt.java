// Stand-in for Fotoapparat 2.7 anti-banding converter: Camera.Parameters codes to AntiBandingMode.
package io.fotoapparat.parameter.camera.convert;

import io.fotoapparat.parameter.AntiBandingMode;

public final class AntiBandingConverterKt {

	/** Null for a code Fotoapparat does not know. */
	public static AntiBandingMode toAntiBandingMode(String code) {
		switch (code) {
			case "auto":
				return AntiBandingMode.Auto.INSTANCE;
			case "50hz":
				return AntiBandingMode.HZ50.INSTANCE;
			case "60hz":
				return AntiBandingMode.HZ60.INSTANCE;
			case "off":
				return AntiBandingMode.None.INSTANCE;
			default:
				return null;
		}
	}
}
