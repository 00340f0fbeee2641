/*
 * Lets the user edit one account's nickname and hidden flag, with each control shown only when its
 * resource flag is enabled. The account arrives as a serialized argument read in onCreate, which
 * runs before onCreateView builds the title. onCreateView then fills the controls from the
 * account, or from instance state when the dialog is recreated. On save the nickname is checked
 * and each value is compared with the account's current one. At most one request is then sent,
 * through the call manager of either the AccountDetails activity or the personalize fragment, and
 * the dialog closes.
 */
package app.dorvonor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.accountdetails.activity.AccountDetails;
import com.dortevik.firstunited.R;

import app.requests.UpdateAccountPreferencesRequest;
import app.requests.UpdateProductPreferenceRequest;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountDetails2;
import app.ui.util.UiHelper;
import app.navigation.AppDialogFragment;
import personalize.PersonalizeFragment;

/**
 * The dialog for displaying account preferences for nicknames and hidden.
 */
public class AccountPreferencesDialog
    extends AppDialogFragment {

    //------------------------------------------------------------------------------------------------------------------
    // Constants

    /**
     * The Tag for the account preferences dialog
     */
    public static final String TAG = AccountPreferencesDialog.class.getCanonicalName();

    //------------------------------------------------------------------------------------------------------------------
    // Members

    /**
     * The account selected to change preferences.
     */
    public AccountDetails2 account;

    /**
     * The nickname layout to modify value.
     */
    public TextInputLayout nicknameLayout;

    /**
     * The check box to hide the account.
     */
    public CheckBox hideCheckBox;

    //------------------------------------------------------------------------------------------------------------------
    // Fragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.account_preference_dialog, container, false);

        // Relies on account having been set in onCreate. The title is the settings label followed
        // by the account's internal id.
        getDialog().setTitle(ResourceResolver.instance.getTextValue(R.string.alias_personalize_titleaccountsettings_txt) + " " + account.internalId);

        //nickname
        ViewGroup accountNickNameViewContainer = (ViewGroup) view.findViewById(R.id.account_nickname);
        nicknameLayout = (TextInputLayout) accountNickNameViewContainer.findViewById(R.id.layout_wrapper);

        EditText editText = nicknameLayout.getEditText();
        nicknameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an error left by a failed save, so the message disappears as
                // soon as the user types.
                nicknameLayout.setError(null);
            }
        });
        nicknameLayout.setHintTextAppearance(R.style.CalroNexTextStyle);
        // Text and hint use the same color resource.
        editText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        editText.setHintTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        nicknameLayout.setHint(ResourceResolver.instance.getTextValue(R.string.alias_personalize_titlenickname_txt));

        if (ResourceResolver.instance.getBoolean2(R.string.alias_is_accountnickname_enabled)) {
            // A recreated dialog restores what the user had typed rather than the account's stored
            // name. The key matches the one used in onSaveInstanceState.
            String nickName = savedInstanceState == null
                ? account.displayName
                : savedInstanceState.getString("com.dortevik.extra.NICKNAME");

            editText.setText(nickName);
            nicknameLayout.setCounterEnabled(true);
            // The visible limit of 30 matches the length check on save, which turns down longer
            // input without setting an error message.
            nicknameLayout.setCounterMaxLength(30);
            // Puts the caret after the prefilled name so that typing appends to it.
            nicknameLayout.getEditText()
                          .setSelection(nicknameLayout.getEditText()
                                                      .getText()
                                                      .length());

        }
        else {
            // When nicknames are disabled the whole container is hidden, and save skips both the
            // validation and the change check for it.
            accountNickNameViewContainer.setVisibility(View.GONE);
        }

        //hide
        hideCheckBox = (CheckBox) view.findViewById(R.id.hide_account);
        if (ResourceResolver.instance.getBoolean2(R.string.alias_is_hideaccount_enabled)) {
            hideCheckBox.setText(ResourceResolver.instance.getTextValue(R.string.alias_personalize_titlehideaccount_txt));

            // Uses the same restore rule as the nickname: the saved checkbox state takes
            // precedence over the account's hidden flag.
            boolean hideCheck = savedInstanceState == null
                ? account.hidden
                : savedInstanceState.getBoolean("com.dortevik.extra.HIDE_ACCOUNT");

            hideCheckBox.setChecked(hideCheck);
        }
        else {
            hideCheckBox.setVisibility(View.GONE);
        }

        Button cancelButton = (MaterialButton) view.findViewById(R.id.cancel);
        cancelButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_marketing_messages_button_close_txt));
        cancelButton.setOnClickListener(view1 -> {
            hideKeyboard();
            dismiss();
        });
        Button acceptButton = (MaterialButton) view.findViewById(R.id.save);

        acceptButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_cards_user_msg_button_save_txt));
        acceptButton.setOnClickListener(view1 -> {
            hideKeyboard();
            // Starts as valid so that a disabled nickname feature never blocks saving.
            boolean nicknameIsValid = true;

            if (ResourceResolver.instance.getBoolean2(R.string.alias_is_accountnickname_enabled)) {
                if (nicknameLayout.getEditText()
                                  .getText()
                                  .toString()
                                  .isEmpty()) {
                    // An empty nickname shows an error and keeps the dialog open.
                    nicknameLayout.setError(ResourceResolver.instance.getTextValue(R.string.alias_account_details_nickname_cannot_be_empty_error_txt));
                    nicknameIsValid = false;
                }
                else {
                    nicknameIsValid = nicknameLayout.getEditText()
                                                    .getText()
                                                    .toString()
                                                    .length() <= 30;
                }
            }

            // When validation fails, or neither host is found, nothing is sent and the dialog
            // stays open for correction.
            if (nicknameIsValid && (getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG) != null || getActivity() instanceof AccountDetails)) {

                // This lookup may be null when the host is AccountDetails. It is only used when
                // accountDetails is null, and in that case the condition above has already
                // required the fragment to exist.
                PersonalizeFragment personalizeFragment = ((PersonalizeFragment) getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG));
                AccountDetails accountDetails;

                if (getActivity() instanceof AccountDetails) {
                    accountDetails = (AccountDetails) getActivity();
                }
                else {
                    accountDetails = null;
                }

                boolean isNicknameChanged = false;
                boolean isHideChanged = false;

                // Each value counts as changed only when its feature flag is on and it differs
                // from the account's stored value. For example, an unchanged name with a newly
                // ticked box sets only isHideChanged.
                if (ResourceResolver.instance.getBooleanOr(R.string.alias_is_accountnickname_enabled, false)) {
                    if (!account.displayName
                                .equals(nicknameLayout.getEditText()
                                                      .getText()
                                                      .toString())) {
                        isNicknameChanged = true;
                    }
                }
                if (ResourceResolver.instance.getBooleanOr(R.string.alias_is_hideaccount_enabled, false)) {
                    if (account.hidden != hideCheckBox.isChecked()) {
                        isHideChanged = true;
                    }
                }

                // Both changes go out in one combined request that carries the nickname and the
                // checkbox state as the string true or false. A single change instead uses the
                // product preference request with a NICKNAME or HIDDEN field.
                if (isNicknameChanged && isHideChanged) {

                    if (accountDetails != null) {
                        UiHelper.getLogSink().logEvent(1325);
                        accountDetails.callManager.executeCall(false, new UpdateAccountPreferencesRequest(account.accountNumber, nicknameLayout
                            .getEditText()
                            .getText()
                            .toString(), String.valueOf(hideCheckBox.isChecked())), false);
                    }
                    else {
                        UiHelper.getLogSink().logEvent(1325);
                        personalizeFragment.getCallManager().executeCall(false, new UpdateAccountPreferencesRequest(account.accountNumber, nicknameLayout
                            .getEditText()
                            .getText()
                            .toString(), String.valueOf(hideCheckBox.isChecked())), false);
                    }

                }
                else if (isNicknameChanged) {
                    if (accountDetails != null) {
                        UiHelper.getLogSink().logEvent(1327);
                        accountDetails.callManager.executeCall(false, new UpdateProductPreferenceRequest(account.accountNumber, "NICKNAME", nicknameLayout
                            .getEditText()
                            .getText()
                            .toString()), false);
                    }
                    else {
                        UiHelper.getLogSink().logEvent(1327);
                        personalizeFragment.getCallManager().executeCall(false, new UpdateProductPreferenceRequest(account.accountNumber, "NICKNAME", nicknameLayout
                            .getEditText()
                            .getText()
                            .toString()), false);
                    }
                }
                else if (isHideChanged) {
                    if (accountDetails != null) {
                        UiHelper.getLogSink().logEvent(1325);
                        // The value sent is the checkbox state written as true or false.
                        accountDetails.callManager.executeCall(false, new UpdateProductPreferenceRequest(account.accountNumber, "HIDDEN", String.valueOf(hideCheckBox.isChecked())), false);
                    }
                    else {
                        UiHelper.getLogSink().logEvent(1325);
                        personalizeFragment.getCallManager().executeCall(false, new UpdateProductPreferenceRequest(account.accountNumber, "HIDDEN", String.valueOf(hideCheckBox.isChecked())), false);
                    }
                }

                // Reached even when nothing changed, so saving unchanged values just closes the
                // dialog without a request.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizes the dialog window to its content once the activity exists.
        setWrapContentSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Expects the argument bundle to hold the account under this key, since onCreateView uses
        // it directly.
        account = (AccountDetails2) getArguments().getSerializable("com.dortevik.extra.ACCOUNT");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved even when their controls are hidden. onCreateView reads each one
        // back only when its feature is enabled.
        outState.putString("com.dortevik.extra.NICKNAME", nicknameLayout.getEditText()
                                                   .getText()
                                                   .toString());
        outState.putBoolean("com.dortevik.extra.HIDE_ACCOUNT", hideCheckBox.isChecked());
    }
}
