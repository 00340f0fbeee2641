/*
 * Runs a full-screen camera screen that captures one side of a document, processes the photo in
 * the background and returns two encoded images to the caller. onCreate wires the views and then
 * either opens the instruction screen or starts CreateOverlayTask, which waits for the shared
 * DepositImageState to supply frontCropRect before adding the overlay and alignment image. focusAt
 * focuses the camera on a point and then takes the picture; handlePictureTaken switches the UI to
 * the review toolbar and starts ProcessPhotoTask. ProcessPhotoTask fills colorImage and bwImage,
 * then shows an error dialog or enables accept. The brightness slider reruns the processor into
 * bwImage, and acceptListener returns both arrays with RESULT_OK. The tasks, listeners and
 * lifecycle methods share the errors list, imageProcessor and captureState.
 */
package com.dortevik.app.alvetec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.crash.CrashReporter;
import app.navigation.BaseActivity;
import app.memory.MemoryUtils;
import app.camera.animation.ViewFadeListener;
import app.alvetec.camera.AutoFocusRunnable;
import app.alvetec.camera.AutoFocusRunnableAlt;
import app.deposit.cache.DepositImageState;
import app.deposit.cache.ErrorRegistry;
import app.image.ImageLoader;
import app.resources.ResourceResolver;

import com.dortevik.app.alvetec.view.AlvetecCameraOverlay;
import com.dortevik.app.alvetec.view.AlvetecCameraPreview;
import com.dortevik.app.alvetec.view.AlvetecFocusView;
import com.dortevik.firstunited.R;
import com.alvetec.imageproc.ImageProcessing;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements a camera window to capture images of checks for deposit. This
 * activity also provides a user interface for checking size and alignment of
 * the check in the frame before the image is processed.
 */
public class AlvetecCameraActivity extends BaseActivity {

    /**
     * Allows post picture-taken processing to occur on a background thread so
     * as not to block main UI thread.
     */
    public class ProcessPhotoTask extends AsyncTask<Void, Void, Void> {

        /**
         * ProgressDialog for processing image data
         */
        public ProgressDialog progressDialog;

        /**
         * Creates dialog view to visible to user.
         */
        @Override
        public void onPreExecute() {
            //Build error string
            errorBuilder = new StringBuilder();
            // errorBuilder is replaced before this try, so onPostExecute always has a fresh, empty
            // builder even if the dialog cannot be built. A failure here is only reported; the
            // background work still runs, and onPostExecute copes through its null check on
            // progressDialog.
            try {
                this.progressDialog = new ProgressDialog(AlvetecCameraActivity.this);
                this.progressDialog.setMessage("Processing photo...");
                this.progressDialog.setIndeterminate(true);
                // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
                // dismisses it after the background work.
                this.progressDialog.setCancelable(false);

                // The window flag is cleared before show so the zoom image fading in behind the
                // spinner is not darkened.
                Window window = this.progressDialog.getWindow();

                //simulate dimBehind(false)
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                this.progressDialog.show();
            } catch (Exception ex) {
                CrashReporter.report(ex, Collections.singletonMap("Exception onPreExecute ", AlvetecCameraActivity.this.getClass().getCanonicalName()));
                ex.printStackTrace();
            }
        }

