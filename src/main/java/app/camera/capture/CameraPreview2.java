package app.camera.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.miteksystems.misnap.params.CameraParamMgr;
import com.miteksystems.misnap.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import app.camera.CameraHost;
import app.camera.FrameListener;

/**
 * The CameraPreview provides the viewing area for the camera preview feed and passes the
 * frames to the registered frame listeners.
 */
public class CameraPreview2 extends SurfaceView
    implements CameraHost, SurfaceHolder.Callback, PictureCallback, PreviewTarget, Camera.ErrorCallback {
  /** The CameraController instance */
  public CameraController session = null;
  /** The width of the preview image */
  public int previewW = 1;
  /** The height of the preview image */
  public int previewH = 1;
  /**
   * Copied from the camera parameters in surfaceChanged and passed along with every preview frame.
   */
  public int previewFormat;
  /** Our list of frame listeners */
  public List<FrameListener> frameListeners = new ArrayList<FrameListener>();
  /** The handler of the UI thread */
  public Handler handler;
  /** True if the cpView has been destroyed by the system */
  public static boolean destroyed = false;
  /** True if a preview has started */
  public static boolean previewStarted = false;
  public CameraParamMgr paramMgr;

  /** Error flag read by onError. */
  public static boolean errorOccurred = false;

  public CameraPreview2(Context context, CameraController session, CameraParamMgr
      cameraParamMgr) {
    super(context);
    this.session = session;
    this.paramMgr = cameraParamMgr;

    // destroyed and previewStarted are static, so they are shared by every instance. Building a
    // new preview reopens frame dispatch for all of them.
    previewStarted = false;
    destroyed = false;

    // configure the holder
    getHolder().addCallback(this);
    // Older Android versions need this type for camera previews. Later versions set it
    // automatically.
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    // create the handler
    handler = new Handler();

    // Screenshots stay allowed for any value other than 0.
    if (paramMgr.getAllowScreenshots() == 0) {
      setSecure(true); // prevents screenshots of this view
    }
  }

  public void onError(int errorCode, Camera camera) {
    if (errorOccurred) {
      return;
    }
  }

  public void surfaceCreated(SurfaceHolder holder) {
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    final int height;
    final int width;
    int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    // When the basic orientation is 1, the display width and height are swapped before the camera
    // is configured.
    if (1 == Utils.getDeviceBasicOrientation(getContext())) {
      width = displayHeight;
      height = displayWidth;
    } else {
      width = displayWidth;
      height = displayHeight;
    }

    configureCamera(holder, width, height);

    // Store the actual camera resolution (preview size)
    if (null != session) {
      // Without a session or parameters, previewW and previewH keep their earlier values, which
      // start at 1.
      CameraSettings params = session.getCameraParameters();
      if (null != params) {
        CameraSize previewSize = params.previewSize;
        previewW = previewSize.width;
        previewH = previewSize.height;
        previewFormat = params.previewFormat;
      }
    }
  }

  /**
   * The hide is posted rather than done inline, so it runs later on the view's thread.
   */
  public void shutdown() {
    destroyed = true;
    // hide the view from its message queue
    post(new HideViewTask(this));

    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    getHolder().removeCallback(this);

    previewStarted = false;
  }

  /**
   * Unlike dispatchFrame, this checks neither destroyed nor previewStarted.
   */
  public void dispatchCapturedFrame(final byte[] data) {
    if (data != null) {
      for (FrameListener subscriber : frameListeners) {
        subscriber.handleManuallyCapturedFrame(data, previewW, previewH,
            Utils.getDeviceOrientation(getContext()),
            Utils.getCameraRotationDegrees(getContext()));
      }
    }
  }

  /**
   * The first frame only signals the camera manager (20004) and reaches no listener. Later frames
   * are delivered only while the session is neither focusing nor waiting to restart.
   */
  public void dispatchFrame(final byte[] data) {
    if (destroyed) {
      return;
    }

    if (data != null) {
      if (! previewStarted) {
        previewStarted = true;
        Utils.sendMsgToCameraMgr(getContext().getApplicationContext(), 20004);
      } else {
        if (session.focusing == false && session.restartPending == false) {
          // Keep the camera in line with the current display rotation
          CameraSettings params = session.cameraDevice.getParameters();
          Context context = session.contextRef.get();

          if (null != params && null != context) {
            int displayOrientation =
                session.sizeSelector.getDisplayRotation(context, session.cameraDevice.getCameraState());
            if (displayOrientation != params.rotation) {
              session.cameraDevice
                  .setZoom(session.sizeSelector.getDisplayRotation(context,
                      session.cameraDevice.getCameraState()));
            }
          }

          // Pass the frame to each listener
          for (FrameListener subscriber : frameListeners) {
            subscriber.handlePreviewFrame(data, previewW, previewH, previewFormat,
                Utils.getDeviceOrientation(getContext()),
                Utils.getCameraRotationDegrees(getContext()));
          }
        }
      }
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    destroyed = true;
    previewStarted = false;
  }

  /**
   * Try to actually configure the hardware.
   */
  public void configureCamera(SurfaceHolder holder, int width, int height) {
    // try and configure the picture size, format, etc
    try {
      session.setupPreviewSize(width, height);
      // set the focus mode
      session.applyFocusMode(paramMgr.getAutoFocusMode());
      // set the camera parameters
      try {
        CameraSettings params = session.getCameraParameters();
        if (params != null) {
          // Previews are requested as NV21, the same layout the asset controllers put in
          // frameData.
          params.pictureFormat = ImageFormat.JPEG;
          params.previewFormat = ImageFormat.NV21;
          params.jpegQuality = session.cameraParams.getImageQuality();
          session.cameraDevice.setParameters(params);
        }
      } catch (Exception ex) {
        throw new Exception(ex);
      }
      session.updateTorchState();
      // set the display surface
      if (holder != null) {
        try {
          session.cameraDevice.setDisplay(holder);
        } catch (Exception ex) {
          throw new Exception(ex);
        }
      }
    } catch (Exception e) {
      e.toString();
      Utils.broadcastMsgToMiSnap(getContext().getApplicationContext(),
          50011,
          "RESULT_ERROR_CONFIGURING_CAMERA");
      return;
    }
    Utils.sendMsgToCameraMgr(getContext().getApplicationContext(), 20009);
  }

  /** Posts the resize of this view to the size the preview is scaled to. */
  public void resizeSurfaceViewSize(final CameraSize size) {
    post(new ResizeViewTask(this, size));
  }

  /** Leaves video capture: the device stops handing preview frames to this view. */
  public void endVideoCapture() {
    session.cameraDevice.setFrameTarget(null);
  }
}
