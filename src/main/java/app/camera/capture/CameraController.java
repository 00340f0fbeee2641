/*
 * Moves a camera through a lifecycle state machine, driven by integer message codes from local
 * broadcasts and by EventBus events for torch, one-shot focus, analyzer results and captured
 * frames. Each lifecycle handler acts only when the shared cameraState holds the state it expects:
 * configureCamera needs INITIALIZING, prepareCamera needs VIEW_CREATED, and startCamera needs
 * STOPPED. Focus runs through Runnables posted to a main-looper Handler. The focusing flag keeps
 * autofocus calls from overlapping, and onAutoFocus either restarts capture or restores the focus
 * mode and reposts itself. Torch, focus and size changes edit the one settings object cached by
 * getCameraParameters and write it back with setParameters.
 */
package app.camera.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.OrientationEventListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miteksystems.misnap.analyzer.MiSnapAnalyzerResult;
import com.miteksystems.misnap.events.AutoFocusOnceEvent;
import com.miteksystems.misnap.events.OnAutoFocusedOnceEvent;
import com.miteksystems.misnap.events.OnCaptureModeChangedEvent;
import com.miteksystems.misnap.events.OnCapturedFrameEvent;
import com.miteksystems.misnap.events.OnTorchStateEvent;
import com.miteksystems.misnap.events.ScaledPreviewSizeStickyEvent;
import com.miteksystems.misnap.events.TorchStateEvent;
import com.miteksystems.misnap.params.CameraParamMgr;
import com.miteksystems.misnap.storage.CameraInfoCacher;
import com.miteksystems.misnap.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import mibi.report.MibiReportBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Camera.AutoFocusCallback so focusTask can pass this object to autoFocus, which makes
 * onAutoFocus the completion point for every focus cycle.
 */
public class CameraController implements Camera.AutoFocusCallback {
    public static final String TAG = CameraController.class.getName();

    private static final int CAMERA_UNINITIALIZED = 0;
    private static final int CAMERA_INITIALIZING = 1;
    private static final int CAMERA_INITIALIZED = 2;
    private static final int CAMERA_STOPPED = 3;
    private static final int CAMERA_RUNNING = 4;
    private static final int CAMERA_VIEW_CREATED = 5;
    /**
     * Static, so every instance shares it; the constructor and release both reset it to
     * CAMERA_UNINITIALIZED.
     */
    public static int cameraState = CAMERA_UNINITIALIZED;

    /**
     * When true, the brightness-driven messages 20013 and 20014 leave the torch alone. setTorch
     * with override sets it, torch modes 0 and 2 in updateTorchState set it, and mode 1 clears it.
     */
    public static boolean torchOverridden = false;

    /**
     * Set by restartCameraPreview; while true, onAutoFocus hands off to previewRestartTask instead
     * of restoring the saved focus mode.
     */
    public boolean restartPending;
    /**
     * Interval in ms after which onAutoFocus reposts focusTask; 0 means no repeat.
     * scheduleAutoFocus and triggerFocus set it to 1500 or 4000.
     */
    public int focusDelayMs;
    public CameraParamMgr cameraParams = null;
    /**
     * Gates messageReceiver: it becomes true in the constructor and false in release, so
     * broadcasts that arrive after release are ignored.
     */
    public AtomicBoolean running = new AtomicBoolean(false);

    public int focusRetryCount;

    /**
     * True from just before autoFocus until the callback or a reset; focusTask will not start
     * another autofocus while it is set.
     */
    public boolean focusing;

    /**
     * Counts consecutive analyzer frames that pass the geometry checks but fail a brightness
     * check; the max and min failures share the same counter.
     */
    public int consecutiveFailures;

    /**
     * Last mode written by setFocusMode. Because it starts at infinity, a request for infinity is
     * skipped until another mode has been written.
     */
    public String focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;

    public WeakReference<Context> contextRef;
    public Context appContext = null;

    /**
     * Set by AutoFocusOnceEvent and cleared in onAutoFocus after OnAutoFocusedOnceEvent is posted;
     * further requests are ignored while it is set.
     */
    public boolean autoFocusOncePending;
    /**
     * Captured by focusTask before it switches to auto focus, and written back by onAutoFocus when
     * no restart is pending.
     */
    public String savedFocusMode;

    public CameraController3 cameraDevice = null;
    /**
     * Lazily filled settings cache owned by getCameraParameters; other methods mutate this same
     * object before writing it back.
     */
    public CameraSettings cameraParameters = null;

