/*
 * Shows the front and back images of a deposited check held in a DepositRecord, taken from the
 * intent on a fresh start or from saved state. If the record already has both base64 images they
 * are decoded and shown; otherwise a CheckImageRequest runs and its JSON fields F and B fill the
 * record before showImages runs. showImages applies the chosen orientation, fills both views and
 * enables tap-to-flip only when a back bitmap exists. The record, bitmap holders and byte holders
 * are saved and restored across recreation, a result for request code 7608 fills the images from
 * the encoded holders, and onDestroy releases the holders when finishing and clears Glide's memory
 * cache.
 */
package com.dortevik.app.check;

import app.crash.CrashReporter;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.image.ImageLoader;
import app.model.transaction.DepositRecord;
import app.navigation.BaseActivity;
import app.navigation.SpringboardClickListener;
import app.requests.CheckImageRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.common.CloseableRef;
import app.common.OptionalValue;

import com.dortevik.firstunited.R;

import com.bumptech.glide.Glide;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Actions;

/**
 * The {@link CheckImageActivity} displays the front and back images of a deposited check;
 * tapping the images flips between the two sides.
 */
public class CheckImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Carries the check images as base64 strings in frontImage and backImage, filled in by the
     * request when missing.
     */
    public DepositRecord transaction;
    public ViewFlipper viewFlipper;
    public ImageView frontImage;
    public ImageView backImage;
    /**
     * Set to landscape on create, saved and restored with the state, and applied each time the
     * images are shown.
     */
    public int defaultOrientation;
    public TextView instructionsText;
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    /**
     * These holders are only ever set from restored state; onDestroy releases them when the
     * activity is finishing.
     */
    public CloseableRef<Bitmap> frontBitmapHolder;
    public CloseableRef<Bitmap> backBitmapHolder;
    public CloseableRef<byte[]> encodedFrontHolder;
    public CloseableRef<byte[]> encodedBackHolder;

    public final void showImages() {

        // Orientation is requested only here, so the screen turns once there are images to show.
        setRequestedOrientation(defaultOrientation);
        // A missing record or side gives a null bitmap, which clears that view instead of keeping
        // the placeholder.
        Bitmap frontBytes = transaction != null && transaction.frontImage != null ? UiHelper.decodeBase64Bitmap(transaction.frontImage) : null;
        frontBitmap = frontBytes;
        Bitmap backBytes = transaction != null && transaction.backImage != null ? UiHelper.decodeBase64Bitmap(transaction.backImage) : null;
        backBitmap = backBytes;

        frontImage.setImageBitmap(frontBitmap);
        backImage.setImageBitmap(backBitmap);

        viewFlipper.setInAnimation(this, R.anim.grow_from_middle);
        viewFlipper.setOutAnimation(this, R.anim.shrink_to_middle);
        // Tapping flips only when a back image exists; with only a front image the listener is
        // removed and the flip hint hidden.
        viewFlipper.setOnClickListener(backBitmap != null ? this:null);

        instructionsText.setVisibility(backBitmap != null ? View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        UiHelper.setupActionBar(this,
                ResourceResolver.instance.getTextValue(R.string.alias_checkimage_screen_title_txt), false);

        setContentView(R.layout.activity_check_image);

        instructionsText = findViewById(R.id.instructions);
        instructionsText.setText(
                ResourceResolver.instance.getTextValue(R.string.alias_checkimage_instructionalimageflip_txt));
        // Hidden until showImages decides whether flipping is possible.
        instructionsText.setVisibility(View.INVISIBLE);

        viewFlipper = findViewById(R.id.view_flipper);
        frontImage = findViewById(R.id.check_image_front);
        ImageLoader imageLoader = new ImageLoader();
        // Both sides show the same placeholder image until real bitmaps replace it.
        imageLoader.loadImage(frontImage, R.string.alias_global_listviewcheckimage_img);

        backImage = findViewById(R.id.check_image_back);
        new ImageLoader().loadImage(backImage, R.string.alias_global_listviewcheckimage_img);

        // A fresh start takes the transaction from the intent, a recreated activity from its saved
        // state; both show the images it has or ask for them, joining a request still running.
        if (savedInstanceState == null || savedInstanceState.getSerializable("TRANSACTION") != null) {
            // Landscape is chosen only on this path; a restore reads the saved value instead.
            defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            // Get Check Images by using the id of the deposit transaction
            transaction = (DepositRecord) (savedInstanceState == null
                    ? getIntent().getSerializableExtra("com.dortevik.extra.TRANSACTION")
                    : savedInstanceState.getSerializable("TRANSACTION"));
            if (transaction != null) {
                // Both sides must be present; if either is missing, both are requested again.
                if (transaction.frontImage != null && transaction.backImage != null) {
                    showImages();
                } else {
                    // The request carries two empty optionals and the record id.
                    CheckImageRequest checkImageRequest = new CheckImageRequest(
                            new OptionalValue<>(null),
                           new OptionalValue<>(null),transaction.id);
                    // bindToLifecycle ends the subscription with the activity's lifecycle, so a
                    // late response does not reach a destroyed screen.
                    callManager.getOrRunCall(checkImageRequest, true, null).compose(bindToLifecycle())
                            .subscribe((response) -> {
                                // Non-success responses are ignored, leaving the placeholders.
                                if (response.isSuccess()) {
                                    JSONObject json=null;
                                    try {
                                        // A body that is not JSON is reported and handling stops
                                        // here.
                                        json = new JSONObject(response.getBody());
                                    }catch (JSONException ex){
                                        CrashReporter.report(ex, Collections.singletonMap("Exception doGetRxEncodedImages ",CheckImageActivity.class.getCanonicalName()));
                                        ex.printStackTrace();
                                        return;
                                    }
                                    try {

                                        // getString throws when a key is missing: with F present
                                        // but no B, frontImage is set, backImage stays as it was,
                                        // and showImages is skipped after the report.
                                        this.transaction.frontImage=json.getString("F");
                                        this.transaction.backImage=json.getString("B");
                                        showImages();
                                    }catch (JSONException ex){
                                        CrashReporter.report(ex, Collections.singletonMap("Exception doGetRxEncodedImages ",CheckImageActivity.class.getCanonicalName()));

                                    }
                                }
                            }, Actions.empty()); // a failed call is ignored too, and the placeholders stay
                }

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Holders are released only when finishing, since on recreation they were written to the
        // saved state and are read back by onRestoreInstanceState.
        if (isFinishing() && encodedFrontHolder != null) {
            this.encodedFrontHolder.release();
        }
        if (isFinishing() && encodedBackHolder != null) {
            this.encodedBackHolder.release();
        }
        if (isFinishing() && frontBitmapHolder != null) {
            this.frontBitmapHolder.release();
        }
        if (isFinishing() && backBitmapHolder != null) {
            this.backBitmapHolder.release();
        }
        // Clear the image cache held in memory
        Glide imageCache = Glide.get((Context) this);
        // Glide's in-memory cache is dropped every time the activity is destroyed, finishing or
        // not.
        imageCache.clearMemory();
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle data) {
        super.onCallStartedExtras(requestCode, resultCode, data);
        // Only request code 7608 is handled: result 200 fills the images, 201 shows an error, and
        // other result codes do nothing.
        switch (requestCode) {

            case 7608:
                switch (resultCode) {
                    case 200: {
                        // encode the received images and add them to the transaction
                        try {
                            // The bytes are taken and the holder released at once; null bytes
                            // leave the front side as it was.
                            byte[] frontBytes = this.encodedFrontHolder.get();
                            this.encodedFrontHolder.release();
                            if (frontBytes != null) {
                                // Flag 0 is Base64.DEFAULT, which wraps the output in lines of 76
                                // characters.
                                this.transaction.frontImage = android.util.Base64.encodeToString(frontBytes, 0);
                                // The sampled bitmap is shown, and a restored holder also receives
                                // it so the next save keeps it.
                                frontBitmap = UiHelper.decodeSampledBitmap(frontBytes);
                                if (frontBitmapHolder != null) {
                                    frontBitmapHolder.set(frontBitmap);
                                }
                            }
                        } catch(CloseableRef.AccessException ex) {
                            CrashReporter.report(ex, Collections.singletonMap("Exception onReceiveResult ",
                                    CheckImageActivity.class.getCanonicalName()));
                            return;
                        }

                        try {
                            byte[] backBytes = encodedBackHolder.get();
                            encodedBackHolder.release();
                            if (backBytes != null) {
                                transaction.backImage = android.util.Base64.encodeToString(backBytes, 0);
                                backBitmap = UiHelper.decodeSampledBitmap(backBytes);
                                if (backBitmapHolder != null) {
                                    backBitmapHolder.set(backBitmap);
                                }
                            }
                        } catch(CloseableRef.AccessException ex) {
                            CrashReporter.report(ex, Collections.singletonMap("Exception onReceiveResult ",
                                    CheckImageActivity.class.getCanonicalName()));
                            return;
                        }

                        // Show Images
                        showImages();
                        break;
                    }

                    // Display error message upon failure to load a check image
                    case 201: {
                        // The error text arrives in the result bundle under EXTRA_TEXT.
                        String errorMessage = data.getString("android.intent.extra.TEXT");
                        showErrorDialog(errorMessage, true);
                        break;
                    }
                }
                break;

            default:
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_flipper:
                UiHelper.getLogSink().logEvent(1703);
                // Each tap advances the flipper to its next child, using the grow and shrink
                // animations set in showImages.
                viewFlipper.showNext();
                break;
            default:
                new SpringboardClickListener(this).onClick(v);
                break;
        }
    }

    // Persistence

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads back the same keys that onSaveInstanceState writes.
        transaction = (DepositRecord) savedInstanceState.getSerializable("TRANSACTION");

        frontBitmapHolder = savedInstanceState.getParcelable("com.dortevik.extra.BITMAP_ONE");
        // get is called on each restored holder; the bitmaps it yields are shown below if either
        // is non-null.
        frontBitmap = frontBitmapHolder.get();

        backBitmapHolder = savedInstanceState.getParcelable("com.dortevik.extra.BITMAP_TWO");
        backBitmap = backBitmapHolder.get();

        encodedFrontHolder = savedInstanceState.getParcelable("com.dortevik.extra.ENCODED_BITMAP_ONE");
        // The encoded holders are null here if none were saved.
        encodedBackHolder = savedInstanceState.getParcelable("com.dortevik.extra.ENCODED_BITMAP_TWO");

        defaultOrientation = savedInstanceState.getInt("com.dortevik.extra.DEFAULT_ORIENTATION");

        // With both bitmaps null nothing is shown, leaving what onAfterCreate set up.
        if (frontBitmap != null || backBitmap != null) {
            showImages();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("TRANSACTION", transaction);
        // Without a holder, the current bitmap, possibly null, is wrapped in a new OptionalValue
        // so the restore side always finds a parcelable to call get on.
        outState.putParcelable("com.dortevik.extra.BITMAP_ONE", (frontBitmapHolder == null) ? new OptionalValue<>(frontBitmap) : frontBitmapHolder);
        outState.putParcelable("com.dortevik.extra.BITMAP_TWO", (backBitmapHolder == null) ? new OptionalValue<>(backBitmap) : backBitmapHolder);
        outState.putParcelable("com.dortevik.extra.ENCODED_BITMAP_ONE", encodedFrontHolder);
        outState.putParcelable("com.dortevik.extra.ENCODED_BITMAP_TWO", encodedBackHolder);

        // Saved so the restored screen keeps the chosen orientation.
        outState.putInt("com.dortevik.extra.DEFAULT_ORIENTATION", defaultOrientation);
    }
}
