/*
 * Builds a dialog that asks which kind of payment to create, showing one button for each payment
 * type whose feature flag in the resolver is true, labelled through the enum's toString. The
 * listener comes from the target fragment in onCreate, which runs before onCreateDialog, so it is
 * set by the time buttons are wired. A click passes the chosen type to the listener and closes the
 * dialog. When exactly one type is enabled, it is reported during dialog creation and the dialog
 * is dismissed without waiting for a click.
 */
package app.fenberia.payment.type;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;


import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.util.errors.UnknownCategoryException;
import app.resources.ResourceResolver;

import java.util.ArrayList;

/**
 * Dialog for selecting the payment type that the user
 * will be creating.
 */

public final class PaymentTypeDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Assigned in onCreate from the target fragment; onCreateDialog and onClick both call it
	 * without a null check.
	 */
	public PaymentTypeListener listener;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final ResourceResolver resolver = ResourceResolver.instance;

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setTitle(resolver.getTextValue(R.string.alias_retail_plus_create_payment_dialog_title_txt));
		final View view = getActivity().getLayoutInflater().inflate(R.layout.create_smallbusiness_payment_dialog, null);

		// Records each type whose button was made visible, so the single-type shortcut below can
		// count them.
		final ArrayList<PaymentType> enabledPaymentTypes = new ArrayList<>();
		for (final PaymentType type : PaymentType.values()) {
			switch (type) {
				case STANDARD:
					// STANDARD appears if either ACH or wire initiation is enabled; a flag that is
					// absent counts as false.
					if (resolver.getBooleanOr(R.string.alias_is_ach_initiate_enabled, false) || resolver.getBooleanOr(R.string.alias_is_wire_initiate_enabled, false)) {
						final Button standardButton = (MaterialButton) view.findViewById(R.id.standard);
						standardButton.setVisibility(View.VISIBLE);
						standardButton.setText(PaymentType.STANDARD.toString());
						enabledPaymentTypes.add(type);
						standardButton.setOnClickListener(this);
					}
					break;
				case TAX:
					if (resolver.getBooleanOr(R.string.alias_retail_plus_is_tax_enabled, false)) {
						final Button taxButton = (MaterialButton) view.findViewById(R.id.tax);
						taxButton.setVisibility(View.VISIBLE);
						taxButton.setText(PaymentType.TAX.toString());
						enabledPaymentTypes.add(type);
						taxButton.setOnClickListener(this);
					}
					break;
				case BATCH:
					if (resolver.getBooleanOr(R.string.alias_is_ach_batch_enabled, false)) {
						final Button batchButton = (MaterialButton) view.findViewById(R.id.batch);
						batchButton.setVisibility(View.VISIBLE);
						batchButton.setText(PaymentType.BATCH.toString());
						enabledPaymentTypes.add(type);
						batchButton.setOnClickListener(this);
					}
					break;
				// Reached only if a constant is added to PaymentType without a case here.
				default:
					throw new UnknownCategoryException(type);
			}
		}

		final Button closeButton = (MaterialButton) view.findViewById(R.id.cancel);
		closeButton.setText(resolver.getTextValue(R.string.alias_alerts_preferencedialogcancelbtn_txt));
		closeButton.setOnClickListener(this);

		// with only one enabled type, select it right away
		if (enabledPaymentTypes.size() == 1) {
			// Example: only the batch flag is true, so the list holds [BATCH], the listener gets
			// BATCH and dismiss is called. With zero enabled types nothing is selected and only
			// the cancel button remains.
			listener.onTypeSelected(enabledPaymentTypes.get(0));
			dismiss();
		}

		builder.setView(view);

		return builder.create();
	}

	@Override
	public void onClick(final View v) {
		// The cancel button matches no case, so it falls through to dismiss without notifying the
		// listener.
		switch (v.getId()) {
			case R.id.standard:
				listener.onTypeSelected(PaymentType.STANDARD);
				break;
			case R.id.batch:
				listener.onTypeSelected(PaymentType.BATCH);
				break;
			case R.id.tax:
				listener.onTypeSelected(PaymentType.TAX);
				break;
		}
		dismiss();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// instanceof is false for null, so a dialog with no target fragment also throws here.
		if (!(getTargetFragment() instanceof PaymentTypeListener)) {
			throw new IllegalArgumentException("host fragment must implement " + PaymentTypeListener.class.getCanonicalName());
		}

		listener = (PaymentTypeListener) getTargetFragment();
	}

	/**
	 * Listener used to communicate when a payment
	 * type has been selected.
	 */
	public interface PaymentTypeListener {

		/**
		 * Called when a payment type has been selected from
		 * the dialog.
		 *
		 * @param paymentType Payment type selected by the user
		 */
		void onTypeSelected(PaymentType paymentType);

	}

	/**
	 * The different payment types that a user can select.
	 */
	public enum PaymentType {
		/** Payment to a recipient */
		STANDARD(R.string.alias_retail_plus_create_payment_dialog_recipient_label_txt),
		/** Batch payment */
		BATCH(R.string.alias_retail_plus_create_payment_dialog_batch_label_txt),
		/** Tax payment */
		TAX(R.string.alias_retail_plus_create_payment_dialog_tax_label_txt);

		/** String resource id of the label for the payment type */
		public final int labelResId;

		PaymentType(final int labelResId) {
			this.labelResId = labelResId;
		}

		@Override
		public String toString() {
			// Resolved on each call rather than cached, so the button text follows the resolver's
			// current value for the label id.
			return ResourceResolver.instance.getTextValue(labelResId);
		}

	}

}
