/*
 * Shows a payment batch's payees in a list with a header, totals footer and confirm button, and
 * sends the edited batch back as the activity result. On resume, if no configuration is held yet,
 * it sends a BatchRequest for the intent batch. The reply, handled in onCallStartedExtras, becomes
 * the configuration, and its line items become the adapter's list. Edits, hold toggles and the
 * prenote toggle all change that one list in place. updateAmounts, recalculateTotals and
 * updateHoldAllState then bring amounts, footer totals and the hold-all box back in step.
 * recalculateTotals also rewrites the intent batch's line items, amount and fee, which is what the
 * confirm button returns.
 */
package com.dortevik.app.fenberia.batch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import payments.model.PaymentItem;
import payments.model.PaymentRequest;
import app.ui.util.UiHelper;
import app.requests.BatchRequest;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.fenberia.payee.editbatch.EditBatchValueDialog;
import app.batch.list.PayeeAdapter;
import app.batch.list.PayeeComparator;
import app.core.util.format.MoneyParser;
import com.trello.rxlifecycle.android.ActivityEvent;
import app.util.DialogHelper;
import rx.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The payee table for a Retail+ Batch
 */
public class FenbeRiaConfirmBatch extends BaseActivity {

	/**
	 * Currency formatter used only by recalculateTotals to write the credit and debit totals into
	 * the footer.
	 */
	public final NumberFormat amountFormat = MoneyParser.getCurrencyFormat();

	/** We pass the batch in the intent to this activity */
	public PaymentRequest     batch;
	/** Configuration of the batch */
	public PaymentRequest     batchConfiguration;

	/** The received payment request */
	public PaymentRequest     receivedBatch;

	/**
	 * Read from the intent; used only in onCallStartedExtras, where it decides whether the
	 * server's line items are rebuilt and merged with the intent batch's items.
	 */
	public boolean            editMode;
	/**
	 * When true, the prenote checkbox is disabled, so the prenote state from the intent cannot be
	 * changed.
	 */
	public boolean            resubmit;

	/**
	 * Its payees list is the working list that every method here reads and changes; it is replaced
	 * when a configuration arrives.
	 */
	public PayeeAdapter       adapter;

	public ListView           listView;

	public LinearLayout       headerView;

	// footer related views
	public CheckBox           prenoteCheckBox;

	public LinearLayout       footerView;

	public CheckBox           holdAllCheckBox;

	public TextView           creditTotalValue;

	public TextView           debitTotalValue;

	/**
	 * Reused dialog fragment; setupEditDialog finds it by the tag "edit_dialog" or creates it.
	 */
	public EditBatchValueDialog editDialog;

	@Override
	public void onResume() {
		super.onResume();

		// Nothing happens while a progress dialog shows. With no configuration yet, the request's
		// reply arrives in onCallStartedExtras. Once a configuration exists, including one
		// restored from saved state, the adapter is pointed back at its line items.
		if( !isProgressShowing() ) {
			if( batchConfiguration == null ) {
				requestSender.send(false, new BatchRequest(batch), false);
			}
			else {
				// get the correctly ordered payees
				adapter.payees = batchConfiguration.lineItems;
				// Sorts in place, so batchConfiguration.lineItems, which is the same list, takes
				// the new order as well.
				Collections.sort(adapter.payees, new PayeeComparator(adapter));
				adapter.notifyDataSetChanged();
				recalculateTotals();	//update the main amounts, since they may have been modified
			}
		}
	}

