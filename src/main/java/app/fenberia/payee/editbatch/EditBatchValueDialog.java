package app.fenberia.payee.editbatch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import app.navigation.AppDialogFragment;
import app.resources.ResourceResolver;
import payments.model.PaymentItem;

import rx.subjects.PublishSubject;

import java.math.BigDecimal;

/**
 * Dialog used to edit the batch amount of a payee.
 */

public class EditBatchValueDialog extends AppDialogFragment {
	
	/** Emitter used to communicate updates to the payee being edited */
	public final PublishSubject<PaymentItem> payeeRelay = PublishSubject.create();
	
	/** Amount input used to set/display the batch amount of the payee */
	public CurrencyEditText amountInput;
	
	/** Payee that is being edited by this dialog */
	public PaymentItem payee;
	
	/** Local copy of the amount the payee has been set at */
	public BigDecimal localAmount;
	
	
	/**
	 * The payee must be set before the first show. After recreation it is read back from the saved
	 * state, and with no payee in either place this throws.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		// inflate the layout
		final View v = inflater.inflate(R.layout.dialog_edit_batch_value, container, false);
		
		// check for restoring state
		if (payee == null && savedInstanceState != null) {
			// This key must match the one written in onSaveInstanceState.
			payee = (PaymentItem) savedInstanceState.getSerializable("com.dortevik.extra.PAYEE");
		}
		
		// a payee must have been set before the dialog is shown
		if (payee == null) {
			throw new IllegalStateException("Attempted to create edit dialog without calling 'setTargetPayee'");
		}
		
		this.amountInput = (CurrencyEditText) v.findViewById(R.id.amount_entry);
		
		// check for state restore
		if (savedInstanceState == null) {
			// A fresh show starts from the payee's stored amount. On restore the saved local
			// amount is used instead, and if none was saved the input is left as it is.
			this.amountInput.setAmount(payee.amount);
		} else {
			this.localAmount = (BigDecimal) savedInstanceState.getSerializable("com.dortevik.extra.LOCAL_AMOUNT");
			if (this.localAmount != null) {
				this.amountInput.setAmount(this.localAmount);
			}
		}
		
		// set the title
		this.getDialog().setTitle(payee.payeeName);
		
		// configure buttons
		final Button cancelButton = (MaterialButton) v.findViewById(R.id.btn_cancel);
		cancelButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt));
		final Button confirmButton = (MaterialButton) v.findViewById(R.id.btn_save);
		confirmButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonconfirm_txt));
		// Cancel clears the state without emitting, so subscribers never see the edited amount.
		cancelButton.setOnClickListener(view -> {
			
			// lose everything
			payee = null;
			localAmount = null;
			
			// we are done here
			dismiss();
			
		});
		
		// The input's amount is written into both amount and fee of the same payee object. The
		// payee is emitted before the fields are cleared, since emitting afterwards would send
		// null.
		confirmButton.setOnClickListener(view -> {
			
			// update the payee
			payee.amount = amountInput.getAmount();
			payee.fee = amountInput.getAmount();
			
			// notify interested parties that the payee has been updated
			payeeRelay.onNext(payee);
			
			// lose everything
			payee = null;
			localAmount = null;
			
			// we are done here
			dismiss();
			
		});
		
		return v;
		
	}
	
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// size the dialog to its content
		if (this.getDialog() != null && this.getDialog().getWindow() != null) {
			// Sizing is only applied when a dialog window exists.
			setWrapContentSize();
		}
		
	}
	
	
	// Dialog ----------------------------
	
	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		
		//Lose everything if the dialog is dismissed on the back button, etc.
		payee = null;
		localAmount = null;
		
	}
	
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The payee is null once the dialog has been confirmed, cancelled or dismissed; it is then
		// no longer attached, so no restore reads it.
		outState.putSerializable("com.dortevik.extra.PAYEE", payee);
		outState.putSerializable("com.dortevik.extra.LOCAL_AMOUNT", localAmount);
	}
	
	
}
