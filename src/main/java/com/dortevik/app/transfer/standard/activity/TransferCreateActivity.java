/*
 * Builds a form for creating a new scheduled transfer, or for editing one passed in the intent,
 * and then hands the filled ScheduleDetails to TransferSubmitActivity. buildRows adds one row per
 * field: from account, to account, transfer option, amount, start date, recurrence and memo. In
 * edit mode, a field whose OccurrenceSummary has flags.last false becomes a read-only text row
 * instead of an input. Account selections feed updateRecurrenceOptions, which fills the recurrence
 * spinners, and the to-account choice fills the transfer option spinner. setInitialLoad copies the
 * edited transfer into the rows or sets defaults, and the done button reads every row back into a
 * transfer. All of these methods and listeners read the row fields that buildRows assigns.
 */
package com.dortevik.app.transfer.standard.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.account.AccountWithFeatures;
import app.core.data.model.calendar.CalendarArgs;
import app.data.feature.FeatureGroup;
import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.Named;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import app.schedule.query.OccurrenceIndex;
import app.schedule.query.OccurrenceSummary;
import app.schedule.query.ScheduleDetails;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.transfer.validation.AccountSelectionValidator;
import app.transfer.validation.AmountValidator;
import app.transfer.validation.MemoValidator;
import app.core.util.compare.ItemComparator;
import app.core.util.format.MoneyParser;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.FormRow;
import app.calronex.row.RowType;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.calronex.spinner.NamedSpinnerItem;
import app.core.widgets.form.validation.DateFieldValidator;
import app.schedule.recurrence.RecurrenceEntryFragment;
import io.form.widget.TextWidget;
import app.util.DialogHelper;
import stream.ListStream;
import stream.StreamResult;
import stream.collect.StreamCollector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Transfer Form Activity
 */
public class TransferCreateActivity extends FormActivity {

  /**
   * Holds either the from-account spinner or a read-only TextWidget. Later code checks the runtime
   * type with instanceof before any spinner- or text-specific call, and the same holds for the
   * next three fields.
   */
  public FormRow<AccountSummary, ?> fromAccountComponent;
  public FormRow<AccountSummary, ?> toAccountComponent;
  public FormRow<Named, ?> transferOptionComponent;
  public FormRow<BigDecimal, ?> amountComponent;

  /**
   * After buildRows, this and startDateValue refer to the same row. One is typed for enabling and
   * setting dates, the other for generic value access.
   */
  public DateComponent startDateComponent;
  public FormRow<Date, ?> startDateValue;

  /**
   * Either a RecurrenceEntryFragment with frequency and termination spinners, or a read-only
   * TextWidget when the field is locked in edit mode.
   */
  public FormRow<RecurringSchedule, ?> recurrenceComponent;
  public FormRow<String, ?> memoComponent;
  /**
   * Per-field settings are looked up by position: 0 from account, 1 to account, 2 start date, 3
   * recurrence, 4 memo, 5 amount, 6 transfer option.
   */
  public final OccurrenceIndex transferConfig =
      App.sharedInstance.appConfig.serviceRoster.value;
  /**
   * Assigned only in setInitialLoad from the intent extra, and stays null when creating a new
   * transfer.
   */
  public ScheduleDetails transferObject;
  public boolean editMode;

