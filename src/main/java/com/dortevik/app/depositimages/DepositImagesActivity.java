/*
 * Shows the images attached to one deposit in a vertical list. onAfterCreate reads the deposit
 * record and the formatted account id from the launching intent, then requests the images by the
 * record's depositKey. Results come in through onCallStartedExtras. Code 1 builds the list with a
 * header item in front of the returned items. Code 7605 with status 200 decodes a Base64 image,
 * writes it to a private file and opens AttachedImageActivity with that file name, while status
 * 201 shows the error text. openViewer passes the whole list, header included, to the viewer.
 */
package com.dortevik.app.depositimages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.deposit.DepositItem;
import app.model.transaction.DepositRecord;
import app.model.transactions.TransactionImage;
import app.ui.util.UiHelper;
import app.requests.DepositImagesRequest;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.core.ui.images.adapter.NavigationPolicy;

import com.dortevik.app.accountdetails.activity.AttachedImageActivity;
import com.dortevik.firstunited.R;

import app.crash.CrashReporter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

/**
 * Provides the ability to view all the deposited images
 */
public class DepositImagesActivity extends BaseActivity
{
    public static final String TAG = DepositImagesActivity.class.getCanonicalName();

    public RecyclerView recyclerView;

    public DepositRecord transaction;

    public ArrayList<DepositItem> images;

    public String accountIdFormatted;


    /**
     * Loads the Images
     *
     * @param aIntentResult request code
     * @param aResultCode 200 - success, 201 - error
     * @param aResultData bundle
     */
    @Override
    public void onCallStartedExtras(int aIntentResult, int aResultCode, Bundle aResultData)
    {
        super.onCallStartedExtras(aIntentResult, aResultCode, aResultData);
        // Runs before the switch, so progress dialogs close for every request code, including
        // codes this screen does not handle.
        dismissProgressDialogs();

        switch (aIntentResult)
        {
            case 1: {
                // The result bundle must carry the list under this key, because the header item is
                // inserted into it right after.
                ArrayList<DepositItem>
                      imagesList =
                      (ArrayList<DepositItem>) aResultData.getSerializable("extra_deposit_images_list");
                DepositItem depositImageWrapper = new DepositItem(transaction, accountIdFormatted);
                images = imagesList;
                // The header item takes index 0 and shifts the returned images down by one. For
                // example, three returned images become a list of four, with images at indexes 1
                // to 3.
                images.add(0, depositImageWrapper);
                // The layout manager and adapter are set again on every code 1 result, replacing
                // any earlier adapter.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                RecyclerView.Adapter adapter =
                      new NavigationPolicy(images, callManager, this);
                recyclerView.setAdapter(adapter);
                break;
            }
            // Only statuses 200 and 201 are handled. Any other status does nothing.
            case 7605: {
                switch (aResultCode)
                {
                    case 200: {
                        Bitmap bitmap;
                        TransactionImage transactionImage = (TransactionImage) aResultData.getSerializable("com.dortevik.intent.extra.IMAGE_FOR_TRANSACTION");
                        // The result must carry the image extra, or requireNonNull throws.
                        byte[] decodedString =
                              Base64.decode(Objects.requireNonNull(transactionImage).image, Base64.DEFAULT);
                        // decodeByteArray returns null for bytes it cannot decode. The compress
                        // call then throws inside the try, and the exception is reported by the
                        // catch below.
                        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                        // The name comes from the current epoch milliseconds, so a time of 1000
                        // gives "bitmap_1000.png". Two saves in the same millisecond share a name.
                        String imageFileName = "bitmap_" + new Date().getTime() + ".png";

                        try
                        {
                            FileOutputStream fileOutputStream;
                            // MODE_PRIVATE writes into the app's internal files directory and
                            // replaces any file with the same name.
                            fileOutputStream = openFileOutput(imageFileName, Context.MODE_PRIVATE);
                            try
                            {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                            }
                            finally
                            {
                                // The stream is closed even when compress throws. recycle is
                                // reached only after a successful write and close.
                                fileOutputStream.close();
                            }
                            bitmap.recycle();
                        }
                        catch (Exception e)
                        {
                            // Errors are reported tagged with this class's name. Execution then
                            // falls through, so the image screen still opens with the file name.
                            CrashReporter.report(e, Collections.singletonMap("Exception onReceiveResult ", TAG));
                            e.printStackTrace();
                        }

                        //Launch Image Screen
                        Intent intent = new Intent(this, AttachedImageActivity.class);
                        intent.putExtra("com.dortevik.extra.TRANSACTION_ID", transaction.id);
                        intent.putExtra("com.dortevik.extra.IMAGE_FILE_NAME", imageFileName);

                        startActivityForResult(intent, 2);
                        break;
                    }
                    case 201: {
                        // A 201 result carries its message in EXTRA_TEXT.
                        final String errorMsg = aResultData.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(errorMsg, false);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Retrieves the images
     *
     * @param savedInstanceState unused
     */
    @Override
    public void onAfterCreate(Bundle savedInstanceState)
    {
        // The record must be present, because its depositKey is read when the request is issued
        // below.
        transaction = (DepositRecord) getIntent().getSerializableExtra("com.dortevik.extra.DEPOSIT_IMAGES_TRANSACTION");
        accountIdFormatted = getIntent().getStringExtra("com.dortevik.extra.ACCOUNT_ID_FORMATTED");
        setContentView(R.layout.deposit_images_activity);
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlefontbatchdeposit_txt), false);
        recyclerView = findViewById(R.id.deposit_images_recycler_view);
        // The list and adapter are built only when a result with request code 1 arrives.
        callManager.executeCall(false, new DepositImagesRequest(transaction.depositKey), false);
    }


    /**
     * Opens the Viewer Activity on Click
     *
     * @param pos position of the image to show first
     */
    public void openViewer(final int pos)
    {
        // The list sent to the viewer still holds the header at index 0, so pos counts the header
        // as well.
        Intent i = new Intent(this, DepositImagesViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("deposit_image_view_list", images);
        bundle.putInt("deposit_image_view_position", pos);
        i.putExtras(bundle);

        startActivity(i);
    }
}
