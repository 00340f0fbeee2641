// Stand-in for Fotoapparat 2.7 focal point routine: focuses and meters the selected camera on the tapped point.
package io.fotoapparat.routine.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import io.fotoapparat.hardware.Device;
import io.fotoapparat.hardware.metering.FocalRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Collections;
import java.util.List;

public class FocalPointListener implements Function1<FocalRequest, Unit> {
	private final Device device;

	public FocalPointListener(Device device) {
		this.device = device;
	}

	@Override
	public Unit invoke(FocalRequest request) {
		Camera camera = device.getSelectedCamera().camera;
		// Camera areas run from -1000 to 1000 across the preview.
		int x = Math.round(request.point.x / request.previewResolution.width * 2000 - 1000);
		int y = Math.round(request.point.y / request.previewResolution.height * 2000 - 1000);
		Rect area = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000), Math.min(x + 100, 1000), Math.min(y + 100, 1000));
		List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getMaxNumFocusAreas() > 0) {
			parameters.setFocusAreas(areas);
		}
		if (parameters.getMaxNumMeteringAreas() > 0) {
			parameters.setMeteringAreas(areas);
		}
		camera.setParameters(parameters);
		camera.autoFocus(null);
		return Unit.INSTANCE;
	}
}
