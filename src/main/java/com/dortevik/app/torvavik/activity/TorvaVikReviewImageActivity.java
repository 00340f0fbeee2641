/*
 * Downloads and shows the picture attached to a payment. On a fresh start, onAfterCreate records
 * the requested orientation, forces portrait and sends a PaymentPictureRequest for the id in the
 * intent extra "com.dortevik.extra.ID". The response arrives in onCallStartedExtras under call id
 * 8: status 201 shows an error, and status 200 stores the image file name and calls displayImage.
 * displayImage restores the recorded orientation, loads and compresses the file and shows it with
 * Glide. The file name and orientation are saved across recreation, so a restored instance redraws
 * the image without sending the request again.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.requests.PaymentPictureRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

public class TorvaVikReviewImageActivity extends BaseActivity
{
    /**
     * Assigned in onAfterCreate; displayImage uses both, so it must not run before that method has
     * set them.
     */
    public TextView instructionsView;
    public ImageView checkImageView;

    /**
     * Path of the downloaded picture. It stays null until call 8 succeeds and is written to and
     * read from the saved state.
     */
    public String imageFileName;
    /**
     * Orientation that was requested before portrait was forced. displayImage puts it back once
     * the image is ready.
     */
    public int defaultOrientation;

    @Override
    public void onCallStartedExtras(int callId, int status, Bundle extras)
    {
        super.onCallStartedExtras(callId, status, extras);
        // Only call id 8 is handled here. Any other id, and any status other than 200 or 201, gets
        // no further action after the super call.
        switch (callId)
        {
            // Payment picture download
            case 8:
            {
                switch (status)
                {
                    case 201:
                    {
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), true);
                        break;
                    }
                    case 200:
                    {
                        // The response key contains "intent." but the saved-state key in
                        // onSaveInstanceState does not, so the two keys are distinct.
                        imageFileName = extras.getString("com.dortevik.intent.extra.IMAGE_FILE_NAME");
                        displayImage();
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState)
    {
        // Set content view
        setContentView(R.layout.activity_allied_billpay_review_check);

        // Create header views
        instructionsView = findViewById(R.id.instructions);

        // Get form views
        checkImageView = findViewById(R.id.check_image);

        // Runs only on first creation. On recreation the request is not sent again and the
        // orientation is not captured again; onRestoreInstanceState supplies both values. If
        // recreation happens before the response arrives, the restored file name is null and no
        // image is shown.
        if (savedInstanceState == null)
        {
            // Save initial orientation
            defaultOrientation = getRequestedOrientation();
            // Force portrait orientation to show image
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Download the image
            callManager.send(false, new PaymentPictureRequest(getIntent().getStringExtra("com.dortevik.extra.ID")), false);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore image file name
        imageFileName = savedInstanceState.getString("com.dortevik.extra.IMAGE_FILE_NAME");
        // Restoring this value matters because reading getRequestedOrientation at this point would
        // return the forced portrait, not the original setting.
        defaultOrientation = savedInstanceState.getInt("com.dortevik.extra.DEFAULT_ORIENTATION");

        // Display image
        if (imageFileName != null)
        {
            displayImage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save image file name and orientation
        outState.putString("com.dortevik.extra.IMAGE_FILE_NAME", imageFileName);
        outState.putInt("com.dortevik.extra.DEFAULT_ORIENTATION", defaultOrientation);
    }

    /**
     * Order matters: the orientation is released before loading. The bitmap is read from
     * imageFileName and compressed on the calling thread, because those calls are evaluated before
     * Glide receives their result.
     */
    public final void displayImage()
    {
        // Restore default orientation
        setRequestedOrientation(defaultOrientation);

        // Compress and display the image
        Glide.with(this)
                .asBitmap()
                .load(UiHelper.compressBitmapToJpeg(UiHelper.loadBitmapFromFile(imageFileName)))
                .into(checkImageView);

        // Set instructions
        instructionsView.setText(ResourceResolver.instance.getString(R.string.alias_allied_billpay_review_checkimage_txt));
    }
}