    /**
     * Gates scheduleAutoFocus and triggerFocus, and decides whether applyFocusMode may pick auto
     * focus.
     */
    public boolean previewReady = false;
    public boolean continuousVideoMode = false;
    /**
     * These four capability flags steer applyFocusMode: continuous picture, then continuous video,
     * are preferred; infinity, then fixed, are the fallbacks.
     */
    public boolean continuousPictureMode = false;
    public boolean fixedFocusMode = false;
    public boolean infinityFocusMode = false;

    public CameraHelper sizeSelector;
    public CameraSupport deviceInfo = null;
    public CameraConfig config;
    public CameraPreview2 cameraView = null;
    public Handler mainHandler;
    public boolean useHighResPreview = false;
    public boolean useLowResPreview = false;
    /**
     * When false, applyTorch and updateTorchState do nothing, and setTorch and the GET query
     * report -1.
     */
    public boolean torchAvailable = false;

    public boolean frameCaptured;
    public AtomicBoolean isActive;

    public OrientationEventListener orientationListener;

    /**
     * Maps message ids from two broadcast actions to lifecycle calls. The UI action carries only
     * an id, so param stays -1 for it. A missing id defaults to 0, which falls through to default
     * and does nothing.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!running.get()) {
                return;
            }

            if (context != null && intent != null) {
                int message = -1;
                int param = -1;

                String action = intent.getAction();
                if (action.equals("CAMERA__MANAGER_BROADCASTER")) {
                    message = intent.getIntExtra("CAM_BROADCAST_MESSAGE_ID", 0);
                    param = intent.getIntExtra("CAM_BROADCAST_MESSAGE_PARAM1", -1);
                } else if (action.equals("UI_FRAGMENT_BROADCASTER")) {
                    message = intent.getIntExtra("UI_FRAGMENT_BROADCAST_MESSAGE_ID", 0);
                }

                // For example, 20003 runs startCamera, and both 20006 and 20008 release
                // everything.
                switch (message) {
                    case 20000:
                        initializeCamera();
                        break;
                    case 20001:
                        configureCamera();
                        break;
                    case 20003:
                        startCamera();
                        break;
                    case 20004:
                        restartFocus();
                        break;
                    case 20006:
                        release();
                        break;
                    case 20008:
                        release();
                        break;
                    case 20009:
                        prepareCamera();
                        break;
                    case 20011:
                        restartCameraPreview();
                        break;
                    case 20012:
                        resumeCamera();
                        break;
                    case 20013:
                        // Sent by the analyzer handler after three darkened frames in a row. It
                        // turns the torch on only in torch mode 1, only if the torch is off, and
                        // only without a user override.
                        if (cameraParams.getTorchMode() == 1 && !isTorchOn() && !torchOverridden) {
                            setTorch(true, false);
                        }
                        break;
                    case 20014:
                        // The counterpart sent after three over-bright frames; it turns the torch
                        // off under the same mode and override conditions.
                        if (cameraParams.getTorchMode() == 1 && isTorchOn() && !torchOverridden) {
                            setTorch(false, false);
                        }
                        break;
                    case 20015:
                        triggerFocus();
                        break;
                    case 20016:
                        // Only the camera-manager action fills param, and here it carries the
                        // capture mode.
                        applyCaptureMode(param);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Delayed entry used by autofocus mode 3. It goes through triggerFocus, so the previewReady
     * and cameraView checks still apply.
     */
    public Runnable retryFocusTask = new Runnable() {
        @Override
        public void run() {
            CameraController.this.triggerFocus();
        }
    };

