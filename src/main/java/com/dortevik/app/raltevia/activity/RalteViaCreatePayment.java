/*
 * Runs a bill-payment entry form that creates a new payment or, when the RESUBMIT extra is set,
 * edits an existing one. buildRows creates the rows and their listeners, and setInitialLoad fills
 * them with accounts and payees and prefills them from the existing payment. Picking a date opens
 * a delivery calendar. In deliver-by mode the calendar opens at once from the payee's earliest
 * dates; otherwise a payee calendar is fetched first, and its response arrives in
 * onCallStartedExtras, which opens the dialog. mCalendarBundle and mLoadingCalendarOption link
 * these steps and survive instance-state saving. The done button packs every value into extras for
 * RalteViaSubmitPayment, and a result of 1 from it is passed back to the caller.
 */
package com.dortevik.app.raltevia.activity;

import e.f.f.j.account.AccountDetails2;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.requests.BillPayDeliveryInfoRequest;
import app.requests.BillPaymentsRequest;
import app.requests.PayeeCalendarRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.schedule.recurrence.RecurrenceEntryFragment;
import app.raltevia.create.PaymentDateListener;
import app.raltevia.create.PaymentTypeList;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import e.f.f.j.bills.Account;
import e.f.f.j.bills.BillPayment;
import e.f.f.j.bills.Payee;
import e.f.f.j.account.AccountSummary;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.CalendarData;
import app.core.data.model.calendar.DeliveryOption;
import app.core.ioform.common.SpinnerOptions;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import io.form.widget.TextWidget;
import app.core.widgets.form.validation.DateFieldValidator;
import app.core.util.compare.ItemComparator;
import app.core.util.format.DateFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RalteViaCreatePayment.java: Presents the user with a form to enter details
 * for a new bill payment. List of payees is presented to the user, selecting
 * one allows them to then select a from account and amount, also a delivery
 * date, recurrence and memo can be entered.
 */
public class RalteViaCreatePayment extends FormActivity {

	/**
	 * Read from the intent in buildRows. It picks the screen title and decides whether
	 * existingPayment is loaded and the form is prefilled in setInitialLoad.
	 */
	public boolean resubmit;
	/**
	 * Set only when resubmit is true. setInitialLoad reads it for prefilling, and the done button
	 * reads its billPaymentId.
	 */
	public BillPayment existingPayment;
	/**
	 * Taken from the intent and passed unchanged to the submit screen.
	 */
	public boolean nextOnly;
	/**
	 * Calendar data from a 1006 response, holding the default date, available dates and delivery
	 * options for the current payee. It is cleared when the payee changes, so the next date click
	 * fetches it again.
	 */
	public CalendarData mCalendarBundle;
	/**
	 * True from the moment a payee calendar request is sent until its 1006 response (success or
	 * error) arrives. While true, a 1/200 response also starts call 104.
	 */
	public boolean mLoadingCalendarOption;
	/**
	 * Set at the end of buildRows so that the first setInitialLoad installs the placeholder
	 * recurrence items exactly once.
	 */
	public boolean initPending;
	public SpinnerComponent<AccountSummary> accountSpinner;
	public SpinnerComponent<AccountSummary> payeeSpinner;
	public TextWidget infoField;
	public CurrencyWidget amountField;
	public RecurrenceEntryFragment recurrenceComponent;
	public DateComponent startDateComponent;
	public TextWidget deliveryDateField;
	public EditTextWidget memoField;
	/**
	 * The row's payload holds the selected DeliveryOption, which the done button sends and
	 * showCalendarDialog passes back to the calendar as its preselected option.
	 */
	public TextWidget<DeliveryOption> deliveryOptionField;
	public final DateFormat dateFormat = DateFormatter.create();

	/**
	 * A null payee leaves the frequency row unchanged, so the placeholders or the previous payee's
	 * frequencies stay in place.
	 */
	public static void loadFrequencies(RalteViaCreatePayment payment, final Payee payee) {

		if (payee != null) {

			payment.recurrenceComponent.frequencyRow.setItems(payee.frequencies);

		}
	}

