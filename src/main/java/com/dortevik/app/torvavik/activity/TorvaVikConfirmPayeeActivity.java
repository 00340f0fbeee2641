/*
 * Shows a read-only summary of a payee passed in through the intent and, on confirm, sends either
 * an update request or an add request, depending on the edit flag. setupContent reads the payee
 * and the flag from intent extras, fills the detail rows, and attaches the confirm action.
 * onCallStartedExtras handles the reply. On success it marks the shared contacts value stale,
 * hands the server text back to the caller under result code 500, and closes. On failure it stays
 * open and shows the text in a snackbar.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.requests.AddPayeeRequest;
import app.requests.UpdatePayee;
import app.resources.ResourceResolver;
import app.model.payee.Payee;
import app.ui.util.UiHelper;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;

public class TorvaVikConfirmPayeeActivity extends DetailsActivity {

    /**
     * Both fields are filled from the intent in setupContent and are read later by the confirm
     * listener created there.
     */
    public Payee payee;
    public boolean editPayment;

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_screentitle_confirmpayee_txt );
    }

    @Override
    public void setupContent() {
        payee = ( Payee ) getIntent( ).getSerializableExtra( "com.dortevik.extra.PAYEE" );
        editPayment = getIntent( ).getBooleanExtra( "com.dortevik.extra.EDIT_PAYMENT", false );

        // Only null is checked here, so a non-null nickname, even an empty one, selects the
        // combined name-and-nickname row.
        if ( payee.nickname != null ) {
            addNameWithNickname( payee.name, payee.nickname );
        } else {
            addName( payee.name );
        }

        addRow(ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payee_accountnumber_label_txt ), payee.accountNumber);
        // The pay-from value joins the account name and its internal id with a space. fromAccount
        // and address must be non-null at this point, or these rows throw.
        addRow(ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_pay_from_label_txt ), payee.fromAccount.getName( ) + " " + payee.fromAccount.getInternalId( ));
        addRow(ResourceResolver.instance.getTextValue( R.string.alias_io_form_address_street_label_txt ), payee.address.street);
        addRow(ResourceResolver.instance.getTextValue( R.string.alias_io_form_address_extra_label_txt ), payee.address.unit);
        addRow(ResourceResolver.instance.getTextValue( R.string.alias_io_form_address_city_label_txt ), payee.address.city);
        addRow(ResourceResolver.instance.getTextValue( R.string.alias_io_form_address_state_label_txt ), payee.address.state);
        addRow(ResourceResolver.instance.getTextValue( R.string.alias_io_form_address_zip_code_label_txt ), payee.address.zipCode);
        setupFooter( );

        ActionItem.ActionButtonBuilder nextButtonBuilder = new ActionItem.ActionButtonBuilder( );
        nextButtonBuilder.setType( ActionItem.ActionType.CONFIRM );
        nextButtonBuilder.listener = v -> {
            // The edit flag decides whether an UpdatePayee or an AddPayeeRequest goes out, and
            // each branch logs its own event number first.
            if ( editPayment ) {
                UiHelper.getInstanceOrDefault().logEvent(2176);
                callManager.send( false, new UpdatePayee( payee ), false );
            } else {
                UiHelper.getInstanceOrDefault().logEvent(2180);
                callManager.send( false, new AddPayeeRequest( payee ), false );
            }
        };
        addAction( nextButtonBuilder.build( ) );
    }

    @Override
    public void onCallStartedExtras(int requestCode, int result, Bundle bundle) {
        super.onCallStartedExtras(requestCode, result, bundle);
        // Progress dialogs are dismissed for every request code and result, before the switch
        // looks at either.
        dismissProgressDialogs( );

        Intent info;
        // Codes 10 and 9 take identical steps except on result 201, where the second
        // showResultSnackbar argument is true for 10 and false for 9. Any other code or result is
        // ignored and leaves the screen open.
        switch ( requestCode ) {
            case 10:
                switch ( result ) {
                    case 200:
                        App.sharedInstance.appConfig.contacts.stale = true;
                        info = new Intent( );
                        info.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", bundle.getString( Intent.EXTRA_TEXT ) );
                        // The caller receives result code 500, with the server message under the
                        // SNACKBAR_TEXT key, rather than RESULT_OK.
                        setResult( 500, info );
                        finish( );
                        break;
                    case 201:
                        final String errorMessage = bundle.getString( Intent.EXTRA_TEXT );
                        showResultSnackbar( errorMessage, true );
                        break;
                }
                break;
            case 9:
                switch ( result ) {
                    case 200:
                        App.sharedInstance.appConfig.contacts.stale = true;
                        info = new Intent( );
                        info.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", bundle.getString( Intent.EXTRA_TEXT ) );
                        setResult( 500, info );
                        finish( );
                        break;
                    case 201:
                        final String errorMessage = bundle.getString( Intent.EXTRA_TEXT );
                        showResultSnackbar( errorMessage, false );
                        break;
                }
                break;
        }
    }
}
