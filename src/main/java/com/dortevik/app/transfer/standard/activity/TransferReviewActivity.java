/*
 * Shows the details of a scheduled transfer received as an intent extra and offers cancel and edit
 * actions for it. populateViews stores the extra in the transfer field, adds the display rows,
 * then adds delete buttons and an edit button only when the transfer's flags, the app
 * configuration and the source account allow them. onStart builds three confirmation dialogs into
 * fields that the delete buttons show. Confirming one calls cancelTransfer, which sends a
 * DeleteFutureTransferRequest through callManager. The server outcome comes back through
 * onCallStartedExtras, and the edit screen's outcome through onActivityResult; both can close this
 * screen with RESULT_OK.
 */
package com.dortevik.app.transfer.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import e.f.f.j.account.AccountWithFeatures;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;
import app.schedule.query.ScheduleDetails;
import app.ui.util.UiHelper;
import app.requests.DeleteFutureTransferRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.core.util.format.DateFormatter;

import java.text.DateFormat;
import java.util.List;

/**
 * A class used for reviewing a transfer, offering cancel and edit actions.
 */
public class TransferReviewActivity extends DetailsActivity {

    // Fields
    public final DateFormat dateFormat = DateFormatter.newDateFormat();

    /**
     * Set from the intent in populateViews and later read by the click handlers, cancelTransfer
     * and launchEdit, so it must be populated before any action is tapped.
     */
    public ScheduleDetails transfer;

    //Dialogs
    public ConfirmDialog deleteSeriesDialog;
    /**
     * These dialog fields are only assigned in onStart; the delete buttons show them without a
     * null check, so they rely on onStart having run first.
     */
    public ConfirmDialog deleteOneTimeDialog;
    public ConfirmDialog deleteNextInstanceDialog;

