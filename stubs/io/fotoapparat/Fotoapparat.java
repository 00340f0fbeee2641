// Stand-in for Fotoapparat 2.7 (io.fotoapparat:fotoapparat): no camera here, a picture is a rendered check image.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.Photo;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;

public class Fotoapparat {

	private final CameraView view;
	private final Executor executor;
	private final Logger logger;
	private boolean started;

	public Fotoapparat(Context context, CameraView view, Object focusView,
			Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPosition, ScaleType scaleType,
			CameraConfiguration cameraConfiguration, Function1<? super CameraException, Unit> cameraErrorCallback,
			Executor executor, Logger logger) {
		this.view = view;
		this.executor = executor;
		this.logger = logger;
	}

	public void start() {
		logger.log("start");
		started = true;
	}

	public void stop() {
		logger.log("stop");
		started = false;
	}

	/** Renders the picture on the executor: a JPEG of a plain check-shaped image. */
	public PhotoResult takePicture() {
		logger.log("takePicture");
		return new PhotoResult(executor, () -> {
			if (!started) {
				throw new IllegalStateException("Camera is not started");
			}
			Bitmap bitmap = Bitmap.createBitmap(1200, 540, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			Paint paint = new Paint();
			paint.setColor(Color.DKGRAY);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			canvas.drawRect(20, 20, 1180, 520, paint);
			canvas.drawLine(80, 400, 700, 400, paint);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return new Photo(out.toByteArray(), 0);
		});
	}
}
