/*
 * Intercepts API responses for a fragment manager and drives a single form dialog kept under the
 * tag eform_dialog. A 203 response either refills the dialog already showing for the same request
 * code or opens a new one from the response extras. Any other response dismisses a matching dialog
 * and is left unhandled. The request code is stored in the dialog's arguments so later responses
 * can be matched to it, and attach reconnects an existing dialog's listener to this manager.
 */
package app.eform.dialog2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sami.calls.CallInterceptor;
import app.eform.model.EForm;
import app.eform.model.EFormResult;
import app.core.api.model.response.ApiResponse2;
import app.eform.dialog.EFormDialogFragment;
import app.eform.callback.EformAware;

import rx.Observable;
import rx.subjects.PublishSubject;

public class EformDialogManager implements CallInterceptor, EformAware {

    /**
     * Results are pushed here and exposed through getObservable; as a PublishSubject it replays
     * nothing to late subscribers.
     */
    public final PublishSubject<EFormResult> events = PublishSubject.create();

    @Override
    public boolean handles(FragmentManager fragmentManager, ApiResponse2 response, int requestCode) {

        EFormDialogFragment fragment = (EFormDialogFragment) fragmentManager.findFragmentByTag("eform_dialog");
        // A dialog without a stored request code reads Integer.MIN_VALUE, so it matches only that
        // exact code.
        if (fragment != null && fragment.getArguments().getInt(EFormDialogFragment.originalRequestCodeKeyExtra, Integer.MIN_VALUE) == requestCode) {
            if (response.code == 203) {
                // Reload the shown dialog with the new form
                fragment.eForm = (EForm) response.getExtras().getSerializable(EFormDialogFragment.eformKeyExtra);
                Bundle arguments = fragment.getArguments();

                if (arguments != null) {
                    arguments.putSerializable(EFormDialogFragment.eformKeyExtra, fragment.eForm);
                    arguments.putInt(EFormDialogFragment.originalRequestCodeKeyExtra, requestCode);
                }

                fragment.setCancelable(fragment.eForm.cancelable);

                if (fragment.questionGroup != null) {
                    fragment.questionGroup.removeAllViews();
                }
                if (fragment.scrollView != null) {
                    fragment.scrollView.fullScroll(33);
                }
                if (fragment.buttonGroup != null) {
                    fragment.buttonGroup.removeAllViews();
                }

                // The child answer fragments are removed and the transaction is executed at once,
                // so the old answers are gone before the form views are rebuilt below.
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                for (String tag : fragment.answeredFragmentTags) {
                    Fragment child = childFragmentManager.findFragmentByTag(tag);
                    if (child != null) {
                        transaction.remove(child);
                    }
                }
                transaction.commit();
                childFragmentManager.executePendingTransactions();
                fragment.clearAnswers();
                fragment.answeredFragmentTags.clear();

                if (fragment.eForm != null) {
                    // Layout version 1 uses the simple view; every other version uses the full
                    // form view.
                    if (fragment.eForm.layoutVersion != 1) {
                        fragment.createFormView(fragment.inflater, fragment.rootGroup);
                    } else {
                        fragment.createSimpleView(fragment.inflater, fragment.rootGroup);
                    }
                }
                return true;
            } else {
                // A non-203 response closes the dialog and then falls through, so the method
                // returns false below.
                fragment.dismiss();
            }
        }

        if (response.code == 203) {
            Bundle bundle = response.getExtras();
            if (bundle.containsKey(EFormDialogFragment.eformKeyExtra) && bundle.containsKey(EFormDialogFragment.sessionKeyExtra)) {
                EFormDialogFragment eFormDialogFragment = new EFormDialogFragment();
                eFormDialogFragment.setArguments(bundle);

                // The code is added after setArguments to the same bundle, so the new dialog
                // carries its request code for later matching.
                bundle.putInt(EFormDialogFragment.originalRequestCodeKeyExtra, requestCode);
                eFormDialogFragment.listener = this;
                eFormDialogFragment.show(fragmentManager, "eform_dialog");

                return true;
            }
            throw new IllegalArgumentException("eform argument bundle incorrectly configured. cannot instantiate");
        }
        return false;
    }

    @Override
    public void attach(FragmentManager fragmentManager) {
        // listener is a plain field and is not kept in the arguments, so a dialog found by tag is
        // pointed back at this manager.
        EFormDialogFragment fragment = (EFormDialogFragment) fragmentManager.findFragmentByTag("eform_dialog");
        if (fragment != null) {
            fragment.listener = this;
        }
    }

    @Override
    public Observable<EFormResult> getObservable() {
        return this.events;
    }
}
