/*
 * Shows a cancelable dialog that asks for two amounts to activate an account. It passes those
 * amounts, with the account id, to a listener taken from the fragment arguments. onCreateDialog
 * reads both arguments, colors the message and amount fields, and wires the two buttons. The
 * positive button hides the keyboard, logs an event, formats both amounts, calls the listener and
 * then dismisses the dialog. onActivityCreated then asks the dialog window to show the soft
 * keyboard. Both arguments must be set before showing, since they are read without null checks.
 */
package app.a2a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import app.util.DialogHelper;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.core.util.format.MoneyParser;

import java.io.Serializable;

public class AccountActivateDialog extends DialogFragment {

    /**
     * Bundle key for the id of the account being activated; the id is passed back to the listener
     * unchanged.
     */
    public static final String ARG_ACCT_ID = "com.dortevik.extra.ACCOUNT_ID";
    /**
     * Bundle key for the ActivateListener, stored with putSerializable.
     */
    public static final String ARG_LISTENER = "com.dortevik.extra.LISTENER";

    /**
     * Travels inside the arguments Bundle, so an implementation and every field it holds must be
     * serializable for the fragment state to be saved.
     */
    public interface ActivateListener extends Serializable {
        /**
         * Both amounts arrive as strings produced by MoneyParser.format from the currency fields.
         */
        void onAccountActivated(AccountActivateDialog dialog, String acctId, String amount1, String amount2);
    }

    public TextView messageView;
    public TextInputLayout amount1Layout;
    public TextInputLayout amount2Layout;

    public ActivateListener listener;
    public String accountId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        // Inflated with no parent because the AlertDialog built below supplies the window the view
        // is placed in.
        View view = getActivity().getLayoutInflater().inflate(R.layout.account_to_account_dialog_activate_account, null);
        accountId = getArguments().getString(ARG_ACCT_ID);
        listener = (ActivateListener) getArguments().getSerializable(ARG_LISTENER);
        messageView = view.findViewById(R.id.txt_message);
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_a2a_dialog_label_text_color_txt, messageView);
        messageView.setText(ResourceResolver.instance.getTextValue(R.string.alias_a2a_user_msg_validate_account_txt));
        amount1Layout = view.findViewById(R.id.amount_1);
        // The typed text and the hint use the same color alias, so an empty field's hint looks
        // like an entered value.
        amount1Layout.getEditText().setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        amount1Layout.getEditText().setHintTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        amount1Layout.setHint(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_amount_1_txt));
        amount2Layout = view.findViewById(R.id.amount_2);
        amount2Layout.getEditText().setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        amount2Layout.getEditText().setHintTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        amount2Layout.setHint(ResourceResolver.instance.getTextValue(R.string.alias_a2a_label_amount_2_txt));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_a2a_user_msg_button_acknowledge_activate_account),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs before dismiss(), while the dialog still has a focused view whose
                        // window token can close the keyboard.
                        dismissKeyboard();
                        UiHelper.getLogSink().logEvent(2012);
                        // The layout's amount fields must be CurrencyEditText, or this cast throws
                        // when the button is pressed.
                        String amount1 = MoneyParser.format(((CurrencyEditText) amount1Layout.getEditText()).getAmount());
                        String amount2 = MoneyParser.format(((CurrencyEditText) amount2Layout.getEditText()).getAmount());
                        listener.onAccountActivated(AccountActivateDialog.this, accountId, amount1, amount2);
                        dismiss();
                    }
                });
        builder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissKeyboard();
                        dismiss();
                    }
                });
        String title = ResourceResolver.instance.getTextValue(R.string.alias_a2a_user_msg_title_validate_account_txt);
        builder.setTitle(title);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onCreateDialog because getDialog() only returns the dialog after
        // onCreateDialog has returned.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void dismissKeyboard() {
        View view = getDialog().getCurrentFocus();
        // Nothing has focus, so there is no window token to hide the keyboard from; the method
        // returns without action.
        if (view == null) return;
        InputMethodManager keyboard =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
