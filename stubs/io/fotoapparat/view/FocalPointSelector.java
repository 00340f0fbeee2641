// Stand-in for Fotoapparat 2.7 FocalPointSelector: a view where the user picks the point to focus on.
package io.fotoapparat.view;

import io.fotoapparat.hardware.metering.FocalRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface FocalPointSelector {
	void setFocalPointListener(Function1<? super FocalRequest, Unit> listener);
}