  @Override
  public void buildRows() {

    ResourceResolver resourceResolver = ResourceResolver.instance;
    UiHelper.applyGlobalBackground(findViewById(android.R.id.content));

    // Depends only on whether the extra key is present, not on its value.
    editMode = getIntent().hasExtra("com.dortevik.intent.extra.TRANSFER_OBJECT");
    /*
     *  Title
     */
    String headerText = resourceResolver.getTextValue(
        editMode ? R.string.alias_dashboard_screentitleedittransfers_txt :
            R.string.alias_dashboard_screentitlecreatetransfer_txt);

    UiHelper.setupActionBar(this, (headerText), false);
    // Read once here and captured by the selection listeners below. updateRecurrenceOptions and
    // setInitialLoad read the same flag again themselves.
    final boolean isRecurringTransferEnabled = resourceResolver.getBooleanOr(
        R.string.alias_is_recurring_transfers_enabled,
        false);

    /*
     * Spinners initialization
     */

    // [FROM] Account
    OccurrenceSummary fromConfig =
        transferConfig.findOccurrence(0);
    // This edit-mode lock test, with this field's summary, is repeated for every field below.
    if (editMode && !fromConfig.flags.last) {

      TextWidget text = addBlankRow(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt),
          "from_acct");
      DialogHelper
          .applyTextColor(resourceResolver, R.string.alias_io_form_non_editable_color_col, text);
      fromAccountComponent = text;
    } else {

      SpinnerComponent fromAccount = addSpinner(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt),
          "from_acct",
          null);
      fromAccount.setItems(App.sharedInstance.appConfig
          .getByTypeForAll(AccountFeature.TRANSFER_FROM));
      // Two accounts match only when both are non-null and their account numbers are equal, so two
      // nulls compare unequal.
      fromAccount.comparator = (ItemComparator<AccountSummary>) (lh, rh) -> lh != null &&
          rh != null
          && lh.getAccountNumber().equals(rh.getAccountNumber());
      // The listener reads recurrenceComponent and toAccountComponent when a selection arrives,
      // not when it subscribes, so it sees rows assigned later in buildRows. A null to-account
      // value just skips the to-side card check in updateRecurrenceOptions.
      fromAccount.getSelectionObservable()
          .subscribe(item -> {

            UiHelper.getLogSink().logEvent(1173);
            if (isRecurringTransferEnabled && recurrenceComponent.getView() != null) {

              updateRecurrenceOptions((AccountWithFeatures) item,
                                      (AccountWithFeatures) toAccountComponent.getValue());
            }
          });
      fromAccountComponent = fromAccount;
    }

    // [TO] Account
    OccurrenceSummary toConfig = transferConfig.findOccurrence(1);
    if (editMode && !toConfig.flags.last) {

      TextWidget text = addBlankRow(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_toaccountdisplay_txt),
          "to_acct");
      DialogHelper
          .applyTextColor(resourceResolver, R.string.alias_io_form_non_editable_color_col, text);
      toAccountComponent = text;
    } else {

      SpinnerComponent toAccountSpinner = addToAccountSpinner(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_toaccountdisplay_txt),
          "to_acct",
          null);
      toAccountSpinner.setItems(App.sharedInstance.appConfig
          .getByTypeForAll(AccountFeature.TRANSFER_TO));
      toAccountSpinner.comparator = (ItemComparator<AccountSummary>) (lh, rh) -> lh != null && rh != null &&
          lh.getAccountNumber().equals(
              rh.getAccountNumber());
      // The account selection validator is attached only to the to-account spinner.
      toAccountSpinner.validators.add(new AccountSelectionValidator(this, resourceResolver));
      // Null selections are dropped, so the cast and getProductFeatures below never see null.
      toAccountSpinner.getSelectionObservable()
          .filter(item -> item != null)
          .subscribe(item -> {

            UiHelper.getLogSink().logEvent(1174);

            AccountWithFeatures toAccount = (AccountWithFeatures) item;
            // When the transfer option is a spinner, it is shown and given the to account's
            // product features. When those features are null, it is hidden and emptied. A
            // read-only text row is left alone.
            if (transferOptionComponent instanceof SpinnerComponent) {
              ((SpinnerComponent) transferOptionComponent)
                  .setVisibility(toAccount.getProductFeatures() != null ? View.VISIBLE : View.GONE);
              ((SpinnerComponent) transferOptionComponent).setItems(
                  toAccount.getProductFeatures() != null ?
                      toAccount.getProductFeatures() :
                      Collections.emptyList());
            }
            // Unlike the from-account listener, this one also requires a from account to be
            // selected before it refreshes recurrence options.
            if (isRecurringTransferEnabled && recurrenceComponent.getView() != null &&
                fromAccountComponent.getValue() != null) {

              updateRecurrenceOptions((AccountWithFeatures) fromAccountComponent.getValue(),
                                      toAccount);
            }
          });
      toAccountComponent = toAccountSpinner;
    }

    // [TRANSFER OPTION] option title
    OccurrenceSummary payeeConfig =
        transferConfig.findOccurrence(6);
    if (editMode && !payeeConfig.flags.last) {

      TextWidget text = addBlankRow(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_transferoptiondisplay_txt),
          "transfer_option");
      DialogHelper
          .applyTextColor(resourceResolver, R.string.alias_io_form_non_editable_color_col, text);
      transferOptionComponent = text;
    } else {

      // The items are set when a "to" account is selected above.
      SpinnerComponent payeeOption = addSequenceSpinner(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_transferoptiondisplay_txt),
          "transfer_option",
          new NamedSpinnerItem(),
          RowType.SPINNER_GENERIC);
      // Starts with no items and is filled by the to-account listener above.
      transferOptionComponent = payeeOption;
    }


    // [AMOUNT] input
    OccurrenceSummary amountConfig = transferConfig.findOccurrence(5);
    if (editMode && !amountConfig.flags.last) {

      TextWidget text = addBlankRow(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt),
          "amount");
      DialogHelper
          .applyTextColor(resourceResolver, R.string.alias_io_form_non_editable_color_col, text);
      amountComponent = text;
    } else {

      final CurrencyWidget amountInput = addCurrencyRow(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt),
          "amount");
      // Logs event 1176 when the field gains focus and 1171 when it loses focus.
      amountInput.setOnFocusChangeListener(
          (v, hasFocus) -> UiHelper.getLogSink().logEvent(
              hasFocus ? 1176 : 1171));
      amountInput.validators.add(new AmountValidator(this, amountInput));
      amountComponent = amountInput;
    }


    // [START DATE] input and picker.
    OccurrenceSummary startDateConfig =
        transferConfig.findOccurrence(2);
    //Initialize with todays date. It may be updated by calendar picker.
    startDateComponent = addDateRow(
        resourceResolver.getTextValue(R.string.alias_scheduletransfer_deliverbydisplay_txt),
        "start_date");
    // Captured once at build time, so both the dialog's default selection and the fixed date use
    // the moment the form was built, not the moment of the click.
    final Date currentDate = new Date();
    boolean allowFuture = resourceResolver.getBooleanOr(R.string.alias_futuretransfersallowed, true);
    if (allowFuture) {
      startDateComponent.clickListeners.add(v -> {
        UiHelper.getLogSink().logEvent(1170);
        CalendarArgs calendarArgs = new CalendarArgs();
        calendarArgs.init();
        // The dialog opens on the row's current date, or on currentDate when none is chosen yet.
        // startDateValue is assigned further down, after this listener is registered but before
        // any click can run it.
        if (startDateValue.getValue() == null) {
          calendarArgs.selection = calendarArgs.toSelection(currentDate);
        } else {
          calendarArgs.select(startDateValue.getValue());
        }
        DeliveryCalendarDialog deliveryCalendarDialog = new DeliveryCalendarDialog();
        deliveryCalendarDialog.setArguments(calendarArgs.toBundle());
        deliveryCalendarDialog.dateSelectedListener = selectedDate -> {
          UiHelper.getLogSink().logEvent(1175);
          startDateComponent.setDate(selectedDate);
          // A newly chosen date becomes the lower bound for the recurrence end date, and any memo
          // error is cleared. Each step is skipped when its row is a read-only text widget.
          if (recurrenceComponent instanceof RecurrenceEntryFragment) {
            ((RecurrenceEntryFragment) recurrenceComponent).updateMinEndDate(selectedDate);
          }
          if (memoComponent instanceof EditTextWidget) {
            EditTextWidget textWidget = (EditTextWidget) memoComponent;
            if (textWidget.layout != null) {
              textWidget.layout.setError(null);
            }
          }
        };

        deliveryCalendarDialog
            .show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
      });
      startDateComponent.setEnabledState(true);
    } else {
      // When future dates are not allowed, the date is fixed to currentDate and the row cannot be
      // clicked to change it.
      startDateComponent.setDate(currentDate);
      startDateComponent.setEnabledState(false);
    }
    // Runs after the allowFuture branch, so this lock overrides the setEnabledState(true) call
    // made there.
    if (editMode && !startDateConfig.flags.last) {
      startDateComponent.setEnabledState(false);
    }
    startDateValue = startDateComponent;
    OccurrenceSummary recurrenceConfig = transferConfig.findOccurrence(3);

    if (editMode && !recurrenceConfig.flags.last) {
      TextWidget recurrenceText =
          addBlankRow(resourceResolver.getTextValue(R.string.alias_scheduletransfer_frequency_label_txt),
                      "recurrence");
      DialogHelper
          .applyTextColor(resourceResolver, R.string.alias_io_form_non_editable_color_col, recurrenceText);
      // The read-only recurrence row is hidden whenever recurring transfers are off.
      recurrenceText.setVisibility2(isRecurringTransferEnabled ? View.VISIBLE : View.GONE);
      recurrenceComponent = recurrenceText;

    } else {
      // [FREQUENCY] & [TERMINATION DATE] Recurrence Component
      RecurrenceEntryFragment recurrenceComponent =
          addSimpleRow("recurrence");
      recurrenceComponent.autoSelectSingleOption = false;
      // Ties recurrence validation to the start date row.
      DateFieldValidator startDateListener = new DateFieldValidator(startDateComponent);
      recurrenceComponent.validators.add(startDateListener);
      recurrenceComponent.setVisibility(isRecurringTransferEnabled ? View.VISIBLE :
          View.GONE);
      // The local variable shadows the field, and only this assignment makes the row visible to
      // the other methods.
      this.recurrenceComponent = recurrenceComponent;
    }

    // [MEMO] input
    OccurrenceSummary memoConfig = transferConfig.findOccurrence(4);
    if (editMode && !memoConfig.flags.last) {

      TextWidget text = addBlankRow(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_notedisplay_txt),
          "memo");
      DialogHelper
          .applyTextColor(resourceResolver, R.string.alias_io_form_non_editable_color_col, text);
      memoComponent = text;
    } else {

      EditTextWidget memoInput = addEditableRow(
          resourceResolver.getTextValue(R.string.alias_scheduletransfer_notedisplay_txt),
          "memo",
          RowType.NOTE);
      // A MemoValidator is added when the summary is pending or has a positive sequence, and
      // sequence also serves as the length cap. For example, with sequence 40 the counter shows
      // n/40 and input stops at 40 characters. With sequence 0 and pending false, memo validation
      // is switched off.
      if (memoConfig.pending || memoConfig.sequence > 0) {
        memoInput.validators.add(new MemoValidator(this, memoConfig));
        if (memoConfig.sequence > 0) {
          //Allow a display count on the text field
          memoInput.setCounterEnabled(true);
          memoInput.setCounterMax(memoConfig.sequence);
          memoInput.setMaxLength(memoConfig.sequence);
        }
      } else {
        memoInput.setDoValidation(false);
      }
      memoComponent = memoInput;
    }

    // Shows the marketing messages for the transfers deposit channel below the form.
    showMarketingMessages(FeatureGroup.DepositChannel.TRANSFERS);
  }

  /**
   * Fills the frequency and termination spinners from the selected accounts. Card accounts that
   * the transfer configuration does not allow get no frequencies. In edit mode only the
   * frequencies matching the edited transfer's one-time setting are kept.
   */
  public final void updateRecurrenceOptions(AccountWithFeatures fromAccount,
                                            AccountWithFeatures toAccount) {
    // Read on each call rather than captured, so the final visibility uses the current flag.
    final boolean isRecurringTransferEnabled = ResourceResolver.instance.getBooleanOr(
        R.string.alias_is_recurring_transfers_enabled,
        false);

    // Only the editable recurrence row has spinners to fill. A read-only text row keeps whatever
    // setInitialLoad put in it.
    if (recurrenceComponent instanceof RecurrenceEntryFragment) {
      List<Frequency> allowedFrequencies;
      // Without a from account the frequency list is empty, which hides the row at the end.
      if (fromAccount == null) {
        allowedFrequencies = new ArrayList<>();
      } else {
        // Read afresh from the app config, using the same expression that initialises
        // transferConfig.
        OccurrenceIndex config = App.sharedInstance.appConfig.serviceRoster.value;
        String fromType;
        // A from account whose category is "CARD" in any letter case gets no frequencies when
        // config.flags.pastDue is false.
        if (fromAccount instanceof AccountDetails2
            && (fromType = ((AccountDetails2) fromAccount).category) != null
            && fromType.equalsIgnoreCase("CARD")
            && !config.flags.pastDue) {
          allowedFrequencies = new ArrayList<>();
        } else {
          allowedFrequencies = fromAccount.getLimits();
        }
        // The to side is checked separately against config.flags.isLast. It can empty the list
        // even when the from side allowed frequencies.
        if (toAccount instanceof AccountDetails2) {
          String toType = ((AccountDetails2) toAccount).category;
          if (toType != null && toType.equalsIgnoreCase("CARD")
              && !config.flags.isLast) {
            allowedFrequencies = new ArrayList<>();
          }
        }
      }

      // The termination spinner gets the from account's reward levels, or an empty list without a
      // from account. These items are set even when the frequency list is empty.
      List vocabulary = fromAccount == null ? new ArrayList<>() :
          fromAccount.getRewardLevels();

      if (editMode) {

        // In edit mode, the edited transfer's recurrence is read from the intent, not from the
        // current form state.
        RecurringSchedule recurrence = ((ScheduleDetails) getIntent()
            .getSerializableExtra("com.dortevik.intent.extra.TRANSFER_OBJECT")).recurrence;
        final Frequency feed;
        // The reference frequency is the edited transfer's own. If it has none, the first allowed
        // frequency is used, or failing that a built "One Time" frequency when the list is empty.
        if (recurrence == null) {
          if (allowedFrequencies.size() > 0) {
            feed = allowedFrequencies.get(0);
          } else {
            NamedId.NamedIdBuilder idBuilder = new NamedId.NamedIdBuilder();
            idBuilder.identifier = new AccountId("OneTime");
            idBuilder.label = "One Time";
            Frequency.FrequencyBuilder frequencyBuilder = new Frequency.FrequencyBuilder(idBuilder);
            frequencyBuilder.repeating = true;
            feed = new Frequency(frequencyBuilder);
          }
        } else {
          feed = recurrence.frequency;
        }

        // Keeps at most one frequency: the first allowed one whose oneTime equals that of feed.
        // For example, allowed oneTime values true, false, false with feed.oneTime false leave
        // only the second item. With no match, the list ends up empty and the row is hidden.
        StreamResult matching = ListStream.of(allowedFrequencies)
            .filter(item -> item.oneTime == feed.oneTime)
            .findFirst()
            .toResult();

        allowedFrequencies = (List<Frequency>) new StreamCollector<>(matching).collect();

      }
      ((RecurrenceEntryFragment) recurrenceComponent).frequencySpinner
          .setItems(allowedFrequencies);

      ((RecurrenceEntryFragment) recurrenceComponent).terminationTypeSpinner.setItems(
          vocabulary);

      // The row is shown only when at least one frequency remains and recurring transfers are
      // enabled.
      if (!allowedFrequencies.isEmpty() && isRecurringTransferEnabled) {
        recurrenceComponent.setVisibility2(View.VISIBLE);
      } else {
        recurrenceComponent.setVisibility2(View.GONE);
      }
    }
  }

  /**
   * When {@code result} is true, fills the form from the transfer passed in the intent, or sets
   * defaults when there is none. Otherwise refreshes the recurrence options for the selected
   * accounts.
   */
  @Override
  public void setInitialLoad(boolean result) {

    if (result) {

      // Read again from the intent. It stays null when the extra is absent, which selects the
      // defaults branch below.
      transferObject =
          (ScheduleDetails) getIntent().getSerializableExtra("com.dortevik.intent.extra.TRANSFER_OBJECT");

      if (transferObject != null) {

        AccountWithFeatures fromAccount = (AccountWithFeatures) transferObject.fromAccountDetail;
        AccountWithFeatures toAccount = (AccountWithFeatures) transferObject.toAccountDetail;

        // Runs before the recurrence value is set, so the frequency and termination spinners
        // already hold their items when setValue is applied.
        updateRecurrenceOptions(fromAccount, toAccount);

        // For a read-only recurrence row, the frequency label is also shown as its text.
        if (transferObject.recurrence != null) {
          recurrenceComponent.setValue(transferObject.recurrence);
          if (recurrenceComponent instanceof TextWidget) {
            ((TextWidget) recurrenceComponent)
                .setText(transferObject.recurrence.frequency.label);
          }
        }

        // Every row gets its value through setValue. Read-only text rows additionally need their
        // displayed text set by hand.
        fromAccountComponent.setValue(fromAccount);
        if (fromAccountComponent instanceof TextWidget) {
          ((TextWidget) fromAccountComponent).setText(fromAccount.getName());
        }

        toAccountComponent.setValue(transferObject.toAccountDetail);
        if (toAccountComponent instanceof TextWidget) {
          ((TextWidget) toAccountComponent).setText(transferObject.toAccountDetail.getName());
        }

        // A non-null payee is shown as text on a read-only row. A null payee hides the row
        // whichever type it is.
        transferOptionComponent.setValue(transferObject.payee);
        if (transferOptionComponent instanceof TextWidget &&
            transferObject.payee != null) {
          ((TextWidget) transferOptionComponent).setText(transferObject.payee.getName());
        } else if (transferObject.payee == null) {
          transferOptionComponent.setVisibility2(View.GONE);
        }

        // The amount is formatted with MoneyParser for display on a read-only row.
        amountComponent.setValue(transferObject.amountValue);
        if (amountComponent instanceof TextWidget) {
          ((TextWidget) amountComponent)
              .setText(MoneyParser.format(transferObject.amountValue));
        }

        // The start date is set even when the date row is locked.
        startDateValue.setValue(transferObject.startDate);

        memoComponent.setValue(transferObject.description);
        if (memoComponent instanceof TextWidget) {
          ((TextWidget) memoComponent).setText(transferObject.description);
        }
      } else {
        // Initialize pickers. Blanks are fine. Initialize selection to today's date.
        startDateValue.setValue(new Date());
        // Stays hidden until a to account with product features is selected.
        transferOptionComponent
            .setVisibility2(View.GONE);

        // Auto select first "to account" if it exists.
        if (((SpinnerComponent) toAccountComponent).adapter.items.size() >= 2) {
          // Picks the item at index 1, which needs at least two items, so a single-item list
          // selects nothing. The cast relies on the to-account row being a spinner, which
          // buildRows creates whenever editMode is false.
          toAccountComponent.setValue(
              (AccountSummary) ((SpinnerComponent) toAccountComponent).adapter.items.get(1));
        }
      }

      final boolean isRecurringTransferEnabled = ResourceResolver.instance.getBooleanOr(
          R.string.alias_is_recurring_transfers_enabled,
          false);

      // The earliest allowed recurrence end date starts at the edited transfer's start date, or at
      // today for a new transfer.
      if (recurrenceComponent instanceof RecurrenceEntryFragment && isRecurringTransferEnabled) {
        if (transferObject != null) {
          ((RecurrenceEntryFragment) recurrenceComponent).updateMinEndDate(transferObject.startDate);
        } else {
          ((RecurrenceEntryFragment) recurrenceComponent).updateMinEndDate(new Date());
        }
      }
    } else {
      // When result is false, only the recurrence options are refreshed, from whatever accounts
      // are currently selected.
      updateRecurrenceOptions((AccountWithFeatures) fromAccountComponent.getValue(),
                              (AccountWithFeatures) toAccountComponent.getValue());
    }
  }

  @Override
  public void bindDoneButton(MaterialButton done) {

    done.setOnClickListener(v -> {
      // Logs event 1178 on every tap, even when the form then stops at a validation error.
      UiHelper.getLogSink().logEvent(1178);

      // The transfer is built and submitted only when this returns true.
      if (scrollToFirstError()) {

        Intent intent = new Intent(this, TransferSubmitActivity.class);

        // When editing, the intent's transfer object is updated in place so it keeps fields the
        // form does not show. Otherwise a new one is created.
        ScheduleDetails transfer =
            getIntent().hasExtra("com.dortevik.intent.extra.TRANSFER_OBJECT") ?
                (ScheduleDetails) getIntent().getSerializableExtra("com.dortevik.intent.extra.TRANSFER_OBJECT")
                    : new ScheduleDetails();

        // The name calls assume both account rows already hold a value at this point.
        transfer.fromAccountDetail = fromAccountComponent.getValue();
        transfer.fromAccountName = fromAccountComponent.getValue().getName();
        transfer.toAccountDetail = toAccountComponent.getValue();
        transfer.toAccountName = toAccountComponent.getValue().getName();
        transfer.payee = transferOptionComponent.getValue();
        transfer.amountValue = amountComponent.getValue();
        transfer.startDate = startDateValue.getValue();
        // A hidden recurrence row contributes no recurrence, whatever value it still holds.
        transfer.recurrence =
            recurrenceComponent.isShown2() ? recurrenceComponent.getValue() : null;
        // The transfer counts as recurring only when a recurrence exists and its frequency is not
        // one-time.
        transfer.recurring = (transfer.recurrence != null) && !transfer.recurrence.frequency.oneTime;
        transfer.description = memoComponent.getValue();

        intent.putExtra("com.dortevik.intent.extra.TRANSFER_OBJECT", transfer);
        intent.putExtra("com.dortevik.intent.extra.IS_EDIT_TRANSFER", editMode);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
      }
    });
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode,
                               final Intent data) {
    // Only request code 1 is handled here; all other codes go to the superclass.
    if (requestCode == 1) {
      // On success, the submit screen's result data is passed straight back and this form closes.
      // Any other result code leaves the form open for further edits.
      if (resultCode == Activity.RESULT_OK) {
        //pass everything back to the Activity that delivered us....
        setResult(Activity.RESULT_OK, data);
        finish();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