    // Overrides
    @Override
    public String getScreenTitle() {

        ResourceResolver resolver = ResourceResolver.instance;

        return resolver.getTextValue(R.string.alias_dashboard_screentitlereviewtransfer_txt);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void populateViews() {

        //Parse out the passed in extras
        Intent args = getIntent();
        // The extra key here is "com.dortevik.extra.TRANSFER", so callers must use exactly that
        // key; if it is absent getSerializableExtra returns null and the first field access below
        // throws a NullPointerException.
        transfer = (ScheduleDetails) args.getSerializableExtra("com.dortevik.extra.TRANSFER");

        ResourceResolver resolver = ResourceResolver.instance;

        //Transfer Amount Display
        addAmountRow(resolver.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), transfer.amountValue);

        // Get the to/from account names and ids
        // make sure account name and internal id has valid values
        String fromAccountName = "";

        // Empty-string defaults mean a missing account detail, or a null name or internal id,
        // displays as blank rather than the text "null".
        String fromAccountId = "";

        if (transfer.fromAccountDetail != null) {

            if ((transfer.fromAccountDetail.getName() != null)) {

                fromAccountName = transfer.fromAccountDetail.getName();
            }

            if ((transfer.fromAccountDetail.getInternalId() != null)) {

                fromAccountId = transfer.fromAccountDetail.getInternalId();
            }
        }

        String toAccountName = "";
        String toAccountId = "";

        if (transfer.toAccountDetail != null) {

            if ((transfer.toAccountDetail.getName() != null)) {

                toAccountName = transfer.toAccountDetail.getName();
            }

            if ((transfer.toAccountDetail.getInternalId() != null)) {

                toAccountId = transfer.toAccountDetail.getInternalId();
            }
        }

        // combine the acct name and id only if both acct names have some valid values
        if (!fromAccountName.trim().isEmpty() && !toAccountName.trim().isEmpty()) {

            // join the acct name and acct id
            fromAccountId = DialogHelper.join(fromAccountName, " ", fromAccountId);
            // The names are joined onto the ids only when both trimmed names are non-blank; if
            // either is blank, neither is joined, so both account rows show only the internal ids
            // and stay consistent with each other.
            toAccountId = DialogHelper.join(toAccountName, " ", toAccountId);
        }

        //From Account Display
        addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt), fromAccountId);

        //To Account Display
        addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_toaccountdisplay_txt), toAccountId);

        // when to deliver
        addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_deliverbydisplay_txt),
                dateFormat.format(transfer.startDate));

        // Transfer option
        if (transfer.payee != null) {

            // The transfer option row is added only when a payee exists, so one-time and simple
            // transfers without a payee skip it.
            addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_transferoptiondisplay_txt),
                    transfer.payee.getName());
        }

        // Is this a recurrning schedule
        if (transfer.recurring) {

            //Recurrence details
            addRecurrence(transfer.recurrence);
        }

        //Show the Type details
        if (transfer.type != null) {

            // Type, reference number and status rows are each skipped when their value is null, so
            // the number of rows varies per transfer.
            addDetailRow(resolver.getTextValue(R.string.alias_transfers_typedisplay_txt), transfer.type);
        }

        //Show Reference Number details
        if (transfer.scheduleId != null) {

            addDetailRow(resolver.getTextValue(R.string.alias_transfers_referencenumberdisplay_txt), transfer.scheduleId);
        }

        // Unlike the neighbouring rows, the note row is always added, even when description is
        // null.
        addDetailRow(resolver.getTextValue(R.string.alias_scheduletransfer_notedisplay_txt), transfer.description);

        //Show Status details
        if (transfer.status != null) {

            addDetailRow(resolver.getTextValue(R.string.alias_transfers_statusdisplay_txt), transfer.status);
        }

        // Cancel actions need a deletable, pending transfer; a recurring one also needs at least
        // one of the two roster options enabled. For example, a recurring transfer with both
        // isNextOccurrence and isSeries false gets no cancel group at all, which avoids an empty
        // group heading.
        if (transfer.canDelete && transfer.pending && (!transfer.recurring
                || App.sharedInstance.appConfig.serviceRoster.value.isNextOccurrence()
                || App.sharedInstance.appConfig.serviceRoster.value.isSeries())) {

            addActionGroup(resolver.getTextValue(R.string.alias_history_item_action_cancel_transfer_txt), 1);

            ActionItem.ActionButtonBuilder actionDeleteButton = new ActionItem.ActionButtonBuilder();
            actionDeleteButton.setType(ActionItem.ActionType.DELETE);
            // This single listener serves both the one-time button and the recurring "next
            // occurrence" button, choosing the dialog by transfer.recurring at click time.
            actionDeleteButton.onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //Track the Action
                    UiHelper.getLogSink().logEvent(1166);

                    ConfirmDialog deleteDialog;

                    if (transfer.recurring) {

                        deleteDialog = deleteNextInstanceDialog;
                    } else {

                        deleteDialog = deleteOneTimeDialog;
                    }

                    // Shows whichever dialog was chosen; the dialogs are created in onStart, not
                    // here.
                    deleteDialog.show(getSupportFragmentManager());
                }
            };

            // if this transfer/schedule is recurring then
            if (transfer.recurring) {

                // show the 'delete the next occurrence of this schedule' button
                if (App.sharedInstance.appConfig.serviceRoster.value.isNextOccurrence()) {

                    // The builder from above, with its next-occurrence listener, gets the
                    // specific-occurrence title before being built.
                    actionDeleteButton.setTitle(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_specificOccurencetxt);

                    addAction(actionDeleteButton.build());
                }

                // show the delete series button if it is enabled
                if (App.sharedInstance.appConfig.serviceRoster.value.isSeries()) {

                    // A fresh builder is used so the series button gets its own title and a
                    // listener that opens deleteSeriesDialog, instead of reusing the
                    // next-occurrence setup.
                    actionDeleteButton = new ActionItem.ActionButtonBuilder();
                    actionDeleteButton.setType(ActionItem.ActionType.DELETE);
                    actionDeleteButton.setTitle(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_allfuturetransfer_txt);
                    actionDeleteButton.onClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //Track the Action
                            UiHelper.getLogSink().logEvent(1166);

                            // Launch Dialog
                            deleteSeriesDialog.show(getSupportFragmentManager());
                        }
                    };

                    addAction(actionDeleteButton.build());
                }
            } else {

                // one-time transfer: add the delete button
                addAction(actionDeleteButton.build());
            }
        }

        // Both lists stay null unless the source account is an AccountWithFeatures, which then
        // keeps the edit button hidden.
        List<Frequency> limits = null;
        List<NavigationPolicy.TerminationType> terminationOptions = null;
        if (transfer.fromAccountDetail instanceof AccountWithFeatures) {
            AccountWithFeatures accountWithFeatures = (AccountWithFeatures) transfer.fromAccountDetail;
            limits = accountWithFeatures.getLimits();
            terminationOptions = accountWithFeatures.getRewardLevels();
        }

        // Edit is offered only when the resource flag is true, the transfer is editable, and both
        // lists from the source account are non-null and non-empty.
        if (ResourceResolver.instance.getBoolean2(R.string.alias_is_transfer_update_enabled)
                && transfer.canEdit
                && limits != null && terminationOptions != null
                && !limits.isEmpty() && !terminationOptions.isEmpty()) {

            ActionItem.ActionButtonBuilder editAction = new ActionItem.ActionButtonBuilder();
            editAction.setType(ActionItem.ActionType.EDIT);
            editAction.onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Opens the create screen in edit mode; its result returns through
                    // onActivityResult.
                    launchEdit(TransferReviewActivity.this);
                }
            };

            addAction(editAction.build());
        }
    }

    @Override
    public void onStart() {

        // The superclass start runs before the dialogs are built.
        super.onStart();

        // initialize the dialogs
        // initialize the one time dialog
        ConfirmDialogBuilder oneTimeDialogBuilder = new ConfirmDialogBuilder();
        oneTimeDialogBuilder.cancelable = true;
        DialogHelper.setTexts(oneTimeDialogBuilder,
                R.string.alias_dashboard_usermsgtitlecanceltransfer_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);

        // Each dialog gets its own tag in the fragment manager, so the three confirmations do not
        // collide with one another.
        deleteOneTimeDialog = ConfirmDialog.newInstance(getSupportFragmentManager(), "confirm_delete_one_time",
                oneTimeDialogBuilder);

        //series dialog
        ConfirmDialogBuilder deleteSeriesBuilder =
                new ConfirmDialogBuilder();

        deleteSeriesBuilder.cancelable = true;

        //setup the dialog
        DialogHelper.setTexts(deleteSeriesBuilder,
                R.string.alias_io_form_cancel_entire_series_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);

        //create the dialog
        deleteSeriesDialog = ConfirmDialog.newInstance(getSupportFragmentManager(),
                "confirm_delete_series", deleteSeriesBuilder);

        //Delete Next Occurrence Dialog
        ConfirmDialogBuilder deleteNextOccurrenceBuilder =
                new ConfirmDialogBuilder();

        deleteNextOccurrenceBuilder.cancelable = true;

        //setup the dialog
        DialogHelper.setTexts(deleteNextOccurrenceBuilder,
                R.string.alias_io_form_cancel_next_instance_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);

        //create the dialog
        deleteNextInstanceDialog = ConfirmDialog.newInstance(getSupportFragmentManager(),
                        "confirm_delete_next_instance", deleteNextOccurrenceBuilder);

        //Create the result listeners
        rx.functions.Action1 deleteOneTimeListener = dialogResult -> {

            //Check what was pressed
            if (((ConfirmDialog.DialogResult) dialogResult).ordinal() == 0) {

                //Send the request to delete the transfer
                cancelTransfer(true);
            }
        };

        // Like the one-time listener, this acts only when the result's ordinal is 0 and passes
        // true to cancelTransfer.
        rx.functions.Action1 deleteSeriesListener = dialogResult -> {

            //Check what was pressed
            if (((ConfirmDialog.DialogResult) dialogResult).ordinal() == 0) {

                //Send Request to delete the transfer
                cancelTransfer(true);
            }
        };

        // Confirming the next-instance dialog passes false, so only this path builds a request
        // with the series flag off.
        rx.functions.Action1 deleteNextInstanceListener = dialogResult -> {

            //What was pressed
            if (((ConfirmDialog.DialogResult) dialogResult).ordinal() == 0) {

                //Send Request to delete the transfer
                cancelTransfer(false);
            }
        };

        // Each listener is attached through observeResults(this), which ties each dialog's result
        // to its own handler.
        deleteOneTimeDialog.observeResults(this).setResultListener(deleteOneTimeListener);
        deleteSeriesDialog.observeResults(this).setResultListener(deleteSeriesListener);
        deleteNextInstanceDialog.observeResults(this).setResultListener(deleteNextInstanceListener);
    }

    // Methods
    public static void launchEdit(TransferReviewActivity activity) {

        // Passes the current transfer under the TRANSFER_OBJECT key with request code 1, the code
        // that onActivityResult checks.
        activity.startActivityForResult(new Intent(activity, TransferCreateActivity.class)
                .putExtra("com.dortevik.intent.extra.TRANSFER_OBJECT", activity.transfer), 1);
    }



    /**
     * The request is built from transfer.fromAccount and the isSeries flag; its result is reported
     * later through onCallStartedExtras rather than returned here.
     */
    public void cancelTransfer(boolean isSeries) {

        //Create the request
        DeleteFutureTransferRequest request = new DeleteFutureTransferRequest(transfer.fromAccount, isSeries);

        //Send the request to the server
        callManager.executeCall(false, request, false);
    }

    /**
     * Handles only request code 3: a 200 result forwards resultData to the caller as RESULT_OK and
     * closes the screen, a 201 result shows the message stored under EXTRA_TEXT, and any other
     * code is ignored.
     */
    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle resultData) {

        super.onCallStartedExtras(requestCode, resultCode, resultData);

        //What is the result code
        if (requestCode == 3) {

            switch (resultCode) {

                case 200:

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
     * For request code 1 with non-null data, the edit screen's data is passed back as RESULT_OK
     * and this screen finishes; resultCode is not checked. The superclass handler runs in every
     * case.
     */
    @Override
    public void onActivityResult(int REQUEST_CODE, int resultCode, Intent data) {

        if (REQUEST_CODE == 1) {

            if (data != null) {

                setResult(RESULT_OK, data);
                finish();
            }
        }

        super.onActivityResult(REQUEST_CODE, resultCode, data);
    }
}
