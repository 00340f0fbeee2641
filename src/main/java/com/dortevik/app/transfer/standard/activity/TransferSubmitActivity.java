/*
 * Shows a summary of a transfer received as an intent extra and sends it to the server when the
 * user confirms. populateViews stores the extra in the transfer field, adds the display rows and a
 * confirm button. Tapping confirm goes through submit to sendTransferRequest, which sends either
 * an update or a create request depending on an intent flag. The response arrives in
 * onCallStartedExtras under request code 2, where success closes the screen with the result data.
 */
package com.dortevik.app.transfer.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.firstunited.R;

import app.schedule.query.ScheduleDetails;
import app.ui.util.UiHelper;
import app.requests.CreateTransferRequest;
import app.requests.TransferUpdateRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;

/**
 * A class used for submitting a standard transfer.
 */
public class TransferSubmitActivity extends DetailsActivity {

    /**
     * MARK: Fields
     */
    public ScheduleDetails transfer;

    /**
     * MARK: Overrides
     */
    @Override
    public String getScreenTitle() {

        ResourceResolver resolver = ResourceResolver.instance;

        return resolver.getTextValue(R.string.alias_dashboard_screentitlesubmittransfer_txt);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void populateViews() {

        //Parse out the passed in extras
        Intent args = getIntent();
        // If this extra is absent, transfer is null and the first row below throws a
        // NullPointerException.
        transfer = (ScheduleDetails) args.getSerializableExtra("com.dortevik.intent.extra.TRANSFER_OBJECT");

        // The account rows below concatenate name and internal id directly, so both account
        // details must be non-null, and a null name is printed as "null".
        final ResourceResolver resolver = ResourceResolver.instance;

        //Transfer Amount Display
        addAmountRow(resolver.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt),
                transfer.amountValue);

        //From Account Display
        addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt),
                transfer.fromAccountName + " " + transfer.fromAccountDetail.getInternalId());

        //To Account Display
        addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_toaccountdisplay_txt),
                transfer.toAccountName + " " + transfer.toAccountDetail.getInternalId());

        // when to deliver
        addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_deliverbydisplay_txt),
                DateFormatter.formatDate(transfer.startDate));

        // Transfer option
        if (transfer.payee != null) {

            addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_transferoptiondisplay_txt),
                    transfer.payee.getName());
        }

        // Is this a recurrning schedule
        if (transfer.recurring) {

            //Recurrence details
            addRecurrence(transfer.recurrence);
        }

        //Show Reference Number details
        if (transfer.scheduleId != null) {

            addDetailRow(resolver.getTextValue(R.string.alias_transfers_referencenumberdisplay_txt),
                    transfer.scheduleId);
        }

        // The note row is always added, even when description is null.
        addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_notedisplay_txt),
                transfer.description);

        ActionItem.ActionButtonBuilder confirmButton = new ActionItem.ActionButtonBuilder();
        confirmButton.setType(ActionItem.ActionType.CONFIRM);
        confirmButton.onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Track the Action
                UiHelper.getLogSink().logEvent(1186);

                // Logs the action, then delegates to sendTransferRequest through the static
                // helper.
                submit(TransferSubmitActivity.this);
            }
        };

        addAction(confirmButton.build());
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle resultData) {

        super.onCallStartedExtras(requestCode, resultCode, resultData);

        //Check the Result Code
        if (requestCode == 2) {

            // Only request code 2 is handled: 200 returns resultData as RESULT_OK and finishes,
            // 201 shows the EXTRA_TEXT message and keeps the screen open, and other codes are
            // ignored.
            switch (resultCode) {

                case 200:

                    //Create intent and bundle extras
                    Intent i = new Intent().putExtras(resultData);

                    setResult(RESULT_OK, i);
                    finish();
                    break;

                case 201:

                    showMessage(resultData.getString(Intent.EXTRA_TEXT), false);
                    break;

            }
        }
    }

    /**
     * MARK: Methods
     */
    public static void submit(TransferSubmitActivity activity) {

        activity.sendTransferRequest();
    }

    /**
     * Sends the transfer request to the server
     */
    public final void sendTransferRequest() {

        //Send to the server
        if (getIntent().getBooleanExtra("com.dortevik.intent.extra.IS_EDIT_TRANSFER", false)) {

            // When IS_EDIT_TRANSFER is missing it defaults to false, so the transfer is sent as a
            // new creation rather than an update.
            callManager.executeCall(false,
                    new TransferUpdateRequest(transfer), false);
        } else {

            callManager.executeCall(false,
                    new CreateTransferRequest(transfer), false);
        }
    }
}