        /**
         * Process data on background thread.
         *
         * @param params [ignored].
         * @return [ignored].
         */
        @Override
        public Void doInBackground(Void... params) {
            try {
                // With no stored capture bytes the whole body is skipped, and onPostExecute then
                // sees whatever the errors list already held.
                if (AlvetecCameraActivity.this.captureState.imageData != null) {
                    AlvetecCameraActivity.this.errors.clear();

                    // Decode image data to a bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // These legacy decode options let older platforms purge the decoded pixels
                    // under memory pressure; newer platforms ignore them.
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    Bitmap origBitmap = BitmapFactory.decodeByteArray(
                            AlvetecCameraActivity.this.captureState.imageData, 0,
                            AlvetecCameraActivity.this.captureState.imageData.length,
                            options);

                    // Dropping the reference frees the large capture buffer before the
                    // memory-heavy processing. It also means a second run of this task would find
                    // nothing to decode.
                    captureState.imageData = null; //this data is in bitmap so reset for garbage collection
                    MemoryUtils.collectGarbage();
                    // The same four-slot array is passed to both two-bitmap calls to a below, so
                    // whatever the first call leaves in it reaches the second.
                    Point[] cornerPts = new Point[4];
                    // The first call gets the decoded bitmap, the shared errors list and the
                    // captureState rectangles frontRectF and backCropRect. A null result ends the
                    // task early with errors as the call left them.
                    Bitmap tempBitmap = AlvetecCameraActivity.this.imageProcessor.a(
                            origBitmap, cornerPts,
                            AlvetecCameraActivity.this.errors, null,
                            AlvetecCameraActivity.this.captureState.frontRectF,
                            AlvetecCameraActivity.this.captureState.backCropRect
                    );
                    // The decoded source is recycled as soon as the call returns, so from here
                    // only tempBitmap is used.
                    origBitmap.recycle();
                    origBitmap = null;
                    options = null;
                    MemoryUtils.collectGarbage();

                    // Returning here leaves colorImage and bwImage as they were. onPostExecute
                    // still runs and either lists the errors or enables accept.
                    if (tempBitmap == null) return null;

                    // Crop the check out of the image
                    tempBitmap = AlvetecCameraActivity.this.imageProcessor.a(tempBitmap, cornerPts, AlvetecCameraActivity.this.errors, null);

                    // Scale bitmap for interface display and storage
                    if (tempBitmap != null) {
                        // The one-argument call runs only while no error codes have been recorded.
                        if (AlvetecCameraActivity.this.errors.size() == 0) {
                            AlvetecCameraActivity.this.imageProcessor.a(tempBitmap);
                        }

                        /* Memory Use
                         * The color image is only shown in the zoom window
                         * when the memory class is above 32
                         */
                        if (((ActivityManager) AlvetecCameraActivity.this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() > 32) {
                            // Scale bitmap for interface display of the color image
                            float screenRatio = (MemoryUtils.memoryUsed * MemoryUtils.memoryRatio) / tempBitmap.getWidth();
                            // screenRatio is the display budget (memoryUsed times memoryRatio)
                            // divided by the bitmap width. For example, a budget of 1000 and a
                            // width of 2000 gives 0.5, so a 2000x1000 bitmap is shown at 1000x500.
                            // The cap at 1 keeps small bitmaps from being enlarged.
                            if (screenRatio > 1) {
                                screenRatio = 1;
                            }
                            // Filtering is off, so scaling picks the nearest pixels. The result is
                            // handed to the view through post because doInBackground runs off the
                            // UI thread.
                            final Bitmap bitmap = Bitmap
                                    .createScaledBitmap(
                                            tempBitmap,
                                            (int) (tempBitmap.getWidth() * screenRatio),
                                            (int) (tempBitmap.getHeight() * screenRatio), false);
                            // set up as runnable to run on UI thread
                            AlvetecCameraActivity.this.zoomImage.post(new Runnable() {
                                public void run() {
                                    AlvetecCameraActivity.this.zoomImage.setImageBitmap(bitmap);
                                }
                            });
                        }

                        // Create black & white image
                        if (AlvetecCameraActivity.this.errors.size() == 0) {
                            // Field b is set and m turned on before the two calls, and g is read
                            // after them. The slider task repeats the same sequence with b taken
                            // from the slider and m off.
                            ImageProcessing processor = AlvetecCameraActivity.this.imageProcessor;
                            ArrayList<String> errorList = AlvetecCameraActivity.this.errors;
                            Bitmap auto;
                            try {
                                processor.b = 50;
                                processor.m = true;
                                processor.a(errorList);
                                processor.b(errorList);
                                auto = processor.g;
                            } catch (Exception ex) {
                                // A throw from the processor becomes the "SystemError" code, which
                                // onPostExecute looks up in the front or back error registry like
                                // any other code.
                                errorList.add("SystemError");
                                ex.getMessage();
                                auto = null;
                            }

                            // hasFront in the shared state is copied from the processor's c field
                            // after the processing calls.
                            AlvetecCameraActivity.this.captureState.hasFront = AlvetecCameraActivity.this.imageProcessor.c;

                            // Check for upside down document
                            if (AlvetecCameraActivity.this.errors.contains("UpsideDown")) {
                                AlvetecCameraActivity.this.errors
                                        .remove("UpsideDown");
                                Matrix matrix = new Matrix();
                                matrix.postRotate(180);
                                tempBitmap = Bitmap.createBitmap(
                                        tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
                            }

                            // PNG is lossless, so the quality argument has no effect. bwImage
                            // keeps the full-size bytes that acceptListener returns.
                            ByteArrayOutputStream bwBuffer = new ByteArrayOutputStream();
                            auto.compress(Bitmap.CompressFormat.PNG, 100, bwBuffer);
                            AlvetecCameraActivity.this.bwImage = bwBuffer.toByteArray();
                            bwBuffer.close();

                            // Scale bitmap for image display for BW image
                            int bwWidth = auto.getWidth();
                            // RGB_565 stores 2 bytes per pixel instead of 4, halving the memory of
                            // the on-screen copy.
                            BitmapFactory.Options bwOptions = new BitmapFactory.Options();
                            bwOptions.inJustDecodeBounds = false;
                            bwOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                            // bwScale divides the width by the same display budget, with a floor
                            // of 1. For example, width 2000 and budget 1000 gives 2, so the decode
                            // is half size. The decoder rounds inSampleSize down to a power of
                            // two, so 3 acts as 2.
                            int bwScale = Math.round(bwWidth / (MemoryUtils.memoryUsed * MemoryUtils.memoryRatio));
                            if (bwScale < 1) {
                                bwScale = 1;
                            }
                            bwOptions.inSampleSize = bwScale;
                            final Bitmap tempBwBmp = BitmapFactory.decodeByteArray(AlvetecCameraActivity.this.bwImage, 0, AlvetecCameraActivity.this.bwImage.length, bwOptions);

                            // Both UI updates run on the UI thread. The slider is set to the
                            // processor's b field as it stands after the calls.
                            AlvetecCameraActivity.this.zoomImage.post(new Runnable() {
                                public void run() {
                                    AlvetecCameraActivity.this.zoomImage.setImageBitmap(tempBwBmp);
                                    AlvetecCameraActivity.this.brightnessSlider.setProgress(AlvetecCameraActivity.this.imageProcessor.b);
                                }
                            });

                            // Save processed image
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // colorImage is written at JPEG quality 30 and only in this no-error
                            // branch; on error paths it keeps its earlier value.
                            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                            AlvetecCameraActivity.this.colorImage = stream.toByteArray();
                            stream.close();
                            stream = null;
                        }
                        // tempBitmap is released once colorImage has been written from it.
                        tempBitmap.recycle();
                        tempBitmap = null;
                        System.gc();
                    }
                }
            } catch (Exception e) {
                // Any failure in processing is reported and swallowed; onPostExecute still runs
                // and re-enables reject and the slider.
                CrashReporter.report(e, Collections.singletonMap("Exception doInBackground ", AlvetecCameraActivity.this.getClass().getCanonicalName()));
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Update UI with processed image data.
         *
         * @param result [ignored].
         */
        @Override
        public void onPostExecute(final Void result) {
            // get rid of message dialog
            if (this.progressDialog != null) {
                // The dialog exists only if onPreExecute managed to create it.
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;

            // Enable user input
            AlvetecCameraActivity.this.setButtonActive(AlvetecCameraActivity.this.rejectButton, true);
            // Reject and the slider come back whatever the outcome, so the user can always retake
            // or adjust.
            AlvetecCameraActivity.this.brightnessSlider.setEnabled(true);

            // Display any errors
            if (AlvetecCameraActivity.this.errors.size() > 0) {

                // Each code is looked up in frontErrors or backErrors depending on isFront, and
                // each code adds one bullet line. A code missing from the chosen registry still
                // adds a line, formatted with a null message.
                AlvetecCameraActivity.this.errorBuilder.setLength(0);

                for (String error : AlvetecCameraActivity.this.errors) {
                    String errorMsg = null;
                    ErrorRegistry.ErrorEntry entry = null;

                    if (AlvetecCameraActivity.this.isFront) {
                        entry = AlvetecCameraActivity.this.captureState.frontErrors.entries.get(error);
                        if (entry != null) {
                            errorMsg = entry.message;
                        }
                    } else {
                        entry = AlvetecCameraActivity.this.captureState.backErrors.entries.get(error);
                        if (entry != null) {
                            errorMsg = entry.message;
                        }
                    }
                    AlvetecCameraActivity.this.errorBuilder.append(String.format("* %s\n", errorMsg));
                }
                AlvetecCameraActivity.this.errorBuilder.append("\nPlease take a new photo.");
            }

            // The builder is non-empty only when errors were listed above, because onPreExecute
            // always starts a new one.
            if (AlvetecCameraActivity.this.errorBuilder.length() > 0) {

                // Create alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(AlvetecCameraActivity.this);
                builder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgerrortitlegeneral_txt));

                builder.setMessage(AlvetecCameraActivity.this.errorBuilder.toString());

                Drawable icon = ContextCompat.getDrawable(AlvetecCameraActivity.this, R.drawable.caution);
                // Tint color 0xFFFF8C00
                int color = Color.argb(255, Color.red(-29696),
                        Color.green(-29696),
                        Color.blue(-29696));
                // SRC_IN keeps the icon's shape and alpha but replaces its colours with the tint.
                icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

                builder.setIcon(icon);
                builder.setCancelable(false);

                // OK takes the same path as tapping reject, so the user returns to the live camera
                // to shoot again.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        AlvetecCameraActivity.this.retakeListener.onClick(AlvetecCameraActivity.this.rejectButton);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else { // Else perform the action associated with the accept button

                // based upon the current configured mode
                AlvetecCameraActivity.this.setButtonActive(AlvetecCameraActivity.this.acceptButton, true);
                if (AlvetecCameraActivity.this.cameraModeSwitch.isChecked()) {
                    AlvetecCameraActivity.this.acceptListener.onClick(AlvetecCameraActivity.this.acceptButton);
                }
            }

        }
    }

    /*
     * Constants
     */
    public static final String IMAGE_FILTER = "com.alvetec.deposit.image";

    /**
     * Extra key for colorImage, the JPEG from ProcessPhotoTask, in the result intent whose action
     * is IMAGE_FILTER.
     */
    public static final String IMAGE_COLOR = "com.alvetec.deposit.image.color";

    /**
     * Extra key for bwImage, the PNG of the processor's g bitmap, in the same result intent.
     */
    public static final String IMAGE_BW = "com.alvetec.deposit.image.bw";

    /**
     * Read in onCreate with a default of true. It is forwarded to the instruction activity and
     * selects the processor mode, the preference key and the alignment image.
     */
    public static final String IS_FRONT = "com.alvetec.deposit.isFront";

    /**
     * Extra read by CreateOverlayTask for the text of textLabel.
     */
    public static final String OVERLAY_TITLE = "com.alvetec.deposit.overlay.title";

    /**
     * Request code used when the instructions are opened for the front side; onActivityResult
     * treats it the same as CREATE_OVERLAY.
     */
    private static final int SHOW_INSTRUCTIONS = 1200;

    /**
     * Request code used for the back side; either code leads to a new CreateOverlayTask.
     */
    private static final int CREATE_OVERLAY = 1201;

    /*
     * Create UI Elements
     */
    public RelativeLayout rootLayout;

    public RelativeLayout cameraToolbar;

    public TextView textLabel;

    public ImageButton flashButton;

    public ToggleButton cameraModeSwitch;

    public ImageButton infoButton;

    public TextView infoLabel;

    public RelativeLayout previewToolbar;

    public AlvetecCameraPreview cameraPreview;

    public ImageView zoomImage;

    public ImageButton rejectButton;

    public ImageButton acceptButton;

    public ProgressBar progressBar;

    /**
     * The range is 0 to 100 with a start value of 50, set in onCreate. The slider stays disabled
     * until the first processing finishes, and its value feeds the processor's b field on each
     * release.
     */
    public SeekBar brightnessSlider;
    /**
     * Controls whether activity was paused via lifecycle events.
     */
    public boolean paused = false;

    /**
     * True when the front of the check is being captured
     */
    public boolean isFront;

    /**
     * Shared state of the deposit capture
     */
    public DepositImageState captureState;

    /*
     * Storage for the color and processed image
     */
    public byte[] colorImage;

    /**
     * Both arrays stay null until first written and are returned as they stand when accept fires.
     * colorImage is written only by ProcessPhotoTask, while bwImage is replaced by every slider
     * pass.
     */
    public byte[] bwImage;

    /**
     * Current flash mode: 0 = off (default), 1 = auto, 2 = on
     */
    public int flashMode = 0;

    // Camera overlay view
    public AlvetecCameraOverlay overlay;

    // Allow user to touch focus
    public AlvetecFocusView focusView;

    // Holds scanner result errors
    public ArrayList<String> errors;
    /**
     * Provides helper for setting images on UI buttons.
     */
    public final ImageLoader accessibilityHelper = new ImageLoader();

    // Holds errors to be presented in the alert dialog
    public StringBuilder errorBuilder;

    /**
     * Instance of the scanner to process images
     */
    public ImageProcessing imageProcessor;

    /**
     * Listener on the brightness slider to adjust threshold value.
     */
    public OnSeekBarChangeListener brightnessListener = new OnSeekBarChangeListener() {

        // Only releasing the thumb triggers reprocessing, so the intermediate values while
        // dragging do nothing.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Empty
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Empty
        }

        // The lint warning is suppressed because the anonymous task keeps a reference to the
        // activity while it runs.
        @SuppressLint("StaticFieldLeak")
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Each release starts a new task. The slider is disabled in onPreExecute, so a second
            // drag cannot start until onPostExecute re-enables it.
            new AsyncTask<Void, Void, Void>() {

                int progress;

                Bitmap resultBitmap = null;

                @Override
                public void onPreExecute() {
                    AlvetecCameraActivity.this.brightnessSlider.setEnabled(false);

                    // The value is read on the UI thread before the background step, which then
                    // uses only this copy.
                    this.progress = AlvetecCameraActivity.this.brightnessSlider.getProgress();

                    // Both buttons are hidden and disabled while reprocessing; onPostExecute shows
                    // both again whatever the outcome.
                    AlvetecCameraActivity.this.setButtonActive(AlvetecCameraActivity.this.rejectButton, false);
                    AlvetecCameraActivity.this.setButtonActive(AlvetecCameraActivity.this.acceptButton, false);

                    AlvetecCameraActivity.this.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public Void doInBackground(Void... arg0) {

                    // Clearing first means errors afterwards holds only this pass's codes. They
                    // are not shown in a dialog by this task.
                    try {
                        // Clear previous errors
                        AlvetecCameraActivity.this.errors.clear();
                        // Apply the desired threshold
                        ImageProcessing processor = AlvetecCameraActivity.this.imageProcessor;
                        ArrayList<String> errorList = AlvetecCameraActivity.this.errors;
                        Bitmap auto;
                        try {
                            // Same call sequence as ProcessPhotoTask, but with b taken from the
                            // slider and m off.
                            processor.b = this.progress;
                            processor.m = false;
                            processor.a(errorList);
                            processor.b(errorList);
                            auto = processor.g;
                        } catch (Exception ex) {
                            errorList.add("SystemError");
                            ex.getMessage();
                            auto = null;
                        }

                        // Update the UI elements

                        ByteArrayOutputStream bwBuffer = new ByteArrayOutputStream();
                        auto.compress(Bitmap.CompressFormat.PNG, 100, bwBuffer);
                        // bwImage is replaced, so accept returns the image for the most recent
                        // slider value.
                        bwImage = bwBuffer.toByteArray();
                        bwBuffer.close();

                        // Scale bitmap for image display
                        int bwWidth = auto.getWidth();
                        BitmapFactory.Options bwOptions = new BitmapFactory.Options();
                        bwOptions.inJustDecodeBounds = false;
                        bwOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                        // The preview scale uses the same budget formula and floor as
                        // ProcessPhotoTask, so both previews come out the same size.
                        int bwScale = Math.round(bwWidth / (MemoryUtils.memoryUsed * MemoryUtils.memoryRatio));
                        if (bwScale < 1) {
                            bwScale = 1;
                        }
                        bwOptions.inSampleSize = bwScale;
                        resultBitmap = BitmapFactory.decodeByteArray(bwImage, 0,
                                bwImage.length, bwOptions);
                    } catch (Exception e) {
                        CrashReporter.report(e, Collections.singletonMap("Exception doInBackground ", AlvetecCameraActivity.this.getClass().getCanonicalName()));
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    // When decoding did not produce a bitmap, the previous preview stays on
                    // screen.
                    if (resultBitmap != null) {
                        AlvetecCameraActivity.this.zoomImage.setImageBitmap(resultBitmap);
                    }
                    AlvetecCameraActivity.this.brightnessSlider.setEnabled(true);
                    AlvetecCameraActivity.this.setButtonActive(AlvetecCameraActivity.this.rejectButton, true);
                    AlvetecCameraActivity.this.setButtonActive(AlvetecCameraActivity.this.acceptButton, true);
                    AlvetecCameraActivity.this.progressBar.setVisibility(View.INVISIBLE);
                }
            }.execute();
        }
    };

    /**
     * OnClick listener for the retake button
     */
    public OnClickListener retakeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Fade out crop image and buttons area
            AlphaAnimation animation1 = new AlphaAnimation(1, 0);
            animation1.setDuration(400);
            animation1.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    AlvetecCameraActivity.this.zoomImage.setVisibility(View.INVISIBLE);
                    AlvetecCameraActivity.this.previewToolbar.setVisibility(View.INVISIBLE);

                    if (!AlvetecCameraActivity.this.cameraModeSwitch.isChecked()) {
                        // Show center focus
                        Point p = new Point(AlvetecCameraActivity.this.cameraPreview.getWidth() / 2,
                                AlvetecCameraActivity.this.cameraPreview.getHeight() / 2);
                        showFocusView(p, false);
                    }
                    AlvetecCameraActivity.this.overlay.setCameraMode(AlvetecCameraActivity.this.cameraModeSwitch.isChecked() ?
                            0 : 1);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                    // Empty since we don't need this event
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                    // Empty since we don't need this event
                }
            });

