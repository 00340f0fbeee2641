package com.dortevik.app.onboarding.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortevik.firstunited.R;

/**
 * Tells the user the new account is ready and offers to log in.
 */
public class OnboardingDialog extends DialogFragment {

    /** Told when the dialog closes, and whether the user chose to log in. */
    public interface OnboardingListener {
        void onOnboardingDismissed(OnboardingDialog dialog, boolean launchLogin);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.onboarding_title)
                .setMessage(R.string.onboarding_message)
                .setPositiveButton(R.string.onboarding_login, (dialog, which) -> notifyListener(true))
                .setNegativeButton(R.string.onboarding_later, (dialog, which) -> notifyListener(false))
                .create();
    }

    private void notifyListener(boolean launchLogin) {
        if (getActivity() instanceof OnboardingListener) {
            ((OnboardingListener) getActivity()).onOnboardingDismissed(this, launchLogin);
        } else {
            dismiss();
        }
    }
}
