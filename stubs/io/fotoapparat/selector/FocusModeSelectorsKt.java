// Stand-in for Fotoapparat 2.7 focus mode selectors.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;
import kotlin.jvm.functions.Function1;

public final class FocusModeSelectorsKt {

	public static Function1<Iterable<? extends FocusMode>, FocusMode> continuousFocusPicture() {
		return SelectorsKt.<FocusMode>single(FocusMode.ContinuousFocusPicture.INSTANCE);
	}

	public static Function1<Iterable<? extends FocusMode>, FocusMode> autoFocus() {
		return SelectorsKt.<FocusMode>single(FocusMode.Auto.INSTANCE);
	}

	public static Function1<Iterable<? extends FocusMode>, FocusMode> fixed() {
		return SelectorsKt.<FocusMode>single(FocusMode.Fixed.INSTANCE);
	}
}