	@Override
	public void onAfterCreate(Bundle savedInstanceState) {

		setContentView(R.layout.retail_plus_confirm_batch);

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ResourceResolver resolver = ResourceResolver.instance;

		UiHelper.applyBackground(findViewById(android.R.id.content));

		/* sets the action bar (top bar) with Retail+ Confirm Batch as the title */
		UiHelper.setupActionBar(this, ResourceResolver.instance
		        .getTextValue(R.string.alias_dashboard_screentitleretailplus_confirmbatch_txt), false);

		// Runs before the views and adapter exist. This is safe because its subscriber reads the
		// adapter and prenote checkbox only when an edited payee is emitted.
		setupEditDialog();

		/* pull the intent passed batch and edit mode*/
		batch = (PaymentRequest) getIntent().getSerializableExtra("com.dortevik.extra.BATCH");
		// Both flags default to false when the extra is absent.
		editMode = getIntent().getBooleanExtra("com.dortevik.extra.EDIT_MODE", false);
		resubmit = getIntent().getBooleanExtra("com.dortevik.extra.IS_RESUBMIT", false);

		/* the main ListView of the page */
		listView = (ListView) findViewById(R.id.config_listview);

		/* the table is filled by the payee adapter */
		adapter = new PayeeAdapter(new ArrayList<PaymentItem>(0));
		// The adapter starts with an empty list, so the count check further down always finds zero
		// here and shows the placeholder totals.
		listView.setAdapter(adapter);

		/* show the edit batch dialog when the user tapped on a table row  */
		adapter.checkChanges.compose(bindToLifecycle()).subscribe(event -> {
			// Recreate the dialog if it is missing so the tapped payee can still be edited.
			if( editDialog == null ) {
				setupEditDialog();
			}
			editDialog.payee = event;
			// amountInput may not exist before the dialog's view is built; then only the payee is
			// handed over.
			if( editDialog.amountInput != null ) {
				editDialog.amountInput.setAmount(event.amount);
			}
			// A dialog that already exists is retitled with the payee name and shown again.
			// Otherwise the fragment is shown under "edit_dialog", the same tag setupEditDialog
			// looks up.
			if( editDialog.getDialog() != null ) {
				editDialog.getDialog().setTitle(event.payeeName);
				editDialog.getDialog().show();
			} else {
				editDialog.show(getSupportFragmentManager(), "edit_dialog");
			}
		});

		/* recalculate the totals and states when the payees change */
		adapter.clickEvents
				.debounce(500L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(event -> {
			// Because of the 500 ms debounce, a burst of click events produces one pass, run on
			// the main thread 500 ms after the last event. The pass reapplies prenote amounts,
			// then totals, then the hold-all state, in that order.
			updateAmounts(prenoteCheckBox.isChecked());
			recalculateTotals();
			updateHoldAllState();
		});

		/* header handling */
		headerView = (LinearLayout) inflater.inflate(R.layout.retail_plus_batch_confirm_header, null);
		// Header colours come from the resolver's colour aliases rather than the layout.
		headerView.setBackgroundColor( resolver.getColor(R.string.alias_global_primarycellbackgroundcolor_txt) );
		headerView.findViewById(R.id.amount_separator)
		.setBackgroundDrawable(new ColorDrawable(resolver.getColor(R.string.alias_global_cellseparatorcolor_txt)));
		((RelativeLayout) headerView.findViewById(R.id.details_header))
		.setBackgroundColor(resolver.getColor(R.string.alias_retail_plus_confirm_batch_non_edit_background_color_txt));
		((RelativeLayout) headerView.findViewById(R.id.table_header))
		.setBackgroundColor(resolver.getColor(R.string.alias_retail_plus_confirm_batch_non_edit_background_color_txt));

		// The header rows show the batch reference, status and type; the description row is filled
		// from status.
		final PaymentRequest paymentRequest = batch;

		final TextView detailsLabel = (TextView) headerView.findViewById(R.id.details_label);
		detailsLabel.setText(resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_details_label_txt));
		DialogHelper.applyTextColor(resolver, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, detailsLabel);

		UiHelper.addCalroNexFragment((ViewGroup) headerView.findViewById(R.id.batch_group_name),
                resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_name_label_txt),
				"bath_name").setText(paymentRequest.reference);
		UiHelper.addCalroNexFragment((ViewGroup) headerView.findViewById(R.id.batch_description),
                resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_description_label_txt),
				"batch_desc").setText(paymentRequest.status);
		UiHelper.addCalroNexFragment((ViewGroup) headerView.findViewById(R.id.payment_type_choice),
                resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_type_label_txt),
				"batch_type").setText(paymentRequest.type);

		final TextView recipientLabel = (TextView) headerView.findViewById(R.id.recipient_label);
		DialogHelper.applyTextColor(resolver, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, recipientLabel);
		recipientLabel.setText(resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_recipients_label_txt));

		final TextView holdAllLabel = (TextView) headerView.findViewById(R.id.hold_all_label);
		DialogHelper.applyTextColor(resolver, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, holdAllLabel);
		holdAllLabel.setText(resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_hold_all_label_txt));

		holdAllCheckBox = (CheckBox) headerView.findViewById(R.id.hold_all_checkbox);
		// Toggling hold-all sets the held flag on every payee and recomputes the totals.
		// updateHoldAllState swaps this listener out temporarily so it can uncheck the box without
		// releasing every hold.
		holdAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            setAllHeld(isChecked);
            recalculateTotals();
        });

		// The header and footer are list rows, so they scroll with the payees.
		listView.addHeaderView(headerView);

		footerView = (LinearLayout) inflater.inflate(R.layout.retail_plus_batch_confirm_footer, null);
		footerView.setBackgroundColor(resolver.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));

		TextView credTotalLabel = (TextView) footerView.findViewById(R.id.credit_total_label);
		credTotalLabel.setText(resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt));
		DialogHelper.applyTextColor(resolver, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, credTotalLabel);

		creditTotalValue = (TextView) footerView.findViewById(R.id.credit_total_value);
		DialogHelper.applyTextColor(resolver, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, creditTotalValue);

		TextView debitTotalLabel = (TextView) footerView.findViewById(R.id.debit_total_label);
		debitTotalLabel.setText(resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt));
		DialogHelper.applyTextColor(resolver, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, debitTotalLabel);

		debitTotalValue = (TextView) footerView.findViewById(R.id.debit_total_value);
		DialogHelper.applyTextColor(resolver, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, debitTotalValue);

		/* process prenote checkbox */
		prenoteCheckBox = (CheckBox) footerView.findViewById(R.id.prennote_check_box);
		prenoteCheckBox.setText(resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_prenote_label_txt));
		
		// The adapter was just created empty, so the placeholder text is shown. Real totals are
		// written once payees arrive.
		if (adapter.getCount() == 0) {
			creditTotalValue.setText(resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_amount_accesory_txt));
			debitTotalValue.setText(resolver.getTextValue(R.string.alias_retail_plus_confirm_batch_amount_accesory_txt));
		}
		else {
			//get the payee totals once if not empty
			recalculateTotals();
		}

		// Set before the listener below is attached, so this initial state neither locks rows nor
		// zeroes amounts. onCallStartedExtras applies both once payees exist.
		prenoteCheckBox.setChecked(getIntent().getBooleanExtra(
				"com.dortevik.extra.PRENOTE", false));
		prenoteCheckBox.setEnabled(!resubmit);
		prenoteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Prenote locks the adapter rows and zeroes every amount. Turning it off unlocks the
            // rows and restores each amount from the item's fee.
            adapter.locked = isChecked;
            adapter.notifyDataSetChanged();
            updateAmounts(isChecked);
            recalculateTotals();
        });

		listView.addFooterView(footerView);

		/* "Confirm" button @ the bottom of the page passes the updated batch structure
		 * back to the previous activity */
		final MaterialButton grpConfirmButton = (MaterialButton) findViewById(R.id.grp_confirm_button);
		UiHelper.setPositiveFooterButton( grpConfirmButton, resolver.getTextValue(
				R.string.alias_global_usermsgbuttonconfirm_txt) );
		grpConfirmButton.setOnClickListener(view -> {

			/* set the result extras to send back */
			recalculateTotals();
			// The totals are recalculated first, so the returned batch carries trimmed line items
			// and current amount and fee.
			Intent result = new Intent();
			result.putExtra("com.dortevik.extra.BATCH", batch);
			result.putExtra("com.dortevik.extra.HOLD_ALL", holdAllCheckBox.isChecked());
			result.putExtra("com.dortevik.extra.PRENOTE", prenoteCheckBox.isChecked());
			setResult(BaseActivity.RESULT_OK, result);
			finish();
		});
	}


	/**
	 * Sums the amounts of payees that are not held (sent false) and have an amount, split by
	 * isCredit. For example, credits 10.00, held credit 5.00 and debit 3.00 give credit total
	 * 10.00, debit total 3.00 and two returned items. Credits go to batch.amount and debits to
	 * batch.fee.
	 */
	public void recalculateTotals() {
		List<PaymentItem> workingPayees = new ArrayList<PaymentItem>();
		BigDecimal totalCredits = BigDecimal.ZERO;
		BigDecimal totalDebits = BigDecimal.ZERO;

		for(PaymentItem payee : adapter.payees) {
			// Held payees and payees without an amount are left out of both the totals and the
			// rebuilt line items.
			if( payee.sent || payee.amount == null) {
				continue;
			}
			if( payee.isCredit ) {
				totalCredits = totalCredits.add( payee.amount != null ? payee.amount :  BigDecimal.ZERO  );
			}
			else {
				totalDebits = totalDebits.add(payee.amount != null ? payee.amount : BigDecimal.ZERO);
			}

			// Only payeeId, isCredit and amount are kept in the items sent back.
			PaymentItem workPayee = new PaymentItem(); // do a shallow copy for trimming
			workPayee.payeeId = payee.payeeId;
			workPayee.isCredit = payee.isCredit;
			workPayee.amount = payee.amount;

			workingPayees.add(workPayee);
		}

		// The intent batch object itself is changed; it is the one returned by the confirm button
		// and read by onCallStartedExtras.
		batch.lineItems = workingPayees;
		creditTotalValue.setText(amountFormat.format(totalCredits));
		debitTotalValue.setText(amountFormat.format(totalDebits));

		batch.amount = totalCredits;
		batch.fee = totalDebits;
	}

	public final void setupEditDialog() {
		// After activity recreation the fragment manager may already hold the dialog, so that
		// instance is reused and its relay subscribed again.
		editDialog = (EditBatchValueDialog) getSupportFragmentManager().findFragmentByTag("edit_dialog");

		if (editDialog == null) {
			editDialog = new EditBatchValueDialog();
		}
		// The subscription lasts until the activity's DESTROY event.
		editDialog.payeeRelay.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(event -> {
			//go find and replace payee with the same id as {event}
			if (event.payeeId != null) {
				int index = -1;
				for (int i = 0; i < adapter.payees.size(); i++) {
					if (event.payeeId.equals(adapter.payees.get(i).payeeId)) {
						index = i;
						break;
					}
				}
				if (index > -1) {
					adapter.payees.set(index, event);
					adapter.notifyDataSetChanged();
				}
			}

			if (!event.sent) {
				// This step expects a non-held payee to carry a non-null amount. Giving such a
				// payee a positive amount turns prenote off, which fires the prenote listener to
				// unlock rows and restore amounts.
				if (prenoteCheckBox.isChecked() && event.amount.compareTo(BigDecimal.ZERO) > 0) {
					prenoteCheckBox.setChecked(false);
				}
			}
			recalculateTotals();
		});
	}

	/**
	 * holdAll stays true only if every payee is held, which includes an empty list. In that case
	 * the box is checked; a box that is already checked does not call its listener again.
	 */
	public void updateHoldAllState() {
		boolean holdAll = true;
		for( PaymentItem payee : adapter.payees ) {
			if( !payee.sent ) {
				holdAll = false;
			}
		}
		if( holdAll ) {
			holdAllCheckBox.setChecked(true);
		}
		else {
			//remove listener, uncheck, reinstate listener
			holdAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                //empty out to avoid a trigger
            });
			holdAllCheckBox.setChecked( false );
			// Restores the same behaviour as the listener attached in onAfterCreate.
			holdAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                setAllHeld(isChecked);
                recalculateTotals();
            });
		}
	}

	/**
	 * Sets the held flag on every payee; it is the only bulk writer of that flag.
	 */
	public final void setAllHeld( boolean held ) {
		for( PaymentItem payee : adapter.payees ) {
			payee.sent = held;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCallStartedExtras(int requestCode, int statusCode, Bundle extras) {
		super.onCallStartedExtras(requestCode, statusCode, extras);
		dismissProgressDialogs();

		switch (requestCode) {
			case 25:
				switch (statusCode) {
					case 200:

						PaymentRequest configuration = (PaymentRequest) extras.getSerializable("com.dortevik.intent.extra.BATCH");
						receivedBatch = configuration;

						// The local batch below hides the field; it copies the header values of
						// the intent batch into a fresh request.
						final PaymentRequest requestToSubmit = batch;

						boolean isEditMode = editMode;

						PaymentRequest batch = new PaymentRequest();
						batch.amount = requestToSubmit.amount;
						batch.fee = requestToSubmit.fee;
						batch.paymentId = requestToSubmit.paymentId;
						batch.type = requestToSubmit.type;
						batch.description = requestToSubmit.description;
						batch.status = requestToSubmit.status;
						batch.reference = requestToSubmit.reference;
						batch.currency = requestToSubmit.currency;

						// The list is rebuilt from the server items, with fee keeping each amount
						// as the value to restore when prenote turns off. Example with prenote
						// off: server A=100 and B=50, intent batch has only A=80; A becomes not
						// held with amount and fee 80, and B becomes held with 50.
						if( isEditMode ) {
							List<PaymentItem> workingPayees = new ArrayList<>();

							for( PaymentItem payee : configuration.lineItems ) {

								PaymentItem workPayee = new PaymentItem(); // do a shallow copy for trimming
								workPayee.payeeId = payee.payeeId;
								workPayee.isCredit = payee.isCredit;
								workPayee.amount = payee.amount;
								workPayee.fee = payee.amount;		//save the incoming value for toggling
								workPayee.payeeName = payee.payeeName;
								workPayee.referenceCode = payee.referenceCode;
								workPayee.category = payee.category;
								workPayee.department = payee.department;
								workPayee.project = payee.project;
								workPayee.invoiceNumber = payee.invoiceNumber;
								workPayee.memo = payee.memo;
								workPayee.sent = !prenoteCheckBox.isChecked();


								PaymentItem existingPayee = null;
								for( PaymentItem oldPayee : requestToSubmit.lineItems ) {
									// Every old line item is expected to have a non-null payeeId.
									if( oldPayee.payeeId.equals( workPayee.payeeId ) ) {
										existingPayee = oldPayee;
										break;
									}
								}
								if( existingPayee != null ) {
									workPayee.sent = false;
									workPayee.amount = existingPayee.amount;
									workPayee.fee = existingPayee.amount;
								}
								workingPayees.add( workPayee );
							}

							batch.lineItems = workingPayees;
							// In edit mode the merged request replaces the server object, while
							// receivedBatch still holds the raw reply.
							configuration = batch;
						}

						// Outside edit mode the server's configuration is used as received.
						batchConfiguration = configuration;
						adapter.payees = batchConfiguration.lineItems;
						Collections.sort( adapter.payees, new PayeeComparator(adapter) );
						adapter.notifyDataSetChanged();

						//update the prenote locked status, in case requested false
						adapter.locked = prenoteCheckBox.isChecked();
						adapter.notifyDataSetChanged();

						//update the payment amounts based on prenote and holds
						updateAmounts(prenoteCheckBox.isChecked());
						// Amounts must be reapplied before totals, and totals before the hold-all
						// state, because each step reads what the previous one wrote.
						recalculateTotals();
						updateHoldAllState();

						//transfer the holdAll state if requested
						if( getIntent().getBooleanExtra("com.dortevik.extra.HOLD_ALL", false) ) {
							// Checking the box here fires its listener, which holds every payee
							// and recalculates the totals.
							holdAllCheckBox.setChecked(true);
						}

						break;
					case 201:
						showErrorDialog(extras.getString(Intent.EXTRA_TEXT), true);
						break;
				}
				break;
		}
	}

	/**
	 * Both branches do the same thing. With prenote on, each amount becomes zero; otherwise it
	 * becomes the item's fee. For example, fee 80 gives amount 0 with prenote on and 80 with it
	 * off.
	 */
	public void updateAmounts( boolean prenoteEmployees) {
		for( PaymentItem payee : adapter.payees ) {

			if( !payee.sent ) {
				if( prenoteEmployees ) {
					payee.amount = new BigDecimal(0.00);
				}
				else {
					payee.amount = payee.fee;
				}
			}
			else {
				//held specifically, prenote on or no
				if( prenoteEmployees ) {
					payee.amount = new BigDecimal(0.00);
				}
				else {
					payee.amount = payee.fee;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The restored batchConfiguration lets onResume reuse it instead of sending a new
		// BatchRequest.
		super.onRestoreInstanceState(savedInstanceState);
		prenoteCheckBox.setChecked(savedInstanceState.getBoolean("com.dortevik.extra.PRENOTE"));
		holdAllCheckBox.setChecked(savedInstanceState.getBoolean("com.dortevik.extra.HOLD_ALL"));
		batchConfiguration = (PaymentRequest) savedInstanceState.getSerializable("com.dortevik.extra.BATCH_CONFIGURATION");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onRestoreInstanceState.
		outState.putBoolean("com.dortevik.extra.PRENOTE", prenoteCheckBox.isChecked());
		outState.putBoolean("com.dortevik.extra.HOLD_ALL", holdAllCheckBox.isChecked());
		outState.putSerializable("com.dortevik.extra.BATCH_CONFIGURATION", batchConfiguration);
	}
}
