/*
 * Builds a non-cancelable alert with a WebView showing the URL argument and two buttons, each of
 * which reports its answer to the host activity through Listener.
 */
package platform.core.ui.terms;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Shows the terms of use (argument com.dortevik.extra.URL_TO_LOAD) and asks the user to accept
 * or decline them; the host activity is told the answer.
 */
public class TermsDialogFragment extends DialogFragment {

    /** Receives the user's answer. */
    public interface Listener {
        /**
         * firstName is always null when this fragment sends the answer.
         */
        void onTermsAnswered(boolean agreedTerms, String firstName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancel turned off, back presses and outside taps cannot dismiss the dialog, so the
        // user must pick a button.
        setCancelable(false);
        final WebView webView = new WebView(requireActivity());
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null && getArguments().getString("com.dortevik.extra.URL_TO_LOAD") != null) {
            webView.loadUrl(getArguments().getString("com.dortevik.extra.URL_TO_LOAD"));
        }
        final ResourceResolver resolver = ResourceResolver.instance;
        return new AlertDialog.Builder(requireActivity())
                .setView(webView)
                .setPositiveButton(R.string.terms_accept, (dialog, which) -> answer(true))
                .setNegativeButton(resolver.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt), (dialog, which) -> answer(false))
                .create();
    }

    private void answer(boolean agreed) {
        // A host that does not implement Listener never learns the answer, though the dialog still
        // closes.
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onTermsAnswered(agreed, null);
        }
    }
}
