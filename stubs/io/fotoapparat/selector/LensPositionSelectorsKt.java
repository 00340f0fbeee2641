// Stand-in for Fotoapparat 2.7 lens position selectors.
package io.fotoapparat.selector;

import io.fotoapparat.characteristic.LensPosition;
import kotlin.jvm.functions.Function1;

public final class LensPositionSelectorsKt {

	public static Function1<Iterable<? extends LensPosition>, LensPosition> back() {
		return SelectorsKt.<LensPosition>single(LensPosition.Back.INSTANCE);
	}

	public static Function1<Iterable<? extends LensPosition>, LensPosition> front() {
		return SelectorsKt.<LensPosition>single(LensPosition.Front.INSTANCE);
	}

	public static Function1<Iterable<? extends LensPosition>, LensPosition> external() {
		return SelectorsKt.<LensPosition>single(LensPosition.External.INSTANCE);
	}
}
