// Stand-in for Fotoapparat 2.7 Zoom: a fixed lens, or zoom steps up to maxZoom.
package io.fotoapparat.parameter;

import java.util.List;

public abstract class Zoom {

	public static final class FixedZoom extends Zoom {
		public static final FixedZoom INSTANCE = new FixedZoom();
	}

	public static final class VariableZoom extends Zoom {
		public final int maxZoom;
		public final List<Integer> zoomRatios;

		public VariableZoom(int maxZoom, List<Integer> zoomRatios) {
			this.maxZoom = maxZoom;
			this.zoomRatios = zoomRatios;
		}
	}
}
