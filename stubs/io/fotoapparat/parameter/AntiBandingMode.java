// Stand-in for Fotoapparat 2.7 AntiBandingMode.
package io.fotoapparat.parameter;

public abstract class AntiBandingMode {

	public static final class Auto extends AntiBandingMode {
		public static final Auto INSTANCE = new Auto();
	}

	public static final class HZ50 extends AntiBandingMode {
		public static final HZ50 INSTANCE = new HZ50();
	}

	public static final class HZ60 extends AntiBandingMode {
		public static final HZ60 INSTANCE = new HZ60();
	}

	public static final class None extends AntiBandingMode {
		public static final None INSTANCE = new None();
	}
}
