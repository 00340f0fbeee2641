/*
 * Holds the shared state for a deposit's check images: crop rectangles for front and back in
 * integer and float form, three error tables, a pending-object list, a front flag and raw image
 * bytes. The constructor fills the connection, front-image and back-image tables, each mapping a
 * code string to display text, so callers look up the text by the code they receive.
 * clearFrontImage empties the pending list under a lock on this object and deletes the stored
 * front files, reporting any exception instead of throwing it. A shared instance lives in
 * SingletonHolder.
 */
package app.deposit.cache;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dortevik.App;

import app.crash.CrashReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Holds deposit image state and the error descriptions for deposits.
 */
public class DepositImageState {
    /**
     * All four crop fields start null and are never set in this class, so readers must handle
     * null.
     */
    public Rect frontCropRect = null;
    public Rect backCropRect = null;

    public RectF frontRectF = null;
    public RectF backRectF = null;

    /**
     * Each registry maps a code string to display text, and the same code can appear in several
     * registries with different text; SystemError, for example, is in all three.
     */
    public ErrorRegistry connectionErrors;
    public ErrorRegistry frontErrors;
    public ErrorRegistry backErrors;

    public ObjectList pendingObjects;

    public boolean hasFront;

    public byte imageData[];

    public DepositImageState() {
        connectionErrors = new ErrorRegistry();
        // The last argument is 1 for most failures, 0 for warnings and usability problems, and 2
        // for entries with blank text. ErrorEntry keeps neither it nor the title, so only the
        // message can be read later.
        connectionErrors.addError("URLConnectionError", "Connection Error",  "",  1);
        connectionErrors.addError("KeyValidation", "Validation Error", "",  1);
        connectionErrors.addError("InputValidation", "Validation Error", "",  1);
        connectionErrors.addError("PreProcessing", "Image Error", "A system error has occurred.",  1);
        connectionErrors.addError("Database", "Validation Error", "A system error has occurred.",  1);
        connectionErrors.addError("SystemError", "System Error", "A system error has occurred.",  1);
        connectionErrors.addError("DepositID", "", "",  2);
        connectionErrors.addError("DepositDisposition", "", "",  2);

        // The four IQ entries carry the image-quality outcomes in the connection table: front
        // error, front warning (code 0), back error, and combined front-and-back error.
        connectionErrors.addError("IQFrontError", "Front Image Quality Error", "There are errors with the front image."
                                                                     + "  Please take a new photo of the front and re-submit your deposit.",
                                  1);
        connectionErrors.addError("IQFrontWarning", "Front Image Quality Warning", "There are warnings with the front image."
                                                                       + "  Please review the image, taking a new photo of the check if necessary."
                                                                       + " and re-submit your deposit.",
                                  0);

        connectionErrors.addError("IQBackError", "Back Image Quality Error", "There are errors with the back image."
                                                                    + "  Please take a new photo of the back and re-submit your deposit.",
                                  1);

        connectionErrors.addError("IQError", "Image Quality Errors", "There are errors with the front and back images."
                                                                   + "  Please take new photos and re-submit your deposit.",
                                  1);

        // The front and back tables share most keys but not all. The recognition failure is
        // FrontRecognition here and Recognition in the back table; SpotNoise and the usability
        // checks exist only for the front; OutOfScale and RearEndorsement exist only for the back.
        frontErrors = new ErrorRegistry();
        frontErrors.addError("NoError", "No Errors", "",  2);
        frontErrors.addError("FrontRecognition", "General Recognition Error", "The front image was not recognized as a" + " check document.",  1);
        frontErrors.addError("FoldedCorners", "Folded Corners", "The front image appears to have folded or torn corners.",  1);
        frontErrors.addError("ExcessSkew", "Excess Skew", "The front image appears to be skewed.",  1);
        frontErrors.addError("TooDark", "Image Too Dark", "The front image is too dark.",  1);
        frontErrors.addError("TooLight", "Image Too Light", "The front image is too light.",  1);
        frontErrors.addError("BelowMinSize", "Below Minimum Size", "The front image is below the minimum file size.",  1);
        frontErrors.addError("AboveMaxSize", "Above Maximum Size", "The front image is above the maximum file size.",  1);
        frontErrors.addError("UndersizedImage", "Image Too Small", "The front image is too small in width and/or height.",  1);
        frontErrors.addError("OversizedImage", "Image Too Large", "The front image is too large in width and/or height.",  1);
        frontErrors.addError("SpotNoise", "Excess Spot Noise", "The front image has excess spot noise.",  1);
        frontErrors.addError("CropError", "Cropping Error", "The front image is not properly cropped."
                                                   + " Use a solid colored contrasting surface for best results.",
                             1);
        frontErrors.addError("OutOfFocus", "Out of Focus", "The front image is out of focus.",  1);
        frontErrors.addError("MICRLocate", "MICR Codeline Not Found", "The MICR numbers along the bottom of the"
                                                             + " check image could not be located.",
                             1);
        frontErrors.addError("SystemError", "System Error", "Please check logs",  1);

        // The five usability entries use code 0, unlike the image defects above, which use 1.
        frontErrors.addError("DateUsability", "Date Missing", "The check date could not be located on the image.",
                             0);
        frontErrors.addError("SignatureUsability", "Signature Missing", "The signature could not be located on the image.",
                             0);
        frontErrors.addError("PayeeUsability", "Payee Name Missing", "The payee name could not be located on the image.",
                             0);
        frontErrors.addError("PayorUsability", "Payor Name Missing", "The payor name could not be located on the image.",
                             0);
        frontErrors.addError("MICRUsability", "MICR Codeline Unreadable", "The MICR numbers along the bottom of" + " the check image could not be read.",
                             0);

        backErrors = new ErrorRegistry();
        backErrors.addError("NoError", "No Errors", "",  2);
        backErrors.addError("Recognition", "General Recognition Error", "The back image was not recognized as a" + " check document.",
                            1);
        backErrors.addError("FoldedCorners", "Folded Corners", "The back image appears to have folded or torn corners.",  1);
        backErrors.addError("ExcessSkew", "Excess Skew", "The back image appears to be skewed.",  1);
        backErrors.addError("TooDark", "Image Too Dark", "The back image is too dark.",  1);
        backErrors.addError("TooLight", "Image Too Light", "The back image is too light.",  1);
        backErrors.addError("BelowMinSize", "Below Minimum Size", "The back image is below the minimum file size.",  1);
        backErrors.addError("AboveMaxSize", "Above Maximum Size", "The back image is above the maximum file size.",  1);
        backErrors.addError("UndersizedImage", "Image Too Small", "The back image is too small in width and/or height.",  1);
        backErrors.addError("OversizedImage", "Image Too Large", "The back image is too large in width and/or height.",  1);
        backErrors.addError("OutOfScale", "Back Image Not in Scale", "The back image is a different size than the front."
                                                            + " One or the other is improperly cropped."
                                                            + " Please review each and retake photos to correct.",
                            1);
        backErrors.addError("CropError", "Cropping Error", "The back image is not properly cropped."
                                                  + " Use a solid colored contrasting surface for best results.",
                            1);
        backErrors.addError("OutOfFocus", "Out of Focus", "The back image is out of focus.",  1);
        // This is the same key as in the front table, but here its text asks the user to flip the
        // check over.
        backErrors.addError("MICRLocate", "Wrong Side", "This appears to be a front check image, please flip the check over.",
                            1);
        backErrors.addError("RearEndorsement", "Missing Endorsement", "The endorsement on the back of the check appears to be missing or incomplete.",
                            1);
        backErrors.addError("SystemError", "System Error", "Please check logs",  1);

        new ArrayList<>();
        pendingObjects = new ObjectList();
        new ArrayList<>();
    }

