/*
 * Wraps one android.hardware.Camera behind the CameraController3 calls. startPreview picks the
 * front or back camera from the param manager and opens it, but frames only start flowing after
 * startFrameLoop. Most other calls first check isReady, so calls made before opening or after
 * release are ignored or answered with a failure. Preview frames and taken pictures come back
 * through this object's own camera callbacks, which hand the bytes to the registered target cast
 * to CameraPreview2.
 */
package app.camera.capture;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.miteksystems.misnap.params.CameraParamMgr;
import com.miteksystems.misnap.utils.Utils;

import java.util.Iterator;

import org.json.JSONException;

public class CameraController2 implements CameraController3, Camera.PreviewCallback, Camera.PictureCallback {

	public CameraConfig mode;
	/**
	 * Volatile; together with camera it makes up isReady. Set after a successful Camera.open,
	 * cleared by release or before reopening.
	 */
	public volatile boolean opened = false;
	public PreviewTarget previewCallback;
	public PictureCallback pictureCallback;
	public Camera camera;
	/**
	 * Id of the opened camera, -1 until one opens; getCameraState returns it.
	 */
	public int cameraId = -1;

	public CameraParamMgr paramMgr;

	public CameraController2(Context context, CameraParamMgr paramMgr) {
		this.paramMgr = paramMgr;
		this.features = new CameraSupport(context);
	}

	public CameraSupport features;

	@Override
	public synchronized void setParameters(CameraSettings cameraSettings) {
		// Not ready means nothing is opened, so the settings are dropped silently rather than
		// throwing.
		if(!isReady()) {
			return;
		}

		// getParameters gives a working copy; nothing reaches the device until setParameters at
		// the end applies all changes in one call.
		Camera.Parameters params = camera.getParameters();

		params.setPreviewSize(cameraSettings.previewSize.width, cameraSettings.previewSize.height);
		params.setPictureSize(cameraSettings.pictureSize.width, cameraSettings.pictureSize.height);

		params.setPreviewFormat(cameraSettings.previewFormat);
		params.setPictureFormat(cameraSettings.pictureFormat);

		params.setJpegQuality(cameraSettings.jpegQuality);

		if(cameraSettings.flashMode != null){
			params.setFlashMode(cameraSettings.flashMode);
		}

		if(cameraSettings.focusMode != null) {
			params.setFocusMode(cameraSettings.focusMode);
		}

		// MIN_VALUE marks rotation as unset, so the camera keeps its current rotation.
		if(cameraSettings.rotation != Integer.MIN_VALUE) {
			params.setRotation(cameraSettings.rotation);
		}

		// Each extras key is sent as an integer parameter; a key whose value is not an int throws
		// JSONException, is printed and skipped, and the rest still apply.
		Iterator<String> iterator = cameraSettings.extras.keys();

		while(iterator.hasNext()) {
			String key = iterator.next();
            try {
                params.set(key, cameraSettings.extras.getInt(key));
            }catch (JSONException ex) {
                ex.printStackTrace();
            }
		}

		camera.setParameters(params);
	}

	@Override
	public synchronized void startPreview() {
		// Already opened: repeated calls keep the current camera and mode.
		if(opened) {
			return;
		}

		// 0 selects DefaultCameraConfig, any other value DefaultCameraConfig2; the loop below
		// opens the first camera whose facing equals this config's orientation.
		mode = (paramMgr.getUseFrontCamera() == 0 ? new DefaultCameraConfig() : new DefaultCameraConfig2());

		/*
		 * Check to see if current device supports camera.
		 */
		if (!features.context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// rethrow lets a checked Exception leave without a throws clause; the throw keyword is
			// only there to satisfy the compiler.
			throw rethrow(new Exception("MiSnap: Camera Hardware does not exist"));
		}

		/*
		 * Before opening, check and release if camera already exists.
		 */
		if (camera != null) {

			/*
			 * Release camera.
			 */
			camera.release();
			opened = false;
		}

		// If opening a matching camera throws, the loop goes on to the next camera with the same
		// facing.
		for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(i, info);

			if(info.facing == mode.getOrientation()) {
				try {
					camera = Camera.open(i);
					cameraId = i;
					Utils.setCameraId(i);
					opened = true;
					break;
				} catch(Exception e) {
					if(camera != null) {
						camera.release();
						camera = null;
						opened = false;
					}
				}
			}
		}

