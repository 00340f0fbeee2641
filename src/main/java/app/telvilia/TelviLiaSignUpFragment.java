/*
 * Runs a sign-up form. On creation it sends a status request, then onCreateView builds five text
 * fields, a linked terms text, a checkbox and a submit button. Submitting checks every field and
 * sends a sign-up request only when all of them pass. Results come back through
 * onCallStartedExtras, keyed by call id. One result prefills the fields from stored sign-up data,
 * the other shows a success alert quoting the entered email, and either can show a fatal error.
 */
package app.telvilia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import app.banking.core.components.telvilia.TelviLiaSignUpInfo;
import app.ui.util.UiHelper;
import app.navigation.BaseFragment;
import app.requests.TelviLiaSignUpRequest;
import app.requests.TelviLiaStatusRequest;
import app.resources.ResourceResolver;

import java.io.Serializable;

/**
 * Form for users to sign up for buzz points
 */
public class TelviLiaSignUpFragment extends BaseFragment {

    /* members */
    public static final String TAG = TelviLiaSignUpFragment.class.getCanonicalName();
    /**
     * The views are kept in fields because the click handler and the call callbacks read and write
     * them after onCreateView returns.
     */
    public EditText firstNameEditText;
    public EditText lastNameEditText;
    public EditText emailEditText;
    public EditText ssnEditText;
    public EditText phoneEditText;
    public TextView termsTextView;
    public CheckBox termsCheckBox;
    public MaterialButton submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status request is sent here, before any view exists; its result handler later writes
        // into the edit texts, so it relies on onCreateView having run first.
        super.onCreate(savedInstanceState);

        // Make check to see if the user has signed up for buzz points
        getCallManager().executeCall(false, new TelviLiaStatusRequest(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buzz_points_sign_up, container, false);
        UiHelper.setupActionBar(this.getActivity(), ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screen_title_telvilia_sign_up_txt), true);

        // Edit text fields
        firstNameEditText = view.findViewById(R.id.first_name_edit_text);
        // The resource texts are the fields' hints, so they never count toward the length checks.
        firstNameEditText.setHint(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_first_name_txt));
        lastNameEditText = view.findViewById(R.id.last_name_edit_text);
        lastNameEditText.setHint(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_last_name_txt));
        emailEditText = view.findViewById(R.id.email_edit_text);
        emailEditText.setHint(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_email_txt));
        ssnEditText = view.findViewById(R.id.ssn_edit_text);
        ssnEditText.setHint(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_ssn_txt));
        phoneEditText = view.findViewById(R.id.mobile_number_edit_text);
        phoneEditText.setHint(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_phone_number_txt));

        // Terms
        termsTextView = view.findViewById(R.id.terms_text_view);
        termsTextView.setText(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_terms_txt));
        String termsLink = ResourceResolver.instance.getTextValue(R.string.alias_telvilia_signup_terms_link_txt);
        // fromHtml turns the resolved link markup into spans, and LinkMovementMethod makes those
        // links respond to taps.
        termsTextView.setText(Html.fromHtml(termsLink));
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsCheckBox = view.findViewById(R.id.terms_checkbox);

        // Submit button
        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor1_txt));
        submitButton.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_telvilia_fullwidthbuttonlabelcolor1_txt));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validate all fields
                boolean isValid = true;
                if (firstNameEditText.length() == 0) {
                    isValid = false;
                    firstNameEditText.setError(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_first_name_validation_error_message_txt));
                }
                if (lastNameEditText.length() == 0) {
                    isValid = false;
                    lastNameEditText.setError(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_last_name_validation_error_message_txt));
                }
                if (emailEditText.length() == 0) {
                    isValid = false;
                    emailEditText.setError(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_email_validation_error_message_txt));
                }
                // Lengths are exact character counts with no digit check here. An SSN entry must
                // have exactly 4 characters and a phone entry exactly 10, so a nine-character
                // phone entry is rejected.
                if (ssnEditText.length() != 4) {
                    isValid = false;
                    ssnEditText.setError(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_ssn_validation_error_message_txt));
                }
                if (phoneEditText.length() != 10) {
                    isValid = false;
                    phoneEditText.setError(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_phone_number_validation_error_message_txt));
                }
                if (!termsCheckBox.isChecked()) {
                    isValid = false;
                    // CheckBox is a TextView, so it can show the same error indicator as the edit
                    // texts.
                    termsCheckBox.setError(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_terms_validation_error_message_txt));
                }

                // Submit the request for sign up
                if (isValid) {
                    // The request takes the current text of the five fields in the order first
                    // name, last name, email, SSN, phone; nothing is trimmed.
                    getCallManager().executeCall(false, new TelviLiaSignUpRequest(firstNameEditText.getText().toString(), lastNameEditText.getText().toString(), emailEditText.getText().toString(), ssnEditText.getText().toString(), phoneEditText.getText().toString()), false);
                }
            }
        });

        return view;
    }

    @Override
    public void onCallStartedExtras(int callId, int resultCode, Bundle extras) {
        // The base handler runs first, then the session timeout check runs for every callback
        // before any call id is examined.
        super.onCallStartedExtras(callId, resultCode, extras);

        // Check for session timeout
        checkSessionTimeout();

        // Handle specific callbacks
        switch (callId) {
            // Sign up status call
            case 8814:
                // Call id 8814 handles the prefill result: 200 fills the fields, 201 shows the
                // error text from the extras, and any other code does nothing further.
                switch (resultCode) {
                    case 200:

                        // Serialized sign up data
                        Serializable serializedResponse = extras.getSerializable("com.dortevik.intent.extra.EXTRA_BUZZ_POINTS_SIGN_UP_INFO");
                        // A missing extra leaves the fields as they are.
                        if (null != serializedResponse) {
                            TelviLiaSignUpInfo signUpInfo = (TelviLiaSignUpInfo) serializedResponse;

                            // Apply data to fields
                            firstNameEditText.setText(signUpInfo.firstName.equalsIgnoreCase("null") ? "" : signUpInfo.firstName);
                            lastNameEditText.setText(signUpInfo.lastName.equalsIgnoreCase("null") ? "" : signUpInfo.lastName);
                            emailEditText.setText(signUpInfo.email.equalsIgnoreCase("null") ? "" : signUpInfo.email);
                            ssnEditText.setText(signUpInfo.ssn.equalsIgnoreCase("null") ? "" : signUpInfo.ssn);
                            phoneEditText.setText(signUpInfo.phone.equalsIgnoreCase("null") ? "" : signUpInfo.phone);
                        }
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Sign up call
            case 8813:
                // Call id 8813 handles the submit result: 200 shows a success alert and 201 shows
                // the error text from the extras.
                switch (resultCode) {
                    case 200: {
                        StringBuilder messageBuilder = new StringBuilder();
                        messageBuilder.append(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_success_message_txt));
                        // The email is read from the field when the result arrives, not when the
                        // request was sent, and is appended right after the resolved message with
                        // no separator.
                        messageBuilder.append(emailEditText.getText().toString());
                        showAlert(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_sign_up_success_message_title_txt), messageBuilder.toString());
                        break;
                    }
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }
}
