/*
 * Makes stored images act as a camera. startPreview calls loadImage, which reads a raw NV21 asset,
 * an image asset or a drawable, depending on mode and sourceType. It fills two fields: frameData
 * holds the bytes for analysis, and bitmap holds a copy scaled to the display for drawing. ready
 * records whether loading succeeded. Call setFrameTarget, setDisplay and startPreview before
 * startFrameLoop, which then hands frameData to the target and draws bitmap every 500 ms until
 * stopPreview clears the handler. The constructor and release both reset the cached camera size
 * flags.
 */
package app.camera.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.miteksystems.misnap.storage.CameraInfoCacher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.image.ImageCodec;
import app.ui.util.UiHelper;

public class AssetCameraController implements CameraController3 {
  /**
   * Display-sized image drawn on each loop tick and encoded by takePicture; set by loadImage or
   * setBitmap.
   */
  public Bitmap bitmap = null;
  /**
   * NV21 bytes handed to the frame target on each tick; for a yuv asset these are the file's raw
   * bytes.
   */
  public byte[] frameData;
  public String assetName;
  public int sourceType;
  public int mode;
  /**
   * Frame size reported by getParameters; it stays 0 until an image has loaded.
   */
  public int previewWidth;
  public int previewHeight;
  public boolean frontFacing = false;
  public int rotation = 0;
  public PreviewTarget frameTarget;
  /**
   * Every use checks for null; loadImage returns false and scaleToDisplay skips scaling once the
   * context is gone.
   */
  public WeakReference<Context> contextRef;
  public boolean ready;
  public Handler handler;
  public SurfaceHolder surfaceHolder;

  public AssetCameraController(Context context, String asset, int sourceType, int mode, boolean
      frontFacing, int rotate) {

    this.assetName = asset;
    this.sourceType = sourceType;
    this.mode = mode;
    this.frontFacing = frontFacing;
    this.rotation = rotate;

    contextRef = new WeakReference<Context>(context);
    // Bound to the main looper, so the frame loop runs on the UI thread whichever thread builds
    // this object.
    handler = new Handler(Looper.getMainLooper());

    configureCameraInfo();
  }

  @Override public void setZoom(int zoom) {

  }

  @Override public void setFrameTarget(PreviewTarget target) {
    this.frameTarget = target;
  }

