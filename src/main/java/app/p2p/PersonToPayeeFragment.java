package app.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberCreatePayment;
import com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayee;
import com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayment;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.navigation.BaseActivity;
import app.payee.adapter.PayeeAdapter;
import app.requests.DeleteP2pPayeeRequest;
import app.requests.PayeesLoadRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.util.DialogHelper;
import app.core.data.model.BillPayState;
import app.data.p2p.Payee;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.history.tab.TabEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of PersonToPayeeFragment class
 */
public final class PersonToPayeeFragment extends PersonToPersonFragment {
    /**
     * Member Attributes
     */
    public static final String TAG2 =
            PersonToPayeeFragment.class.getCanonicalName();

    /**
     * Member Attributes
     */
    public PayeeAdapter payeeAdapter;
    /**
     * This works like loadRequested, but for payees. It is cleared by the reply for request id 2.
     */
    public boolean payeesRequested;
    public long lastPayeesTimestamp = Long.MIN_VALUE;
    /** The payees state last shown; a state object replaced by a newer load is shown again. */
    public BillPayState<List<Payee>> lastPayeesState;
    // The dialog for deleting a payee
    public ConfirmDialog deleteDialog;

    // The payee to delete (selected in context menu, confirmed in dialog)
    public Payee payeeToDelete;

    @Override
    public void initTabs() {
        // super runs first so paymentAdapter exists and keeps its handlers.
        super.initTabs();

        payeeAdapter = new PayeeAdapter(new ArrayList<>());

        // Add handler for long clicks
        payeeAdapter.menuBuilder = (popup, items, index) -> {
            popup.getMenu()
                    .add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(item -> {
                        // The payee is stored before the dialog opens. The dialog's result handler
                        // reads and then clears it.
                        payeeToDelete = items.get(index);
                        // deleteDialog is created in onCreate, so it exists before any long press
                        // can reach this.
                        deleteDialog.show(getFragmentManager());
                        return true;
                    });
            popup.show();
        };

        // A tap starts a payment prefilled with the tapped payee. It still goes through the
        // source-account check.
        payeeAdapter.clickListener = (items, index) ->
                startPaymentActivity(createPaymentIntent()
                        .putExtra("com.dortevik.extra.INITIAL_PAYEE", items.get(index)));
    }

    @Override
    public void initData() {
        // super.initData() is not called. The activity tab is rebuilt here instead, so it is not
        // added twice and the payees tab comes second.
        TabEntry activityTab = new TabEntry<>("activity", paymentAdapter);
        activityTab.refreshListener = this::onRefresh;
        tabs.add(activityTab);

        TabEntry payeesTab = new TabEntry<>("payees", payeeAdapter);
        payeesTab.refreshListener = () -> loadPayees();
        tabs.add(payeesTab);
    }

    /*
         * (non-Javadoc)
         * @see app.p2p.PersonToPersonFragment#createPaymentIntent()
         */
    @Override
    public Intent createPaymentIntent() {
        // setClass replaces the target, so the intent always opens PersonToPersonCreatePayment.
        return new Intent(getActivity(), MemberToMemberCreatePayment.class)
                .setClass(getActivity(), PersonToPersonCreatePayment.class);
    }

    /**
     * Load (or refresh) the list of payees from the responses data from server.
     */
    public final void loadPayees() {
        // Load if needed
        if (!payeesRequested) {
            payeesRequested = true;
            getCallManager().executeCall(false, new PayeesLoadRequest(), false);
        }
    }

    /**
     * Show the list of payees.
     */
    public final void applyPayees(BillPayState<List<Payee>> state) {

        // Only a strictly newer state replaces the payee list.
        if (state != null && state != lastPayeesState) {
            payeeAdapter.setItems(state.value);
            lastPayeesState = state;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            // Code 2 comes from the create-payee button. Payees reload only when the result
            // carries a message.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String message = data.getStringExtra(Intent.EXTRA_TEXT);
                    if (message != null) {
                        ((BaseActivity) getActivity()).showSettingsSnackbar(message, false);

                        loadPayees();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call the parent implementation
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getFragmentManager();

        // Create the delete dialog
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        builder.cancelable = true;
        DialogHelper.applyDialogText(builder,
                R.string.alias_p2p_usermsgtitledeletepayee_txt,
                R.string.alias_io_form_dialog_delete_button_txt,
                R.string.alias_io_form_dialog_negative_button_txt);

        // Build the dialog
        (deleteDialog = ConfirmDialog.create(fragmentManager, "confirm_delete_payee", builder))
                .setTarget(this)
                .setOnResult(result -> {
                    // The first result confirms the deletion
                    if (result.ordinal() == 0) {
                        // Ordinal 0 confirms, and the stored payee is sent before being cleared
                        // below.
                        getCallManager().executeCall(false, new DeleteP2pPayeeRequest(payeeToDelete), false);
                    }
                    // Always drop the payee
                    payeeToDelete = null;
                });

        // Use Rx to drop the payee on cancel
        deleteDialog.resultRelay
                .asObservable()
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    // Ordinal 2 (the neutral button, which this dialog does not show) clears the
                    // stored payee; the listener above drops it after any result. The subscription
                    // ends with the fragment's lifecycle.
                    if (result.ordinal() == 2) {
                        payeeToDelete = null;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get the data state
        BillPayState<List<Payee>> state = App.sharedInstance.appConfig.limits;

        // If needed, load the data
        if (state == null || state.stale) {
            loadPayees();
        } else {
            applyPayees(state);
        }
    }

    /*
         * (non-Javadoc)
         * @see app.history.AbstractHistoryFragment#onCallStartedExtras(int, int, android.os.Bundle)
         */
    @Override
    public void onCallStartedExtras(int requestId, int resultCode, final Bundle data) {
        // super clears loadRequested for request id 1 and stops refreshing for every reply.
        super.onCallStartedExtras(requestId, resultCode, data);

        // Extract the message (may be null)
        String message = data.getString(Intent.EXTRA_TEXT);

        // Handle the result based on the request
        switch (requestId) {
            case 2:
                // The flag is cleared for every result code, so a later refresh can request again.
                payeesRequested = false;

                switch (resultCode) {
                    case 200:
                        // Grab the payees
                        applyPayees(App.sharedInstance.appConfig.limits);
                        break;

                    case 201:
                        showFatalError(message);
                        break;

                }
                break;

            case 3:
                switch (resultCode) {
                    case 200:
                        // This does nothing while a payees request is still outstanding.
                        loadPayees();
                        showSnackbar(message);
                        break;

                    case 201:
                        showErrorMessage(message);
                        break;

                }
                break;
        }
    }

    @Override
    public void hideSecondaryButton(ImageButton button) {

        // The payeeCreateEnabled feature flag alone decides whether the create button appears.
        if (!ResourceResolver.instance.getBooleanOr(R.string.alias_is_p2p_payee_create_enabled, true)) {
            // Hide the create payee button
            button.setVisibility(View.GONE);
        } else {
            // Set the button image
            viewHelper.loadImage(button, R.string.alias_p2p_createpayeebutton_img);

            // Set the button click event
            button.setOnClickListener(v -> {
                // Track which option was selected
                UiHelper.getLogSink().logEvent(1719);

                if (App.sharedInstance.appConfig.currencies.value.addPayeeUri == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PersonToPersonCreatePayee.class);
                // The payeeUri from the cached payments state goes to the create screen as the
                // intent data.
                intent.setData(App.sharedInstance.appConfig.currencies.value.addPayeeUri);
                // Request code 2 is matched in onActivityResult.
                startActivityForResult(intent, 2);
            });

        }
    }
}
