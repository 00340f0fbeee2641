/*
 * Builds its AlertDialog from texts stored in the fragment's argument Bundle, so they survive the
 * fragment being recreated. Create it through newInstance, since the setters write into
 * getArguments and need that Bundle, then set texts and show it. Each button present reports back
 * through onClick, which looks for a ConfirmDialogListener on the target fragment first and then
 * on the activity.
 */
package app.core.widgets.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Alert with a title, a message and up to three buttons, all texts held in the arguments. The
 * host activity (or target fragment) that implements ConfirmDialogListener hears which button was
 * pressed; the fragment's tag tells its prompts apart.
 */
public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Argument keys; when a button's text key is absent onCreateDialog adds no such button.
     */
    public static final String TITLE_TEXT = "com.dortevik.extra.TITLE_TEXT";
    public static final String MESSAGE_TEXT = "com.dortevik.extra.MESSAGE_TEXT";
    public static final String POSITIVE_BUTTON_TEXT = "com.dortevik.extra.POSITIVE_BUTTON_TEXT";
    public static final String NEGATIVE_BUTTON_TEXT = "com.dortevik.extra.NEGATIVE_BUTTON_TEXT";
    public static final String NEUTRAL_BUTTON_TEXT = "com.dortevik.extra.NEUTRAL_BUTTON_TEXT";

    /** Hears the button the user pressed. */
    public interface ConfirmDialogListener {
        void onDialogPositive(ConfirmDialogFragment fragment);

        void onDialogNegative(ConfirmDialogFragment fragment);

        void onDialogNeutral(ConfirmDialogFragment fragment);
    }

    public static ConfirmDialogFragment newInstance() {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        // An empty Bundle up front lets the setters store texts before the fragment is shown.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /** An OK button and a Cancel button. */
    public void useDefaultButtons() {
        ResourceResolver resolver = ResourceResolver.instance;
        // Fills the positive and negative keys, so onCreateDialog adds both buttons.
        setPositiveButtonText(resolver.getTextValue(R.string.alias_global_usermsgbuttonconfirm_txt));
        getArguments().putString(NEGATIVE_BUTTON_TEXT, resolver.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt));
    }

    public void setPositiveButtonText(String text) {
        getArguments().putString(POSITIVE_BUTTON_TEXT, text);
    }

    public void setTitleText(String text) {
        getArguments().putString(TITLE_TEXT, text);
    }

    public void setMessageText(String text) {
        getArguments().putString(MESSAGE_TEXT, text);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Texts are read when the dialog is built, so setters called after it is shown have no
        // effect until the dialog is recreated.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(TITLE_TEXT))
                .setMessage(args.getString(MESSAGE_TEXT));
        if (args.getString(POSITIVE_BUTTON_TEXT) != null) {
            // This fragment listens to every button, so all clicks meet in onClick.
            builder.setPositiveButton(args.getString(POSITIVE_BUTTON_TEXT), this);
        }
        if (args.getString(NEGATIVE_BUTTON_TEXT) != null) {
            builder.setNegativeButton(args.getString(NEGATIVE_BUTTON_TEXT), this);
        }
        if (args.getString(NEUTRAL_BUTTON_TEXT) != null) {
            builder.setNeutralButton(args.getString(NEUTRAL_BUTTON_TEXT), this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The target fragment wins over the activity; when neither implements the listener, the
        // click only closes the dialog.
        ConfirmDialogListener listener = getTargetFragment() instanceof ConfirmDialogListener
                ? (ConfirmDialogListener) getTargetFragment()
                : getActivity() instanceof ConfirmDialogListener ? (ConfirmDialogListener) getActivity() : null;
        if (listener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onDialogPositive(this);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onDialogNegative(this);
        } else {
            listener.onDialogNeutral(this);
        }
    }
}
