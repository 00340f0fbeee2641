// Stand-in for Fotoapparat 2.7 selectors: a selector picks one of the available values.
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class SelectorsKt {

	/** The first selector that finds a value wins. */
	@SafeVarargs
	public static <T> Function1<Iterable<? extends T>, T> firstAvailable(final Function1<? super Iterable<? extends T>, ? extends T>... selectors) {
		return available -> {
			for (Function1<? super Iterable<? extends T>, ? extends T> selector : selectors) {
				T value = selector.invoke(available);
				if (value != null) {
					return value;
				}
			}
			return null;
		};
	}

	/** Selects the value when it is available. */
	public static <T> Function1<Iterable<? extends T>, T> single(final T wanted) {
		return available -> {
			for (T value : available) {
				if (value.equals(wanted)) {
					return value;
				}
			}
			return null;
		};
	}
}
