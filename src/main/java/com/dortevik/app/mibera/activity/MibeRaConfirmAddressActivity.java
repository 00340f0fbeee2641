/*
 * Lets the user review and edit the address of a bill pay payment or payee, then submits it.
 * onCreate reads the objects from the intent or saved state, titles the screen from the workflow
 * step and fills the address component. The submit button and onSaveInstanceState both call
 * applyAddressForm, which writes the form's value into the payment's transfer, or into the payee
 * when there is no payment. onCallStartedExtras handles the call result: it finishes with result
 * 500 on success or shows an error dialog.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;

import e.f.f.j.address.Address2;
import e.f.f.j.transfers.Payment;
import e.f.f.j.transfers.Transfer;
import e.f.f.j.transfers.Workflow;
import app.ui.util.UiHelper;
import app.navigation.BaseActivity;
import app.core.features.payees.address.AddAddressFragment;
import app.requests.BillPayCreateRequest;
import app.requests.BillPayRuleAddRequest;
import app.requests.BillPayRuleUpdateRequest;
import app.requests.UpdateBillPaymentRequest2;
import app.resources.ResourceResolver;

/**
 * Lets the user confirm the address of a bill pay payee or payment before it is submitted.
 */
public class MibeRaConfirmAddressActivity extends BaseActivity {

    /**
     * Picks the update rather than the create request on submit; it is re-read from the intent on
     * each onCreate, not from saved state.
     */
    public boolean editMode = false;
    public AutoCompleteAddressComponent addressComponent;
    public Payment payment;
    public Transfer payee;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payee_billpay_confirm_address);
        UiHelper.applyBackground(this.findViewById(android.R.id.content));

        payee = (Transfer) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
        editMode = getIntent().getBooleanExtra("extra.EDIT_MODE", false);

        // Show the address dialog only on first launch
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentByTag(AddAddressFragment.TAG) == null) {
            // The DATE extra is passed through unchanged as the dialog's argument; the payment
            // screen fills it with the text returned by its call.
            final Bundle addressExtras = new Bundle();
            addressExtras.putString("com.dortevik.extra.DATE", getIntent().getStringExtra("com.dortevik.extra.DATE"));
            final AddAddressFragment addAddressDialogFragment = new AddAddressFragment();
            addAddressDialogFragment.setArguments(addressExtras);
            addAddressDialogFragment.show(getSupportFragmentManager(), AddAddressFragment.TAG);
        }

        // Saved values replace the intent's, so after recreation the screen keeps the address that
        // applyAddressForm wrote just before saving.
        if (savedInstanceState != null) {
            payee = (Transfer) savedInstanceState.getSerializable("com.dortevik.extra.PAYEE");
            payment = (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT");
        }

        // Payment wins over payee, as in applyAddressForm; one of the two must be set, since
        // getCurrentStep is called on the result.
        final Transfer target = payment != null ? payment.transfer : payee;
        final Workflow.WorkflowStep step = target.getCurrentStep().step;

        // The title depends on whether the delivery method is being updated or added
        if (step == Workflow.WorkflowStep.UPDATE_DELIVERY_METHOD) {
            // Any step other than these two leaves the action bar as this method found it.
            UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_update_address_title_txt), false);
        } else if (step == Workflow.WorkflowStep.ADD_DELIVERY_METHOD) {
            UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_add_address_title_txt), false);
        }

        // Found by id through the fragment manager, which works only after setContentView above
        // has inflated the layout.
        addressComponent = (AutoCompleteAddressComponent) getSupportFragmentManager().findFragmentById(R.id.address);
        addressComponent.setExtraVisible(true);
        final MaterialButton button = (MaterialButton) findViewById(R.id.send_button);
        UiHelper.setPositiveFooterButton(button, ResourceResolver.instance.getTextValue(R.string.alias_global_submitbutton_txt));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The form value is copied into the target before validation, so the request below
                // carries the address just entered; a failed check sends nothing.
                applyAddressForm();
                if (!addressComponent.validate()) {
                    return;
                }
                UiHelper.getInstanceOrDefault().trackEvent(2166);

                // When both are set, only the payment request is sent.
                if (payment != null) {
                    if (editMode) {
                        callManager.executeCall(false, new UpdateBillPaymentRequest2(payment), false);
                    } else {
                        callManager.startCall(false, new BillPayCreateRequest(payment), false);
                    }
                } else if (payee != null) {
                    if (editMode) {
                        callManager.startCall(false, new BillPayRuleUpdateRequest(payee), false);
                    } else {
                        callManager.startCall(false, new BillPayRuleAddRequest(payee), false);
                    }
                }
            }
        });

        // Fall back to the payee's address when the payment has none
        Address2 address = null;
        // Example: a payment whose transfer has no address, with a payee that has one, shows the
        // payee's address, but edits are then saved onto the payment's transfer.
        if (payment != null) {
            address = payment.transfer.address;
        }
        if (address == null && payee != null) {
            address = payee.address;
        }

        // The component always gets a value, an empty Address2 when neither object holds one.
        if (address != null) {
            addressComponent.setValue(address);
        } else {
            addressComponent.setValue(new Address2());
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Done before serializing so that unsaved form edits survive recreation.
        applyAddressForm();

        outState.putSerializable("com.dortevik.extra.PAYEE", payee);
        outState.putSerializable("com.dortevik.extra.PAYMENT", payment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCallStartedExtras(final int requestCode, final int resultCode, final Bundle data) {
        super.onCallStartedExtras(requestCode, resultCode, data);

        // The two pairs of request codes differ only in the flag passed to showErrorDialog. On 200
        // the shared locations config is marked stale and the call's text is returned as snackbar
        // text with result 500. Any result code other than 200 or 201 is ignored.
        switch (requestCode) {
            case 3:
            case 9:
                switch (resultCode) {
                    case 200:
                        App.sharedInstance.appConfig.locations.stale = true;
                        final Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                        setResult(500, intent);
                        finish();
                        break;

                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
            case 2:
            case 8:
                switch (resultCode) {
                    case 200:
                        App.sharedInstance.appConfig.locations.stale = true;
                        final Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                        setResult(500, intent);
                        finish();
                        break;

                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
        }
    }

    /**
     * Copies the address form's value into the payment's payee, or else into the payee.
     */
    public final void applyAddressForm() {
        Transfer target = payment != null ? payment.transfer : payee;
        if (target != null) {
            // Replaces the whole address with the component's value, validated or not.
            target.address = addressComponent.getValue();
        }
    }

}
