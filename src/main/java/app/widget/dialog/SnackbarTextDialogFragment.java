/*
 * Shows the EXTRA_TEXT argument as an AlertDialog's message; the acknowledge button has no
 * listener, so a click only dismisses it.
 */
package app.widget.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Shows a message too long for a snackbar; the text is the EXTRA_TEXT argument.
 */
public class SnackbarTextDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments the dialog has no message.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getArguments() == null ? null : getArguments().getCharSequence(Intent.EXTRA_TEXT))
                .setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), null)
                .create();
    }
}
