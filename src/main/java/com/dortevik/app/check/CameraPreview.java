/*
 * Lets the user take one photo with the Fotoapparat camera library, review it, and return it to
 * the caller as a saved file. onAfterCreate builds the views and a controller that onResume starts
 * and onPause stops, and pausing also finishes the screen. The buttons move through three states:
 * default allows capture, capture blocks input while the photo is taken, and preview, reached from
 * the asynchronous photo callback, enables accept and retry. Accept writes mImageBytes to a file
 * and returns its name, retry restarts the live view, and a dead camera server shows a retry
 * dialog whose buttons restart the controller.
 */
package com.dortevik.app.check;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.navigation.BaseActivity;
import app.navigation.SpringboardClickListener;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import androidx.appcompat.app.AlertDialog;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.log.LoggersKt;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.Photo;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.view.CameraView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.Executors;

public class CameraPreview extends BaseActivity implements View.OnClickListener, Camera.ErrorCallback {

    // Default state of buttons
    private static final int DEFAULT_BUTTON_STATE = 1;

    // State of buttons when 'Capture' is pressed
    private static final int CAPTURE_BUTTON_STATE = 2;

    // State of buttons after capture is complete
    private static final int PREVIEW_BUTTON_STATE = 3;

    // Unique id of modals specific to this screen
    private static final int DIALOG_CAMERA_RETRY_ID = 1;

    // Key used to get instruction text from intent extras
    private static final String EXTRA_INSTRUCTIONS_NAME = "com.dortevik.app.EXTRA_INSTRUCTIONS_NAME";

    // Image used to draw preview image on screen after capture
    public ImageView mPreviewImage;

    // Main container for our camera controls
    public ViewGroup mCameraPreviewLayout;

    // The Row where the three buttons of the screen are located
    public ViewGroup mButtonBar;

    // The progress bar used for showing activity while capturing the image
    public ProgressBar mProgressBar;

    /**
     * Shows instruction text whose resource key the starting intent passes under
     * EXTRA_INSTRUCTIONS_NAME.
     */
    public TextView mCaptureInstructions;

    // button to trigger image capture
    public MaterialButton mCaptureButton;

    // button to accept the preview image
    public MaterialButton mAcceptButton;

    // button to retake the photo
    public MaterialButton mRetryButton;
    /**
     * Encoded bytes of the last captured photo; null until the first successful capture, and
     * written to a file only on accept.
     */
    public byte[] mImageBytes;
    /**
     * Created in onAfterCreate and started or stopped by onResume, onPause, retry and the retry
     * dialog; the capture button and onError check it for null.
     */
    public Fotoapparat controller;
    /**
     * File name returned by UiHelper.saveImageToFiles for the accepted photo, sent back in the
     * result intent.
     */
    public String savedFileName;

    // Helper method to handle photo capture
    public final void capturePhoto() {
        // The capture state is set first, so the button is disabled and the progress bar shown
        // before the picture is requested; the camera key checks that enabled flag, so it cannot
        // start a second capture meanwhile.
        updateButtons(CameraPreview.CAPTURE_BUTTON_STATE);
        PhotoResult photoResult = controller.takePicture();
        // Runs once the photo is ready; a null result means no photo came back, so the buttons
        // return to the default state and capture can be tried again.
        final Function1<Photo, Unit> onResult = (result) -> {
            if (result == null) {
                this.updateButtons(CameraPreview.DEFAULT_BUTTON_STATE);
                return null;
            }
            // Stopping the controller freezes the camera while the still is on screen; retry, the
            // retry dialog and onResume start it again.
            this.controller.stop();
            this.mPreviewImage.setImageBitmap(BitmapFactory.decodeByteArray(result.encodedImage, 0, result.encodedImage.length));
            // Kept for the accept button, which is enabled only after this callback moves to the
            // preview state.
            this.mImageBytes = result.encodedImage;
            this.showPreview(true);
            this.updateButtons(CameraPreview.PREVIEW_BUTTON_STATE);
            return null;
        };
        // takePicture returns at once; the callback attached to the pending result does the rest.
        photoResult.toPendingResult().whenAvailable(onResult);
    }