		if(camera == null) {
			throw rethrow(new Exception("MiSnap: Trouble starting native Camera"));
		}
	}

	@Override
	public synchronized CameraConfig getConfig() {
		return mode;
	}

	@Override
	public synchronized void setZoom(int degree) {
		if(!isReady()) {
			return;
		}

		// The degree value is used as the display orientation, such as the 0 to 359 rotation that
		// CameraHelper.applyDisplayRotation computes and passes here.
		camera.setDisplayOrientation(degree);
	}

	@Override
	public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
		if(!isReady()) {
			// Reports failure at once with a null camera, so the callback still fires exactly
			// once.
			callback.onAutoFocus(false, null);
			return;
		}

		camera.autoFocus(callback);
	}

	@Override
	public synchronized void setDisplay(SurfaceHolder holder) {
		try {
			if(!isReady()) {
				return;
			}

			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// IO errors from setPreviewDisplay reach the caller unchecked.
			throw rethrow(e);
		}
	}

	@Override
	public synchronized void takePicture(PictureCallback callback) {
		if(!isReady()) {
			((CameraPreview2)callback).dispatchCapturedFrame(null);
			return;
		}

		// Stored for onPictureTaken, which receives the JPEG bytes through the last argument of
		// takePicture.
		this.pictureCallback = callback;

		camera.takePicture(null, null, null, this);
	}

	@Override
	public synchronized void setFrameTarget(PreviewTarget callback) {
		if(!isReady()) {
			return;
		}

		if(callback == null) {
			// A null target only detaches the camera callback; previewCallback keeps its old
			// value.
			camera.setPreviewCallback(null);
			return;
		}

		previewCallback = callback;

		camera.setPreviewCallback(this);
	}

	@Override
	public synchronized int getCameraState() {
		return cameraId;
	}

	@Override
	public synchronized void stopPreview() {
		if(!isReady()) {
			return;
		}

		camera.stopPreview();
	}

	@Override
	public synchronized CameraSettings getParameters() {
		if(!isReady()) {
			return null;
		}

		try {
			// A failing getParameters yields null, so callers must handle null both here and when
			// not ready.
			return new CameraSettings(camera.getParameters());
		}catch (RuntimeException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public synchronized void startFrameLoop() {
		if(!isReady()) {
			return;
		}

		// Frames start flowing here, not in startPreview; a target set by setFrameTarget then
		// receives them.
		camera.startPreview();
	}

	@Override
	public synchronized void pause() {
		if(!isReady()) {
			return;
		}

		// Pausing only cancels a running autofocus; the preview keeps going.
		camera.cancelAutoFocus();
	}

	@Override
	public synchronized boolean isReady() {
		return (camera != null && opened);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Not synchronized; pictureCallback must be the CameraPreview2 stored by takePicture.
		if(camera != null) {
			((CameraPreview2)pictureCallback).dispatchCapturedFrame(data);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Each preview frame goes to the last non-null target given to setFrameTarget.
		if(camera != null) {
			((CameraPreview2)previewCallback).dispatchFrame(data);
		}
	}

    @Override
    public synchronized void release() {
        if(!isReady()) {
            return;
        }

        // opened is cleared before release while camera stays non-null, so isReady turns false and
        // every guarded call becomes a no-op.
        opened = false;
        camera.release();
    }

	/*
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged; the
		// RuntimeException return value is never produced.
		throw (T) thrown;
	}
}
