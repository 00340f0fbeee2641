/*
 * Asks the preview's camera to autofocus once, passing the preview's own focus callback, so the
 * request can run wherever a Runnable is accepted. Any exception is reported with the preview's
 * class name and printed rather than thrown.
 */
package app.alvetec.camera;

import com.dortevik.app.alvetec.view.AlvetecCameraPreview;

import app.crash.CrashReporter;

import java.util.Collections;
import java.util.Map;

public class AutoFocusRunnable implements Runnable {

    public final AlvetecCameraPreview preview;

    public AutoFocusRunnable(AlvetecCameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        try {
            preview.camera.autoFocus(preview.autoFocusCallback);
        } catch (Exception e) {
            // The report carries one property, the preview's canonical class name, so reports from
            // different preview types can be told apart.
            Map<String, String> props = Collections.singletonMap("Exception run ",
                preview.getClass().getCanonicalName());
            CrashReporter.report(e, props);
            e.printStackTrace();
        }
    }
}