    @Override
    public void onAfterCreate(Bundle bundle) {
        setContentView(R.layout.camera_preview);
        mPreviewImage = findViewById(R.id.preview_check_image);
        mCameraPreviewLayout = findViewById(R.id.camera_preview);
        mButtonBar = findViewById(R.id.buttons);

        // The button bar background comes from the camera overlay color alias.
        mButtonBar.setBackgroundColor(
                ResourceResolver.instance.getColor2(R.string.alias_camera_overlay_background_color_txt));
        mCaptureButton = findViewById(R.id.btn_capture);
        mCaptureButton.setOnClickListener(this);
        UiHelper.styleButton(mCaptureButton,
                ResourceResolver.instance.getTextValue(R.string.alias_camera_capturebutton_txt),
                ResourceResolver.instance.getColor2(R.string.alias_camera_capturebutton_color_txt), ResourceResolver
                        .instance.getColor2(R.string.alias_camera_capture_btn_text_color_txt));

        mAcceptButton = findViewById(R.id.btn_accept);
        mAcceptButton.setOnClickListener(this);
        UiHelper
                .styleButton(mAcceptButton,
                        ResourceResolver.instance.getTextValue(R.string.alias_camera_acceptbutton_txt), ResourceResolver
                                .instance.getColor2(R.string.alias_camera_acceptbutton_color_txt), ResourceResolver.instance
                                .getColor2(R.string.alias_camera_accept_btn_text_color_txt));

        mRetryButton = findViewById(R.id.btn_retry);
        mRetryButton.setOnClickListener(this);
        UiHelper.styleButton(mRetryButton,
                ResourceResolver.instance.getTextValue(R.string.alias_camera_retakebutton_txt),
                ResourceResolver.instance.getColor2(R.string.alias_camera_retakebutton_color_txt), ResourceResolver
                        .instance.getColor2(R.string.alias_camera_retake_btn_text_color_txt));

        mProgressBar = findViewById(R.id.capture_progress);

        mCaptureInstructions = findViewById(R.id.txt_camera_instructions);
        // The instruction key comes from the intent extra, so the caller decides which text is
        // shown.
        mCaptureInstructions.setText(ResourceResolver.instance.getTextByKey(getIntent().getStringExtra
                (CameraPreview.EXTRA_INSTRUCTIONS_NAME)));
        mCaptureInstructions.setTextColor(
                ResourceResolver.instance.getColor2(R.string.alias_camera_instructions_color_txt));

        // Configure the buttons
        updateButtons(CameraPreview.DEFAULT_BUTTON_STATE);

        // Initial setup and creation of controller
        Function1<Iterable<? extends io.fotoapparat.characteristic.LensPosition>, io.fotoapparat.characteristic.LensPosition> cameraSelector =
                SelectorsKt.firstAvailable(LensPositionSelectorsKt.back(), LensPositionSelectorsKt.front(), LensPositionSelectorsKt.external());
        // Camera exceptions passed to this callback are dropped by returning Unit.
        Function1<io.fotoapparat.exception.camera.CameraException, Unit> errorCallback = (error) -> Unit.INSTANCE;
        Logger controllerLogger = LoggersKt.logcat();
        CameraView cameraView = (CameraView) findViewById(R.id.camera_view_preview);
        // CenterCrop fills the preview view and crops overflowing edges instead of letterboxing.
        ScaleType scaleType = ScaleType.CenterCrop;
        // Photos use the highest resolution the camera offers; focus is continuous-picture if
        // supported, else auto, else fixed.
        CameraConfiguration cameraConfiguration = CameraConfiguration.builder()
                .photoResolution(ResolutionSelectorsKt.highestResolution())
                .focusMode(SelectorsKt.firstAvailable(FocusModeSelectorsKt.continuousFocusPicture(), FocusModeSelectorsKt.autoFocus(), FocusModeSelectorsKt.fixed()))
                .build();
        // The controller runs camera work on its own single-thread executor and logs to logcat.
        Fotoapparat controller =
                new Fotoapparat(this, cameraView, null, cameraSelector, scaleType, cameraConfiguration, errorCallback,
                Executors.newSingleThreadExecutor(), controllerLogger);
        // The controller is only built here; its first start is in onResume, which Android calls
        // after creation.
        this.controller = controller;
    }

