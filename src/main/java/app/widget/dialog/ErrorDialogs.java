/*
 * newInstance stores the message, the end flag and the code as arguments; the dialog's single
 * button runs close, which notifies one host of the code before any ending of the host.
 */
package app.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * An error message with an acknowledge button. When it is set to end its host, acknowledging it
 * closes the target fragment, or else the activity.
 */
public class ErrorDialogs extends DialogFragment {

    /**
     * Implemented by screens that show error dialogs; told when the user closes one.
     */
    public interface ErrorDialogHost {
        /**
         * Empty by default, so a host overrides it only when it must react; close passes the code
         * given to newInstance, or -1, not a button index.
         */
        default void onCloseRequested(int button) {
        }
    }

    public static ErrorDialogs newInstance(String message, boolean finish, int code) {
        final Bundle args = new Bundle();
        args.putString("com.dortevik.extra.ERROR_MESSAGE", message);
        args.putBoolean("com.dortevik.extra.ERROR_ENDS_FRAGMENT", finish);
        args.putInt("com.dortevik.extra.ERROR_CODE", code);
        final ErrorDialogs dialog = new ErrorDialogs();
        // Not cancelable, so the dialog goes away only through the button and close always runs.
        dialog.setCancelable(false);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the message is null, the code -1 and the end flag false.
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        return new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString("com.dortevik.extra.ERROR_MESSAGE"))
                .setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt),
                        (dialog, which) -> close(args))
                .create();
    }

    private void close(Bundle args) {
        final int code = args.getInt("com.dortevik.extra.ERROR_CODE", -1);
        final Fragment target = getTargetFragment();
        // The target fragment takes precedence; the activity is told only when the target is not a
        // host.
        if (target instanceof ErrorDialogHost) {
            ((ErrorDialogHost) target).onCloseRequested(code);
        } else if (getActivity() instanceof ErrorDialogHost) {
            ((ErrorDialogHost) getActivity()).onCloseRequested(code);
        }
        if (args.getBoolean("com.dortevik.extra.ERROR_ENDS_FRAGMENT")) {
            // Pops the target's back stack; the activity is finished only when there is no target
            // or it has no fragment manager.
            if (target != null && target.getFragmentManager() != null) {
                target.getFragmentManager().popBackStack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