            // Turn off buttons
            AlvetecCameraActivity.this.setButtonActive(AlvetecCameraActivity.this.rejectButton, false);
            AlvetecCameraActivity.this.setButtonActive(AlvetecCameraActivity.this.acceptButton, false);

            // One animation instance drives both views, so its end callback runs the hide and mode
            // step shown above.
            AlvetecCameraActivity.this.zoomImage.startAnimation(animation1);
            AlvetecCameraActivity.this.previewToolbar.startAnimation(animation1);

            // Restart preview
            AlvetecCameraActivity.this.cameraPreview.startPreview(true);

            // Fade in the rest of the controls
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(600);
            AlvetecCameraActivity.this.textLabel.startAnimation(animation);
            AlvetecCameraActivity.this.flashButton.startAnimation(animation);
            AlvetecCameraActivity.this.cameraModeSwitch.startAnimation(animation);
            AlvetecCameraActivity.this.cameraPreview.startAnimation(animation);

            AlphaAnimation animation2 = new AlphaAnimation(0, 1);
            animation2.setDuration(800);
            animation2.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Empty since we don't need this event
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                    // Empty since we don't need this event
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                    AlvetecCameraActivity.this.overlay.setVisibility(View.VISIBLE);
                    AlvetecCameraActivity.this.textLabel.setVisibility(View.VISIBLE);
                    AlvetecCameraActivity.this.flashButton.setVisibility(View.VISIBLE);
                    AlvetecCameraActivity.this.cameraModeSwitch.setVisibility(View.VISIBLE);
                    AlvetecCameraActivity.this.overlay.touchEnabled = true;

