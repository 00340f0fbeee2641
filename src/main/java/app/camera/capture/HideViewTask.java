package app.camera.capture;

import android.view.View;

/**
 * Hides the given {@link CameraPreview2}; posted to the view's message queue.
 */
public class HideViewTask implements Runnable {
  public final CameraPreview2 mView;

  public HideViewTask(CameraPreview2 view) {
    mView = view;
  }

  @Override
  public void run() {
    // GONE rather than INVISIBLE, so the view also stops taking layout space.
    mView.setVisibility(View.GONE);
  }
}
