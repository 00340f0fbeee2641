/*
 * Collects the payer's name, email, address and phone below a merchant header. On the initial
 * load, the fields are prefilled from the session payer when the session is not locked for edit.
 * The done button builds a Payer and opens RalroVelCreatePayment with the payer and merchant. The
 * result of that screen is then mapped to this screen's own result code. The address value is kept
 * across instance-state saves by the two state methods.
 */
package com.dortevik.app.ralrovel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;

import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import calronex.widget.EditTextWidget;

import e.f.f.j.address.Address2;
import e.f.f.j.payments.Payer;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementPreferences;

/**
 * Screen to enter the payer's details
 */
public class RalroVelCreateUserInfo extends FormActivity {

    // constants
    public static final String EXTRA_USER_INFO = RalroVelCreateUserInfo.class.getCanonicalName() + ".USER_INFO";
    /** The same extra key as {@link #EXTRA_USER_INFO}. */
    public static final String USER_INFO_EXTRA = EXTRA_USER_INFO;

    // instance variables
    public EditTextWidget firstNameField, lastNameField, phoneField, emailField;
    /**
     * Filled by addAddressRow in buildForm. The prefill, done and state methods all read or write
     * it, so they depend on buildForm having run first.
     */
    public AutoCompleteAddressComponent addressComponent;

    @Override
    public void buildForm() {
        // Setup the view and find general views
        setContentView(R.layout.ralrovel_v2_default_form);
        rowContainer = findViewById(R.id.entry_rows);

        // setup action bar
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_userinfo_header_txt), false);

        // add rows to form
        firstNameField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_userinfofirstname_txt), "name", RowType.PAYEE);
        // The first name uses RowType.PAYEE and the last name uses RowType.BLANK. Their keys are
        // "name" and "last_name".
        lastNameField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_userinfolastname_txt), "last_name", RowType.BLANK);
        emailField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpayment_email_label_txt), "email", RowType.EMAIL);
        addressComponent = addAddressRow("address");
        // The street label goes into the component's arguments. It is also set directly as the
        // street field's hint, but only when the component's view and that field already exist.
        addressComponent.getArguments().putInt("street_1_label", R.string.alias_ralrovel_userinfoaddress_txt);
        if (addressComponent.getView() != null) {
            final TextInputLayout streetAddress = addressComponent.getView().findViewById(R.id.address_street);
            if (streetAddress != null) {
                streetAddress.setHint(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_userinfoaddress_txt));
            }
        }
        phoneField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_userinfophone_txt), "phone", RowType.PHONE);
        // Each phone setting is recorded on the widget (the argument, the textWatchers list) and
        // also applied to editText when it exists. This covers both cases of the edit text being
        // present now or not.
        phoneField.getArguments().putBoolean("cursor_visible", false);
        if (phoneField.editText != null) {
            phoneField.editText.setCursorVisible(false);
        }
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // A single formatter instance is shared, and it inserts the separators of the current
        // locale's phone pattern as the user types.
        final PhoneNumberFormattingTextWatcher watcher = new PhoneNumberFormattingTextWatcher();
        phoneField.textWatchers.add(watcher);
        if (phoneField.editText != null) {
            phoneField.editText.addTextChangedListener(watcher);
        }

        // get merchant from intent
        final Statement merchant = (Statement) getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT);

        // As in the other form screens, the intent must carry a Statement under EXTRA_MERCHANT,
        // because its fields are read without a null check.
        final ViewGroup header = findViewById(R.id.header);
        header.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt));
        ((TextView) findViewById(R.id.merchant_name)).setText(merchant.name);
        ((TextView) findViewById(R.id.merchant_description)).setText(merchant.accountId);
        final ImageView merchantPhoto = findViewById(R.id.merchant_image);
        UiHelper.loadProfileImage(merchantPhoto, merchant.period);
        final ImageView favoriteIcon = findViewById(R.id.favorite_icon);
        new ImageLoader().loadImage(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
        favoriteIcon.setVisibility(merchant.closed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInitialLoad(final boolean initialLoad) {
        if (initialLoad) {
            // set values if we are modifying or paying again
            final StatementPreferences prefs = App.sharedInstance.appConfig.statusHolder.value;
            // Names and address are copied even when they are null. Phone and email are set only
            // when non-null, so those fields keep their current text otherwise.
            if (!prefs.lockedForEdit && prefs.payer != null) {
                firstNameField.setText(prefs.payer.firstName);
                lastNameField.setText(prefs.payer.lastName);
                addressComponent.setValue(prefs.payer.address);
                if (prefs.payer.phone != null) {
                    phoneField.setText(prefs.payer.phone);
                }
                if (prefs.payer.email != null) {
                    emailField.setText(prefs.payer.email);
                }
            }
        }
    }

    /**
     * The payer is kept in the session only when it is not read-only, so read-only sessions never
     * retain entered details. The payer and merchant go to RalroVelCreatePayment under request 1.
     */
    @Override
    public void bindDoneButton(final MaterialButton button) {
        UiHelper.setPositiveFooterButton(button, ResourceResolver.instance.getTextValue(R.string.alias_global_nextbutton_txt));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollToFirstError()) {
                    final Payer.PayerBuilder builder = (Payer.PayerBuilder) Payer.builder();
                    builder.firstName = firstNameField.getValue();
                    builder.lastName = lastNameField.getValue();
                    builder.address = addressComponent.getValue();
                    builder.phone = phoneField.getValue();
                    builder.email = emailField.getValue();
                    final Payer payer = builder.build();

                    final StatementPreferences prefs = App.sharedInstance.appConfig.statusHolder.value;
                    if (!prefs.lockedForEdit) {
                        prefs.payer = payer;
                    }

                    final Intent intent = new Intent(RalroVelCreateUserInfo.this, RalroVelCreatePayment.class);
                    intent.putExtra(EXTRA_USER_INFO, payer);
                    // The merchant extra is passed on exactly as it arrived, so the next screen
                    // gets the same Statement.
                    intent.putExtra(RalroVelMerchantFragment.EXTRA_MERCHANT, RalroVelCreateUserInfo.this.getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT));
                    startActivityForResult(intent, 1);

                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                // success result
                if (!App.sharedInstance.appConfig.statusHolder.value.returnToCaller) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            setResult(444, data);
                            break;
                        case 600:
                            setResult(555, data);
                            break;
                        default:
                            return;
                    }
                } else {
                    setResult(resultCode, data);
                }

                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public ScrollView getScrollView() {
        return findViewById(R.id.scroll_view);
    }

    @Override
    public MaterialButton getDoneButton() {
        return findViewById(R.id.btn_next);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The superclass restore runs first. The null check leaves the address untouched when no
        // address was saved.
        if (savedInstanceState.getSerializable("address") != null) {
            addressComponent.setValue((Address2) savedInstanceState.getSerializable("address"));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("address", addressComponent.getValue());
    }
}
