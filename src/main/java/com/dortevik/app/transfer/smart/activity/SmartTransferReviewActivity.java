/*
 * Shows a saved smart transfer's summary with edit and delete buttons in place of the parent's
 * confirm button, each added only when the transfer's actions list allows it. Edit opens
 * SmartTransferEditActivity with the same model, and a RESULT_OK from that chain is passed back to
 * the caller. Delete opens a confirmation dialog built in onStart. Confirming runs a delete
 * request for the transfer's scheduleId, and a successful response closes this screen with
 * RESULT_OK.
 */
package com.dortevik.app.transfer.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.result.ResultListener;

import app.main.ui.template.model.ActionItem;
import app.requests.DeleteSweepTransferRequest;
import app.schedule.entry.ScheduleEditModel;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.ui.util.UiHelper;

public class SmartTransferReviewActivity extends SmartTransferSubmitActivity {
    /**
     * Assigned in onStart; the delete button's listener reads this field at click time.
     */
    public ConfirmDialog confirmDeleteDialog;

    @Override
    public void addActionButtons() {

        // The model is read once, and both listeners below capture this same instance.
        final ScheduleEditModel transfer = getTransfer();

        // We may be editing an existing transfer, or deleting it
        if (transfer.actions.contains(ScheduleEditModel.EditAction.EDIT)) {
            ActionItem.ActionButtonBuilder editBuilder = new ActionItem.ActionButtonBuilder();
            editBuilder.setType(ActionItem.ActionType.EDIT);
            editBuilder.listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Open the edit form
                    submitTransfer(transfer);
                }
            };
            addActionButton(editBuilder.build());
        }
        if (transfer.actions.contains(ScheduleEditModel.EditAction.DELETE)) {
            ActionItem.ActionButtonBuilder deleteBuilder = new ActionItem.ActionButtonBuilder();
            deleteBuilder.setType(ActionItem.ActionType.DELETE);
            deleteBuilder.listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Delete Smart Transfers button
                    UiHelper.getLogSink().logEvent(2143);
                    // This only opens the dialog; the delete request is sent from the dialog's
                    // result listener set up in onStart.
                    confirmDeleteDialog.show(getSupportFragmentManager());
                }
            };
            addActionButton(deleteBuilder.build());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        builder.setMessage(R.string.alias_smarttransfers_confirm_delete_dialog_message_txt);
        builder.setPositiveButton(R.string.alias_global_delete_button_label_txt);
        builder.setNegativeButton(R.string.alias_global_usermsgbuttoncancel_txt);
        builder.cancelable = true;
        // A new dialog and subscription are created on each onStart, replacing the previous field
        // value.
        confirmDeleteDialog = ConfirmDialog.create(fragmentManager, "confirm_delete", builder);
        confirmDeleteDialog.setHost(this).subscribe(new ResultListener() {

            @Override
            public void onResult(Object result) {
                // first result: deletion confirmed
                if (((ConfirmDialog.DialogResult) result).ordinal() == 0) {
                    // Execute the call
                    callManager.executeCall(false, new DeleteSweepTransferRequest(getTransfer().scheduleId), false);
                }
            }
        });
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle b) {
        // The parent still handles request codes 1 and 2, the add and update calls. Code 5 is the
        // delete call.
        super.onCallStartedExtras(requestCode, resultCode, b);

        // delete call: 200 succeeded, 201 failed
        if (requestCode == 5) {
            switch (resultCode) {

                case 200:

                    // The response extras are forwarded unchanged as this screen's result, the
                    // same way the parent reports add and update success.
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case 201:
                    String message = b.getString(Intent.EXTRA_TEXT);
                    showErrorDialog(message, false);
                    break;
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.alias_smarttransfers_screen_title_review_txt;
    }

    /**
     * Overrides the parent's send step, so the edit button opens the edit form instead of running
     * a request. The edit screen's own done button then leads to a fresh submit screen.
     */
    @Override
    public void submitTransfer(ScheduleEditModel transfer) {
        // jump into the edit form
        UiHelper.getLogSink().logEvent(2142); // Edit Smart Transfers button

        Intent intent = new Intent(this, SmartTransferEditActivity.class);
        intent.putExtra("com.dortevik.intent.extra.SMART_TRANSFER", transfer);
        // Request code 1 here is an activity request, separate from the call request codes handled
        // in onCallStartedExtras.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 1:
                // Success further down the edit chain also closes this review, so the caller
                // receives the update result.
                if (resultCode == RESULT_OK) {

                    // pass the result back to the caller
                    setResult(resultCode, data);
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
