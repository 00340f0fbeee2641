package app.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.navigation.BaseActivity;

/**
 * Asks whether to save the document the last call returned; its arguments are the call's
 * extras, with the document's MIME type.
 */
public class ConfirmSaveDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity's confirm-save dialog (id 205) saves and opens the document.
        return ((BaseActivity) requireActivity()).onCreateDialog(205, getArguments());
    }
}
