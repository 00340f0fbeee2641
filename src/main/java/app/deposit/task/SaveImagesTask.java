/*
 * Writes the color and black-and-white image bytes from an intent to files on a background thread,
 * then passes each saved name to the deposit activity. onPreExecute clears front-image state on
 * the UI thread first. onPostExecute runs only after doInBackground returns, so the two name
 * fields written in the background are read once that work has finished.
 */
package app.deposit.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.dortevik.app.deposits.activity.CreateDepositActivity;

import app.ui.util.UiHelper;
import app.deposit.cache.DepositImageState;
import app.memory.MemoryUtils;
import app.crash.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

/**
 * Saves the color and black-and-white deposit images from a result intent.
 */
public class SaveImagesTask extends AsyncTask<Intent, Integer, Void> {
    /**
     * The activity is held weakly so the task does not keep a closed activity alive. If it has
     * been collected, get() returns null and the resulting exception is reported by the catch
     * below.
     */
    public WeakReference<CreateDepositActivity> activityRef;

    public DepositImageState depositState;
    public boolean isFront;

    public String bwImage, colorImage;

    public SaveImagesTask(CreateDepositActivity activity, DepositImageState state, boolean isFront) {
        this.isFront = isFront;
        activityRef = new WeakReference<>(activity);
        depositState = state;
    }

    @Override
    public void onPreExecute() {
        depositState.clearFrontImage();
    }


    @Override
    public Void doInBackground(Intent... intent) {
        try {
            // Only the first intent is read, so execute must be given at least one.
            byte[] colorBytes = intent[0].getByteArrayExtra("com.alvetec.deposit.image.color");
            colorImage = UiHelper.saveImageToFiles(colorBytes);
            byte[] bwBytes = intent[0].getByteArrayExtra("com.alvetec.deposit.image.bw");
            // If saving the color image throws, this line is skipped and bwImage stays null.
            bwImage = UiHelper.saveImageToFiles(bwBytes);
            MemoryUtils.collectGarbage();
        } catch (Exception e) {
            Map<String,String> custom = Collections.singletonMap("Exception doInBackground ", SaveImagesTask.class.getCanonicalName());
            CrashReporter.report(e, custom);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(final Void dummy) {
        try {
            if (bwImage != null) {
                // The second argument tells the slot which variant it gets: false for
                // black-and-white here, true for color below.
                activityRef.get().setSlotImage(isFront, false, bwImage);
            }
            if (colorImage != null) {
                activityRef.get().setSlotImage(isFront, true, colorImage);
            }

        } catch (Exception e) {
            Map<String,String> custom = Collections.singletonMap("Exception onPostExecute ",
                    SaveImagesTask.class.getCanonicalName());
            CrashReporter.report(e, custom);
            e.getMessage();
        }
    }
}
