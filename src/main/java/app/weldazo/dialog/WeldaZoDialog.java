/*
 * Runs a multi-step verification flow inside a dialog. The shared submission from the app config
 * decides whether the flow opens on method selection or goes straight to the token page. A
 * navigation fragment, found or added by tag, holds the page stack and places pages in this
 * dialog's child fragment manager. showFormPage turns each page's chosen option or typed code into
 * a call carrying the submission's session id. onCallStartedExtras handles the call results: it
 * moves to the next page, shows an error, or on final success emits the submission and closes.
 */
package app.weldazo.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentTransaction;

import com.trello.rxlifecycle.android.ActivityEvent;

import e.f.b.x.g.WeldaZoCredentials;
import app.requests.CodeSubmitRequest;
import app.requests.HardTokenRegistrationRequest;
import app.requests.WeldaZoSyncRequest;
import app.requests.SendCodeRequest;
import app.resources.ResourceResolver;
import e.f.b.x.auth.HrtFlowFragment;
import app.core.ui.hardtoken.form.HardTokenRegistrationPage;
import e.f.b.x.form.HrtFormPage;
import e.f.b.x.form.MethodSelectPage;
import e.f.b.x.g.EntryValue;
import app.core.ui.hardtoken.model.HardTokenInfo;
import e.f.b.x.g.WeldaZoData;
import e.f.b.x.g.MethodChoice;
import app.navigation.AppDialogFragment;
import app.navigation.BaseActivity;

import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import java.util.Objects;

public class WeldaZoDialog extends AppDialogFragment implements WeldaZoFormListener {

    /**
     * Read from the app config in onCreate. Its sessionId goes with every request, and on final
     * success the object itself is pushed through submissionSubject.
     */
    public WeldaZoData submission;
    /**
     * A PublishSubject only reaches observers already subscribed. Anyone waiting for the result
     * must subscribe before request code 1371 returns 200.
     */
    public final PublishSubject<WeldaZoData> submissionSubject = PublishSubject.create();

    public HrtFlowFragment navigation;

    public TextView toolbarText;
    /**
     * Holds the subscription to the currently shown page's entries. It is replaced on each
     * showFormPage call and released in onDestroy.
     */
    public CompositeSubscription disposable;

    /**
     * Set only when the dialog is first created, so onStart applies the sliding animation once.
     * Later starts use the exit-only animation.
     */
    public boolean animateSlide = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        submission = App.sharedInstance.appConfig.weldaZoData;

        // Picks the dark theme when the flag resolves to true, otherwise the light one. A style
        // value of 0 keeps the dialog's normal style.
        int backgroundStyle = ResourceResolver.instance.getBooleanOr(R.string.alias_is_application_dark, true) ?
                R.style.DortevikThemeDark : R.style.DortevikThemeLight;
        setStyle(0, backgroundStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hrt_dialog, container, false);

