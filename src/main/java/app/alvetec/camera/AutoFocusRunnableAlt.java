/*
 * Starts one autofocus pass on the preview's camera with the preview's focus callback, as a
 * Runnable. A failure in that call is reported to the crash reporter with the preview's class
 * name, then printed, and never escapes run.
 */
package app.alvetec.camera;

import com.dortevik.app.alvetec.view.AlvetecCameraPreview;

import app.crash.CrashReporter;

import java.util.Collections;
import java.util.Map;

public class AutoFocusRunnableAlt implements Runnable {

    public final AlvetecCameraPreview preview;

    public AutoFocusRunnableAlt(AlvetecCameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        try {
            preview.camera.autoFocus(preview.autoFocusCallback);
        } catch (Exception e) {
            Map<String, String> props = Collections.singletonMap("Exception run ",
                preview.getClass().getCanonicalName());
            CrashReporter.report(e, props);
            e.printStackTrace();
        }
    }
}
