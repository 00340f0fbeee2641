// Stand-in for Fotoapparat 2.7 FocalRequest: a point tapped on the preview, and the preview's size.
package io.fotoapparat.hardware.metering;

import android.graphics.PointF;

import io.fotoapparat.parameter.Resolution;

public class FocalRequest {
	public final PointF point;
	public final Resolution previewResolution;

	public FocalRequest(PointF point, Resolution previewResolution) {
		this.point = point;
		this.previewResolution = previewResolution;
	}
}
