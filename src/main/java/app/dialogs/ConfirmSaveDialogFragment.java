package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.navigation.BaseActivity;

/**
 * Asks the user to confirm logging out.
 */
public class ConfirmSaveDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity's logout confirmation (id 202) logs out on confirm.
        return ((BaseActivity) requireActivity()).onCreateDialog(202, getArguments());
    }
}
