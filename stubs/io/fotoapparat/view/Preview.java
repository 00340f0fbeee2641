// Stand-in for Fotoapparat 2.7 Preview: the surface a camera preview is drawn on.
package io.fotoapparat.view;

import android.graphics.SurfaceTexture;

public abstract class Preview {

	public static final class Texture extends Preview {
		public final SurfaceTexture surfaceTexture;

		public Texture(SurfaceTexture surfaceTexture) {
			this.surfaceTexture = surfaceTexture;
		}
	}
}