    /**
     * Only the pending list and the two front files are touched; the crop rectangles, hasFront and
     * imageData keep their values.
     */
    public void clearFrontImage() {
        try    {
            // The context comes from the application singleton, so no activity is needed; if that
            // singleton is null, the resulting exception is caught below.
            Context ctx = App.sharedInstance.getApplicationContext();
            // The clear is synchronized on this object so it cannot interleave with other code
            // that locks the same instance; the file deletes stay outside the lock.
            synchronized (this) {
                new Rect();
                pendingObjects.items.clear();
            }

            // deleteFile works in the app's private storage and returns false instead of throwing
            // when the file is missing, so clearing twice does not fail.
            ctx.deleteFile("front.png");
            ctx.deleteFile("front_color.jpg");
        }
        catch (Exception e){
            // The report is tagged with this class's name under a fixed label, so crash reports
            // show where the failure happened.
            Map<String,String> custom = Collections.singletonMap("Exception clearFrontImage ", DepositImageState.class.getCanonicalName());
            CrashReporter.report(e, custom);
        }
    }


    /**
     * The instance is built when SingletonHolder is first initialized, which the JVM does once
     * under its class-initialization lock. The field is public and not final, so it can be
     * replaced.
     */
    public static class SingletonHolder {
        public static DepositImageState instance = new DepositImageState();
    }

}
