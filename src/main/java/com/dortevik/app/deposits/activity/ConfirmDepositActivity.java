/*
 * Shows a deposit read from the launching intent: its account, formatted amount, and front and
 * back check images. Confirming, or a call to onRequestDataReceived, sends it with a
 * RemoteDepositCaptureRequest. For request code 2, status 200 marks the cached accounts stale,
 * returns the result bundle to the caller with result code 1 and closes the screen. Status 201
 * shows the error text. The front image comes from deposit.reference and the back from
 * deposit.category. When a field is null, a capture placeholder icon shows instead.
 */
package com.dortevik.app.deposits.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.model.transaction.Transaction;
import app.ui.util.UiHelper;
import app.image.ImageLoader;
import app.requests.RemoteDepositCaptureRequest;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.core.util.format.MoneyParser;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;

/**
 * Shows details of the remote deposit that is about to be submitted. Allows the User to
 * confirm the transaction.
 */
public class ConfirmDepositActivity extends BaseActivity
{

    /**
     * Formatter from MoneyParser used to display the deposit amount.
     */
    public final NumberFormat amountFormat = MoneyParser.createFormat();

    public final ImageLoader imageSetter = new ImageLoader();

    public Transaction deposit;


    /**
     * Triggers the deposit capture request.
     */
    public static void submitDeposit(ConfirmDepositActivity activity)
    {
        // Reads deposit, so onAfterCreate must have run first.
        activity.callManager.executeCall(false, new RemoteDepositCaptureRequest(activity.deposit), false);
    }


    @Override
    public void onCallStartedExtras(final int resultIntent, final int resultCode, final Bundle resultData)
    {
        super.onCallStartedExtras(resultIntent, resultCode, resultData);

        // Only request code 2 is handled here. Every other code reaches only the superclass.
        switch (resultIntent)
        {
            case 2:
                switch (resultCode)
                {
                    case 200:
                        // The cached deposit list is marked stale before the screen finishes, so the
                        // deposits screen loads it again.
                        App.sharedInstance.appConfig.accounts.stale = true;
                        // Result code 1 carries every extra from the response bundle back to the
                        // caller.
                        setResult(1,
                              new Intent().putExtras(resultData));
                        finish();
                        break;

                    case 201:
                        final String message = resultData.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(message, true);
                        break;
                }
        }
    }


    @Override
    public void onAfterCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.confirmdeposit);

        ResourceResolver resolver = ResourceResolver.instance;

        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));

        UiHelper.setupActionBar(this, resolver
              .getTextValue(R.string.alias_dashboard_screentitleconfirmdeposit_txt), false);

        // The deposit must be present, because its account and amount are read just below.
        deposit = (Transaction) getIntent().getSerializableExtra("com.dortevik.extra.DEPOSIT");

        // account
        UiHelper.attachTextWidget((ViewGroup) this
                    .findViewById(R.id.account),
              resolver.getTextValue(R.string.alias_dashboard_screentitledepositto_txt),
              "deposit_account_non_edit")
              .setText(UiHelper.getAccountDisplayName(deposit.account));

        // amount
        UiHelper.attachTextWidget((ViewGroup) this
                    .findViewById(R.id.amount),
              resolver.getTextValue(R.string.alias_deposit_makedepositlabelamount_txt),
              "amount_non_edit")
              .setText(amountFormat.format(deposit.amount));

        // front - label
        final TextView frontLabel = this.findViewById(R.id.frontlabel);
        frontLabel.setText(resolver.getTextValue(R.string.alias_deposit_makedepositlabelfront_txt));
        frontLabel.setTextColor(resolver.getColor2(R.string.alias_global_primarylabeltextcolor_txt));

        // back - label
        final TextView backLabel = this.findViewById(R.id.backlabel);
        backLabel.setText(resolver.getTextValue(R.string.alias_deposit_makedepositlabelback_txt));
        backLabel.setTextColor(resolver.getColor2(R.string.alias_global_primarylabeltextcolor_txt));

        // front image
        ImageButton imgFront = this.findViewById(R.id.btn_check_front);

        // A non-null reference is the key passed to loadPrivateImage for the stored front image.
        if (deposit.reference == null)
        {
            imageSetter.loadImage(imgFront, R.string.alias_deposit_capturefrontimagebutton_img);
        }
        else
        {
            // The stored image is passed through compressToJpeg before Glide draws it as a bitmap
            // into the button.
            Glide.with(this).asBitmap().load(UiHelper.compressToJpeg(UiHelper.loadPrivateImage(deposit.reference))).into(imgFront);
        }

        // back image
        ImageButton imgBack = this.findViewById(R.id.btn_check_back);

        // Same rule as the front image, but the category field selects the back image.
        if (deposit.category == null)
        {
            imageSetter.loadImage(imgBack, R.string.alias_deposit_capturebackimagebutton_img);
        }
        else
        {
            Glide.with(this).asBitmap().load(UiHelper.compressToJpeg(UiHelper.loadPrivateImage(deposit.category))).into(imgBack);
        }

        // submit button
        MaterialButton submitButton = findViewById(R.id.btn_submit);
        UiHelper.stylePositiveFooterButton(submitButton, resolver
              .getTextValue(R.string.alias_global_usermsgbuttonconfirm_txt));
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Logs a numeric event id before the capture request starts.
                UiHelper.getLogSink().logEvent(1156);
                ConfirmDepositActivity.submitDeposit(ConfirmDepositActivity.this);
            }
        });
    }


    @Override
    public void onRequestDataReceived(final Bundle savedInstanceState)
    {
        // Issues the same request as submitDeposit, so the deposit is sent again on each call.
        callManager.executeCall(false, new RemoteDepositCaptureRequest(deposit), false);
    }
}
