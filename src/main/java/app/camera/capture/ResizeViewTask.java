/*
 * CameraPreview2.resizeSurfaceViewSize posts this runnable to the view's queue, so the resize runs
 * after any work already queued there. The surface buffer size and the layout size are both set to
 * the one given size.
 */
package app.camera.capture;

import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Sets the surface and layout size of a CameraPreview2 to the given size and centers it
 * in its parent.
 */
public class ResizeViewTask implements Runnable {

  public final CameraPreview2 mView;
  public final CameraSize mSize;

  public ResizeViewTask(final CameraPreview2 view, final CameraSize size) {
    mView = view;
    mSize = size;
  }

  @Override
  public void run() {
    final SurfaceHolder holder = mView.getHolder();
    holder.setFixedSize(mSize.width, mSize.height);
    final ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
    // Centering applies only to RelativeLayout or FrameLayout params; other layout params get the
    // new size alone.
    if (layoutParams instanceof RelativeLayout.LayoutParams) {
      ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
    } else if (layoutParams instanceof FrameLayout.LayoutParams) {
      ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
    }
    // The size is written into the params before setLayoutParams, which requests the new layout.
    layoutParams.width = mSize.width;
    layoutParams.height = mSize.height;
    mView.setLayoutParams(layoutParams);
  }
}
