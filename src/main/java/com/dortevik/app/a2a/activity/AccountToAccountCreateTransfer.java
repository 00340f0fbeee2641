/*
 * Drives a form screen that creates a new account-to-account transfer or edits a scheduled one,
 * chosen by a boolean intent extra that defaults to new. buildRows creates the rows, and
 * setInitialLoad then adds validators and fills the spinners from
 * App.sharedInstance.appConfig.payments. On first load it also requests transfer data, and when
 * call id 6 succeeds the spinners are filled again and calendar data may be requested. The
 * payments and tariffs entries of that shared config are read throughout, so they must be loaded
 * before most methods run. The done button builds a Transfer from the rows and opens the confirm
 * screen with request code 1, whose result is passed back to the caller.
 */
package com.dortevik.app.a2a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.requests.A2aCalendarRequest;
import app.requests.TransfersRequest2;
import app.resources.ResourceResolver;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.calronex.row.FormRow.Validator;
import app.calronex.spinner.AccountSpinnerItem;
import app.calronex.spinner.NamedSpinnerItem;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.core.widgets.dialog.ConfirmDialogFragment;
import app.core.widgets.dialog.ConfirmDialogFragment.ConfirmDialogListener;
import app.schedule.recurrence.RecurrenceEntryFragment;
import app.ui.util.UiHelper;
import io.form.widget.TextWidget;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.util.DialogHelper;
import app.core.data.delivery.DeliveryOption;
import app.core.data.store.DataStore;
import app.core.data.model.BillPayState;
import core.model.transfers.AccountLabels;
import core.model.transfers.TransferSettings;
import core.model.transfers.ServiceType;
import core.model.transfers.Transfer;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.CalendarData;
import app.core.util.compare.ItemComparator;
import app.core.widgets.form.validation.DateFieldValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the listener for its confirm dialogs; only the zero-external-accounts dialog tag is
 * handled.
 */
public class AccountToAccountCreateTransfer extends FormActivity implements ConfirmDialogListener {

  /**
   * Each account has two rows, an editable spinner and a read-only text row; visibility decides
   * which one is shown, and in edit mode the read-only rows carry the account as payload.
   */
  public SpinnerComponent<AccountLabels>         fromAccountSpinner;
  public TextWidget<AccountLabels>               fromAccountReadOnly;
  public SpinnerComponent<AccountLabels>         toAccountSpinner;
  public TextWidget<AccountLabels>               toAccountReadOnly;
  public CurrencyWidget                          amountField;
  public DateComponent                           startDateComponent;
  public RecurrenceEntryFragment                 recurrenceComponent;
  public SpinnerComponent<DeliveryOption>        serviceTypeSpinner;
  public EditTextWidget                          memoField;

  /** the id of the transfer being edited */
  public String            scheduledTransferId;
  /** Whether or not new transfer activity is for edit transactions or new transaction */
  public boolean           isNewTransfer;
  /** the transfer being edited, is null if not editing */
  public Transfer          transfer;