    /**
     * Runs on the main looper. It skips while a focus is in flight or the device is not ready.
     */
    public Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!focusing && CameraController.this.cameraDevice.isReady() && mainHandler != null) {
                    // Drops any queued copy of this task so a duplicate post does not run right
                    // after this one.
                    mainHandler.removeCallbacks(CameraController.this.focusTask);

                    // Remembers the current mode so onAutoFocus can restore it after
                    // applyFocusMode(1) switches to auto.
                    CameraController.this.savedFocusMode = CameraController.this.focusMode;
                    CameraController.this.applyFocusMode(1);

                    // Set before autoFocus. Only onAutoFocus, applyCaptureMode, release and a
                    // failed autoFocus clear it.
                    focusing = true;

                    CameraController.this.cameraDevice.autoFocus(CameraController.this);

                    MibiReportBuilder.getInstance().addEvent("TF");
                }
            } catch (Exception e) {
                // Clearing the flag when autoFocus throws keeps later runs from being blocked
                // forever.
                focusing = false;
            }
        }
    };

    /**
     * Posted by onAutoFocus when a restart is pending; it hands cameraView to takePicture and
     * discards any exception.
     */
    public Runnable previewRestartTask = new Runnable() {
        @Override
        public void run() {
            try {
                CameraController.this.cameraDevice.takePicture(
                        CameraController.this.cameraView);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Keeps a weak reference to the given context plus its application context for broadcasts. The
     * context must be non-null. It registers both the broadcast receiver and EventBus, so release
     * must be called to undo both.
     */
    public CameraController(Context context, CameraController3 cameraDevice,
                            JSONObject options) {
        this.contextRef = new WeakReference<Context>(context);
        this.appContext = context.getApplicationContext();

        this.cameraParams = new CameraParamMgr(options);

        this.sizeSelector = new CameraHelper();
        this.deviceInfo = new CameraSupport(this.appContext);

        this.cameraDevice = cameraDevice;
        this.mainHandler = new Handler(Looper.getMainLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction("CAMERA__MANAGER_BROADCASTER");
        filter.addAction("UI_FRAGMENT_BROADCASTER");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(messageReceiver, filter);

        // Set only after registration, so messageReceiver starts acting on broadcasts from here
        // on.
        this.running.set(true);

        this.frameCaptured = false;
        this.isActive = new AtomicBoolean(false);

        EventBus.getDefault().register(this);

        this.consecutiveFailures = 0;

        cameraState = CAMERA_UNINITIALIZED;
    }

    /**
     * Posts focusTask once per pending request; onAutoFocus then reports the result with
     * OnAutoFocusedOnceEvent.
     */
    @Subscribe
    public void onEvent(AutoFocusOnceEvent event) {
        if (this.autoFocusOncePending != true) {
            this.cameraParams.getAutoFocusMode();
            this.autoFocusOncePending = true;
            if (mainHandler != null) {
                mainHandler.post(this.focusTask);
            }
        }
    }

    /**
     * GET reports 0 without an application context, -1 without torch support, and otherwise 1 or 0
     * from isTorchOn, which also logs analytics. SET passes override=true, which stops the
     * brightness-driven automatic toggling.
     */
    @Subscribe
    public void onEvent(TorchStateEvent event) {
        if (event.function.equals("GET")) {
            int state = 0;
            if (this.appContext == null) {
                state = 0;
            } else if (!torchAvailable) {
                state = -1;
            } else if (isTorchOn()) {
                state = 1;
            }

            EventBus.getDefault().post(new OnTorchStateEvent(event.function, state));
        } else if (event.function.equals("SET")) {
            setTorch(event.newState, true);
        }
    }

    /**
     * Brightness failures are counted only on frames whose geometry passes, and a geometry failure
     * resets the count. Example: one too-bright frame followed by two too-dark frames raises the
     * count to 1, 2, 3, so the third frame sends 20013 and resets the count to 0. If both
     * brightness checks fail, the frame counts as too bright.
     */
    @Subscribe
    public void onEvent(MiSnapAnalyzerResult data) {
        if (data.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.FOUR_CORNER_CONFIDENCE) &&
                data.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.MIN_PADDING) &&
                data.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.HORIZONTAL_MINFILL)) {
            if (!data.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.MAX_BRIGHTNESS)) {
                consecutiveFailures++;
                if (consecutiveFailures >= 3) {
                    Utils.sendMsgToCameraMgr(this.appContext, 20014);
                } else {
                    // The first two failures return early, which keeps the count instead of
                    // falling through to the reset below.
                    return;
                }
            } else if (!data.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.MIN_BRIGHTNESS)) {
                consecutiveFailures++;
                if (consecutiveFailures >= 3) {
                    Utils.sendMsgToCameraMgr(this.appContext, 20013);
                } else {
                    return;
                }
            }

            this.consecutiveFailures = 0;
        } else {
            this.consecutiveFailures = 0;
        }
    }

    @Subscribe
    public void onEvent(OnCapturedFrameEvent event) {
        this.frameCaptured = true;
    }

    /**
     * Torch mode 0 turns the torch off and sets the override, mode 1 turns it on and clears the
     * override, and mode 2 turns it on and sets the override. The method returns true whenever
     * nothing throws, including when the torch is unavailable. Any exception is wrapped and
     * rethrown unchecked through sneakyThrow.
     */
    public boolean updateTorchState() {
        try {
            if (this.torchAvailable) {
                boolean needUpdate = false;
                boolean newTorchState = false;
                int currentTorchMode = this.cameraParams.getTorchMode();

                switch (currentTorchMode) {
                    case 0:
                        MibiReportBuilder.getInstance().addEvent("FF");

                        torchOverridden = true;

                        newTorchState = false;
                        needUpdate = true;
                        break;
                    case 1:
                        MibiReportBuilder.getInstance().addEvent("FO");

                        torchOverridden = false;

                        newTorchState = true;
                        needUpdate = true;
                        break;
                    case 2:
                        MibiReportBuilder.getInstance().addEvent("FT");

                        torchOverridden = true;

                        newTorchState = true;
                        needUpdate = true;
                        break;
                    default:
                        // Other torch modes leave the camera parameters unchanged
                        break;
                }

                if (needUpdate) {
                    CameraSettings camParams = getCameraParameters();
                    applyTorch(newTorchState, camParams);
                }
            }

            return true;
        } catch (Exception e) {
            throw sneakyThrow(new Exception(e));
        }
    }

    /**
     * Acts only from CAMERA_UNINITIALIZED; it runs CameraInitTask on a newly started HandlerThread
     * so initialization stays off the calling thread.
     */
    private void initializeCamera() {
        if (cameraState == CAMERA_UNINITIALIZED) {
            HandlerThread workerThread = new HandlerThread("CameraInitializer");
            workerThread.start();
            Handler workerHandler = new Handler(workerThread.getLooper());
            workerHandler.post(new CameraInitTask(this));
        }
    }

    /**
     * Builds the preview view and moves to CAMERA_VIEW_CREATED, broadcasting 50001. On failure the
     * state reverts to CAMERA_INITIALIZING so another 20001 can retry. Any other starting state
     * broadcasts a state error.
     */
    private void configureCamera() {
        if (cameraState == CAMERA_INITIALIZING) {
            try {
                cameraState = CAMERA_INITIALIZED;

                this.cameraView = new CameraPreview2(this.contextRef.get(),
                        this, this.cameraParams);

                // Flag that the camera preview was created successfully
                cameraState = CAMERA_VIEW_CREATED;
                Utils.broadcastMsgToMiSnap(this.appContext, 50001);
            } catch (Exception e) {
                e.printStackTrace();
                cameraState = CAMERA_INITIALIZING;
                Utils.broadcastMsgToMiSnap(this.appContext, 50011,
                        "RESULT_ERROR_CREATING_CAMERA_VIEW");
            }
        } else {
            Utils.broadcastMsgToMiSnap(this.appContext, 50011, "RESULT_ERROR_SDK_STATE_ERROR");
        }
    }

    /**
     * From CAMERA_STOPPED it applies display rotation, routes frames to the view, starts the frame
     * loop and only then marks CAMERA_RUNNING. If any step throws, the state stays STOPPED and an
     * error is broadcast.
     */
    public final void startCamera() {
        if (cameraState == CAMERA_STOPPED) {
            try {
                Context ctx = this.contextRef.get();

                this.sizeSelector.applyDisplayRotation(
                        ctx, this.cameraDevice, this.cameraDevice.getCameraState());

                this.cameraDevice.setFrameTarget(this.cameraView);

                this.cameraDevice.startFrameLoop();
                cameraState = CAMERA_RUNNING;
            } catch (Exception e) {
                e.printStackTrace();
                Utils.broadcastMsgToMiSnap(this.appContext, 50011,
                        "RESULT_ERROR_STARTING_CAMERA");
            }
        }
    }

    /**
     * From STOPPED it behaves like startCamera. From RUNNING it only reapplies the rotation. If
     * that throws, the state is left at STOPPED, so a later 20003 or 20012 runs the full
     * startCamera.
     */
    public final void resumeCamera() {
        if (cameraState == CAMERA_STOPPED) {
            startCamera();
        } else if(cameraState == CAMERA_RUNNING) {
            cameraState = CAMERA_STOPPED;
            try {
                Context ctx = this.contextRef.get();

                this.sizeSelector.applyDisplayRotation(
                        ctx, this.cameraDevice, this.cameraDevice.getCameraState());

                cameraState = CAMERA_RUNNING;
            } catch (Exception e) {
                e.printStackTrace();
                Utils.broadcastMsgToMiSnap(this.appContext, 50011,
                        "RESULT_ERROR_STARTING_CAMERA");
            }
        }
    }

    /**
     * Works only while RUNNING. scheduleAutoFocus may post focusTask a second time; if both posts
     * are still queued, the first run removes the second.
     */
    private void restartFocus() {
        if (cameraState == CAMERA_RUNNING) {
            Utils.broadcastMsgToMiSnap(this.appContext, 50002);
            if (mainHandler != null) {
                mainHandler.post(focusTask);
            }
            scheduleAutoFocus();
        }
    }

    /**
     * From VIEW_CREATED it moves to STOPPED, broadcasts 50003 and publishes the current torch
     * state. From RUNNING it defers to resumeCamera, and any other state is ignored.
     */
    private void prepareCamera() {
        if (cameraState == CAMERA_VIEW_CREATED) {
            cameraState = CAMERA_STOPPED;
            Utils.broadcastMsgToMiSnap(this.appContext, 50003);
            EventBus.getDefault().post(new OnTorchStateEvent("GET", isTorchOn() ? 1 : 0));
        } else if (cameraState == CAMERA_RUNNING) {
            resumeCamera();
        }
    }

    /**
     * Sets restartPending before focusing so that the next onAutoFocus runs previewRestartTask
     * rather than restoring the focus mode.
     */
    private void restartCameraPreview() {
        restartPending = true;
        if (mainHandler != null) {
            mainHandler.post(focusTask);
        }
    }

    /**
     * Switches modes only on a real change: 1 while in video mode, or 2 while not in video mode.
     * Other values, or the mode already active, do nothing. After a switch it clears focusing,
     * pauses the device, reschedules focus and reapplies the configured autofocus mode. It
     * requires both the view and its parameter manager.
     */
    public void applyCaptureMode(int captureMode) {
        if (this.cameraView != null && this.cameraView.paramMgr != null) {
            boolean stopCamera = false;
            if (captureMode == 1 &&
                    this.cameraView.paramMgr.isCurrentModeVideo()) {
                // Stop video mode and go to single picture mode
                this.cameraView.endVideoCapture();
                this.cameraView.paramMgr.setCaptureMode(captureMode);
                stopCamera = true;
            } else if (captureMode == 2 &&
                    !this.cameraView.paramMgr.isCurrentModeVideo()) {
                // Start video mode and begin capturing frames
                this.cameraView.paramMgr.setCaptureMode(captureMode);
                stopCamera = true;
            }

            if (stopCamera) {
                // Stop the current Camera
                this.focusing = false;
                this.cameraDevice.pause();
                scheduleAutoFocus();
                applyFocusMode(this.cameraParams.getAutoFocusMode());
            }
        }
    }

    /**
     * Logs SS for mode 1 and SA for anything else. It posts OnCaptureModeChangedEvent even when
     * applyCaptureMode found nothing to change.
     */
    public void setCaptureMode(int captureMode) {
        if (captureMode == 1) {
            // Single picture mode
            MibiReportBuilder.getInstance().addEvent("SS");
        } else {
            MibiReportBuilder.getInstance().addEvent("SA");
        }

        this.cameraParams.setCaptureMode(captureMode);
        applyCaptureMode(captureMode);

        EventBus.getDefault().post(new OnCaptureModeChangedEvent(captureMode));
    }

    /**
     * Returns false if the mode equals the last one written, if no settings are cached, or if the
     * device is not ready; focusMode is updated only when the write happens.
     */
    public boolean setFocusMode(String mode) {
        if (!this.focusMode.equals(mode)) {
            CameraSettings camSettings = getCameraParameters();
            if (camSettings != null && this.cameraDevice.isReady()) {
                this.focusMode = mode;

                camSettings.focusMode = mode;
                this.cameraDevice.setParameters(camSettings);

                return true;
            }
        }

        return false;
    }

    /**
     * Orients the preview dimensions to match the device (2 means landscape), then fits them to
     * the display. Example: a 1280x720 preview on a 1080x2340 portrait display becomes 720x1280,
     * with aspect 0.5625 against 0.4615. The scale is min(1.5, 1.828) = 1.5, which gives
     * 1080x1920.
     */
    public final void publishPreviewSize() {
        CameraSettings camParams = getCameraParameters();
        CameraSize scaledPreviewSize = null;
        Context ctx = this.contextRef.get();

        if (camParams != null && ctx != null) {
            int displayWidth = ctx.getResources().getDisplayMetrics().widthPixels;
            int displayHeight = ctx.getResources().getDisplayMetrics().heightPixels;

            int previewWidth = camParams.previewSize.width;
            int previewHeight = camParams.previewSize.height;

            if (Utils.getDeviceBasicOrientation(ctx) == 2) {
                // Landscape Orientation
                previewWidth = Math.max(camParams.previewSize.width, camParams.previewSize.height);
                previewHeight = Math.min(camParams.previewSize.width, camParams.previewSize.height);
            } else {
                // Portrait Orientation
                previewWidth = Math.min(camParams.previewSize.width, camParams.previewSize.height);
                previewHeight = Math.max(camParams.previewSize.width, camParams.previewSize.height);
            }

            double displayAR = (double) displayWidth / (double) displayHeight;
            double previewAR = (double) previewWidth / (double) previewHeight;
            // With a tolerance of 0, any aspect-ratio mismatch takes the scaling branch.
            if (Math.abs(previewAR - displayAR) > this.config.getTolerance()) {
                // Resize the preview view to match the display aspect ratio
                // --> Preserving the aspect ratio means one of the dimensions will not change!
                double scale = Math.min(
                        (double)displayWidth / (double)previewWidth,
                        (double)displayHeight / (double)previewHeight
                );
                scaledPreviewSize = new CameraSize(
                        (int) ((double)previewWidth * scale),
                        (int) ((double)previewHeight * scale)
                );
            } else {
                // Set the preview view to full screen since the aspect ratio already matches
                scaledPreviewSize = new CameraSize(displayWidth, displayHeight);
            }
        }

        if (scaledPreviewSize != null) {
            // Notify subscribers of the scaled preview size
            ScaledPreviewSizeStickyEvent event = new ScaledPreviewSizeStickyEvent(scaledPreviewSize.width,
                    scaledPreviewSize.height);

            // Posted sticky, so subscribers that register later still receive the size; release
            // removes it.
            EventBus.getDefault().postSticky(event);
            if (cameraView != null) {
                cameraView.resizeSurfaceViewSize(scaledPreviewSize);
            }
        }
    }

    /**
     * Returns false without writing anything if there are no settings or no picture size is found.
     * A null preferred size skips setting the preview size and resets to single-picture capture,
     * but still picks a picture size. On success the picture size is saved to preferences and all
     * settings are written at once.
     */
    public final boolean applyPreviewSize(CameraSize preferredPreviewSize) {
        CameraSettings camParams = getCameraParameters();
        if (camParams == null) {
            return false;
        }

        int w = 0;
        int h = 0;

        CameraSize previewSize = preferredPreviewSize;
        if (previewSize != null) {
            w = previewSize.width;
            h = previewSize.height;
            camParams.previewSize = new CameraSize(w, h);

            CameraInfoCacher camInfo = new CameraInfoCacher(this.appContext, this.config.getOrientation());
            // Only the first preview size computed for this orientation is cached; later calls
            // leave it unchanged.
            if (!camInfo.isPreviewSizeCalculated()) {
                camInfo.setPreviewWidth(w);
                camInfo.setPreviewHeight(h);
                camInfo.setPreviewSizeCalculated(true);
            }
        } else {
            resetCaptureMode();
        }

        // Get best picture size
        CameraHelper sizeHelper = this.sizeSelector;
        CameraSize pictureSize = sizeHelper.getPictureSize(camParams.pictureSizes,
                previewSize,
                this.cameraParams.getImageDimensionMax(),
                this.config.getTolerance());
        if (pictureSize != null) {
            w = pictureSize.width;
            h = pictureSize.height;
        } else {
            return false;
        }

        camParams.pictureSize = new CameraSize(w, h);
        Utils.savePictureSizeInPrefFile(this.appContext, w, h);
        this.cameraDevice.setParameters(camParams);
        return true;
    }

    /**
     * When config autofocus is enabled, it tries the config picture size as the preview size if
     * high-res preview was requested, and falls back to the config preview size. Otherwise the
     * helper picks from the supported sizes for the given surface width and height. With no
     * settings, both the configuring error and the not-sufficient error are broadcast.
     */
    public void setupPreviewSize(int width, int height) {
        boolean sizeApplied;
        try {
            CameraSettings camParams = getCameraParameters();
            sizeApplied = false;
            if (camParams != null) {
                if (this.config.isAutoFocusEnabled()) {
                    if (this.useHighResPreview) {
                        sizeApplied = applyPreviewSize(this.config.getPictureSize());
                    }
                    if (!sizeApplied) {
                        sizeApplied = applyPreviewSize(this.config.getPreviewSize());
                    }
                } else {
                    CameraSize previewSize = this.sizeSelector.selectPreviewSize(width, height,
                            this.cameraParams, this.cameraDevice, camParams.previewSizes,
                            this.useHighResPreview, this.useLowResPreview, this.config);
                    sizeApplied = applyPreviewSize(previewSize);
                }
            } else {
                Utils.broadcastMsgToMiSnap(this.appContext, 50011, "RESULT_ERROR_CONFIGURING_CAMERA");
            }
        } catch (Exception e) {
            throw sneakyThrow(new Exception(e));
        }

        if (!sizeApplied) {
            Utils.broadcastMsgToMiSnap(this.appContext, 50011, "RESULT_ERROR_CAMERA_NOT_SUFFICIENT");
        } else {
            publishPreviewSize();
        }
    }

    /**
     * Autofocus mode 1 sets auto focus and repeats every 1500 ms. Mode 3 schedules a single
     * triggerFocus after the forced delay, replacing any pending retry, and that call then sets
     * the 1500 ms repeat. Mode 4 repeats every 4000 ms. Other modes do nothing.
     */
    public void scheduleAutoFocus() {
        if (!this.previewReady || cameraView == null || mainHandler == null) {
            return;
        }

        if (this.cameraParams.getAutoFocusMode() == 1) {
            applyFocusMode(1);
            focusDelayMs = 1500;

            if (mainHandler != null) {
                mainHandler.post(this.focusTask);
            }
        } else if (this.cameraParams.getAutoFocusMode() == 3) {
            mainHandler.removeCallbacks(this.retryFocusTask);
            mainHandler.postDelayed(this.retryFocusTask,
                    this.cameraParams.getForcedAutoFocusDelay());
        } else if (this.cameraParams.getAutoFocusMode() == 4) {
            focusDelayMs = 4000;
            if (mainHandler != null) {
                mainHandler.post(this.focusTask);
            }
        }
    }

    /**
     * Type 1 chooses auto focus when the preview is ready and empty otherwise. Other types prefer
     * continuous picture, then continuous video, then the same auto-or-empty choice. Example: type
     * 2 with the preview not ready, no continuous modes, config not mirrored and infinityFocusMode
     * set gives infinity.
     */
    public void applyFocusMode(int type) {
        String newFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;

        if (type == 1) {
            newFocusMode = this.previewReady ? Camera.Parameters.FOCUS_MODE_AUTO : "";
        } else {
            // Prefer a continuous focus mode when supported
            if (this.continuousPictureMode) {
                newFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (this.continuousVideoMode) {
                newFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else {
                newFocusMode = this.previewReady ? Camera.Parameters.FOCUS_MODE_AUTO : "";
            }
        }

        try {
            if (newFocusMode.isEmpty() && !this.config.isMirrored()) {
                if (infinityFocusMode) {
                    newFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                } else if (fixedFocusMode) {
                    newFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                }
            }

            // An empty mode means nothing is written, and the current focus mode stays as it is.
            if (!newFocusMode.isEmpty()) {
                setFocusMode(newFocusMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flash mode from the cached settings; missing settings or any exception report off.
     * Every call logs an FT or FF event, so torch queries add report entries.
     */
    public boolean isTorchOn() {
        boolean isOn = false;
        try {
            CameraSettings camParams = getCameraParameters();
            if (camParams != null) {
                isOn = camParams.flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
            }
        } catch (Exception e) {
            isOn = false;
        }

        logTorchAnalytics(isOn);

        return isOn;
    }

    /**
     * Requires a ready preview and a view; it sets the 1500 ms repeat and logs SM.
     */
    public void triggerFocus() {
        if (previewReady && this.cameraView != null) {
            applyFocusMode(1);
            focusDelayMs = 1500;
            if (mainHandler != null) {
                mainHandler.post(this.focusTask);
            }
            MibiReportBuilder.getInstance().addEvent("SM");
        }
    }

    public final void resetCaptureMode() {
        cameraParams.setCaptureMode(1);
        // setCaptureMode stores the mode again and also applies it, logs it and posts the change
        // event.
        setCaptureMode(1);
    }

    /**
     * Undoes the constructor's registrations, drops every queued focus and restart task, shuts
     * down the view and releases the device if it is ready. Any exception ends the sequence early,
     * yet the state still returns to UNINITIALIZED.
     */
    public final synchronized void release() {
        try {
            if (this.orientationListener != null) {
                this.orientationListener.disable();
                this.orientationListener = null;
            }
            EventBus.getDefault().removeStickyEvent(ScaledPreviewSizeStickyEvent.class);
            EventBus.getDefault().unregister(this);
            this.running.set(false);
            LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(messageReceiver);

            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }

            if (cameraView != null) {
                cameraView.shutdown();
                focusing = false;

                // Camera Surface
                cameraView = null;
            }

            // Order: pause, stop the preview, detach the frame target, then release.
            if (cameraDevice.isReady()) {
                cameraDevice.pause();
                cameraDevice.stopPreview();
                cameraDevice.setFrameTarget(null);
                cameraDevice.release();
            }
        } catch (Exception e) {
        }

        cameraState = CAMERA_UNINITIALIZED;
    }

    /**
     * Fetches the settings once the device is ready and then returns the same cached object.
     * Before the device is ready it returns null, and a failed fetch clears the cache and returns
     * null.
     */
    public CameraSettings getCameraParameters() {
        try {
            if (this.cameraParameters == null && this.cameraDevice.isReady()) {
                this.cameraParameters = this.cameraDevice.getParameters();
            }
        } catch (Exception e) {
            e.toString();
            this.cameraParameters = null;

            return null;
        }

        return this.cameraParameters;
    }

    public final void logTorchAnalytics(boolean isOn) {
        // FT and FF are the same codes that updateTorchState logs for torch modes 2 and 0.
        final String attribute = isOn ? "FT" : "FF";
        MibiReportBuilder.getInstance().addEvent(attribute);
    }

    /**
     * When the state differs it applies the opposite of the current state, then re-reads it and
     * reports the actual result. When it already matches it reports the requested state. Without
     * torch support it reports -1.
     */
    public void setTorch(boolean on, boolean override) {
        if (override) {
            torchOverridden = true;
        }

        if (this.torchAvailable) {
            boolean torchEnabled = isTorchOn();
            if (torchEnabled != on) {
                CameraSettings camParams = getCameraParameters();
                applyTorch(!torchEnabled, camParams);

                torchEnabled = isTorchOn();
                logTorchAnalytics(torchEnabled);

                EventBus.getDefault().post(new OnTorchStateEvent("SET", torchEnabled ? 1 : 0));
            } else {
                logTorchAnalytics(on);

                EventBus.getDefault().post(new OnTorchStateEvent("SET", on ? 1 : 0));
            }
        } else {
            // Torch not supported
            logTorchAnalytics(false);
            EventBus.getDefault().post(new OnTorchStateEvent("SET", -1));
        }
    }

    /**
     * Writes torch or off into the cached settings. When turning off it also adds a flash-value
     * extra: 1 on models whose name contains "Behold II", 2 otherwise. A failed put is logged, and
     * the flash mode is still written.
     */
    public void applyTorch(boolean on, CameraSettings camParams) {
        try {
            if (camParams != null && torchAvailable) {
                String torchMode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
                if (!on) {
                    try {
                        // Special case handling for the Behold II
                        int flashValue = 2;
                        if (Build.MODEL.contains("Behold II")) {
                            flashValue = 1;
                        }

                        camParams.extras.put("flash-value", flashValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                camParams.flashMode = torchMode;
                this.cameraDevice.setParameters(camParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears focusing first so focusTask can run again. When a restart is pending it detaches the
     * frame target and delays previewRestartTask. That delay is 0 unless getUseFrontCamera()
     * returns 0, in which case it is 100 ms, or 600 ms on API 23 and later.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        focusing = false;

        if (restartPending) {
            int delay = 0;
            if (this.cameraParams.getUseFrontCamera() == 0) {
                delay = 100;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    delay = 600;
                }
            }

            cameraDevice.setFrameTarget(null);
            if (mainHandler != null) {
                mainHandler.postDelayed(previewRestartTask, delay);
            }
        } else {
            // Restore the preferred focus mode
            setFocusMode(this.savedFocusMode);
        }

        // Replaces any queued focusTask, so at most one repeat is pending at a time.
        if (focusDelayMs > 0) {
            if (mainHandler != null) {
                mainHandler.removeCallbacks(this.focusTask);
                mainHandler.postDelayed(this.focusTask, focusDelayMs);
            }
        }

        if (this.autoFocusOncePending) {
            this.cameraParams.getAutoFocusMode();
            EventBus.getDefault().post(new OnAutoFocusedOnceEvent(success));
            this.autoFocusOncePending = false;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never actually returns.
        throw (T) thrown;
    }
}
