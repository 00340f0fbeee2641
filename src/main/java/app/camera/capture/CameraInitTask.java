package app.camera.capture;

import com.miteksystems.misnap.utils.Utils;

/**
 * Opens the camera for a controller off the main thread. Once the device is ready the
 * controller is marked INITIALIZING and told to configure (20001); otherwise MiSnap is told the
 * camera could not be opened.
 */
public class CameraInitTask implements Runnable {

    public final CameraController controller;

    public CameraInitTask(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.cameraDevice != null && controller.cameraDevice.isReady()) {
            CameraController.cameraState = 1;
            Utils.sendMsgToCameraMgr(controller.appContext, 20001);
        } else {
            Utils.broadcastMsgToMiSnap(controller.appContext, 50011, "RESULT_ERROR_CAMERA_NOT_SUFFICIENT");
        }
    }
}