    /* Update the button based on which part of the capture process the user is in.
     *
     * @param state state of the button.
     */
    public final void updateButtons(int state) {
        // DEFAULT, CAPTURE and PREVIEW are 1, 2 and 3; any other value is handled as PREVIEW
        // through the default label.
        switch (state) {

        // default button state
            case CameraPreview.DEFAULT_BUTTON_STATE:
                this.mCaptureButton.setVisibility(View.VISIBLE);
                mCaptureButton.setEnabled(true);
                mCaptureButton.setTextColor(
                        ResourceResolver.instance.getColor2(R.string.alias_camera_capture_btn_text_color_txt));

                // disable accept button
                mAcceptButton.setEnabled(false);
                mAcceptButton.setTextColor(ResourceResolver.instance
                        .getColor2(R.string.alias_camera_button_text_color_disabled_txt));

                // INVISIBLE rather than GONE, so the retry button keeps its space in the bar and
                // the row does not shift.
                mRetryButton.setVisibility(View.INVISIBLE);
                break;

            case CameraPreview.CAPTURE_BUTTON_STATE:
                // set the capture button to be visible and disabled for the duration of the
                // capture
                mCaptureButton.setVisibility(View.VISIBLE);
                mCaptureButton.setEnabled(false);
                mCaptureButton.setTextColor(ResourceResolver.instance
                        .getColor2(R.string.alias_camera_button_text_color_disabled_txt));
                // disable accept button
                mAcceptButton.setEnabled(false);
                mAcceptButton.setTextColor(ResourceResolver.instance.getColor2(R.string
                        .alias_camera_button_text_color_disabled_txt));
                mRetryButton.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;

            case CameraPreview.PREVIEW_BUTTON_STATE:
            default:
                // The capture button hides while a still is shown and comes back only through the
                // default state.
                mCaptureButton.setVisibility(View.INVISIBLE);
                mCaptureButton.setEnabled(false);
                mAcceptButton.setEnabled(true);
                mAcceptButton.setTextColor(
                        ResourceResolver.instance.getColor2(R.string.alias_camera_accept_btn_text_color_txt));
                mRetryButton.setVisibility(View.VISIBLE);
                break;
        }

        // The progress bar is visible only in the capture state: going from capture (2) to preview
        // (3), for example, hides it here with GONE.
        if (state != CameraPreview.CAPTURE_BUTTON_STATE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle params) {
        // Managed dialog: Android builds it once per id and reuses it, with onPrepareDialog
        // refreshing it before each showing.
        switch (id) {
            case DIALOG_CAMERA_RETRY_ID:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String title = ResourceResolver.instance
                        .getTextValue(R.string.alias_camera_usermsgerrortitlecameraretry_txt);
                builder.setTitle(title);
                String message = ResourceResolver.instance
                        .getTextValue(R.string.alias_camera_usermsgerrorcameraretry_txt);
                builder.setMessage(message);
                builder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt),
                        (d, i) -> {
                            this.controller.start();
                            updateButtons(CameraPreview.DEFAULT_BUTTON_STATE);
                        });
                // Cancelling, as with back, does the same, so the camera is not left stopped
                // behind a dismissed dialog.
                android.content.DialogInterface.OnCancelListener onCancelListener = (d) -> {
                    controller.start();
                    updateButtons(CameraPreview.DEFAULT_BUTTON_STATE);
                };
                builder.setOnCancelListener(onCancelListener);
                return builder.create();

            default:
                return super.onCreateDialog(id, params);
        }
    }

    /**
     * Receives callbacks/events from the camera device
     */
    @Override
    public void onError(int errorCode, Camera camera) {
        // Any error other than the camera server dying shows the general error dialog, using a
        // resource alias with a built-in fallback string.
        if (errorCode != android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
            // Show error dialog to user
            String errorMessage = ResourceResolver.instance.getText(R.string.alias_global_usermsgerrorgeneral1_txt,
                    getString(R.string.global_usermsgerrorgeneral1));
            showErrorDialog(errorMessage, true);
        } else {
            // We just want to show the camera retry dialog instead of sending users off to a
            // different screen
            if (controller != null) {
                // A server death shows the retry dialog instead, but only once a controller exists
                // for its buttons to restart.
                showDialog(DIALOG_CAMERA_RETRY_ID);
            }
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            // Texts are set again on every showing, so each one reads the current resource values
            // rather than those from creation.
            case DIALOG_CAMERA_RETRY_ID:
                dialog.setTitle(
                        ResourceResolver.instance.getTextValue(R.string.alias_camera_usermsgerrortitlecameraretry_txt));
                ((AlertDialog)dialog)
                        .setMessage(ResourceResolver.instance.getTextValue(R.string.alias_camera_usermsgerrorcameraretry_txt));
                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt));
            // With no break, the retry case also runs the super call below.
            default:
                super.onPrepareDialog(id, dialog, args);
        }
    }

    /**
     * Helper used to flip the visibility of the camera preview and the last captured image.
     *
     * @param isImageVisible boolean, true if Image should be showing and false if Camera should be
     *            showing.
     */
    public final void showPreview(boolean isImageVisible) {
        // The still and the live view swap with INVISIBLE, so neither changes the layout size.
        if (isImageVisible) {
            // View the last captured image
            mPreviewImage.setVisibility(View.VISIBLE);
            mCameraPreviewLayout.setVisibility(View.INVISIBLE);
        } else {
            // Make sure we view the camera preview
            mPreviewImage.setVisibility(View.INVISIBLE);
            mCameraPreviewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_capture:
                // Each button logs its own analytics event before acting: 1701 capture, 1700
                // accept, 1702 retry.
                UiHelper.getLogSink().logEvent(1701);
                if (controller != null) {
                    this.capturePhoto();
                }
                break;

            // On accept callback
            case R.id.btn_accept:
                UiHelper.getLogSink().logEvent(1700);
                // Accept is enabled only in the preview state, which the capture callback enters
                // after setting mImageBytes.
                savedFileName = UiHelper.saveImageToFiles(mImageBytes);
                Intent intent = new Intent();
                intent.putExtra("IMAGE_FILE_NAME",savedFileName);
                // The result carries code 1 and the saved name under IMAGE_FILE_NAME.
                setResult(1, intent);
                finish();
                break;

            case R.id.btn_retry:
                UiHelper.getLogSink().logEvent(1702);
                // The buttons and live view are restored before controller.start() is called.
                updateButtons(CameraPreview.DEFAULT_BUTTON_STATE);
                showPreview(false);
                controller.start();
                break;
            default:
                // Views not handled here go to the shared springboard click handler.
                new SpringboardClickListener(this).onClick(v);
        }
    }

    // ----- Life cycle events
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before any content view is set, so the title and
        // fullscreen flags come before super.onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware camera key captures only while the capture button is enabled, without
            // the null-controller check the capture button makes.
            case KeyEvent.KEYCODE_CAMERA:
                if (mCaptureButton.isEnabled()) {
                    capturePhoto();
                }
                return true;
            // The focus key is consumed and does nothing, so it never reaches the default
            // handling.
            case KeyEvent.KEYCODE_FOCUS:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here releases the camera while the screen is not in front.
        controller.stop();
        // Finishing on pause closes the screen whenever it leaves the foreground, discarding any
        // photo not yet accepted.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the live view, including the first time after onAfterCreate.
        controller.start();
    }

}
