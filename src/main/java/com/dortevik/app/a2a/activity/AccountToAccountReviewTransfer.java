/*
 * Shows one transfer, taken from the starting intent, as label/value rows. When that transfer is
 * editable, it also adds edit, cancel-group and delete actions. Edit opens the create-transfer
 * screen with the transfer and passes that screen's result on. Delete first asks through a
 * confirmation dialog, whose confirm result sends a cancel-transfer call. Call results come back
 * through onCallStartedExtras, and onResume refreshes a pending transfer; mTransfer is the state
 * shared by the row building, the click listeners, the dialog and result handling.
 */
package com.dortevik.app.a2a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import rx.functions.Action1;

import app.util.DialogHelper;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.core.data.model.BillPayState;
import e.f.f.j.billpay.Frequency;
import app.ui.util.UiHelper;
import core.model.transfers.AccountLabels;
import core.model.transfers.Transfer;
import core.model.transfers.TransferSettings;
import app.requests.CancelTransfer;
import app.requests.TransferRefreshRequest;
import app.resources.ResourceResolver;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Transfer review details
 *
 */
public class AccountToAccountReviewTransfer extends DetailsActivity {

   // Request code for initiating an edit
   public static final int EDIT_REQUEST_CODE = 1;

   // The transfer being reviewed
   public Transfer mTransfer;

   // The transfer schedule being reviewed
   public Frequency mSchedule;

   // Confirm delete dialog instance
   public ConfirmDialog mConfirmDeleteDialog;

   @Override
   public String getScreenTitle () {
      return ResourceResolver.instance
         .getTextValue(R.string.alias_dashboard_screentitlea2a_reviewhistorytransfer_txt);
   }

   /**
    * Builds the delete confirmation dialog and attaches its listener before handing control to the
    * superclass.
    */
   @Override
   public void onAfterCreate (final Bundle savedInstanceState) {

      // Restore confirm delete dialog
      final FragmentManager supportFragmentManager = getSupportFragmentManager();

      // Build the confirmation alert
      final ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder();

      // Set on the builder before findOrCreate, so a dialog created from this builder carries the
      // setting.
      dialogBuilder.requireCallback = true;
      DialogHelper.setDialogTexts(dialogBuilder,
         R.string.alias_io_form_cancel_payment_dialog_message_txt,
         R.string.alias_global_usermsgbuttonconfirm_txt,
         R.string.alias_global_usermsgbuttoncancel_txt
      );

      // Restore dialog instance from fragment manager
      mConfirmDeleteDialog = ConfirmDialog.findOrCreate(supportFragmentManager, "confirm_delete_payment", dialogBuilder);

      // Attach listener to the fragment
      final Action1<ConfirmDialog.DialogResult> deleteDialogListener = dialogResult -> {
         // The transfer is read back from the dialog's data, which the delete button stores with
         // setData just before showing it, not from mTransfer.
         final Transfer toCancel = (Transfer)mConfirmDeleteDialog.getData();
         // Only the result whose ordinal is 0 sends the cancel call; any other result closes the
         // dialog without effect.
         if (dialogResult.ordinal() == 0) {
            // Remove the transfer
            callManager.executeCall(false, new CancelTransfer(toCancel), false);
         }
      };
      // Attached on every creation, including when findOrCreate hands back an existing dialog
      // rather than a new one.
      mConfirmDeleteDialog.results(this).setResultListener(deleteDialogListener);
      super.onAfterCreate(savedInstanceState);
   }

   @Override
   public void onResume () {
      super.onResume();
      // Refresh if pending
      if (mTransfer != null && mTransfer.pending && isProgressShowing() == false) {
         // Only pending transfers are refreshed, and not while progress is showing, so a resume
         // during a running call does not add a second refresh; mTransfer is null until
         // populateDetails runs.
         callManager.executeCall(false, new TransferRefreshRequest(mTransfer), false);
      }
   }

