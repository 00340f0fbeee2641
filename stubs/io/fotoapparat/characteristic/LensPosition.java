// Stand-in for Fotoapparat 2.7 LensPosition: which camera of the device.
package io.fotoapparat.characteristic;

public abstract class LensPosition {

	public static final class Back extends LensPosition {
		public static final Back INSTANCE = new Back();
	}

	public static final class Front extends LensPosition {
		public static final Front INSTANCE = new Front();
	}

	public static final class External extends LensPosition {
		public static final External INSTANCE = new External();
	}
}