  @Override public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
    // There is no lens to focus, so the callback reports success at once, with a null camera.
    autoFocusCallback.onAutoFocus(true, null);
  }

  @Override public void stopPreview() {
    // Passing null removes every pending runnable, which ends the self-reposting frame loop.
    handler.removeCallbacksAndMessages(null);
  }

  @Override public void setDisplay(SurfaceHolder surfaceHolder) {
    this.surfaceHolder = surfaceHolder;
  }

  /**
   * Reports one preview size and one picture size, both equal to the loaded image, plus fixed
   * focus and flash mode lists.
   */
  @Override public CameraSettings getParameters() {
    ArrayList<CameraSize> previewSize = new ArrayList<>();
    ArrayList<CameraSize> pictureSize = new ArrayList<>();

    previewSize.add(new CameraSize(previewWidth, previewHeight));

    pictureSize.add(new CameraSize(previewWidth, previewHeight));

    ArrayList<String> focusModes = new ArrayList<>();
    focusModes.add("auto");
    focusModes.add("continuous-video");
    focusModes.add("continuous-picture");
    focusModes.add("fixed");
    focusModes.add("infinity");

    ArrayList<String> flashModes = new ArrayList<>();
    flashModes.add("torch");

    return new CameraSettings(previewSize, pictureSize, flashModes,
        focusModes);
  }

  @Override public void setParameters(CameraSettings data) {
  }

  @Override public boolean isReady() {
    return ready;
  }

  /**
   * startFrameLoop does nothing while ready is false, so this must run first.
   */
  @Override public void startPreview() {
    ready = loadImage();
  }

  @Override public CameraConfig getConfig() {
    // Front facing selects DefaultCameraConfig; otherwise DefaultCameraConfig2 is used.
    if(frontFacing){
      return new DefaultCameraConfig();
    } else {
      return new DefaultCameraConfig2();
    }
  }

  @Override public void takePicture(final PictureCallback pictureCallback) {
    // The callback must be a CameraPreview2, since it is cast; it receives the encoded bytes
    // synchronously on this thread.
    final byte[] frameData = ImageCodec.toBytes(bitmap, 50);
    ((CameraPreview2) pictureCallback).dispatchCapturedFrame(frameData);
  }

  /**
   * Picks a loader by mode and sourceType: mode 201 with 101 reads raw NV21 from assets, mode 201
   * with 100 decodes an image asset, and mode 200 with 100 looks up a drawable by name. Any other
   * pair, or a missing context, returns false.
   */
  public boolean loadImage() {
    Context context = contextRef.get();

    if (null != context) {

      if (mode == 201) {
        if (sourceType == 101) {

          String mFileName = assetName;
          byte[] bytes = null;
          InputStream is = null;
          ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
          try {
            is = context.getAssets().open(mFileName);
            // Reads in 16384-byte chunks until read returns -1, so a file of any length is
            // collected whole.
            int buffersize = 1024 * 16;
            byte[] buffer = new byte[buffersize];
            int len = 0;
            while ((len = is.read(buffer, 0, buffersize)) != -1) {
              byteBuffer.write(buffer, 0, len);
            }
            bytes = byteBuffer.toByteArray();
          } catch (IOException e) {
            String errorMessage = e.getMessage();
            // The finally block still closes both streams before this false is returned, and
            // frameData keeps its previous value.
            return false;
          } finally {
            try {
              byteBuffer.close();
              if (is != null) {
                is.close();
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          this.frameData = bytes;

          int[] size = new int[0];
          try {
            // The size comes from the asset name, not the data: for example,
            // frame_001_imgsize640x480.yuv yields width 640 and height 480.
            size = parseImageSize(assetName);
          } catch (Exception e) {
            // A name without the size suffix shows the exception message as a long toast and
            // aborts loading.
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG)
                .show();
            return false;
          }
          int width = size[0];
          int height = size[1];
          // The bytes are read as NV21 of the parsed size and pass through a quality-100 JPEG only
          // to become a Bitmap for display.
          YuvImage yuvImage = new YuvImage(frameData, ImageFormat.NV21, width, height, null);
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
          byte[] imageBytes = out.toByteArray();
          bitmap = ImageCodec.toBitmap(imageBytes);

          // Only the display bitmap is turned; frameData and the reported size keep the unrotated
          // orientation.
          if (1 == rotation) {
            bitmap = rotateBitmap(bitmap);
          }

          this.previewWidth = width;
          this.previewHeight = height;

          this.bitmap = scaleToDisplay(this.bitmap);
          return true;
        } else if (sourceType == 100) {
          String mFileName = assetName;
          Bitmap bitmap = null;
          try (InputStream ims = context.getAssets().open(mFileName)) {
            bitmap = BitmapFactory.decodeStream(ims);
          } catch (IOException e) {
            e.printStackTrace();
          }
          // decodeStream gives null for undecodable data, which, like a failed open, ends loading
          // with false.
          if (bitmap == null) {
            return false;
          }
          setBitmap(bitmap);
          return true;
        }
      } else if (mode == 200) {
        if (sourceType == 100) {
          int resId = context.getResources()
              .getIdentifier(assetName, "drawable", context.getPackageName());
          if (0 != resId) {
            setBitmap(BitmapFactory.decodeResource(context.getResources(), resId));

            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * With rotation 1, whichever way bmp is oriented, frameData and the reported size come from the
   * landscape form, while the displayed bitmap is portrait. For example, a 720x1280 bmp gives
   * frameData from its 1280x720 rotation and previewWidth 1280 with previewHeight 720, and it is
   * displayed unrotated.
   */
  public final void setBitmap(Bitmap bmp) {
    if (1 == rotation) {
      if (bmp.getWidth() > bmp.getHeight()) {
        this.frameData = UiHelper.bitmapToYuv(bmp);
        bmp = rotateBitmap(bmp);
      } else {
        Bitmap display = rotateBitmap(bmp);
        this.frameData = UiHelper.bitmapToYuv(display);
      }
      this.previewWidth = bmp.getHeight();
      this.previewHeight = bmp.getWidth();
    } else {
      this.previewWidth = bmp.getWidth();
      this.previewHeight = bmp.getHeight();
      this.frameData = UiHelper.bitmapToYuv(bmp);
    }

    this.bitmap = scaleToDisplay(bmp);
  }

  /**
   * Stretches to the full display pixel size with filtering, ignoring aspect ratio; without a
   * context the input is returned unscaled.
   */
  public final Bitmap scaleToDisplay(Bitmap bitmap) {
    Bitmap scaled = bitmap;
    Context context = contextRef.get();
    if (null != context) {
      scaled = Bitmap.createScaledBitmap(bitmap,
          context.getResources().getDisplayMetrics().widthPixels,
          context.getResources().getDisplayMetrics().heightPixels, true);
    }
    return scaled;
  }

  public final Bitmap rotateBitmap(Bitmap bitmap) {
    Bitmap rotated = null;
    Matrix matrix = new Matrix();
    // A -90 degree turn is counterclockwise, so a W by H bitmap becomes H by W.
    matrix.postRotate(-90);
    rotated = Bitmap.createBitmap(bitmap, 0, 0,
        bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    return rotated;
  }

  /**
   * Each tick dispatches frameData first, then draws bitmap at the origin; the runnable reposts
   * itself regardless of errors, so only stopPreview ends it.
   */
  @Override public void startFrameLoop() {
    if (ready && frameTarget != null) {
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          try {
            ((CameraPreview2) frameTarget).dispatchFrame(frameData);
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null && bitmap != null) {
              canvas.drawBitmap(bitmap, 0, 0, null);
              surfaceHolder.unlockCanvasAndPost(canvas);
            }
          } catch (NullPointerException ex) {
            ex.printStackTrace();
          }
          handler.postDelayed(this, 500L);
        }
      }, 500L);
    }
  }

  @Override public void pause() {
  }

  /**
   * The whole name must match and end exactly in imgsize<width>x<height>.yuv; digits too large for
   * an int make Integer.valueOf throw.
   */
  public final int[] parseImageSize(String filename) throws Exception {
    Pattern r = Pattern.compile(".*imgsize(\\d+)x(\\d+)\\.yuv");
    Matcher matcher = r.matcher(filename);

    boolean isPatternFound = matcher.matches();
    if (isPatternFound) {
      int width = Integer.valueOf(matcher.group(1));
      int height = Integer.valueOf(matcher.group(2));
      return new int[] { width, height };
    } else {
      Exception ex =
          new Exception("Your asset filename " + filename + " doesn't include \"imgsize" + "<width>x<height>\" at the end " + "of the filename.");
      throw ex;
    }
  }

  @Override public int getCameraState() {
    return 0;
  }

  /**
   * Resets the cached camera information so that MiSnap calculates it again for this camera.
   */
  public final void configureCameraInfo() {
    Context context = contextRef.get();
    if (null != context) {
      // Reset camera information cache
      int backOrFrontCameraInt = frontFacing ? 0 : 1;
      CameraInfoCacher cacher =
          new CameraInfoCacher(context.getApplicationContext(), backOrFrontCameraInt);
      cacher.setPreviewSizeCalculated(false);
      cacher.setPictureSizeCalculated(false);
      cacher.setResolutionCalculated(false);
    }
  }

  /**
   * The recycled bitmap cannot be drawn or encoded again, so frames need a new startPreview;
   * afterwards the camera info cache is reset.
   */
  @Override public void release() {
    surfaceHolder = null;
    if (bitmap != null) {
      bitmap.recycle();
    }
    configureCameraInfo();
  }
}
