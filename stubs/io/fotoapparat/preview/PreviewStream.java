// Stand-in for Fotoapparat 2.7 PreviewStream: the preview frames of an open camera.
package io.fotoapparat.preview;

import android.hardware.Camera;

public class PreviewStream {
	public final Camera camera;

	public PreviewStream(Camera camera) {
		this.camera = camera;
	}
}
