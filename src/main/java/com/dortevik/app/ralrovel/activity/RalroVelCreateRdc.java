/*
 * Shows a merchant header and two image rows, one for a check and one for a bill, and turns the
 * captured files into a payment. Tapping a row opens a capture screen, or a preview of the current
 * image when one is already set; onActivityResult then writes the returned file name into the
 * widget. The done button combines the InvoiceStart extra with both widget values, builds the
 * Payment and starts RalroVelSubmitPayment. onDestroy saves the same builder into the shared
 * session, and setInitialLoad reads it back from there. setInitialLoad and onDestroy use
 * checkImage and billImage, so buildForm must have created them first.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.app.check.CameraPreview;
import com.dortevik.app.check.ViewImageActivity;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.firstunited.R;

import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.calronex.image.ImageInputWidget;
import app.core.widgets.form.validation.FieldValidator;

import e.f.f.j.payments.Payment;
import e.f.f.j.payments.PaymentMethod;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementPreferences;

/**
 * Screen to add payment details
 */
public class RalroVelCreateRdc extends FormActivity {

    // instance variables
    public String checkFilePath, billFilePath;
    /**
     * The widgets hold the file names used when building the payment. The path fields are set only
     * by setInitialLoad and onRestoreInstanceState, and a new capture arriving in onActivityResult
     * does not update them.
     */
    public ImageInputWidget<String> checkImage, billImage;

