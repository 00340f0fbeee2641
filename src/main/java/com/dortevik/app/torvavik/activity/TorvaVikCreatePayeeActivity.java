/*
 * Form for creating a payee, or for editing one passed in under the PAYEE extra. onAfterCreate
 * settles the editing flag and the working payee, buildRows creates the fields, and setInitialLoad
 * fills and locks them for edits according to the configured payee fields. The done button
 * validates the form, builds a fresh Payee from the fields, and opens the confirm screen with
 * request code 1. When that screen returns a snackbar text, the form forwards the same result to
 * its own caller and closes.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.resources.ResourceResolver;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import app.model.payee.Payee;
import app.core.domain.shared.payment.PayeeField;
import app.ui.util.UiHelper;
import app.calronex.row.FormActivity;
import app.calronex.row.FormRow;
import app.calronex.row.RowType;
import calronex.widget.EditTextWidget;
import io.form.widget.TextWidget;
import app.core.ioform.common.SpinnerOptions;

import java.util.List;

public class TorvaVikCreatePayeeActivity extends FormActivity {

	/**
	 * There are two name rows, and only one is visible at a time: the editable row when creating,
	 * the read-only row when editing.
	 */
	public TextWidget<String> nonEditableName;
	public EditTextWidget nameEntry;
	public EditTextWidget nicknameEntry;
	public EditTextWidget accountNumberEntry;
	public AutoCompleteAddressComponent addressComponent;
	public SpinnerComponent<AccountSummary> fromAccountSpinner;
	/**
	 * Set to true only when the intent carries a PAYEE extra. The visibility, enabling and build
	 * choices below all depend on it.
	 */
	public boolean editing;
	public Payee payee;

	@Override
	public void buildRows() {
		nameEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_payee_name_label_txt), "payee_entry", RowType.PAYEE);

		nonEditableName = addFieldRow(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_payee_name_label_txt), "payee_non_edit", RowType.PAYEE);
		nonEditableName.setTextColor(ResourceResolver.instance.getIntegerColor(R.string.alias_io_form_non_editable_color_col).intValue());

		nicknameEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_payee_displayname_label_txt), "nickname_entry", RowType.BLANK);
        // Validation is switched off for the nickname, so it never blocks submission.
        nicknameEntry.setDoValidation(false);

		accountNumberEntry = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_payee_accountnumber_label_txt), "account_number_entry", RowType.BLANK);

		fromAccountSpinner = addFromAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_pay_from_label_txt), "from_entry", (SpinnerOptions.SelectionListener) null);
		// This validator marks a missing account selection as invalid and blocking. Its error
		// display opens dialog 504 and puts a required-field error on the spinner.
		fromAccountSpinner.validators.add(new FormRow.Validator( ) {
			@Override
			public boolean isInvalid( Object data ) {
				return ( ( AccountSummary ) data ) == null;
			}

			@Override
			public boolean isBlocking( ) {
				return true;
			}

			@Override
			public void showError( View view ) {
				Spinner spinner = ( Spinner ) view;
				showDialog( 504 );
				UiHelper.showSpinnerError( spinner, ( CharSequence ) ResourceResolver.instance.getTextValue( R.string.alias_io_form_required_field_error_message_txt ) );
			}
		} );
		// Because the spinner is nullable, an empty selection reaches the validator above rather
		// than defaulting to an item.
		fromAccountSpinner.setNullable( true );

        addressComponent = addAddressRow( "address" );

		// Populate Accounts
		final List<AccountDetails2> accounts = App.sharedInstance.appConfig.getByTypeForAll( AccountFeature.PICTURE_PAYMENT );
		// Only accounts returned for the PICTURE_PAYMENT feature are offered as the source
		// account.
		fromAccountSpinner.setItems(accounts);
	}

	@Override
	public void setInitialLoad( boolean isInitialLoad ) {
		if ( isInitialLoad ) {
			if ( editing ) {
				accountNumberEntry.setText( payee.accountNumber );
				nonEditableName.setText( payee.name );
				nonEditableName.setPayload( payee.name );

				if ( !TextUtils.isEmpty( payee.nickname ) ) {
					nicknameEntry.setText( payee.nickname );
				}

				// The source account is looked up by the payee code, or by an empty string when
				// the payee has no code.
				AccountDetails2 fromAccount = App.sharedInstance.appConfig.findByCode(payee.payeeCode != null ? payee.payeeCode.code : "");
				fromAccountSpinner.setValue(fromAccount);

				if ( payee.address != null ) {
                    addressComponent.setValue( this.payee.address );
				}
			} else {
				// On a first load when creating, the read-only name row is hidden. The editing
				// branch below shows it on every load.
				nonEditableName.setRowVisibility( View.GONE );
			}
		}
        // The steps from here run on every call, not just the first load, so visibility and
        // enabled state are reapplied each time.
        addressComponent.setExtraVisible( true );

        if ( editing ) {
			nameEntry.setRowVisibility( View.GONE );
			nonEditableName.setRowVisibility( View.VISIBLE );
			// The nickname stays editable only when the configured payee fields include
			// DISPLAYNAME. The source account spinner is disabled unless they include PAYER.
			nicknameEntry.setEnabled( App.sharedInstance.appConfig.contacts.value.payeeFields.contains( PayeeField.DISPLAYNAME ) );
			EditText nicknameEditText = nicknameEntry.editText;
			// Before the view exists the enabled state lives in the fragment arguments
			if ( nicknameEditText != null ? !nicknameEditText.isEnabled( ) : !nicknameEntry.getArguments( ).getBoolean( "enabled" ) ) {
				nicknameEntry.setTextColor( ResourceResolver.instance.getIntegerColor( R.string.alias_io_form_non_editable_color_col ).intValue( ) );
			}
			if ( !App.sharedInstance.appConfig.contacts.value.payeeFields.contains( PayeeField.PAYER ) ) {
				fromAccountSpinner.setSpinnerEnabled( fromAccountSpinner.spinner, false );
			}
		}
	}

	@Override
	public void onAfterCreate( Bundle savedInstance ) {
		UiHelper.applyBackground(findViewById(android.R.id.content));
		// Saved state takes priority over the intent. The payee restored from it is the one built
		// in onSaveInstanceState, so it reflects the user's edits.
		if ( getIntent( ).hasExtra( "com.dortevik.extra.PAYEE" ) ) {
			editing = true;
		}

		if ( savedInstance != null ) {
			payee = ( Payee ) savedInstance.getSerializable( "com.dortevik.extra.PAYEE" );
		} else if ( !getIntent( ).hasExtra( "com.dortevik.extra.PAYEE" ) ) {
			//creating payee
			payee = new Payee( );
		} else {
			payee = ( Payee ) getIntent( ).getSerializableExtra( "com.dortevik.extra.PAYEE" );
		}

		UiHelper.setupActionBar(this, editing ? ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_screentitle_editpayee_txt )
				: ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_screentitle_createpayee_txt ), false);
	}

	/**
	 * When the flag is true, the name is read from the editable row, and when false, from the
	 * read-only row. Callers pass the inverse of editing.
	 */
	public final Payee buildPayee( boolean isEdit ) {
		Payee payee = new Payee( );
		payee.name = isEdit ?  nameEntry.getValue( ) : (String) nonEditableName.getValue( );
		payee.nickname = nicknameEntry.getValue( );
		// Only internalId is carried over from the working payee, which keeps the identity for
		// edits. Every other value comes from the current field contents.
		payee.internalId = this.payee.internalId;
		payee.accountNumber = accountNumberEntry.getValue( );
		payee.address = addressComponent.getValue( );
		payee.fromAccount = fromAccountSpinner.getValue( );

		return payee;
	}

	@Override
	public void bindDoneButton( MaterialButton doneButton ) {
		doneButton.setOnClickListener( v -> {
			// The button proceeds only when scrollToFirstError returns true.
			if ( scrollToFirstError( ) ) {
				Payee payee = editing ? buildPayee(false) : buildPayee(true);
				Intent intent = new Intent(TorvaVikCreatePayeeActivity.this, TorvaVikConfirmPayeeActivity.class);
				intent.putExtra( "com.dortevik.extra.PAYEE", payee);
				intent.putExtra( "com.dortevik.extra.EDIT_PAYMENT", editing);
				startActivityForResult( intent, 1);
			}
		});
	}

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        switch ( requestCode ) {
			case 1:
				// Only a returned SNACKBAR_TEXT extra triggers the forwarding. Any other return,
				// including a back press with no data, leaves the form open.
				if ( data != null && data.getSerializableExtra( "com.dortevik.extra.SNACKBAR_TEXT" ) != null ) {
					setResult( 500, data );
					finish( );
				}
				break;
			default:
				super.onActivityResult( requestCode, resultCode, data );
				break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saving rebuilds the payee from the live fields, so onAfterCreate restores what the user
        // typed rather than the original intent payee.
        outState.putSerializable("com.dortevik.extra.PAYEE", buildPayee(!editing));
    }
}
