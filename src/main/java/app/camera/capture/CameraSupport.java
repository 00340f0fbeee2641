/*
 * Keeps the application context and checks whether a preview size appears in a camera's reported
 * list; defaults is one shared FeatureFlags with every flag false.
 */
package app.camera.capture;

import android.content.Context;

import java.util.List;

/**
 * This class checks what features are supported on the platform.
 */

public class CameraSupport {
  public Context context;
  public static FeatureFlags defaults = new FeatureFlags(false, false, false, false, false);

  public CameraSupport(Context context) {
    this.context = context.getApplicationContext();
  }

  public boolean isSizeSupported(CameraSettings params, CameraSize size) {
    // Null settings, a null size list or an empty size list all count as unsupported.
    if (null == params || null == params.previewSizes || params.previewSizes.size() == 0) {
      return false;
    }

    // Matching uses the equals method of CameraSize.
    return params.previewSizes.contains(size);
  }

  public static class FeatureFlags {
    public boolean[] flags;

    public FeatureFlags(boolean digitalZoom, boolean displayOrientation, boolean flashslMode,
        boolean focusModes, boolean recordingHint) {
      // Flags are stored by position, 0 to 4, in constructor argument order.
      flags = new boolean[5];
      flags[0] = digitalZoom;
      flags[1] = displayOrientation;
      flags[2] = flashslMode;
      flags[3] = focusModes;
      flags[4] = recordingHint;
    }
  }
}
