package app.dorvonor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dortevik.firstunited.R;
import com.mhk.android.passcodeview.PasscodeView;

import app.requests.UpdatePinRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import personalize.PersonalizeFragment;

/**
 * The dialog for creating a PIN.
 */
public class PinCreateDialog
    extends Dialog {

    //------------------------------------------------------------------------------------------------------------------
    // Members


    /**
     * The fragment that created the dialog
     */
    public final PersonalizeFragment owner;

    /**
     * The label above the PIN entry.
     */
    public TextView pinDigitsTextView;

    /**
     * the PIN code view.
     */
    public PasscodeView passcodePasscodeView;

    /**
     * The label above the PIN confirmation entry.
     */
    public TextView confirmPinDigitsTextView;

    /**
     * The confirm pin code view.
     */
    public PasscodeView confirmPasscodePasscodeView;

    //------------------------------------------------------------------------------------------------------------------
    // Constructor

    /**
     * Default Constructor.
     *
     * @param owner   The Personalize fragment
     * @param context The context.
     */
    public PinCreateDialog(PersonalizeFragment owner, Context context) {
        // The owner sends the create request and shows a dialog after a mismatch.
        super(context);

        this.owner = owner;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Dialog methods

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the dialog is shown, after onCreate has assigned the views it uses.
        setTitle(ResourceResolver.instance.getTextValue(R.string.alias_personalize_dialogtitlecreatepin_txt));
        pinDigitsTextView.setText(ResourceResolver.instance.getTextValue(R.string.alias_personalize_dialoglabelenterpin_txt));
        confirmPinDigitsTextView.setText(ResourceResolver.instance.getTextValue(R.string.alias_personalize_dialoglabelconfirmpin_txt));
        //clear any previous entry left on the passcode views.
        passcodePasscodeView.reset();
        confirmPasscodePasscodeView.reset();
        //set initial focus to the first entry.
        passcodePasscodeView.requestToShowKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin_create);

        pinDigitsTextView = (TextView) findViewById(R.id.label_pin_digits);
        passcodePasscodeView = (PasscodeView) findViewById(R.id.passcode_view);
        passcodePasscodeView.setPasscodeEntryListener((passcode) -> {

            //shift focus to confirmation passcode entry.
            confirmPasscodePasscodeView.requestToShowKeyboard();

        });
        confirmPinDigitsTextView = (TextView) findViewById(R.id.label_confirm_pin_digits);
        confirmPasscodePasscodeView = (PasscodeView) findViewById(R.id.confirm_passcode_view);

        confirmPasscodePasscodeView.setPasscodeEntryListener((confirmPasscode) -> {

            //Check if the entries are identical
            if (passcodePasscodeView.getText()
                                    .toString()
                                    .equals(confirmPasscode)) {

                //If they are - send request to create a pin.
                confirmPasscodePasscodeView.clearFocus();
                // The focus found after clearing only supplies a window token for hiding the
                // keyboard.
                View focus = getCurrentFocus();

                if (focus != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }

                UiHelper.getLogSink().logEvent(1731);
                // The confirmed entry is sent, and at this point it equals the first one.
                owner.getCallManager().executeCall(false, new UpdatePinRequest(confirmPasscode), false);
                dismiss();
            }
            else {

                //clear passcode views in case of mismatch.
                passcodePasscodeView.reset();
                confirmPasscodePasscodeView.reset();
                passcodePasscodeView.requestToShowKeyboard();
                // After a mismatch both entries start over, so a partial confirmation never
                // carries into the next attempt.
                owner.createDialog(604);
            }
        });

        // This keeps the keyboard up whenever the window gets focus, since the PIN can only be
        // typed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