    @Override
    public void buildForm() {
        // Setup the view and find general views
        setContentView(R.layout.ralrovel_v2_default_form);
        // findViewById only finds views after setContentView has inflated the layout, so this
        // lookup must come after it.
        rowContainer = findViewById(R.id.entry_rows);
        final View contentView = findViewById(android.R.id.content);
        UiHelper.applyBackground(contentView);

        // setup action bar
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_create_payment_header_txt), false);

        // get merchant from intent
        final Statement merchant = (Statement) getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT);

        // load header
        final ViewGroup header = findViewById(R.id.header);
        // The launching intent must carry a Statement under EXTRA_MERCHANT, because name,
        // accountId, period and closed are read from it without a null check.
        header.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt));
        ((TextView) findViewById(R.id.merchant_name)).setText(merchant.name);
        ((TextView) findViewById(R.id.merchant_description)).setText(merchant.accountId);
        final ImageView merchantPhoto = findViewById(R.id.merchant_image);
        UiHelper.loadProfileImage(merchantPhoto,  merchant.period);
        final ImageView favoriteIcon = findViewById(R.id.favorite_icon);
        new ImageLoader().loadImage(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
        // The favorite icon is shown only when merchant.closed is true and is otherwise removed
        // from the layout with GONE.
        favoriteIcon.setVisibility(merchant.closed ? View.VISIBLE : View.GONE);

        // add rows to form
        checkImage = addTypedRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpayment_check_image_label_txt), "check_image", RowType.IMAGE_CAPTURE);
        // Both rows use RowType.IMAGE_CAPTURE, and "check_image" and "bill_image" are their keys.
        billImage = addTypedRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpayment_bill_image_label_txt), "bill_image", RowType.IMAGE_CAPTURE);

        // setup click listeners
        checkImage.setClickListener(view -> {

            UiHelper.getAnalytics().logEvent(2132);

            Intent intent;

            // When MiSnap is enabled, the check capture uses its intent for the front side.
            // Otherwise it uses CameraPreview with an instructions string.
            if (UiHelper.isMiSnapEnabled(ResourceResolver.instance)) {
                intent = UiHelper.createMiSnapIntent(this, "CheckFront");
            }
            else {
                intent = new Intent(this, CameraPreview.class);
                intent.putExtra("com.dortevik.app.EXTRA_INSTRUCTIONS_NAME", getString(R.string.alias_camera_check_instructions_txt));
            }

            Intent confirmIntent;
            // If a check image already exists, ViewImageActivity opens with that file and carries
            // the capture intent as a retake option. Without an image, the capture screen opens
            // directly.
            if (checkImage.getValue() != null) {
                confirmIntent = new Intent(this, ViewImageActivity.class);
                confirmIntent.putExtra("IMAGE_FILE_NAME", checkImage.getValue());
                confirmIntent.putExtra("com.dortevik.extra.RETAKE_INTENT", intent); // photo preview screen and start camera preview intents
            }
            else {
                confirmIntent = intent;
            }

            // the request code depends on the capture screen, not on the preview screen
            final boolean isCustom = intent.getComponent().getClassName().equals(CameraPreview.class.getCanonicalName());
            // For example, with MiSnap enabled and an existing image, the preview screen opens
            // under request code 103. The onActivityResult in this class has no case for 103, so
            // that result goes to the superclass.
            startActivityForResult(confirmIntent, isCustom ? 100 : 103);
        });
        checkImage.validators.add(new FieldValidator<String>() {
            @Override
            public boolean validate(String value) {
                return value == null;
            }

            @Override
            public void onIconClick(View v) {
                final ImageButton button = (ImageButton) v;
                checkImage.showError("");
            }
        });
        // The bill always uses CameraPreview and request code 101, whether or not a preview is
        // shown first.
        billImage.setClickListener(view -> {

            UiHelper.getAnalytics().logEvent(2133);

            final Intent intent = new Intent(this, CameraPreview.class);
            intent.putExtra("com.dortevik.app.EXTRA_INSTRUCTIONS_NAME", getString(R.string.alias_camera_bill_instructions_txt));

            Intent confirmIntent = intent;
            if (billImage.getValue() != null) {
                confirmIntent = new Intent(this, ViewImageActivity.class);
                confirmIntent.putExtra("IMAGE_FILE_NAME", billImage.getValue());
                confirmIntent.putExtra("com.dortevik.extra.RETAKE_INTENT", intent); // photo preview screen and start camera preview intents
            }

            startActivityForResult(confirmIntent, 101);
        });
    }

    @Override
    public void setInitialLoad(final boolean initialLoad) {
        // Fields are prefilled only on the initial load, and only when the session builder exists
        // and its method is RDC. Each non-null file name is set as the path field, the displayed
        // image and the widget value.
        if (initialLoad) {
            // set values if we are modifying or paying again
            Payment.InvoiceBuilder builder = App.sharedInstance.appConfig.statusHolder.value.invoiceBuilder;

            if (builder != null && builder.method == PaymentMethod.RDC) {
                //get check file
                final String checkFileName = builder.checkImage;
                if (checkFileName != null) {
                    checkFilePath = checkFileName;
                    checkImage.showImageFile(checkFileName);
                    checkImage.setValue((checkFilePath));
                }
                //get bill file
                final String billFileName = builder.billImage;
                if (billFileName != null) {
                    billFilePath = billFileName;
                    billImage.showImageFile(billFileName);
                    billImage.setValue(billFilePath);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // save pending payment
        final StatementPreferences session = App.sharedInstance.appConfig.statusHolder.value;
        // The intent must carry an InvoiceStart under INCOMPLETE_PAYMENT_EXTRA. This runs on every
        // destroy, including after a successful submit, so the session always keeps the latest
        // images for the next visit.
        final Payment.InvoiceStart start = (Payment.InvoiceStart) getIntent().getSerializableExtra(RalroVelCreatePayment.INCOMPLETE_PAYMENT_EXTRA);
        final Payment.InvoiceBuilder builder = start.withCheckFile(checkImage.getValue());
        builder.billImage = billImage.getValue();
        session.invoiceBuilder = builder;

        super.onDestroy();
    }

    @Override
    public ScrollView getScrollView() {
        return findViewById(R.id.scroll_view);
    }

    @Override
    public MaterialButton getDoneButton() {
        return findViewById(R.id.btn_next);
    }

    @Override
    public void bindDoneButton(final MaterialButton button) {
        button.setOnClickListener(view -> {
            // The payment is built and submitted only when scrollToFirstError returns true.
            if (scrollToFirstError()) {

                UiHelper.getAnalytics().logEvent(2125);

                // The builder is made the same way as in onDestroy, so the submitted payment and
                // the saved draft hold the same images.
                final Payment.InvoiceStart start = (Payment.InvoiceStart) getIntent().getSerializableExtra(RalroVelCreatePayment.INCOMPLETE_PAYMENT_EXTRA);
                final Payment.InvoiceBuilder builder = start.withCheckFile(checkImage.getValue());
                builder.billImage = billImage.getValue();
                final Payment payment = builder.build();
                final Intent intent = new Intent(this, RalroVelSubmitPayment.class);
                intent.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", payment);
                startActivityForResult(intent, 102);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The capture screens report success with result code 1 rather than RESULT_OK. A null data
        // intent is ignored, which keeps the widget's previous value.
        switch (requestCode) {
            case 100:
                // camera preview
                if (resultCode == 1) {
                    if (data != null) {
                        checkImage.setValueFromResult(data.getStringExtra("IMAGE_FILE_NAME"));
                        checkImage.showImageFile(data.getStringExtra("IMAGE_FILE_NAME"));
                    }
                }
                break;
            case 101:
                // Bill preview
                if (resultCode == 1) {
                    if (data != null) {
                        billImage.setValueFromResult(data.getStringExtra("IMAGE_FILE_NAME"));
                        billImage.showImageFile(data.getStringExtra("IMAGE_FILE_NAME"));
                    }
                }
                break;
            case 102:
                // success result
                setResult(resultCode, data);
                if (resultCode != android.app.Activity.RESULT_OK) {
                    return;
                }
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString returns null for a missing key, which matches onSaveInstanceState writing only
        // non-null paths.
        checkFilePath = savedInstanceState.getString("com.dortevik.extra.CHECK_FILE");
        billFilePath = savedInstanceState.getString("com.dortevik.extra.BILL_FILE");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (checkFilePath != null) {
            outState.putSerializable("com.dortevik.extra.CHECK_FILE", checkFilePath);
        }
        if (billFilePath != null) {
            outState.putSerializable("com.dortevik.extra.BILL_FILE", billFilePath);
        }
    }
}
