// Stand-in for Fotoapparat 2.7 CameraConfiguration: the focus mode and picture size selectors.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import kotlin.jvm.functions.Function1;

/**
 * This stub holds only focus mode and picture size selectors; Fotoapparat's configuration also
 * holds flash, preview size, frame rate, anti-banding, sensitivity, JPEG quality, exposure and
 * frame processor ones.
 */
public class CameraConfiguration {

	public final Function1<? super Iterable<? extends FocusMode>, ? extends FocusMode> focusMode;
	public final Function1<? super Iterable<? extends Resolution>, ? extends Resolution> pictureResolution;

	public CameraConfiguration(Function1<? super Iterable<? extends FocusMode>, ? extends FocusMode> focusMode,
			Function1<? super Iterable<? extends Resolution>, ? extends Resolution> pictureResolution) {
		this.focusMode = focusMode;
		this.pictureResolution = pictureResolution;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private Function1<? super Iterable<? extends FocusMode>, ? extends FocusMode> focusMode =
				SelectorsKt.firstAvailable(FocusModeSelectorsKt.continuousFocusPicture(), FocusModeSelectorsKt.autoFocus(), FocusModeSelectorsKt.fixed());
		private Function1<? super Iterable<? extends Resolution>, ? extends Resolution> pictureResolution =
				ResolutionSelectorsKt.highestResolution();

		public Builder focusMode(Function1<? super Iterable<? extends FocusMode>, ? extends FocusMode> selector) {
			focusMode = selector;
			return this;
		}

		public Builder photoResolution(Function1<? super Iterable<? extends Resolution>, ? extends Resolution> selector) {
			pictureResolution = selector;
			return this;
		}

		public CameraConfiguration build() {
			return new CameraConfiguration(focusMode, pictureResolution);
		}
	}
}
