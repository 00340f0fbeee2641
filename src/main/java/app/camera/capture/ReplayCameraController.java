/*
 * Plays a directory of numbered asset frames as a camera feed. Each loadImage call finds the next
 * file starting with frame_ and a three-digit index and ending in yuv or jpg. It passes that file
 * to the parent loader and posts a shutdown event once no file matches. startFrameLoop dispatches
 * and draws the current frame, then loads the next one. It spaces the ticks so the whole directory
 * takes about ten seconds.
 */
package app.camera.capture;

import android.content.Context;
import android.graphics.Canvas;

import com.miteksystems.misnap.events.ShutdownEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ReplayCameraController extends AssetCameraController {
  public String assetDir;
  public int frameIndex;
  public int frameCount;

  public ReplayCameraController(Context context, String assetDir, int sourceType, int mode,
      boolean frontFacing, int rotate) {
    super(context, assetDir, sourceType, mode, frontFacing, rotate);

    this.assetDir = assetDir;
    frameIndex = 1;
  }

  @Override public boolean loadImage() {
    String extension = (sourceType == 101) ? "yuv" : "jpg";
    // frameIndex starts at 1 and advances on every call, even a failed one, giving 001, 002 and so
    // on; from 1000 on the index has four digits.
    String nextIndex = String.format("%03d", frameIndex++);
    Context context = contextRef.get();
    String asset = null;
    if (null != context) {
      try {
        String[] files = context.getAssets().list(assetDir);
        // Counts every file in the directory, whatever its name or extension, and this count sets
        // the tick delay.
        frameCount = files.length;
        for (String file : files) {
          if (file.startsWith("frame_" + nextIndex) && file.endsWith(extension)) {
            asset = assetDir + "/" + file;
            break;
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    this.assetName = asset;

    // With no match assetName is null, so the parent load that follows cannot succeed.
    if (null == asset) {
      EventBus.getDefault()
          .post(new ShutdownEvent(5, "RESULT_ERROR_REPLAY_FINISHED"));
    }
    return super.loadImage();
  }

  @Override public void startFrameLoop() {
    if (ready && frameTarget != null) {
      // Spread the frames over ten seconds
      final int frameDelay = (frameCount > 0) ? 10000 / frameCount : (500);
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          // Stops once the target or the surface is gone
          if (null != frameTarget && null != surfaceHolder) {
            final byte[] frameData = ReplayCameraController.this.frameData;
            ((CameraPreview2) frameTarget).dispatchFrame(frameData);
            Canvas canvas = surfaceHolder.lockCanvas(); // Returns null if surface creation
            // not complete
            if (null != canvas) {
              canvas.drawBitmap(bitmap, 0, 0, null);
              surfaceHolder.unlockCanvasAndPost(canvas);
            }
            // The next frame loads after the current one is shown, and its result is ignored, so a
            // failed load leaves the previous frame in place.
            loadImage();
            handler.postDelayed(this, frameDelay);
          }
        }
      }, frameDelay);
    }
  }
}
