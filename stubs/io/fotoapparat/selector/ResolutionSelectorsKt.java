// Stand-in for Fotoapparat 2.7 resolution selectors.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;
import kotlin.jvm.functions.Function1;

public final class ResolutionSelectorsKt {

	/** The resolution with the largest area. */
	public static Function1<Iterable<? extends Resolution>, Resolution> highestResolution() {
		return available -> {
			Resolution best = null;
			for (Resolution resolution : available) {
				if (best == null || resolution.getArea() > best.getArea()) {
					best = resolution;
				}
			}
			return best;
		};
	}
}