	@Override
	public void buildRows() {

		UiHelper.applyBackground(findViewById(android.R.id.content));

		// Defaults to false, so a plain launch builds the create-payment form.
		resubmit = getIntent().getBooleanExtra("com.dortevik.extra.RESUBMIT", false);

		int resourceId;

		if (resubmit) {
			resourceId = R.string.alias_dashboard_screentitleeditbillpayment_txt;
		}
		else {
			resourceId = R.string.alias_dashboard_screentitlecreatebillpayment_txt;
		}

		UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(resourceId), false);

		accountSpinner = addFromAccountSpinner(
				ResourceResolver.instance.getTextValue(R.string.alias_raltevia_create_payment_label_from_txt),
				"from_account", SpinnerOptions.ButtonStyle.PRIMARY);

		// Both spinner subscriptions log an analytics event on every selection; this one has no
		// other effect.
		accountSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
			@Override
			public void call(Object selection) {
				UiHelper.getInstanceOrDefault().logEvent(1305);
			}
		});

		payeeSpinner = addToAccountSpinner(
				ResourceResolver.instance.getTextValue(R.string.alias_raltevia_create_payment_label_to_txt),
				"to_account", SpinnerOptions.ButtonStyle.NONE);
		// Matches payees by payeeId rather than by reference. Both items must be Payee instances
		// because of the cast, and a null on either side never matches.
		payeeSpinner.comparator = new ItemComparator<AccountSummary>() {
			@Override
			public boolean isSameItem(AccountSummary one, AccountSummary two) {

				return one != null && two != null
						&& ((Payee) one).payeeId.equals(((Payee) two).payeeId);
			}
		};

		// previousPayee lives in this subscriber and keeps the last selection across calls.
		payeeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
			public Payee previousPayee;

			@Override
			public void call(Object accountSummary) {
				UiHelper.getInstanceOrDefault().logEvent(1306);
				final Payee payee = (Payee) accountSummary;
				loadFrequencies(RalteViaCreatePayment.this, payee);
				loadTerminateOptions(payee);
				// The date, delivery option and cached calendar belong to the previous payee, so
				// they are cleared when a different payee is chosen. The first selection, with
				// previousPayee still null, and re-selecting the same payeeId keep them.
				if (previousPayee != null && !payee.payeeId.equals(previousPayee.payeeId)) {
					startDateComponent.setDate(null);
					deliveryOptionField.setPayload(null);
					deliveryOptionField.setVisibility2(View.GONE);
					deliveryDateField.setVisibility2(View.GONE);
					mCalendarBundle = null;
				}
				this.previousPayee = payee;
			}
		});

		infoField = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_raltevia_create_payment_label_payment_type_txt),
				"payment_type");
		infoField.setBackgroundColor2(
				ResourceResolver.instance.getColor2(R.string.alias_io_form_non_editable_color_col));

		amountField = addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt),
				"amount");

		// The config flag picks the label: "delivered by" in deliver-by mode, otherwise the
		// delivery-date label.
		int labelTxt = App.sharedInstance.appConfig.settings.value.options.useDeliverByDate
				? R.string.alias_raltevia_create_payment_label_delivered_by_date_txt
				: R.string.alias_raltevia_delivery_date_label_txt;

		startDateComponent = addDateRow(ResourceResolver.instance.getTextValue(labelTxt), "start_date");

		// The click has two modes. In deliver-by mode the calendar is built locally from the
		// payee's earliest dates. In the other mode the payee's calendar must be fetched from the
		// server first.
		startDateComponent.clickListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiHelper.getInstanceOrDefault().logEvent(1302);
				if (App.sharedInstance.appConfig.settings.value.options.useDeliverByDate){
					final Payee pP2UPayee = (Payee) payeeSpinner.getValue();

					// When no date has been picked yet, the date is seeded with the payee's
					// earliest deliver-by date, or the expedited one if the payee is expedited.
					// The calendar then opens at that date.
					if (startDateComponent.getPayload() == null && pP2UPayee != null) {
						if (pP2UPayee.expedite) {
							startDateComponent
									.setDate(pP2UPayee.earliestDeliverByExpedited);
						} else {
							startDateComponent
									.setDate(pP2UPayee.earliestDeliverBy);
						}
					}

					if (startDateComponent.getPayload() != null) {
						final Date sCalendarStartDate = startDateComponent
								.getPayload();

						final CalendarArgs sCalendarArgs = new CalendarArgs();

						// The earliest selectable date is the payee's expedited or normal earliest
						// date. With no payee it falls back to the current date itself.
						final Date minDeliveryDate;
						if (pP2UPayee != null && pP2UPayee.expedite) {
							minDeliveryDate = pP2UPayee.earliestDeliverByExpedited;
							sCalendarArgs.setEarliestDate(minDeliveryDate);
						} else if (pP2UPayee == null) {
							sCalendarArgs.setEarliestDate(sCalendarStartDate);
						} else {
							minDeliveryDate = pP2UPayee.earliestDeliverBy;
							sCalendarArgs.setEarliestDate(minDeliveryDate);
						}

						sCalendarArgs.setStartDate(sCalendarStartDate);

						final DeliveryCalendarDialog sCalendar = new DeliveryCalendarDialog();
						sCalendar.setArguments(sCalendarArgs.toBundle());
						sCalendar.dateSelectedListener = new PaymentDateListener(
								RalteViaCreatePayment.this);
						sCalendar.show(getSupportFragmentManager(),
								DeliveryCalendarDialog.TAG);

					} else {
						// Reached only when no payee is selected and no date has been set.
						// Validating then shows the row's error instead of opening a calendar.
						startDateComponent.validate();
					}
				} else {
					// With no payee the row is only validated. With no cached calendar a request
					// is sent, and its 1006 response opens the dialog. Otherwise the cached
					// calendar is shown right away.
					if (payeeSpinner.getValue() == null) {
						startDateComponent.validate();
					} else if (mCalendarBundle == null) {
						mLoadingCalendarOption = true;
						callManager.send(false, new PayeeCalendarRequest("BILLPAY",
								((Payee) payeeSpinner.getValue()).payeeId), false);
					} else {
						showCalendarDialog();
					}
				}
			}

		});

		// labelTxt is reused for the second date row. In deliver-by mode that row shows the
		// estimated send date; otherwise it shows the delivery date. This matches the dates
		// setInitialLoad puts into it.
		labelTxt = App.sharedInstance.appConfig.settings.value.options.useDeliverByDate
				? R.string.alias_raltevia_create_payment_label_estimated_send_date_txt
				: R.string.alias_raltevia_create_payment_label_delivery_date_txt;

		deliveryDateField = addBlankRow(ResourceResolver.instance.getTextValue(labelTxt), "delivery_date");
		deliveryDateField.setBackgroundColor2(
				ResourceResolver.instance.getColor2(R.string.alias_io_form_non_editable_color_col));

		// Has an empty label; it displays the chosen delivery option's description and fee.
		deliveryOptionField = addBlankRow("", "delivery_a");
		deliveryOptionField.setBackgroundColor2(
				ResourceResolver.instance.getColor2(R.string.alias_io_form_non_editable_color_col));

		recurrenceComponent = addSimpleRow("recurrence");

		// Ties the recurrence row's validation to the start-date row.
		DateFieldValidator dependency =
				new DateFieldValidator(startDateComponent);

		recurrenceComponent.dependencies.add(dependency);

		memoField = addEditableRow(
				ResourceResolver.instance.getTextValue(R.string.alias_raltevia_create_payment_label_memo_txt),
				"Memo",
				RowType.NOTE);

		memoField.setRequired(false);

		nextOnly = getIntent().getBooleanExtra("com.dortevik.extra.NEXT_ONLY", false);

		// existingPayment is read only when resubmit is true, so it stays null for a new payment.
		if (resubmit) {
			existingPayment = (BillPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
		}

		// Refreshes payments when the cached settings are stale. setInitialLoad also sends the
		// same request on every initial load.
		if (App.sharedInstance.appConfig.settings.stale) {
			callManager.send(false, new BillPaymentsRequest(), false);
		}

		// Consumed and cleared by the first setInitialLoad.
		initPending = true;

	}

	@Override
	public void bindDoneButton(MaterialButton doneButton) {
		// Validates, then starts RalteViaSubmitPayment with request code 1; onActivityResult
		// handles the reply.
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				UiHelper.getInstanceOrDefault().logEvent(1884);

				// Stops when scrollToFirstError returns false, so nothing is submitted until it
				// reports true.
				if (!scrollToFirstError()) {
					return;
				}

				Intent submitPayment = new Intent(RalteViaCreatePayment.this,
						RalteViaSubmitPayment.class);

				// Only a resubmitted payment carries the id of the payment it replaces.
				if (resubmit)
					submitPayment.putExtra("com.dortevik.extra.PAYMENT_ID",
							existingPayment.billPaymentId);

				Frequency frequency =
						recurrenceComponent.getValue().frequency;

				NavigationPolicy sTerminationOption =
						recurrenceComponent.getValue().terminationCondition;

				submitPayment.putExtra("com.dortevik.extra.NEXT_ONLY", nextOnly);
				submitPayment.putExtra("com.dortevik.extra.RESUBMIT", resubmit);
				submitPayment.putExtra("com.dortevik.extra.ACCOUNT", accountSpinner.getValue());
				submitPayment.putExtra("com.dortevik.extra.PAYEE", payeeSpinner.getValue());
				submitPayment.putExtra("com.dortevik.extra.AMOUNT", amountField.getAmount());
				submitPayment.putExtra("com.dortevik.extra.FREQUENCY", frequency);
				// A one-time frequency sends a null recurrence, so the termination row's value is
				// dropped for it.
				submitPayment.putExtra(
						"com.dortevik.extra.RECURRENCE",
						frequency.oneTime ? null : sTerminationOption);
				// The termination value is split by its type. For example, type NUMBER with value
				// 12 gives NUMBER_OF_PAYMENTS 12 and END_DATE null, while type END_DATE puts its
				// Date in END_DATE and null in NUMBER_OF_PAYMENTS.
				submitPayment.putExtra(
						"com.dortevik.extra.NUMBER_OF_PAYMENTS",
						sTerminationOption != null
								&& sTerminationOption.type == TerminationType.NUMBER ? (Number) sTerminationOption.value
								: null);
				submitPayment.putExtra("com.dortevik.extra.DATE", startDateComponent.getPayload());
				submitPayment.putExtra(
						"com.dortevik.extra.END_DATE",
						sTerminationOption != null
								&& sTerminationOption.type == TerminationType.END_DATE ? (Date) sTerminationOption.value
								: null);
				submitPayment.putExtra("com.dortevik.extra.DELIVERY_OPTION", deliveryOptionField.getPayload());
				submitPayment.putExtra("com.dortevik.extra.MEMO", memoField.getValue());

				// Request code 1 is the one that onActivityResult answers.
				startActivityForResult(submitPayment, 1);
			}
		});
	}

	// ==============================================================================
	// build screen methods
	// ==============================================================================

	@Override
	public void setInitialLoad(boolean initialLoad) {

		// Runs on every call, so the spinner items are rebuilt from the current config each time.
		// From-accounts are all accounts filtered through excludeAccounts.
		List<Account> fromAccounts =
				App.sharedInstance.appConfig.settings.value.excludeAccounts(
						(List) App.sharedInstance.appConfig.getAll().value);
		accountSpinner.setItems(fromAccounts);
		payeeSpinner.setItems(App.sharedInstance.appConfig.settings.value.payees);

		if (initPending) {
			// Placeholder frequencies until a payee has been chosen
			ArrayList<Frequency> placeholders = new ArrayList<>();
			// Builds ten copies of one repeating frequency labelled "Select One". The termination
			// row gets a PaymentTypeList.
			NamedId.NamedIdBuilder name = new NamedId.NamedIdBuilder();
			name.label = "Select One";
			Frequency.FrequencyBuilder freq = new Frequency.FrequencyBuilder(name);
			freq.repeating = true;
			Frequency dummy = new Frequency(freq);
			for (int i = 0; i < 10; i++) {
				placeholders.add(dummy);
			}
			recurrenceComponent.frequencyRow.setItems(placeholders);
			recurrenceComponent.terminationRow.setItems(new PaymentTypeList(this));
			initPending = false;
		}

		// On the first load, payments are requested, and the type, delivery date and delivery
		// option rows start hidden. They appear later when prefilled or when a date is chosen.
		if (initialLoad) {
			callManager.send(false, new BillPaymentsRequest(), false);
			deliveryDateField.setVisibility2(View.GONE);
			infoField.setVisibility2(View.GONE);
			deliveryOptionField.setVisibility2(View.GONE);
		}

		// Prefilling happens only on the initial load, but the payment-type row is made visible on
		// every load while resubmitting.
		if (resubmit) {
			if (initialLoad) {

				SpinnerComponent<AccountSummary> fromAccountSpinner = accountSpinner;
				String fromAccountNumberToDefaultTo;
				fromAccountNumberToDefaultTo = existingPayment.fromAccountNumber;
				Account fromAccountToDefaultTo = null;
				// Looks for the from-account whose accountNumber equals the payment's
				// fromAccountNumber, searching the same filtered list the spinner shows.
				for (Account account : App.sharedInstance.appConfig.settings.value
						.excludeAccounts((List<AccountDetails2>) (List) App.sharedInstance.appConfig.getAll().value)) {
					if (account.accountNumber != null &&
							account.accountNumber.equals(fromAccountNumberToDefaultTo)) {
						fromAccountToDefaultTo = account;
						break;
					}
				}
				if (fromAccountToDefaultTo == null) {// in case given accountNumber does not match
					fromAccountToDefaultTo =
							App.sharedInstance.appConfig.settings.value.excludeAccounts(
									(List<AccountDetails2>) (List) App.sharedInstance.appConfig.getAll().value).get(0);
				}
				fromAccountSpinner.setValue(fromAccountToDefaultTo);

				// Set the payee to the default one from the existing payment when re-submitting a payment
				String payeeNumberToDefaultTo;
				payeeNumberToDefaultTo = existingPayment.payeeId;
				Payee payeeToDefaultTo = null;
				for (Payee payee : App.sharedInstance.appConfig.settings.value.payees) {
					if (payee.payeeId != null &&
							payee.payeeId.equals(payeeNumberToDefaultTo)) {
						payeeToDefaultTo = payee;
						break;
					}
				}
				if (payeeToDefaultTo == null) {// in case given payee number does not match
					payeeToDefaultTo =
							App.sharedInstance.appConfig.settings.value.payees.get(0);
				}
				payeeSpinner.setValue(payeeToDefaultTo);
				// A resubmitted payment keeps its payee: the payee spinner is locked.
				payeeSpinner.setSpinnerEnabled(payeeSpinner.spinner, false);

				infoField.setText(existingPayment.type);
				amountField.setAmount(existingPayment.amount);

				// The payee's own frequency and termination lists replace the placeholders before
				// the saved schedule is set, so the schedule's values are among the row's items.
				recurrenceComponent.frequencyRow.setItems(payeeToDefaultTo.frequencies);
				recurrenceComponent.terminationRow.setItems(payeeToDefaultTo.terminateConditions);

				if (existingPayment.schedule != null) {

					recurrenceComponent.setValue(existingPayment.schedule);

				}

				// In deliver-by mode the date row shows the estimated delivery date; otherwise it
				// shows the send date. Exceptions are ignored, and the row may stay empty.
				try {
					startDateComponent
							.setDate(App.sharedInstance.appConfig.settings.value.options.useDeliverByDate
									? existingPayment.estimatedDeliveryDate
									: existingPayment.sendDate);
				} catch (Exception e) {
				}

				// The rebuilt option takes the opposite date from the one on the date row. In
				// deliver-by mode it holds sendDate. Otherwise it is named "Standard" and holds
				// estimatedDeliveryDate. The second date row shows the same date whenever it is
				// non-null.
				DeliveryOption deliveryOption = new DeliveryOption();
				if (App.sharedInstance.appConfig.settings.value.options.useDeliverByDate) {
					try {
						deliveryOption.deliveryDate = existingPayment.sendDate;
					}
					catch (Exception e) {}
					if (existingPayment.sendDate != null) {
						deliveryDateField.setVisibility2(View.VISIBLE);
						deliveryDateField.setText(dateFormat
								.format(existingPayment.sendDate));
					}
				}
				else {
					try {
						deliveryOption = new DeliveryOption();
						deliveryOption.name = "Standard";
						deliveryOption.deliveryDate = existingPayment.estimatedDeliveryDate;
					}
					catch (Exception e) {}
					if (existingPayment.estimatedDeliveryDate != null) {
						deliveryDateField.setVisibility2(View.VISIBLE);
						deliveryDateField.setText(dateFormat
								.format(existingPayment.estimatedDeliveryDate));
					}
				}

				// Stored under "payload", the key also used by showCalendarDialog and the 104
				// response. That lets the done button send it as DELIVERY_OPTION.
				deliveryOptionField.getArguments().putSerializable(
						"payload", deliveryOption);

				memoField.setText(existingPayment.getMemo());
				// A non-empty modificationFields list locks all rows, then re-enables only the
				// listed ones. For example, ["billpaymentDate"] leaves just the date editable. An
				// empty list changes nothing here.
				List<String> disabled = App.sharedInstance.appConfig.settings.value.options.modificationFields;

				if (disabled.size() > 0) {
					accountSpinner.setSpinnerEnabled(accountSpinner.spinner, false);
					payeeSpinner.setSpinnerEnabled(payeeSpinner.spinner, false);
					amountField.setEnabled(false);
					startDateComponent.setEnabledState(false);
					memoField.setCounterEnabled(false);
					memoField.setEnabled(false);

					if (App.sharedInstance.appConfig.settings.value.options.modificationFields
							.contains("billpaymentAmount")) {
						amountField.setEnabled(true);

					}
					if (App.sharedInstance.appConfig.settings.value.options.modificationFields
							.contains("billpaymentDate")) {
						startDateComponent.setEnabledState(true);
					}

				}
			}
			infoField.setVisibility2(View.VISIBLE);
		}

		// Runs after the resubmit prefill on the initial load, so a PAYEE extra overrides the
		// payee chosen from the existing payment.
		if (getIntent().hasExtra("com.dortevik.extra.PAYEE")
				&& initialLoad) {
			payeeSpinner.setValue((Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE"));
		}


	}

	private void loadTerminateOptions(final Payee payee) {

		// A null payee leaves the termination row unchanged.
		if (payee != null) {

			recurrenceComponent.terminationRow.setItems(payee.terminateConditions);

		}

	}

	/**
	 * Requires mCalendarBundle to be non-null. Its callers are the date click, which checks that
	 * first, and the 1006 response, which sets it just before.
	 */
	public final void showCalendarDialog() {

		final CalendarArgs sCalendarArgs = new CalendarArgs();

		// Reopening the calendar starts at the date already picked; otherwise it starts at the
		// calendar's default date.
		if (startDateComponent.getPayload() != null) {
			sCalendarArgs.setStartDate(startDateComponent.getPayload());
		} else {
			sCalendarArgs.setStartDate(mCalendarBundle.defaultDate);
		}

		sCalendarArgs.availableDates = mCalendarBundle.availableDates;
		sCalendarArgs.selectedOption = deliveryOptionField.getPayload();
		sCalendarArgs.deliveryOptions = mCalendarBundle.deliveryOptions;

		final DeliveryCalendarDialog sCalendar = new DeliveryCalendarDialog();
		sCalendar.setArguments(sCalendarArgs.toBundle());

		sCalendar.deliveryOptionListener =
				new DeliveryCalendarDialog.DeliveryOptionListener() {

					@Override
					public void onDeliveryOptionSelected(Date date, DeliveryOption option) {

						UiHelper.getInstanceOrDefault().logEvent(1307);
						startDateComponent.setDate(date);

						// The second date row is updated only when the option carries a delivery
						// date; otherwise it keeps its last text and visibility.
						if (option.deliveryDate != null) {
							deliveryDateField.setText(dateFormat.format(option.deliveryDate));
							deliveryDateField.setVisibility2(View.VISIBLE);
						}


						// When the termination type is END_DATE, it is replaced with an END_DATE
						// condition whose value is null, keeping the frequency. This clears any
						// end date entered before the new date was picked.
						if (recurrenceComponent.getValue().terminationCondition != null) {
							if (recurrenceComponent.getValue().terminationCondition.type ==
									TerminationType.END_DATE) {

								final NavigationPolicy endDateOption =
										new NavigationPolicy(TerminationType.END_DATE, null);

								final RecurringSchedule schedule = new RecurringSchedule(
										recurrenceComponent.getValue().frequency,
										endDateOption);

								recurrenceComponent.setValue(schedule);

							}

						}

						deliveryOptionField.setText(option.description);

						// A fee of zero is not shown
						String sAllZeros = "0.00";
						// Drops the first character of the fee before comparing it with "0.00", so
						// "$0.00" counts as zero and its value is cleared. The fee needs at least one
						// character for this to run.
						String sCostReplace = option.getFee().substring(1);
						if (!sCostReplace.equalsIgnoreCase(sAllZeros)) {
							deliveryOptionField.setValueTwo(option.getFee());
						} else {
							deliveryOptionField.setValueTwo("");
						}
						deliveryOptionField.getArguments().putSerializable("payload",
								option);
						// The option row becomes visible only when standardDeliveryOption is set.
						// Otherwise it keeps the visibility it already had, which is hidden after
						// the initial load.
						if (App.sharedInstance.appConfig.settings.value.options.standardDeliveryOption)
							deliveryOptionField.setVisibility2(View.VISIBLE);

					}

				};

		sCalendar.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);

	}

	@Override
	public void onCallStartedExtras(final int mainRequestCode,
			final int secondaryRequestCode, final Bundle extras) {
		super.onCallStartedExtras(mainRequestCode, secondaryRequestCode, extras);
		// Handles three call ids: 1, 104 and 1006. For each, secondary code 200 carries data and
		// 201 carries an error message under EXTRA_TEXT, shown in an error dialog.
		switch (mainRequestCode) {
			case 1:
				switch (secondaryRequestCode) {
					case 200:
						// Refreshes the payee items. If a calendar fetch is in progress, it also
						// asks for delivery info through startCall(104).
						payeeSpinner.setItems(App.sharedInstance.appConfig.settings.value.payees);
						if (mLoadingCalendarOption) {
							startCall(104);
						}
						break;
					case 201:
						String errorMessage = extras.getString(
								android.content.Intent.EXTRA_TEXT);
						showErrorDialog(errorMessage, true);
						break;
				}
				break;
			case 104:
				switch (secondaryRequestCode) {
					case 200:
						// The delivery option arrives under the DATE key. It becomes the option
						// row's payload, and its delivery date fills the second date row.
						DeliveryOption option = (DeliveryOption) extras
								.getSerializable("com.dortevik.intent.extra.DATE");
						if (option != null) {
							deliveryOptionField.getArguments().putSerializable("payload", option);
							deliveryDateField.setText(dateFormat.format(option.deliveryDate));
							deliveryDateField.setVisibility2(View.VISIBLE);
						}
						break;
					case 201:
						String errorMessage = extras.getString(
								android.content.Intent.EXTRA_TEXT);
						showErrorDialog(errorMessage, true);
						break;
				}
				break;
			case 1006:

				switch (secondaryRequestCode) {
					case 200:
						// Caches the fetched calendar, ends the loading state and opens the
						// dialog. This completes the date click in non-deliver-by mode.
						mCalendarBundle = (CalendarData) extras
								.getSerializable("EXTRA_CALENDAR_BUNDLE");
						mLoadingCalendarOption = false;

						showCalendarDialog();

						break;
					case 201:
						// The loading flag is cleared on error too, so the next date click sends a
						// new request.
						mLoadingCalendarOption = false;
						String errorMessage = extras.getString(
								android.content.Intent.EXTRA_TEXT);
						showErrorDialog(errorMessage, true);
						break;
				}
				break;
		}
	}

	/**
	 * Called when an activity launched with startActivityForResult() is
	 * finished. If a result was requested, requestCode will be the original
	 * request code used in the startActivityForResult() call passed into this
	 * callback.
	 *
	 * @param requestCode int
	 * @param resultCode  int
	 * @param data        Intent
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// Only request 1 with result 1 is handled. The submit screen's RESULT_TEXT is forwarded to
		// this screen's caller under result 1, and the screen finishes. Other result codes for
		// request 1 do nothing.
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					case 1:
						Intent callback = new Intent();
						callback.putExtra("com.dortevik.extra.RESULT_TEXT",
								data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
						setResult(1, callback);
						finish();
						break;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the cached calendar saved by onSaveInstanceState, so a later date click can
		// open the dialog without fetching again.
		if (savedInstanceState.containsKey("EXTRA_CALENDAR_BUNDLE")) {
			mCalendarBundle = (CalendarData) savedInstanceState.getSerializable(
					"EXTRA_CALENDAR_BUNDLE");
		}
		mLoadingCalendarOption =
				savedInstanceState.getBoolean("com.dortevik.extra.CALENDAR_LOADING", false);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState,
			final PersistableBundle persistentState) {

		super.onRestoreInstanceState(savedInstanceState, persistentState);

		// This overload restores only the loading flag, not the cached calendar.
		if (savedInstanceState != null) {

			mLoadingCalendarOption =
					savedInstanceState.getBoolean("com.dortevik.extra.CALENDAR_LOADING", false);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also writes a RESTORE_INSTANCE flag, which this class itself never reads.
		outState.putBoolean("com.dortevik.extra.RESTORE_INSTANCE", true);
		outState.putSerializable("EXTRA_CALENDAR_BUNDLE", mCalendarBundle);
		outState.putBoolean("com.dortevik.extra.CALENDAR_LOADING", mLoadingCalendarOption);

	}

	/**
	 * Starts the call with this id again. 104 asks for the delivery date of the chosen payee and
	 * send date (as PaymentDateListener does); other ids start nothing.
	 */
	public final void startCall(final int callId) {
		// Nothing starts unless both a payee and a selected date exist.
		if (callId == 104 && payeeSpinner.getValue() != null && startDateComponent.getSelectedValue() != null) {
			callManager.startCall(false, new BillPayDeliveryInfoRequest((Payee) payeeSpinner.getValue(),
					startDateComponent.getSelectedValue()), false);
		}
	}
}