  @Override
  public void buildRows() {
    this.fromAccountSpinner = this.addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_from_account_txt),
        "from_account_entry", new AccountSpinnerItem(), RowType.FROM_ACCOUNT);
    // Read-only counterpart of the from spinner, created for every transfer but shown only when
    // editing.
    this.fromAccountReadOnly = this.addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_from_account_txt),
        "from_account_non_edit");

    this.toAccountSpinner = this.addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_to_account_txt), "to_account_entry",
        new AccountSpinnerItem(), RowType.TO_ACCOUNT);
    this.toAccountReadOnly = this.addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_to_account_txt),
        "to_account_non_edit");

    this.amountField = this.addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_amount_txt), "amount_entry");

    // The frequency and termination spinners inside this row stay empty until
    // populateRecurrenceOptions runs.
    this.recurrenceComponent = this.addSimpleRow("recurrence");

    // start date component
    this.startDateComponent = this
        .addDateRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_start_date_txt), "start_date");
    // Each tap rebuilds the calendar arguments, so newly loaded tariff data is used without
    // rebuilding the row.
    this.startDateComponent.clickListeners.add(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UiHelper.getLogSink().logEvent(1170);
        CalendarArgs args = new CalendarArgs();

        // Use the tariff date range when tariff data is loaded
        BillPayState tariffState = App.sharedInstance.appConfig.tariffs;
        // Tariff data, when present, sets the selectable range; otherwise the calendar's own
        // defaults apply.
        if (tariffState != null && tariffState.value != null) {
          CalendarData tariffs = (CalendarData) tariffState.value;
          args.minDate = tariffs.minDate;
          args.maxDate = tariffs.maxDate;
        }
        else {
          args.applyDefaults();
        }

        // The initially highlighted date is the date already chosen, then the tariff data's
        // suggested date, and otherwise none is set.
        if (startDateComponent.getPayload() != null) {
          args.setSelectedDate(startDateComponent.getPayload());
        }
        else {
          BillPayState allowedDates = App.sharedInstance.appConfig.tariffs;
          if (allowedDates != null && allowedDates.value != null) {
            args.setSelectedDate(((CalendarData) allowedDates.value).selectedDate);
          }
        }

        // The callback only logs two events; no field in this class stores the picked date here.
        DeliveryCalendarDialog.DateSelectedListener dateCallback = new DeliveryCalendarDialog.DateSelectedListener() {
          public void onDateSelected(Date selectedDate) {
            UiHelper.getLogSink().logEvent(1175);
            UiHelper.getLogSink().logEvent(2010);
          }
        };

        startDateComponent.showDatePicker(args, dateCallback);
      }
    });

    this.serviceTypeSpinner = this.addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_service_type_txt),
        "service_type_entry", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);

    this.memoField = this.addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_memo_txt), "memo", RowType.NOTE);
    // With validation off, an empty memo never stops the form from being submitted.
    this.memoField.setDoValidation(false);
  }

  /**
   * An account whose text form is empty shows a localized placeholder instead of a blank row.
   */
  public final String formatAccount(AccountLabels account) {
    if (account.toString().isEmpty()) {
      return ResourceResolver.instance.getTextValue(R.string.alias_a2a_account_missing_txt);
    }
    return account.toString();
  }

  /**
   * Prompts the user to add an external account when there are none,
   * otherwise dismisses a prompt that is still showing.
   */
  public void checkZeroExternalAccounts() {
    // If payments are not loaded, the else branch runs and only removes any prompt still showing.
    BillPayState payments = App.sharedInstance.appConfig.payments;
    if (payments != null && payments.value != null && ((TransferSettings) payments.value).hasNoExternalAccounts()) {
      // The tag lookup keeps a second prompt from stacking on top of one that is already shown,
      // for example when call 6 succeeds again.
      if (this.getSupportFragmentManager().findFragmentByTag("com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS") != null) {
        return;
      }
      ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance();
      fragment.setMessageText(ResourceResolver.instance.getTextValue(R.string.alias_a2a_user_msg_zero_external_accounts_txt));
      fragment.setPositiveButtonText(ResourceResolver.instance.getTextValue(R.string.alias_a2a_user_msg_button_add_account));
      // The negative text is written straight into the fragment's arguments bundle, since no
      // setter for it is used here.
      fragment.getArguments().putString(ConfirmDialogFragment.NEGATIVE_BUTTON_TEXT, ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt));
      fragment.show(this.getSupportFragmentManager(), "com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS");
    }
    else {
      Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS");
      if (fragment != null) {
        ((ConfirmDialogFragment) fragment).dismiss();
      }
    }
  }

  /**
   * Populates the Accounts spinners
   */
  public void populateAccountSpinners() {
    // Reads payments.value without a null check, so it must only run after transfer data is
    // loaded.
    List<AccountLabels> allAccounts = App.sharedInstance.appConfig.payments.value.fromAccounts;

    // The handler is attached before the from items are set, so it is already in place for
    // whichever selection follows.
    this.fromAccountSpinner.getSelectionObservable().subscribe((selectedAccount) -> {
      // A null selection leaves the to list as it was.
      if (selectedAccount == null) {
        return;
      }
      // Keeps only to accounts whose external flag differs from the selected from account's: a
      // from account with external true gives external false here, so only to accounts with
      // external false are listed, and the reverse also holds.
      boolean external = !selectedAccount.external;

      List<AccountLabels> toAccounts = new ArrayList<AccountLabels>();

      for (AccountLabels account : App.sharedInstance.appConfig.payments.value.toAccounts) {
        if (account.external == external) {
          toAccounts.add(account);
        }
      }

      toAccountSpinner.setItems(toAccounts);
    });

    this.fromAccountSpinner.setItems(allAccounts);
  }

  public void updateMemoVisibility() {
    // Shown only when payments data enables memos; otherwise the row is removed from the layout.
    this.memoField.setVisibility2(App.sharedInstance.appConfig.payments.value.memoEnabled ? View.VISIBLE : View.GONE);
  }

  /**
   * Populate the recurrence drop down menus
   */
  public void populateRecurrenceOptions() {

    List<Frequency> frequencyData = App.sharedInstance.appConfig.payments.value.frequencies;

    recurrenceComponent.frequencySpinner.setItems(frequencyData);

    // Termination types come from a static list on TransferSettings, not from the loaded payments
    // data.
    List<TerminationType> terminationTypes = TransferSettings.terminationTypes;

    recurrenceComponent.terminationTypeSpinner.setItems(terminationTypes);
  }

  /**
   * Populate the service type spinner
   */
  public void populateServiceTypes() {
    // Each ServiceType is wrapped in a DeliveryOption so the spinner can show it.
    final List<ServiceType> serviceTypes = App.sharedInstance.appConfig.payments.value.serviceTypes;

    final List<DeliveryOption> deliveryOptions = new ArrayList<DeliveryOption>();

    for (ServiceType mode : serviceTypes) {
      deliveryOptions.add(new DeliveryOption(mode));
    }

    serviceTypeSpinner.setItems(deliveryOptions);
    // Two options with equal keys count as the same item, which the edit path relies on when it
    // calls setValue with a freshly built DeliveryOption.
    serviceTypeSpinner.comparator = new ItemComparator<DeliveryOption>() {
      @Override
      public boolean isSameItem(DeliveryOption a, DeliveryOption b) {
        return a.key.equals(b.key);
      }
    };

    // With zero or one option there is nothing to choose, so the row is hidden; for example, two
    // options make it visible.
    serviceTypeSpinner.setVisibility2(deliveryOptions.size() > 1 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onCallStartedExtras(int callId, int resultCode, Bundle extras) {
    super.onCallStartedExtras(callId, resultCode, extras);
    switch (resultCode) {

      case (200): // request succeeded
        switch (callId) {

          case (6):
            // Runs before the spinners are filled so the add-account prompt appears, or is
            // dismissed, as soon as the data arrives.
            checkZeroExternalAccounts();

            // populate the account spinners
            this.populateAccountSpinners();

            // populate the frequency and termination type spinners
            this.populateRecurrenceOptions();

            // populate the delivery options if there are available service types
            if(App.sharedInstance.appConfig.payments.value.serviceTypesEnabled && isNewTransfer) {
              this.populateServiceTypes();
            }

            this.updateMemoVisibility();

            DataStore data = App.sharedInstance.appConfig;
            // Tariffs are requested only when the payments data requires them and none are loaded
            // yet (the data store starts with an empty, stale range).
            if (data.payments.value.tariffsRequired && (data.tariffs == null || data.tariffs.value == null || data.tariffs.stale)) {
              // Unlike the restore path in onAfterCreate, a stale tariff range also triggers a new
              // request here.
              callManager.executeCall(false, new A2aCalendarRequest(), false);
            }
            break;
        }
        break;

      case (201): // request failed
        switch (callId) {

          // Failures of call id 7 are ignored silently; every other failure shows an error dialog
          // with the message from EXTRA_TEXT.
          case (7):
            break;

          default:
            String errMsg = extras.getString(Intent.EXTRA_TEXT);
            this.showErrorDialog(errMsg, true);
            break;
        }
        break;
    }
  }

  @Override
  public void onAfterCreate(Bundle savedState) {
    // Apply the main background image
    UiHelper.applyGlobalBackground(findViewById(android.R.id.content));

    // Set custom title
    this.isNewTransfer = getIntent().getBooleanExtra("com.dortevik.extra.NEW_TRANSFER", true);
    UiHelper.setupActionBar(this,
                            (this.isNewTransfer) ? ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlea2a_createtransfer_txt) :
                            ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlea2a_edittransfer_txt),
                            false);

    // Request missing transfer data again when the state is restored
    if (savedState != null) {

      DataStore data = App.sharedInstance.appConfig;
      BillPayState payments = data.payments;
      // After a restore, missing payments are fetched again first; tariffs are requested only when
      // payments exist, require them and none are loaded, and staleness is not checked.
      if (payments == null || payments.value == null) {
        callManager.executeCall(false, new TransfersRequest2(), false);
      }
      else if (((TransferSettings) payments.value).tariffsRequired && (data.tariffs == null || data.tariffs.value == null)) {
        callManager.executeCall(false, new A2aCalendarRequest(), false);
      }
    }
  }



  @Override
  public void setInitialLoad(boolean initialLoad) {
    // style non-editable widgets
    DialogHelper.styleNonEditable(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, this.fromAccountReadOnly);
    this.fromAccountSpinner.validators.add(new Validator<AccountLabels, View>() {
      @Override
      public boolean isInvalid(AccountLabels value) {
        return value == null;
      }

      @Override
      public boolean isBlocking() {
        return false;
      }

      @Override
      public void showError(View v) {
        UiHelper.showSpinnerError((Spinner) v, ResourceResolver.instance
            .getTextValue(R.string.alias_c2c_error_from_account_required_txt));
      }
    });
    DialogHelper.styleNonEditable(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, this.toAccountReadOnly);
    this.toAccountSpinner.validators.add(new Validator<AccountLabels, View>() {
      @Override
      public boolean isInvalid(AccountLabels value) {
        return value == null;
      }

      @Override
      public boolean isBlocking() {
        return false;
      }

      @Override
      public void showError(View v) {
        UiHelper.showSpinnerError((Spinner) v, ResourceResolver.instance
            .getTextValue(R.string.alias_a2a_error_to_account_required_txt));
      }
    });

    // The recurrence is checked against the start date component.
    this.recurrenceComponent.validators.add(new DateFieldValidator(this.startDateComponent));

    this.startDateComponent.validators.add(new Validator<Date, View>() {
      @Override
      public boolean isInvalid(Date value) {
        return value == null;
      }

      @Override
      public boolean isBlocking() {
        return false;
      }

      @Override
      public void showError(View v) {
        TextInputLayout layout = (TextInputLayout) v;
        showMessageSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_a2a_error_invalid_date_txt));
      }
    });

    // From here on the field refers to this newly added row, which has a null row type, so the
    // validator and populateServiceTypes below act on it and not on the row made in buildRows.
    this.serviceTypeSpinner = this.addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_service_type_txt),
        "service_type_entry", new NamedSpinnerItem(), null);

    this.serviceTypeSpinner.validators.add(new Validator<DeliveryOption, View>() {
      @Override
      public boolean isInvalid(DeliveryOption value) {
        return value == null;
      }

      @Override
      public boolean isBlocking() {
        return false;
      }

      @Override
      public void showError(View v) {
        UiHelper.showSpinnerError((Spinner) v, ResourceResolver.instance
            .getTextValue(R.string.alias_a2a_error_service_type_required_txt));
      }
    });

    this.populateAccountSpinners();
    this.populateRecurrenceOptions();
    this.checkZeroExternalAccounts();

    // populate the delivery options if there are available service types
    if(App.sharedInstance.appConfig.payments.value.serviceTypesEnabled) {
      this.populateServiceTypes();
    }
    else {
      serviceTypeSpinner.setVisibility2(View.GONE);
    }

    // Only on first load is the transfer request sent and are the read-only rows hidden; later
    // calls keep the current visibility.
    if (initialLoad) {
      // Perform request for transfer data
      callManager.executeCall(false, new TransfersRequest2(), false);

      this.updateMemoVisibility();

      // hide read-only
      this.fromAccountReadOnly.setVisibility2(View.GONE);
      this.toAccountReadOnly.setVisibility2(View.GONE);
    }

    // handle add/edit specific fields
    if (!isNewTransfer) {
      // hide editable fields
      this.fromAccountSpinner.setVisibility2(View.GONE);
      this.fromAccountReadOnly.setVisibility2(View.VISIBLE);
      this.toAccountSpinner.setVisibility2(View.GONE);
      this.toAccountReadOnly.setVisibility2(View.VISIBLE);

      if (initialLoad) {
        // get transfer passed in from previous screen
        Transfer extraTransfer = (Transfer) this.getIntent().getSerializableExtra("com.dortevik.extra.TRANSFER");
        transfer = extraTransfer;
        scheduledTransferId = extraTransfer.scheduledTransferId;
        // restore the start date
        if (extraTransfer.startDate != null) {
          startDateComponent.setValue(extraTransfer.startDate);
        }
        Transfer t = transfer;
        ServiceType mode = t.serviceType;

        // assign values to views
        memoField.setText(transfer.memo);
        fromAccountReadOnly.setText(formatAccount(transfer.fromAccount));
        fromAccountReadOnly.setPayload(transfer.fromAccount);
        toAccountReadOnly.setText(formatAccount(transfer.toAccount));
        toAccountReadOnly.setPayload(transfer.toAccount);
        amountField.setAmount(transfer.amount);

        // The frequency is looked up by id in the loaded payments data and may not be found.
        Frequency frequency = App.sharedInstance.appConfig.payments.value.findFrequency(transfer.frequencyId);

        NavigationPolicy termination;
        // A recurring frequency ends after the stored number of occurrences; for example,
        // occurrences 5 gives NUMBER with 5L. A one-time or unknown frequency gets NONE.
        if ((frequency != null) && (!frequency.oneTime)) {
          termination = new NavigationPolicy(TerminationType.NUMBER, Long.valueOf(transfer.occurrences));
        }
        else {
          termination = new NavigationPolicy(TerminationType.NONE, null);
        }
        // If the frequency id is not found, the recurrence row is left unset.
        if (frequency != null) {
          recurrenceComponent.setValue(new RecurringSchedule(frequency, termination));
        }
        if(App.sharedInstance.appConfig.payments.value.serviceTypesEnabled) {
          serviceTypeSpinner.setValue(new DeliveryOption(mode));
        }
      }
    }
  }

  @Override
  public void onDialogNegative(ConfirmDialogFragment dialog) {
    if (dialog.getTag().equalsIgnoreCase("com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS")) {
      finish();
    }
  }

  @Override
  public void bindDoneButton(MaterialButton button) {
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View b) {

        // Check that all views pass validation
        if (scrollToFirstError()) {
          if (isNewTransfer) {
            UiHelper.getLogSink().logEvent(2008);

            Transfer newTransfer = new Transfer();
            // New transfers take the accounts from the spinners; the to account is whatever the
            // filtered to list holds as selected.
            newTransfer.fromAccountName = fromAccountSpinner.getValue().accountName;
            newTransfer.fromAccountId = fromAccountSpinner.getValue().accountId;
            newTransfer.amount = amountField.getAmount();
            newTransfer.memo = memoField.getTypedValue();
            newTransfer.startDate = startDateComponent.getPayload();
            newTransfer.frequencyId = recurrenceComponent.getValue().frequency.identifier.identifier;
            newTransfer.fromAccount = fromAccountSpinner.getValue();
            newTransfer.toAccount = toAccountSpinner.getValue();
            // The service type stays null when nothing is selected, for example when service types
            // are disabled.
            newTransfer.serviceType =
                (serviceTypeSpinner.getValue() != null) ? serviceTypeSpinner.getValue().mode : null;

            // Check if the recurrence terminatation is set
            if (recurrenceComponent.getValue().terminationCondition != null
                && recurrenceComponent.getValue().terminationCondition.value instanceof Number) {
              newTransfer.occurrences = ((Number) recurrenceComponent.getValue().terminationCondition
                  .value).intValue();
              newTransfer.occurrenceText = String.valueOf(newTransfer.occurrences);
            }

            // Launch confirm screen
            Intent intent = new Intent(AccountToAccountCreateTransfer.this, AccountToAccountConfirmTransfer.class);
            intent.putExtra("com.dortevik.extra.TRANSFER", newTransfer);
            intent.putExtra("com.dortevik.extra.NEW_TRANSFER", isNewTransfer);
            // Request code 1 is the one onActivityResult uses to pass the confirm screen's result
            // back.
            startActivityForResult(intent, 1);
          }
          else {
            UiHelper.getLogSink().logEvent(2008);
            Transfer newTransfer = new Transfer();
            // Edit mode takes the accounts from the read-only rows' payloads, which were set from
            // the original transfer, and keeps its scheduled id so the confirm screen can target
            // it.
            newTransfer.fromAccountName = fromAccountReadOnly.getPayload().accountName;
            newTransfer.fromAccountId = fromAccountReadOnly.getPayload().accountId;
            newTransfer.amount = amountField.getAmount();
            newTransfer.memo = memoField.getTypedValue();
            newTransfer.startDate = startDateComponent.getPayload();
            newTransfer.frequencyId = recurrenceComponent.getValue().frequency.identifier.identifier;
            newTransfer.fromAccount = fromAccountReadOnly.getPayload();
            newTransfer.toAccount = toAccountReadOnly.getPayload();
            newTransfer.scheduledTransferId = scheduledTransferId;
            newTransfer.serviceType =
                (serviceTypeSpinner.getValue() != null) ? serviceTypeSpinner.getValue().mode : null;

            // Check if the recurrence terminatation is set
            if (recurrenceComponent.getValue().terminationCondition != null
                && recurrenceComponent.getValue().terminationCondition.value instanceof Number) {
              newTransfer.occurrences = ((Number) recurrenceComponent.getValue().terminationCondition
                  .value).intValue();
              newTransfer.occurrenceText = String.valueOf(newTransfer.occurrences);
            }

            // Launch confirm screen
            Intent intent = new Intent(AccountToAccountCreateTransfer.this, AccountToAccountConfirmTransfer.class);
            intent.putExtra("com.dortevik.extra.TRANSFER", newTransfer);
            intent.putExtra("com.dortevik.extra.NEW_TRANSFER", isNewTransfer);
            startActivityForResult(intent, 1);
          }
        }
      }
    });
  }

  @Override
  public void onDialogPositive(ConfirmDialogFragment dialog) {
    if (dialog.getTag().equalsIgnoreCase("com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS")) {
      // Opens the add-external-account screen; this screen stays open underneath.
      startActivity(new Intent(this, AccountToAccountCreateExternalAccount.class));
    }
  }

  @Override
  public void onDialogNeutral(ConfirmDialogFragment dialog) { /* NOP */ }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // The confirm result is always handed to this screen's caller; only a cancel keeps this form
      // open so the user can keep editing.
      case (1): // Pass the result of the confirm screen back to the calling screen
        setResult(resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
          finish();
        }
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Restores the scheduled transfer id under the key that onSaveInstanceState writes.
    scheduledTransferId = savedInstanceState.getString("com.dortevik.extra.SCHEDULED_TRANSFER_ID");
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // Saves the scheduled id so edit mode still targets the same transfer after the activity is
    // recreated.
    savedInstanceState.putSerializable("com.dortevik.extra.SCHEDULED_TRANSFER_ID", scheduledTransferId);
  }
}
