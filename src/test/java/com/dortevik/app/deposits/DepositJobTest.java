/*
 * Makes a check deposit end to end by each capture path the content's flags select, then reads the
 * last deposit the bank stored. Each test opens the deposit form with an amount, fills the front
 * and back image rows and submits through the confirmation screen. The shared helpers keep that
 * order, and each one ends on the form it started from. The phone camera and Alvetec paths rely on
 * the PhotographingCamera shadow, registered in the class's Config, to hand the app a usable photo
 * when a picture is taken.
 */
package com.dortevik.app.deposits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.dortevik.app.alvetec.activity.AlvetecCameraActivity;
import com.dortevik.app.alvetec.activity.AlvetecCameraInstructionActivity;
import com.dortevik.app.alvetec.view.AlvetecCameraOverlay;
import com.dortevik.app.check.CameraPreview;
import com.dortevik.app.check.ViewImageActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.deposits.activity.ConfirmDepositActivity;
import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;

import bank.DepositServices;

/**
 * A mobile check deposit: amount, both sides of the check, the account, the confirmation; by each check-capture path that
 * the content's flags choose: MiSnap (the seed's), the phone's camera screen (with a retake of a taken side) and Alvetec.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DepositJobTest.PhotographingCamera.class})
public class DepositJobTest {

    @Test
    public void aCheckTakenWithMiSnapIsDepositedAndConfirmed() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openDepositForm(app, "100.00");
            // With MiSnap, pressing each image row fills that side with no camera screen driven by
            // the test; settle lets each capture finish before the next press.
            app.press("clickable_view");
            app.settle();
            app.press("clickable_view@2");
            app.settle();
            submit(app, "$100.00");
            // lastDeposit also checks the account and that both images are non-empty.
            DepositServices.Deposit deposit = lastDeposit(app);
            assertEquals(new BigDecimal("100.00"), deposit.amount);
        }
    }

    @Test
    public void thePhoneCameraCapturesAndATakenSideCanBeRetaken() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // MiSnap is turned off, so the image rows open the phone's camera screen.
            app.setFlag("is_misnap_enabled", false);
            openDepositForm(app, "75.00");
            captureWithCamera(app, "clickable_view");
            // The front's colour slot is kept to prove that the retake replaces it.
            String firstFront = ((CreateDepositActivity) app.current).frontColorSlot;
            // the front again: the picture taken, with a retake
            app.press("clickable_view");
            // Pressing a side that is already taken shows the picture instead of the camera;
            // Retake opens the camera itself, so no row is pressed next.
            assertTrue(app.waitFor(() -> app.current instanceof ViewImageActivity, 10000));
            app.pressText("Retake");
            captureWithCamera(app, null);
            assertNotEquals(firstFront, ((CreateDepositActivity) app.current).frontColorSlot);
            captureWithCamera(app, "clickable_view@2");
            submit(app, "$75.00");
            assertEquals(new BigDecimal("75.00"), lastDeposit(app).amount);
        }
    }

    @Test
    public void alvetecCapturesBothImagesOfEachSide() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // With the Alvetec flag on, each image row opens Alvetec's instructions first.
            app.setFlag("is_alvetec_enabled", true);
            openDepositForm(app, "60.00");
            captureWithAlvetec(app, "clickable_view");
            captureWithAlvetec(app, "clickable_view@2");
            submit(app, "$60.00");
            DepositServices.Deposit deposit = lastDeposit(app);
            assertEquals(new BigDecimal("60.00"), deposit.amount);
            assertFalse("the black and white front, and its colour copy", Arrays.equals(deposit.front, deposit.frontColor));
            // The back likewise carries a black and white image and a colour copy that differs
            // from it.
            assertFalse(Arrays.equals(deposit.back, deposit.backColor));
        }
    }

    // Logs in through the springboard, opens the form from the dashboard's first parallax button
    // and types the amount, leaving the form current.
    private static void openDepositForm(AppDriver app, String amount) {
        app.launchToSpringboard();
        app.logIn("Deposit", "jsmith", "Passw0rd!");
        assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Deposits"), 20000));
        app.settle();
        app.press("parallax_button_1");
        assertTrue(app.waitFor(() -> app.current instanceof CreateDepositActivity, 10000));
        app.settle();
        app.type("currency", amount);
    }

    /** Takes one side with the phone's camera screen (pressing the image row first, unless null) and accepts it. */
    private static void captureWithCamera(AppDriver app, String imageRow) {
        if (imageRow != null) {
            app.press(imageRow);
        }
        // The camera screen opens either from the row or from Retake, so the same wait serves
        // both.
        assertTrue(app.waitFor(() -> app.current instanceof CameraPreview, 10000));
        app.settle();
        app.press("btn_capture");
        // Waiting for accept to be enabled covers the time the captured picture takes to reach the
        // screen.
        assertTrue(app.waitFor(() -> app.view("btn_accept").isEnabled(), 10000));
        app.press("btn_accept");
        assertTrue(app.waitFor(() -> app.current instanceof CreateDepositActivity, 10000));
        app.settle();
    }

    /**
     * Takes one side of the check with the Alvetec camera: its instructions, a tap into the frame (manual mode), the
     * picture, a lighter black and white copy by the slider, and accept.
     */
    private static void captureWithAlvetec(AppDriver app, String imageRow) {
        app.press(imageRow);
        assertTrue(app.waitFor(() -> app.current instanceof AlvetecCameraInstructionActivity, 10000));
        app.press("buttonContinue");
        // The overlay field is awaited as non-null because the steps below use it.
        assertTrue(app.waitFor(() -> app.current instanceof AlvetecCameraActivity && ((AlvetecCameraActivity) app.current).overlay != null, 10000));
        AlvetecCameraActivity camera = (AlvetecCameraActivity) app.current;
        // A checked switch is the automatic mode; one press gives tap-to-capture, and an unchecked
        // switch is left as it is.
        if (((ToggleButton) app.view("switchCameraMode")).isChecked()) {
            app.press("switchCameraMode"); // tap to capture
        }
        AlvetecCameraOverlay overlay = camera.overlay;
        // the screen draws the frame the user taps into
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        // A tap at the middle of the frame starts the capture.
        tap(overlay, 0.5f);
        // Idling two seconds of main looper time runs what the tap posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric's camera does not focus by itself, so the test delivers a successful focus
        // to the callback the app registered.
        shadowOf(camera.cameraPreview.camera).invokeAutoFocusCallback(true, camera.cameraPreview.camera);
        // The colour image together with an enabled accept marks the picture as processed; up to
        // 30000 is allowed for it.
        assertTrue(app.waitFor(() -> camera.colorImage != null && camera.acceptButton.isEnabled(), 30000));
        // The array and b are kept so that the reprocessing the slider causes can be detected.
        byte[] firstBw = camera.bwImage;
        int automatic = camera.imageProcessor.b;

        // A tap at 90% across the slider moves it well away from where the automatic value left
        // it.
        tap(camera.brightnessSlider, 0.9f);
        // Reference inequality: a new array means the black and white copy was made again.
        assertTrue(app.waitFor(() -> camera.bwImage != firstBw && camera.acceptButton.isEnabled(), 30000));
        // After the slider moves, the processor's b matches the slider's progress and differs from
        // the value held before.
        assertEquals(camera.brightnessSlider.getProgress(), camera.imageProcessor.b);
        assertNotEquals(automatic, camera.imageProcessor.b);
        app.press("buttonAccept");
        assertTrue(app.waitFor(() -> app.current instanceof CreateDepositActivity, 10000));
        app.settle();
    }

    private static void tap(View view, float across) {
        // For example, a 600-wide view tapped at 0.9 gets x = 540; y is always the vertical
        // middle.
        float x = view.getWidth() * across;
        float y = view.getHeight() / 2f;
        // Down and up share the point and a down time of 0, with the up 10 ms later, so the view
        // sees a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the handlers the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the account on the deposit form, confirms the amount and submits; the dashboard shows the bank's answer. */
    private static void submit(AppDriver app, String amount) {
        // This account row is account 1000123456, which lastDeposit expects.
        app.pressItem("value", "Everyday Checking (....3456)");
        app.press("nextbtn");
        assertTrue(app.waitFor(() -> app.current instanceof ConfirmDepositActivity, 10000));
        app.settle();
        // The confirmation screen must show the amount exactly as formatted, such as $75.00.
        assertTrue(app.texts().contains(amount));
        app.press("btn_submit");
        // The dashboard's message is matched by its start, so any text after the amount sentence
        // does not matter.
        assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().stream()
                .anyMatch(text -> text.startsWith("Your deposit of " + amount + " was received.")), 20000));
    }

    /** The phone's camera photographs a check on a dark table (Robolectric's own camera hands back an empty picture). */
    @Implements(Camera.class)
    public static class PhotographingCamera extends ShadowCamera {
        /**
         * The Camera this shadow belongs to, handed back to the app with the picture.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A 1280 by 960 frame with a white 960 by 520 rectangle centred on dark grey: 160
            // pixels of margin left and right, 220 above and below.
            Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            canvas.drawColor(Color.DKGRAY);
            Paint check = new Paint();
            check.setColor(Color.WHITE);
            canvas.drawRect(160, 220, 1120, 740, check);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 90; only the jpeg callback is called, so shutter and raw are never
            // used, and a null jpeg callback would throw.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    private static DepositServices.Deposit lastDeposit(AppDriver app) {
        // The last entry in the bank's deposit list is taken as the one just made; an empty list
        // would fail at index -1.
        DepositServices.Deposit deposit = app.server.bank().deposits.get(app.server.bank().deposits.size() - 1);
        assertEquals("1000123456", deposit.account.number);
        assertTrue(deposit.front.length > 0 && deposit.back.length > 0);
        return deposit;
    }
}