                    AlvetecCameraActivity.this.cameraToolbar.setVisibility(View.VISIBLE);
                }
            });
            AlvetecCameraActivity.this.overlay.startAnimation(animation2);
        }
    };

    /**
     * Listen for user to confirm the use of a captured image.
     */
    public OnClickListener acceptListener = new OnClickListener() {

        // The result intent carries IMAGE_FILTER as its action and both byte arrays as extras.
        // RESULT_OK is set before finish so the caller receives it.
        public void onClick(View v) {
            try {
                // Return image values
                Intent intent = new Intent(AlvetecCameraActivity.IMAGE_FILTER);
                intent.putExtra(AlvetecCameraActivity.IMAGE_COLOR, AlvetecCameraActivity.this.colorImage);
                intent.putExtra(AlvetecCameraActivity.IMAGE_BW, AlvetecCameraActivity.this.bwImage);
                setResult(Activity.RESULT_OK, intent);

                // Close the activity
                finish();
            } catch (Exception e) {
                CrashReporter.report(e, Collections.singletonMap("Exception onClick ", AlvetecCameraActivity.this.getClass().getCanonicalName()));
                e.printStackTrace();
            }
        }
    };


    /**
     * XOR with 1 maps checked to 0 and unchecked to 1, the same mapping used elsewhere for the
     * mode switch.
     */
    public void refreshOverlayMode() {
        this.overlay.touchEnabled = true;
        this.overlay.setCameraMode(1 ^ (this.cameraModeSwitch.isChecked() ? 1 : 0));
    }

    /**
     * Controls the workflow when a picture is taken by the camera.
     */
    public void handlePictureTaken() {
        // Overlay mode 2 is set first so the overlay stops acting while the photo is processed.
        // The preview stops, the review area appears, and ProcessPhotoTask is started last.
        try {
            // Disable operations normally associated with the current overlay
            this.overlay.setCameraMode(2);

            // Animation to bring in the repair window overlay
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(400);

            // Fade out top text and buttons
            AlphaAnimation animation1 = new AlphaAnimation(1, 0);
            animation1.setDuration(400);
            this.textLabel.startAnimation(animation1);
            this.flashButton.startAnimation(animation1);
            this.cameraModeSwitch.startAnimation(animation1);
            animation1.setAnimationListener(new AnimationListener() {

                public void onAnimationEnd(Animation arg0) {
                    // Make the camera overlay and preview hidden
                    AlvetecCameraActivity.this.overlay.setVisibility(View.INVISIBLE);
                    AlvetecCameraActivity.this.textLabel.setVisibility(View.INVISIBLE);
                    AlvetecCameraActivity.this.flashButton.setVisibility(View.INVISIBLE);
                    AlvetecCameraActivity.this.cameraModeSwitch.setVisibility(View.INVISIBLE);
                    AlvetecCameraActivity.this.cameraToolbar.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation arg0) {
                    // Empty since we don't need this event
                }

                public void onAnimationStart(Animation arg0) {
                    // Empty since we don't need this event
                }
            });
            this.cameraPreview.stopPreview();

            // Start displaying the crop image
            this.zoomImage.setImageBitmap(null);
            this.zoomImage.startAnimation(animation);

            // Fade out the overlay
            this.overlay.startAnimation(animation1);

            // Start displaying the zoom toolbar
            this.previewToolbar.setVisibility(View.VISIBLE);
            // Bringing the toolbar to the front puts the reject and accept buttons above the zoom
            // image.
            this.previewToolbar.bringToFront();
            this.zoomImage.setVisibility(View.VISIBLE);

            // Create the async task to process the photo
            new ProcessPhotoTask().execute();
        } catch (Exception e) {
            CrashReporter.report(e, Collections.singletonMap("Exception onPictureTaken ", AlvetecCameraActivity.class.getCanonicalName()));
            e.printStackTrace();
        }
    }

    /**
     * Displays the crosshair view for the specific focus area.
     *
     * @param position        Location of the user's touch.
     * @param showRepairLabel True when the focus precedes taking a picture.
     */
    public void showFocusView(Point position, final boolean showRepairLabel) {
        // The margins centre the focus view on the point, offset by the preview's position in the
        // root layout. For example, a preview at (0, 100), the point (540, 720) and a 72x72 view
        // give margins 504 and 784. This relies on the RelativeLayout params set in onCreate.
        try {
            final LayoutParams tmpParams = (LayoutParams) this.focusView.getLayoutParams();
            tmpParams.leftMargin = AlvetecCameraActivity.this.cameraPreview.getLeft() + position.x - this.focusView.getWidth() / 2;
            tmpParams.topMargin = AlvetecCameraActivity.this.cameraPreview.getTop() + position.y - this.focusView.getHeight() / 2;
            this.focusView.setLayoutParams(tmpParams);

            this.focusView.bringToFront();
            // The crosshair fades in over 1000 ms; FocusAnimationListener then fades it out over
            // 400 ms.
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);
            animation.setAnimationListener(new FocusAnimationListener(this, showRepairLabel));
            this.focusView.startAnimation(animation);
        } catch (Exception e) {
            CrashReporter.report(e, Collections.singletonMap("Exception onShowFocusView ", AlvetecCameraActivity.class.getCanonicalName()));
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // A window feature must be requested before any content view is set, so this comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Create the layout
            super.onCreate(savedInstanceState);
            setContentView(R.layout.alvetec_activity_camera);

            // Obtain state singleton
            this.captureState = DepositImageState.SingletonHolder.instance;

            // Hide the status bar and keep the screen on
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Save the step
            this.isFront = getIntent().getExtras().getBoolean(AlvetecCameraActivity.IS_FRONT, true);

            // Instantiate error list
            this.errors = new ArrayList<>();

            this.imageProcessor = new ImageProcessing(this.isFront);

            // Obtain preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Obtain layout
            this.rootLayout = findViewById(R.id.layoutView);

            // Configure camera toolbar
            this.cameraToolbar = findViewById(R.id.layoutToolbarCamera);

            this.textLabel = findViewById(R.id.textLabel);
            this.flashButton = findViewById(R.id.buttonFlash);
            this.cameraModeSwitch = findViewById(R.id.switchCameraMode);
            this.brightnessSlider = findViewById(R.id.sliderBrightness);
            this.brightnessSlider.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_accessibility_level_of_brightness_txt));
            this.infoButton = findViewById(R.id.buttonInfo);
            this.infoButton.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_accessibility_see_instructions_txt));
            this.infoLabel = findViewById(R.id.textLabelInfo);
            this.infoLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_deposit_camera_info_txt));

            // Configure preview toolbar
            this.previewToolbar = findViewById(R.id.layoutToolbarPreview);

            // Configure camera preview
            this.cameraPreview = findViewById(R.id.cameraPreview);

            // Define zoom image for manual adjust
            this.zoomImage = findViewById(R.id.imageZoom);
            this.progressBar = findViewById(R.id.progressBar);

            // Poll buttons on the toolbar.
            this.rejectButton = findViewById(R.id.buttonReject);
            this.accessibilityHelper.loadImage(this.rejectButton, R.string.alias_alvetec_reject_picture_img);
            this.rejectButton.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_accessibility_delete_button_txt));
            this.acceptButton = findViewById(R.id.buttonAccept);
            this.accessibilityHelper.loadImage(this.acceptButton, R.string.alias_alvetec_accept_picture_img);
            this.acceptButton.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_accessibility_accept_button_txt));

            // Change flash setting
            this.flashButton.setOnClickListener(v -> {
                String[] modes;
                switch (AlvetecCameraActivity.this.flashMode) {
                    case 2: // on
                        modes = new String[]{Camera.Parameters.FLASH_MODE_OFF,
                                Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON};
                        break;
                    case 1: // auto
                        modes = new String[]{Camera.Parameters.FLASH_MODE_ON,
                                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO};
                        break;
                    case 0: // off
                        modes = new String[]{Camera.Parameters.FLASH_MODE_AUTO,
                                Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};
                        break;
                    default:
                        return;
                }

                //check if flash support mode is available
                for (String mode : modes) {
                    AlvetecCameraPreview preview = AlvetecCameraActivity.this.cameraPreview;
                    boolean applied;
                    try {
                        Camera.Parameters parameters = preview.camera.getParameters();
                        // A mode the camera already uses counts as applied without writing the
                        // parameters. A failure on one candidate is reported and the loop moves on
                        // to the next.
                        if (!parameters.getFlashMode().equals(mode)) {
                            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                            if (supportedFlashModes == null || !supportedFlashModes.contains(mode)) {
                                applied = false;
                            } else {
                                parameters.setFlashMode(mode);
                                preview.camera.setParameters(parameters);
                                preview.flashMode = mode;
                                applied = true;
                            }
                        } else {
                            applied = true;
                        }
                    } catch (Exception ex) {
                        CrashReporter.report(ex, Collections.singletonMap("Exception onSetFlashMode ", AlvetecCameraPreview.class.getCanonicalName()));
                        ex.printStackTrace();
                        applied = false;
                    }

                    // On success the icon, the accessibility text and flashMode (0 off, 1 auto, 2
                    // on) are updated together, and the loop stops.
                    if (applied) {
                        AlvetecCameraActivity.this.flashButton.setImageDrawable(
                                ContextCompat.getDrawable(AlvetecCameraActivity.this, mode.equals(Camera.Parameters.FLASH_MODE_OFF) ? R.drawable.flash_off
                                        : mode.equals(Camera.Parameters.FLASH_MODE_AUTO) ? R.drawable.flash_automatic
                                        : R.drawable.flash_on));

                        int resID;
                        if (mode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                            resID = R.string.alias_alvetec_accessibility_flash_off_txt;
                        } else if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                            resID = R.string.alias_alvetec_accessibility_flash_automatic_txt;
                        } else {
                            resID = R.string.alias_alvetec_accessibility_flash_on_txt;
                        }
                        AlvetecCameraActivity.this.flashButton.setContentDescription(ResourceResolver.instance.getString(resID));

                        AlvetecCameraActivity.this.flashMode = mode.equals(Camera.Parameters.FLASH_MODE_OFF) ? 0
                                : mode.equals(Camera.Parameters.FLASH_MODE_AUTO) ? 1 : 2;
                        break;
                    }
                }
            });

            /* The switch's 'ON' state shows automatic mode and 'OFF' shows manual mode,
             * stored as camera mode 0 (automatic) and 1 (manual).
             */

            int iOverlayMode;

            // When the resource flag is on, the switch gets its labels and its starting mode comes
            // from the saved preference, default 0. Otherwise the switch is blank and disabled and
            // the mode is fixed at 1.
            if (ResourceResolver.instance.getBooleanOr(R.string.alias_is_alvetec_auto_enabled, false)) {
                this.cameraModeSwitch.setTextOn(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_camera_mode_auto_txt));
                this.cameraModeSwitch.setTextOff(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_camera_mode_manual_txt));

                iOverlayMode = preferences.getInt("settings.deposit.cameraMode", 0);

            } else {
                this.cameraModeSwitch.setTextOn("");
                this.cameraModeSwitch.setTextOff("");
                this.cameraModeSwitch.setEnabled(false);
                iOverlayMode = 1;
            }

            boolean bCameraModeOn = iOverlayMode == 0;
            // The switch is set before any listener is attached, so this initial value does not
            // write the preference.
            this.cameraModeSwitch.setChecked(bCameraModeOn);

            // With the feature on, each toggle saves 0 or 1 and updates the overlay if it exists.
            // With it off, the fixed mode 1 is saved now. overlay is still null at this point in
            // onCreate, so only the preference is written.
            if (ResourceResolver.instance.getBooleanOr(R.string.alias_is_alvetec_auto_enabled, false)) {
                this.cameraModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    SharedPreferences.Editor editor = preferences.edit();

                    if (isChecked) {
                        editor.putInt("settings.deposit.cameraMode", 0);
                        if (AlvetecCameraActivity.this.overlay != null) {
                            AlvetecCameraActivity.this.overlay.setCameraMode(0);
                        }
                    } else {
                        editor.putInt("settings.deposit.cameraMode", 1);
                        if (AlvetecCameraActivity.this.overlay != null) {
                            AlvetecCameraActivity.this.overlay.setCameraMode(1);
                        }
                    }
                    editor.apply();
                });
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                if (this.cameraModeSwitch.isChecked()) {
                    editor.putInt("settings.deposit.cameraMode", 0);
                    if (this.overlay != null) {
                        this.overlay.setCameraMode(0);
                    }
                } else {
                    editor.putInt("settings.deposit.cameraMode", 1);
                    if (this.overlay != null) {
                        this.overlay.setCameraMode(1);
                    }
                }
                editor.apply();
            }


            // Default to tap to focus
            int nMode = preferences.getInt("settings.deposit.cameraMode", 1);

            // Disable the reject button
            setButtonActive(this.rejectButton, false);

            // Hide the accept button
            setButtonActive(this.acceptButton, false);

            // Set the slider to the corresponding value
            this.brightnessSlider.setProgress(50);
            this.brightnessSlider.setMax(100);
            this.brightnessSlider.setKeyProgressIncrement(10);
            // The slider stays disabled until ProcessPhotoTask's onPostExecute enables it.
            this.brightnessSlider.setEnabled(false);

            // The 72x72 crosshair starts invisible at the layout origin. showFocusView later moves
            // it by changing these RelativeLayout margins.
            this.focusView = new AlvetecFocusView(this);
            LayoutParams tmpParams = new LayoutParams(72, 72);
            tmpParams.leftMargin = 0;
            tmpParams.topMargin = 0;
            this.focusView.setLayoutParams(tmpParams);
            this.focusView.setVisibility(View.INVISIBLE);
            this.rootLayout.addView(this.focusView);

            // Set the listener for the info button
            this.infoButton.setOnClickListener(v -> AlvetecCameraActivity.this.showInstructions());

            // Define listener for the retake button
            this.rejectButton.setOnClickListener(this.retakeListener);

            // Define listener for the accept button
            this.acceptButton.setOnClickListener(this.acceptListener);

            // Set the slider listener
            this.brightnessSlider.setOnSeekBarChangeListener(this.brightnessListener);

            // When the per-side preference is true (the default), the instruction screen opens and
            // the overlay is built in onActivityResult; otherwise the overlay is built now.
            boolean autocapture = preferences.getBoolean(this.isFront ?
                    "settings.deposit.showFrontInstruction" : "settings.deposit.showBackInstruction", true);

            if (autocapture) {
                this.showInstructions();
            } else {
                // Start the async task to produce the overlay view
                new CreateOverlayTask().execute();
            }

        } catch (Exception e) {
            // Any setup failure is reported and shown as a snackbar rather than closing the
            // activity.
            CrashReporter.report(e, Collections.singletonMap("Exception onCreate ", AlvetecCameraActivity.class.getCanonicalName()));
            showMessageSnackbar("Error Loading Camera Window: " + e.getMessage());
        }
    }

    /**
     * The background step polls every 100 ms for as long as captureState.frontCropRect is null.
     * onPostExecute then builds the overlay and alignment image on the UI thread.
     */
    public class CreateOverlayTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... arg0) {

            // Hold up task thread until the crop rect is ready
            while (AlvetecCameraActivity.this.captureState.frontCropRect == null) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    CrashReporter.report(e, Collections.singletonMap("Exception CreateOverlayTask ", AlvetecCameraActivity.this.getClass().getCanonicalName()));
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Create the camera overlay view
            AlvetecCameraActivity.this.overlay = new AlvetecCameraOverlay(AlvetecCameraActivity.this);

            // Add the overlay
            android.view.ViewGroup.LayoutParams layoutParams = AlvetecCameraActivity.this.cameraPreview.getLayoutParams();
            AlvetecCameraActivity.this.overlay.setLayoutParams(layoutParams);

            // Adjust the action for the camera mode
            AlvetecCameraActivity.this.overlay.setCameraMode(AlvetecCameraActivity.this.cameraModeSwitch.isChecked() ?
                    0 : 1);


            // Start the alignment image
            int alias;

            if (AlvetecCameraActivity.this.isFront) {
                alias = R.string.alias_alvetec_check_align_front_img;
            } else {
                alias = R.string.alias_alvetec_check_align_back_img;
            }

            // Set the overlay to capturing mode while the alignment image is shown
            AlvetecCameraActivity.this.overlay.setCameraMode(2);

            // Enable touch on the overlay in manual mode
            if (!AlvetecCameraActivity.this.cameraModeSwitch.isChecked()) {
                AlvetecCameraActivity.this.overlay.touchEnabled = true;
            }
            ImageView alignImage = new ImageView(AlvetecCameraActivity.this);
            accessibilityHelper.loadImage(alignImage, alias);
            alignImage.setScaleType(ScaleType.FIT_CENTER);

            // The alignment image's size is the frontCropRect size scaled by the backRectF edges.
            // For example, a 1000x600 rect with edges 0.1, 0.9, 0.2 and 0.8 gives an 800x360
            // image.
            int left = (int) (AlvetecCameraActivity.this.captureState.frontCropRect.width() * AlvetecCameraActivity.this.captureState.backRectF.left);
            int right = (int) (AlvetecCameraActivity.this.captureState.frontCropRect.width() * AlvetecCameraActivity.this.captureState.backRectF.right);
            int top = (int) (AlvetecCameraActivity.this.captureState.frontCropRect.height() * AlvetecCameraActivity.this.captureState.backRectF.top);
            int bottom = (int) (AlvetecCameraActivity.this.captureState.frontCropRect.height() * AlvetecCameraActivity.this.captureState.backRectF.bottom);

            LayoutParams imageParams = new LayoutParams(right - left, bottom - top);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The same margin of 8 times memoryRatio pixels is applied on all four sides of the
            // centred image.
            int left_margin = (int) (8 * MemoryUtils.memoryRatio);

            imageParams.setMargins(
                    left_margin,
                    left_margin,
                    left_margin,
                    left_margin);
            alignImage.setLayoutParams(imageParams);
            AlvetecCameraActivity.this.rootLayout.addView(alignImage);

            // Fade in the alignment image
            AnimationSet fadeSet = new AnimationSet(true); // share the interpolator

            // The image grows from 90% to full size around its centre. The pivot is in pixels, so
            // 800x360 gives a pivot of (400, 180).
            ScaleAnimation resizeAnimation = new ScaleAnimation(0.9f, 1, 0.9f, 1,
                    (right - left) / 2, (bottom - top) / 2);
            AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);

            fadeSet.addAnimation(resizeAnimation);
            fadeSet.addAnimation(fadeAnimation);
            fadeSet.setDuration(400);
            fadeSet.setAnimationListener(new ViewFadeListener(AlvetecCameraActivity.this, alignImage));
            alignImage.startAnimation(fadeSet);

            // Add the overlay
            AlvetecCameraActivity.this.rootLayout.addView(AlvetecCameraActivity.this.overlay);

            // Supply the overlay title
            AlvetecCameraActivity.this.textLabel.setText(
                    AlvetecCameraActivity.this.getIntent().getExtras().getString(AlvetecCameraActivity.OVERLAY_TITLE)
            );

            AlvetecCameraActivity.this.textLabel.bringToFront();
            AlvetecCameraActivity.this.flashButton.bringToFront();
            AlvetecCameraActivity.this.cameraModeSwitch.bringToFront();
        }
    }

    /**
     * Sets the visibility and availability of a UI button.
     *
     * @param button Instance of the button you wish to modify.
     * @param active True if visible and available.
     */
    public final void setButtonActive(ImageButton button, boolean active) {
        // Activating fades the button in over 200 ms; deactivating hides it at once. Enabled state
        // always follows visibility, and onBackPressed reads it.
        if (active) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(200);
            button.setAnimation(animation);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
        button.setEnabled(active);
    }

    /**
     * Launches the instructional activity.
     */
    public final void showInstructions() {
        // The current overlay is removed because returning from the instructions runs
        // CreateOverlayTask, which adds a new one.
        if (this.overlay != null) {
            this.rootLayout.removeView(this.overlay);
        }
        Intent intent = new Intent(AlvetecCameraActivity.this, AlvetecCameraInstructionActivity.class);
        intent.putExtra(AlvetecCameraActivity.IS_FRONT, this.isFront);
        // Front uses SHOW_INSTRUCTIONS and back uses CREATE_OVERLAY.
        startActivityForResult(intent, this.isFront ? AlvetecCameraActivity.SHOW_INSTRUCTIONS :
                AlvetecCameraActivity.CREATE_OVERLAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes rebuild the overlay, and resultCode is not checked, so the overlay is
        // rebuilt however the instruction screen closed.
        if (requestCode == AlvetecCameraActivity.SHOW_INSTRUCTIONS) {
            new CreateOverlayTask().execute();
        } else if (requestCode == AlvetecCameraActivity.CREATE_OVERLAY) {
            new CreateOverlayTask().execute();
        }
    }

    @Override
    public void onBackPressed() {

        // While a result is on review, reject is enabled, so back acts as retake instead of
        // leaving the activity.
        if (this.rejectButton.isEnabled()) {
            this.rejectButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // The processor's g bitmap is recycled and its h, i and j fields are cleared before the
        // processor itself is dropped; failures here are only printed.
        if (this.imageProcessor != null) {
            // Release the processor's bitmaps
            try {
                if (this.imageProcessor.g != null) {
                    this.imageProcessor.g.recycle();
                }
                this.imageProcessor.g = null;
                this.imageProcessor.h = null;
                this.imageProcessor.i = null;
                this.imageProcessor.j = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.imageProcessor = null;

        MemoryUtils.collectGarbage();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The preview stops on every pause. The flag lets onResume restart it only after a real
        // pause, not on the first resume after onCreate.
        if (this.cameraPreview != null) {
            this.cameraPreview.stopPreview();
        }

        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.paused) {
            this.cameraPreview.startPreview(true);
        }
    }

    /**
     * Sets the focus area based upon the x, y location on the screen and takes
     * the picture. If the event is null, the focus is set to some default
     * location based upon the region being captured.
     *
     * @param event The on touch event being registered.
     */
    public void focusAt(MotionEvent event) {
        // With no touch event, focus goes to 80% of the preview width at half its height.
        Point touched;
        if (event != null) {
            touched = new Point((int) event.getX(), (int) event.getY());
        } else {
            int x = (int) (this.cameraPreview.getWidth() * 0.8);
            int y = this.cameraPreview.getHeight() / 2;

            touched = new Point(x, y);
        }

        int x = touched.x;
        int y = touched.y;

        // Preview pixels are mapped to the camera's area range of -1000 to 1000, then clamped to
        // at most 800 so the 200-wide area still fits. For example, x = 540 of 1080 gives 0; x =
        // 1080 gives 1000, which is clamped to 800, giving a rectangle from 800 to 1000.
        int touchX = Float.valueOf((((float) x / (float) this.cameraPreview.getWidth())) * 2000 - 1000).intValue();
        int touchY = Float.valueOf((((float) y / (float) this.cameraPreview.getHeight())) * 2000 - 1000).intValue();
        touchX = Math.min(Math.max(touchX, -1000), 800);
        touchY = Math.min(Math.max(touchY, -1000), 800);

        final Rect touchRect = new Rect(touchX, touchY, touchX + 200, touchY + 200);

        // Passing true keeps the overlay in mode 2 after the crosshair fades, because a picture
        // follows.
        showFocusView(touched, true);

        // Focus on the touched area, then take the picture
        AlvetecCameraPreview preview = this.cameraPreview;
        try {
            // A tap while a focus or capture is already in progress is ignored, so one tap takes
            // at most one picture.
            if (!preview.focusing && !preview.capturing) {
                preview.activity.showMessageSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_alvetec_camera_taking_picture_txt));
                preview.focusAttempts = 0;
                ArrayList<Camera.Area> focusAreas = new ArrayList<>();
                // 1000 is the largest weight a camera area accepts.
                focusAreas.add(new Camera.Area(touchRect, 1000));
                Camera.Parameters parameters = preview.camera.getParameters();
                // When focus is continuous, it is cancelled and switched to auto, or macro if auto
                // is missing. The area is applied when supported and the AutoFocusRunnable starts
                // after 1 s. Otherwise the area is set and AutoFocusRunnableAlt runs after 100 ms,
                // unless the focus mode is fixed or infinity.
                if (preview.continuousFocus) {
                    preview.camera.cancelAutoFocus();
                    List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                    if (supportedFocusModes != null) {
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        }
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            parameters.setFocusAreas(focusAreas);
                        }
                        preview.camera.setParameters(parameters);
                        preview.continuousFocus = false;
                    }
                    preview.focusing = true;
                    new Handler().postDelayed(new AutoFocusRunnable(preview), 1000);
                } else {
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        parameters.setFocusAreas(focusAreas);
                        preview.camera.setParameters(parameters);
                    }
                    if (!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_FIXED)
                            && !parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                        preview.focusing = true;
                        new Handler().postDelayed(new AutoFocusRunnableAlt(preview), 100);
                    } else {
                        // The focus can't be changed, so take the picture right away
                        preview.capturing = true;
                        // capturing is set before the shot so further taps are ignored until the
                        // preview's own code clears it.
                        preview.camera.takePicture(null, null, preview.pictureCallback);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e, Collections.singletonMap("Exception onTakePicture ", AlvetecCameraPreview.class.getCanonicalName()));
            e.printStackTrace();
            if (e.getMessage() != null) {
                e.getMessage();
            }
        }
    }

    /**
     * fromTouch carries showFocusView's showRepairLabel flag. It decides whether overlay touch is
     * re-enabled when the fade starts and which overlay mode is restored after the fade-out.
     */
    public class FocusAnimationListener implements AnimationListener {

        public final AlvetecCameraActivity activity;

        public final boolean fromTouch;

        public FocusAnimationListener(AlvetecCameraActivity activity, boolean fromTouch) {
            super();

            this.activity = activity;
            this.fromTouch = fromTouch;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Once the fade in completes we can fade out
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(400);
            animation.setAnimationListener(new FocusFadeOutListener(this));
            this.activity.focusView.startAnimation(animation);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
            // Empty since we don't need this event
        }

        @Override
        public void onAnimationStart(Animation arg0) {
            // Make it so the overlay isn't displayed and can't be used
            this.activity.overlay.setCameraMode(2);

            // Only a crosshair not started by a tap re-enables overlay touch, and only in manual
            // mode.
            if (!this.fromTouch) {
                if (!this.activity.cameraModeSwitch.isChecked()) {
                    // Enable touch on the overlay in manual mode
                    this.activity.overlay.touchEnabled = true;
                }
            }
            // Start the animation
            this.activity.focusView.setVisibility(View.VISIBLE);
        }
    }

    public class FocusFadeOutListener implements AnimationListener {

        public final FocusAnimationListener listener;

        public FocusFadeOutListener(FocusAnimationListener listener) {
            super();

            this.listener = listener;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // The crosshair is hidden first. A tap-started focus then keeps mode 2, while any
            // other returns to 0 or 1 according to the mode switch.
            this.listener.activity.focusView.setVisibility(View.INVISIBLE);

            // A touch focus keeps the overlay in capturing mode, otherwise the
            // mode follows the camera mode switch
            if (this.listener.fromTouch) {
                this.listener.activity.overlay.setCameraMode(2);
            } else {
                this.listener.activity.overlay.setCameraMode(this.listener.activity.cameraModeSwitch.isChecked() ?
                        0 : 1);
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
            // Empty since we don't need this event
        }

        @Override
        public void onAnimationStart(Animation arg0) {
            // Empty since we don't need this event
        }

    }
}