   @Override
   public void populateDetails () {
      final Intent startIntent = getIntent();
      // populateDetails needs this extra to be present, because the next lines read fields of
      // mTransfer without a null check.
      final Transfer transferExtra = (Transfer)startIntent.getSerializableExtra("com.dortevik.extra.TRANSFER");
      mTransfer = transferExtra;
      final boolean isEditable = mTransfer.editable;
      final String scheduleId = mTransfer.frequencyId;
      // Without a frequency id mSchedule stays null, and the schedule row below is then left out.
      if (scheduleId != null) {
         final TransferSettings transferSettings = App.sharedInstance.appConfig.payments.value;
         mSchedule = transferSettings.getSchedule(scheduleId);
      }
      final Date executionDate = mTransfer.executionDate;
      final String confirmationNumber = mTransfer.confirmationNumber;
      final String transferStatus = mTransfer.status;

      // Rows show in the order they are added, so the amount is always the first row.
      addRow(ResourceResolver.instance.getTextValue(R.string.alias_io_form_amount_label_txt),
         mTransfer.amount);

      final AccountLabels fromAccountLabels = mTransfer.fromAccount;
      // The plain account name is the default; a labels object, when present, replaces it through
      // accountLabel.
      String fromAccountStr = mTransfer.fromAccountName;
      if (fromAccountLabels != null) {
         fromAccountStr = accountLabel(fromAccountLabels);
      }
      addRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_from_account_txt), (CharSequence)fromAccountStr);

      final AccountLabels toAccountLabels = mTransfer.toAccount;
      String toAccountStr = mTransfer.toAccountName;

      if (toAccountLabels != null) {
         toAccountStr = accountLabel(toAccountLabels);
      }
      addRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_to_account_txt), (CharSequence)toAccountStr);

      if (mSchedule != null) {
         String scheduleVal = "";
         String scheduleKey = "";

         // Print number of occurrences if more than one
         if (mTransfer.occurrences > 1) {
            final String recurringCountLabel = ResourceResolver.instance
               .getTextValue(R.string.alias_a2a_label_recurring_count_txt);

            // A ready-made occurrence text wins; otherwise the count label is joined with ": " and
            // the count, e.g. 4 occurrences gives "<label>: 4".
            final String recurringCountTxt = mTransfer.occurrenceText != null ? mTransfer.occurrenceText :
               DialogHelper.builderOf(recurringCountLabel, ": ").append(mTransfer.occurrences).toString();

            // The schedule label and the occurrence text go on separate lines of one value.
            scheduleVal += mSchedule.label + "\n" + recurringCountTxt;
            scheduleKey += ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_schedule_option_txt);
         } else {

            // With one occurrence or none, only the schedule label is shown.
            scheduleVal += mSchedule.label;
            scheduleKey = ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_schedule_option_txt);
         }
         addRow(scheduleKey, (CharSequence)scheduleVal);

      }

      // An editable transfer with a start date gets a single start-date line; every other case
      // gets two lines, the start date and then the execution date.
      if (mTransfer.startDate != null && mTransfer.editable) {
         String scheduleVal = "";
         final String scheduledKey = ResourceResolver.instance
            .getTextValue(R.string.alias_a2a_label_confirmation_date_txt);
         final StringBuilder builder = new StringBuilder();
         DialogHelper.appendLabel(ResourceResolver.instance, R.string.alias_a2a_label_start_date_txt, builder, ": ");
         scheduleVal += builder.append(DateFormatter.format(mTransfer.startDate)).toString();
         addRow(scheduledKey, (CharSequence)scheduleVal);
      } else {
         String startDateStr = "";
         String execDateStr = "";

         //Appending start date
         final StringBuilder builder = new StringBuilder();
         DialogHelper.appendLabel(ResourceResolver.instance, R.string.alias_a2a_label_start_date_txt, builder, ": ");
         startDateStr += builder.append(DateFormatter.format(mTransfer.startDate)).toString();

         // Appending execution date
         execDateStr += ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_execution_date_txt)
            + ": " + DateFormatter.format(executionDate);

         // Example value: "<start label>: <start date>\n<execution label>: <execution date>",
         // under the same key used in the single-line case.
         addRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_confirmation_date_txt),
            (CharSequence)(startDateStr + "\n" + execDateStr));
      }
      // The service-type row appears only when express is enabled in the payment settings and the
      // transfer has a service type.
      if (App.sharedInstance.appConfig.payments.value.expressEnabled && mTransfer.serviceType != null) {
         String scheduleVal = "";
         final String serviceKey = ResourceResolver.instance
            .getTextValue(R.string.alias_a2a_label_service_type_txt);
         // Ordinals 0 and 1 map to the standard and express texts; any other ordinal still adds
         // the row, but with an empty value.
         switch (mTransfer.serviceType.ordinal()) {
            case 0:
               scheduleVal += ResourceResolver.instance
                  .getTextValue(R.string.alias_a2a_dropdown_option_standard_txt);
               break;
            case 1:
               scheduleVal += ResourceResolver.instance
                  .getTextValue(R.string.alias_a2a_dropdown_option_express_txt);
               break;
         }
         addRow(serviceKey, (CharSequence)scheduleVal);
      }

      // The fee row is added only for a positive fee; see addFeeRow.
      addFeeRow(mTransfer.fee);

      // Memo, confirmation number and status rows are each left out when null or empty.
      if (mTransfer.memo != null && !mTransfer.memo.isEmpty()) {
         addRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_memo_txt),
            (CharSequence)mTransfer.memo);
      }

      if (confirmationNumber != null && !confirmationNumber.isEmpty()) {
         addRow(ResourceResolver.instance
            .getTextValue(R.string.alias_a2a_label_confirmation_number_txt), (CharSequence)confirmationNumber);
      }

      if (transferStatus != null && !transferStatus.isEmpty()) {
         addRow(
            ResourceResolver.instance.getTextValue(R.string.alias_a2a_transfer_status_txt),
            (CharSequence)transferStatus
         );
      }

      // Build action row
      if (isEditable) {
         // EDIT
         final ActionItem.ActionButtonBuilder editButton = new ActionItem.ActionButtonBuilder();

         editButton.setType(ActionItem.ActionType.EDIT);
         editButton.listener = new View.OnClickListener() {
            @Override
            public void onClick (final View v) {
               UiHelper.getLogSink().logEvent(2013);
               final BillPayState moneyMovement = App.sharedInstance.appConfig.payments;
               // The no-external-accounts message is shown only when the settings are not stale;
               // stale settings skip this check and open the editor directly.
               if (!moneyMovement.stale
                  && ((TransferSettings)moneyMovement.value).hasNoExternalAccounts()) {
                  showMessageSnackbar(ResourceResolver.instance
                     .getTextValue(R.string.alias_a2a_user_msg_zero_external_accounts_txt));
               } else {
                  final Intent intent = new Intent(AccountToAccountReviewTransfer.this,
                     AccountToAccountCreateTransfer.class);
                  // Opens the create screen with this flag set to false and with the current
                  // transfer.
                  intent.putExtra("com.dortevik.extra.NEW_TRANSFER", false);
                  intent.putExtra("com.dortevik.extra.TRANSFER", mTransfer);
                  // The edit result comes back to onActivityResult under EDIT_REQUEST_CODE.
                  startActivityForResult(intent, EDIT_REQUEST_CODE);
               }
            }
         };

         addActionItem(editButton.build());

         // CANCEL
         addActionGroup(ResourceResolver.instance
            .getTextValue(R.string.alias_global_transfers_cancelbutton_txt), Menu.FIRST);

         // DELETE
         final ActionItem.ActionButtonBuilder deleteButton = new ActionItem.ActionButtonBuilder();

         deleteButton.setType(ActionItem.ActionType.DELETE);
         deleteButton.listener = new View.OnClickListener() {
            @Override
            public void onClick (final View v) {
               // Stores the transfer shown right now in the dialog, so the listener cancels this
               // one even if mTransfer is replaced later.
               mConfirmDeleteDialog.setData(mTransfer);
               mConfirmDeleteDialog.show(getSupportFragmentManager());
            }
         };

         addActionItem(deleteButton.build());
      }
   }

   /**
    * Uses the labels' toString text; when that text is empty, it returns the missing-account text
    * instead.
    */
   public final String accountLabel (final AccountLabels accountLabels) {
      String returnString = accountLabels.toString();

      if (accountLabels.toString().isEmpty()) {
         returnString = ResourceResolver.instance
            .getTextValue(R.string.alias_a2a_account_missing_txt);
      }

      return returnString;

   }

   /**
    * A null, zero or negative fee adds no row; a positive fee is formatted with MoneyParser.
    */
   public final void addFeeRow (final BigDecimal fee) {
      if (fee != null && fee.compareTo(BigDecimal.ZERO) > 0) {
         addRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_fee_txt),
            (CharSequence)MoneyParser.format(fee));
      }
   }

   @Override
   public void onCallStartedExtras (final int callCode, final int returnCode, final Bundle data) {
      super.onCallStartedExtras(callCode, returnCode, data);
      // Return code 201 shows the error text in a dialog; 200 is handled by call code; any other
      // return code gets only the superclass handling.
      switch (returnCode) {
         case 201: {
            final String errorText = data.getString(Intent.EXTRA_TEXT);
            showErrorDialog(errorText, true);
            break;
         }
         case 200: {
            switch (callCode) {
               case 5: {

                  // Set transfer affected flag
                  App.sharedInstance.appConfig.payments.stale = true;

                  // Close child activity
                  setResult(Activity.RESULT_OK, new Intent().putExtras(data));
                  // Before finishing, it marks the shared payment settings as stale and passes the
                  // call's data up with RESULT_OK.
                  finish();
                  break;
               }
               case 8: {
                  // Update transfer information
                  final boolean feeShown = mTransfer.fee != null && mTransfer.fee.compareTo(BigDecimal.ZERO) > 0;
                  // feeShown is read from the old transfer before this replacement, because the
                  // replacement overwrites it.
                  mTransfer = (Transfer)data.getSerializable("transfer");
                  // Update stored transfer in case referenced later
                  getIntent().putExtra("com.dortevik.extra.TRANSFER", mTransfer);
                  // Update UI; a fee row already shown is not added again
                  if (!feeShown) {
                     // Only the fee row is added, and it goes at the end of the rows; the rows
                     // already shown are not rebuilt from the refreshed transfer.
                     addFeeRow(mTransfer.fee);
                  }
                  break;
               }
            }
            break;
         }
      }
   }

   @Override
   public void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
      // For an edit, the child's result becomes this screen's result. The screen finishes unless
      // the child was cancelled, so a finished edit also closes the review.
      switch (requestCode) {
         case EDIT_REQUEST_CODE: {
            // Proxy result
            setResult(resultCode, data);
            if (resultCode != Activity.RESULT_CANCELED) {
               finish();
            }
         }
         break;
         // Request codes other than edit go to the superclass; the edit case does not call it.
         default: {
            // Call super for unknown requests
            super.onActivityResult(requestCode, resultCode, data);
         }
      }
   }
}
