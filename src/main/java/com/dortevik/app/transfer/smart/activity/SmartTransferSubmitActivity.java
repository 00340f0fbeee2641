/*
 * Shows a read-only summary of the smart transfer model carried in the intent and runs an add or
 * update call when the confirm button is pressed. getTransfer re-reads the model from the intent
 * extra each time it is needed. submitTransfer picks the update request when the model has a
 * scheduleId and the add request otherwise. The call result comes back through
 * onCallStartedExtras: on success the response extras return to the caller with RESULT_OK, and on
 * failure the error text is shown.
 */
package com.dortevik.app.transfer.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.firstunited.R;

import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.requests.AddSweepTransferRequest;
import app.requests.SweepTransferUpdateRequest;
import app.resources.ResourceResolver;
import app.sami.calls.CallManagerFragment;
import app.schedule.entry.ScheduleEditModel;

public class SmartTransferSubmitActivity extends DetailsActivity {

    /**
     * Declared final, so subclasses change the title only by overriding getTitleResId.
     */
    @Override
    public final String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(getTitleResId());
    }

    @Override
    public final void populateSummary() {
        final ScheduleEditModel transfer = getTransfer();
        // Amount
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_amountlabel_txt), transfer.amount);

        // account description and balance
        String monitorAccountText = transfer.frequency;
        String transferAccountText = transfer.payee;
        if (transfer.fromAccount != null) {
            monitorAccountText = transfer.fromAccount.getName() + " " + transfer.fromAccount.getInternalId();
        }

        if (transfer.toAccount != null) {
            transferAccountText = transfer.toAccount.getName() + " " + transfer.toAccount.getInternalId();
        }
        // Monitor Account
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_monitoraccountlabel_txt), (CharSequence) monitorAccountText);

        // Transfer Account
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_transferaccountlabel_txt), (CharSequence) transferAccountText);

        // Balance Type
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_balancetypelabel_txt), (CharSequence) transfer.schedule.name);

        // Balance Condition
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_balanceconditionlabel_txt), (CharSequence) transfer.action.name);

        // Memo
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_notelabel_txt), (CharSequence) transfer.memo);

        // User Notice: Populate the user notice widget at the end of the form
        addDetailRow("", (CharSequence) ResourceResolver.instance.getTextValue(R.string.alias_smarttransfers_notice_to_user_txt));
    }


    public void addActionButtons() {
        ScheduleEditModel transfer = getTransfer();

        // We may be editing an existing transfer, or adding a new one
        ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();
        builder.setType(ActionItem.ActionType.CONFIRM);
        // The listener keeps the model read when the button was built.
        builder.listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Submit the transfer
                submitTransfer(transfer);
            }
        };
        addActionButton(builder.build());
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle b) {
        // The parent's handler runs first. Request codes 1 and 2 are then handled the same way
        // here, and any other request or result code is ignored.
        super.onCallStartedExtras(requestCode, resultCode, b);

        Intent intent;

        // submit calls: 200 succeeded, 201 failed
        switch (requestCode) {
            case 1:

                switch (resultCode) {
                    case 201:

                        String message = b.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(message, true);
                        break;

                    case 200:

                        // The response extras are copied into the result so the activities that
                        // started this one receive them unchanged.
                        intent = new Intent();
                        intent.putExtras(b);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
                break;

            case 2:
                switch (resultCode) {

                    case 200:

                        intent = new Intent();
                        intent.putExtras(b);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    case 201:

                        String message = b.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(message, true);
                        break;
                }
                break;
        }
    }

    public void submitTransfer(ScheduleEditModel transfer) {
        CallManagerFragment presenter = callManager;
        // A non-null scheduleId, as copied in by the edit screen, selects the update request; a
        // model without one is sent as a new transfer.
        if (transfer.scheduleId != null) {
            presenter.executeCall(false, new SweepTransferUpdateRequest(transfer), false);
        } else {
            presenter.executeCall(false, new AddSweepTransferRequest(transfer), false);
        }
    }

    public int getTitleResId() {
        return R.string.alias_smarttransfers_screen_title_submit_txt;
    }

    /**
     * Returns null when the intent carries no such extra.
     */
    public final ScheduleEditModel getTransfer() {
        return (ScheduleEditModel) getIntent().getSerializableExtra("com.dortevik.intent.extra.SMART_TRANSFER");
    }
}
