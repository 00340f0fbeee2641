/*
 * Builds an AlertDialog whose continue button calls refreshSession and whose logout button calls
 * logout on the host activity; either click also dismisses the dialog.
 */
package app.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;

/**
 * Warns that the session will soon end for inactivity; the user can stay logged in or log out.
 */
public class LogoutWarningDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.session_warning_title)
                .setMessage(R.string.session_warning_message)
                .setPositiveButton(R.string.session_warning_continue, (dialog, which) -> {
                    // The activity is checked at click time; if it is gone or not a BaseActivity
                    // the click only dismisses, as does a back press, since the dialog stays
                    // cancelable.
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).refreshSession();
                    }
                })
                .setNegativeButton(R.string.session_warning_logout, (dialog, which) -> {
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).logout();
                    }
                })
                .create();
    }
}