        ((Toolbar) root.findViewById(R.id.toolbar)).setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_navbar_background_col));

        toolbarText = (TextView) root.findViewById(R.id.toolbar_text);
        toolbarText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_screentitlecolor_txt));

        // Find NavigationFragment or create one if there's isn't one
        navigation = (HrtFlowFragment) getFragmentManager().findFragmentByTag("hrt_dialog_navigation");
        if (navigation == null) {
            navigation = new HrtFlowFragment();
            FragmentTransaction commitNavigation = getFragmentManager().beginTransaction();
            commitNavigation.add(navigation, "hrt_dialog_navigation");
            commitNavigation.commit();
        }
        // Assigned on every view creation, including when an existing navigation fragment was
        // found, so pages go into this dialog's current child fragment manager.
        navigation.fragmentManager = getChildFragmentManager();

        // The stack is cleared and a start page chosen only on first creation. When the dialog is
        // recreated with saved state, the pages already held by the navigation fragment are kept.
        if (savedInstanceState == null) {
            animateSlide = true;
            navigation.pageStack.clear();
            // If methods has exactly one entry and its id is "hard_token", method selection is
            // skipped. Two methods, or one with another id, open MethodSelectPage, which receives
            // the submission under "data_bundle".
            if (submission.methods.size() == 1 && submission.methods.get(0).method.id.equals(
                    "hard_token")) {
                navigation.routeToTokenPage(submission, false);
            } else {
                MethodSelectPage methodSelectPage = new MethodSelectPage();
                Bundle pageArguments = new Bundle();
                pageArguments.putSerializable("data_bundle", submission);
                methodSelectPage.setArguments(pageArguments);
                navigation.showPage(methodSelectPage, true);
            }
        }

        return root;
    }

    @Override
    public void showFormPage(HrtFormPage page) {

        // Drops the previous page's stream, so results from an earlier page are no longer handled
        // after switching.
        if (disposable != null && !disposable.isUnsubscribed()) {
            disposable.unsubscribe();
        }
        disposable = new CompositeSubscription();
        // bindUntilEvent ends the stream when the host activity is destroyed. requireNonNull
        // throws if the dialog is not attached to an activity.
        disposable.add(page.loadEntries()
                .compose(((BaseActivity) Objects.requireNonNull(getActivity()))
                        .<app.calronex.row.FormEntry>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(result -> {
                    // Result id 1 carries a labelled value that is dispatched by label, and id 2
                    // closes the dialog. Any other id or unknown label is ignored.
                    if (result.id == 1) {
                        switch (result.label) {
                            case "com.dortevik.HRT_OPTIONS":
                                MethodChoice selection = (MethodChoice) result.value;
                                // A "hard_token" choice needs no delivery option and goes straight
                                // to the token page. Every other method must come with an option.
                                // prepareCodeEntryPage runs before the request is sent, matching
                                // the precondition checked for request code 1374 in
                                // onCallStartedExtras.
                                switch (selection.method.method.id) {
                                    case "hard_token":
                                        navigation.routeToTokenPage(submission, false);
                                        break;
                                    default:
                                        if (selection.option == null) {
                                            throw new IllegalArgumentException("Attempted to submit " + selection.method.label +
                                                    " without selecting delivery option");
                                        }
                                        navigation.prepareCodeEntryPage(selection);
                                        getCallManager().executeCall(false,
                                                new CodeSubmitRequest(selection.method.method.id, selection.option, submission.sessionId),
                                                false);
                                        break;
                                }
                                break;
                            case "com.dortevik.TEXT_CODE_ENTRY":
                                // The four code entry labels differ only in the method string
                                // passed to sendCodeRequest.
                                sendCodeRequest((EntryValue) result.value, "text");
                                break;
                            case "com.dortevik.EMAIL_CODE_ENTRY":
                                sendCodeRequest((EntryValue) result.value, "email");
                                break;
                            case "com.dortevik.VOICE_CODE_ENTRY":
                                sendCodeRequest((EntryValue) result.value, "voice");
                                break;
                            case "com.dortevik.HARD_TOKEN_ENTRY":
                                sendCodeRequest((EntryValue) result.value, "hard_token");
                                break;
                            case "com.malauazi.HARD_TOKEN_REGISTRATION":
                                HardTokenInfo weldaZoInfo = (HardTokenInfo) result.value;
                                // Registration needs the device id from weldaZoData, so it fails
                                // early when the server sent none.
                                if (submission.weldaZoData == null){
                                    throw new IllegalStateException("Hard token info not provided by server");
                                }
                                // Fields map across as serial to code, model to name and pin to
                                // type.
                                WeldaZoCredentials registration = new WeldaZoCredentials.Builder()
                                                .setCode(weldaZoInfo.serial)
                                                .setName(weldaZoInfo.model)
                                                .setType(weldaZoInfo.pin)
                                                .setDeviceId(submission.weldaZoData.deviceId)
                                                .build();
                                getCallManager().executeCall(false,
                                        new HardTokenRegistrationRequest(registration, submission.sessionId),
                                        false);
                                break;
                            case "com.malauazi.HARD_TOKEN_SYNC":
                                weldaZoInfo = (HardTokenInfo) result.value;
                                // Sync builds the same registration fields but without a device
                                // id, so it does not read weldaZoData.
                                registration = new WeldaZoCredentials.Builder()
                                        .setCode(weldaZoInfo.serial)
                                        .setName(weldaZoInfo.model)
                                        .setType(weldaZoInfo.pin)
                                        .build();
                                getCallManager().executeCall(false,
                                        new WeldaZoSyncRequest(registration, submission.sessionId),
                                        false);
                                break;
                        }
                    } else if (result.id == 2) {
                        dismiss();
                    }
                })
        );
        // The toolbar title follows the page now being shown.
        toolbarText.setText(page.getScreenTitle());
    }

    /**
     * Sends the result of a code entry page for the given delivery method.
     */
    public final void sendCodeRequest(EntryValue selection, String method) {
        // Sends the typed text with the chosen method string and the session id. Like the other
        // calls here, its result arrives in onCallStartedExtras.
        getCallManager().executeCall(false,
                new SendCodeRequest(method,
                        selection.text, submission.sessionId),
                false);
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras) {
        super.onCallStartedExtras(requestCode, resultCode, extras);
        // Request codes not listed here are passed to the base class only.
        switch (requestCode) {
            case 1374:
                // Result code 200 shows the page stored by prepareCodeEntryPage, and 201 shows the
                // error text from the extras. Any other result code does nothing.
                if (resultCode == 200) {
                    if (navigation.submitPage == null) {
                        throw new IllegalStateException("Attempting to switch to code entry page without calling prepareCodeEntryPage(HRTFormSubmission)");
                    }
                    navigation.showPage(navigation.submitPage, true);
                } else if (resultCode == 201) {
                    showErrorMessage(extras.getString(Intent.EXTRA_TEXT), false);
                }
                break;
            case 1372:
            case 1373:
                // Result code 200 routes to the token page with true, where the other
                // routeToTokenPage calls pass false. Any other result shows the error text.
                switch (resultCode) {
                    case 200:
                        navigation.routeToTokenPage(submission, true);
                        break;
                    default:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            case 1371:
                // Result code 200 completes the flow. For 201, the attempt count is compared with
                // getRequiredLength(): with 3 attempts and a required length of 3 the registration
                // page opens, while 2 attempts only shows the error text.
                if (resultCode == 200) {
                    submissionSubject.onNext(submission);
                    dismiss();
                } else if (resultCode == 201) {
                    if (submission.weldaZoData == null) {
                        throw new IllegalStateException("No hard token data provided by server");
                    }
                    if (submission.weldaZoData.attempts >= submission.getRequiredLength()) {
                        navigation.showPage(new HardTokenRegistrationPage(), false);
                    } else {
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT), false);
                    }
                }
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Ensure that the back button returns to the previous page in the navigation stack
        // instead of bailing out of the dialog. Only when the navigation stack is empty should
        // the dialog fall through and dismiss itself.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            // Only the key release is handled, and returning true consumes it. When pop() reports
            // nothing to go back to, the dialog dismisses itself.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (!navigation.pop()) {
                    dismiss();
                }
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window can be absent, in which case the animation flag is left
        // untouched. Once applied, the flag is cleared so later starts use the exit-only
        // animation.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow()
                    .setWindowAnimations(animateSlide ? R.style.AnimatedSlidingDialog : R.style.AnimatedExitOnlyDialog);
            animateSlide = false;
        }
    }

    @Override
    public void onDestroy() {
        // Stops page result handling before the fragment is torn down, so no callback reaches a
        // destroyed dialog.
        if (disposable != null && !disposable.isUnsubscribed()) {
            disposable.unsubscribe();
        }
        super.onDestroy();
    }
}
