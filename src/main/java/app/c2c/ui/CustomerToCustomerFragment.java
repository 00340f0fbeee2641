/*
 * Shows customer-to-customer payees and payments as history tabs, loads them through request
 * calls, and opens the create and review screens. In onCreate the fragment builds the delete-payee
 * dialog and checks the loadOnDemand flags of the shared PayeeDirectory: it sends a combined,
 * payee-only or payment-only load, or shows the stored lists directly. startFlow drops a request
 * whose class is still in pendingFlows, and onCallStartedExtras removes that class when the
 * matching call id returns, then refills the adapters from the same directory. Results from the
 * create and review screens come back to onActivityResult under request codes 1, 2 and 3. Both
 * adapters are created in initTabs, so initData and onCreate depend on it having run first.
 */
package app.c2c.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import com.dortevik.app.c2c.activity.CustomerToCustomerReviewPayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerReviewPayment;
import app.payments.payee2.PayeeHistoryAdapter;
import app.payments.payee2.TransferAdapter;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.image.ImageLoader;
import e.f.f.j.account.AccountFeature;
import core.mobile.model.data.transfers.Payment;
import mobile.banking.model.data.c2c.PayeeDirectory;
import core.mobile.model.data.transfers.PayeeInfo;
import app.data.feature.FeatureGroup;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.requests.DeleteC2cPayeeRequest;
import app.requests.LoadAccountsRequest;
import app.requests.LoadPayeesRequest;
import app.requests.LoadPaymentsRequest;
import app.resources.ResourceResolver;
import app.sami.calls.SamiCall;
import app.ui.util.UiHelper;
import com.dortevik.firstunited.R;
import app.result.ResultListener;
import app.util.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Customer to customer payee / payment fragment
 */
public class CustomerToCustomerFragment extends AbstractHistoryFragment {

    public static final String TAG = CustomerToCustomerFragment.class.getCanonicalName();

    // adapters for the payee / payment lists
    public PayeeHistoryAdapter payeesAdapter;
    /**
     * Both adapters start empty and are refilled only through setItems, in updatePayees,
     * updatePayments and the branch of onCreate that sends no request.
     */
    public TransferAdapter paymentsAdapter;

    /**
     * One dialog serves every payee row: the row's payee is stored as the payload just before the
     * dialog is shown, and the result listener in onCreate reads it back.
     */
    public ConfirmDialog deleteConfirmDialog;

    /** Set of all requests that have been previously sent */
    public final Set<Class<? extends SamiCall>> pendingFlows = new HashSet<>();

    /**
     * Loads required images
     */
    public final ImageLoader buttonStyler = new ImageLoader();

    /**
     * Get the accounts Data
     */
    public static PayeeDirectory getAccountData() {
        // The fragment keeps no copy of its own; every refresh reads the lists again from this
        // app-wide object.
        return App.sharedInstance.appConfig.storage;
    }

    @Override
    public String getScreenName() {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlec2c_txt);
    }

    @Override
    public int getButtonLayoutOption() {
        return R.string.alias_c2c_background_button_img;
    }

    @Override
    public void initTabs() {

        final ResourceResolver resourceResolver = ResourceResolver.instance;

        // setup the payee adapter
        payeesAdapter = new PayeeHistoryAdapter(new ArrayList<>());
        // The payee overflow menu has two items: details, which opens the review screen in the
        // same way as a plain row tap, and delete, which goes through the confirm dialog.
        payeesAdapter.overflowMenuListener = (popupMenu, list, position) -> {
            popupMenu.getMenu().add(
                    resourceResolver.getTextValue(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        final PayeeInfo payee = list.get(position);
                        final Intent intent = new Intent(getActivity(), CustomerToCustomerReviewPayee.class);
                        // The cast selects the Parcelable overload of putExtra for the payee.
                        intent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) payee);
                        // Request code 3 lets onActivityResult reload the payees when the review
                        // screen reports a delete with result code 3254.
                        this.startActivityForResult(intent, 3);
                        return true;
                    });
            popupMenu.getMenu().add(
                    resourceResolver.getTextValue(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(item -> {
                        // The payload must be set before show, because the result listener takes
                        // the payee from the payload and not from the list position.
                        deleteConfirmDialog.setPayload(list.get(position));
                        deleteConfirmDialog.show(getFragmentManager());
                        return true;
                    });
            popupMenu.show();

        };
        payeesAdapter.itemClickListener = (list, position) -> {
            final PayeeInfo payee = list.get(position);
            final Intent intent = new Intent(getActivity(), CustomerToCustomerReviewPayee.class);
            intent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) payee);
            this.startActivityForResult(intent, 3);
        };

        payeesAdapter.payClickListener = (list, position) -> {
            final PayeeInfo payee = list.get(position);
            // Event 1850 is logged before the eligibility check, so it is recorded even when the
            // form does not open; the primary button logs the same id.
            UiHelper.getLogSink().logEvent(1850);
            // start the form only if there is an eligible account
            if (App.sharedInstance.appConfig
                    .getByTypeForAll(AccountFeature.CUSTOMER_TO_CUSTOMER).isEmpty()) {
                showSnackbar(resourceResolver
                        .getTextValue(R.string.alias_c2c_erroraccounteligibility_txt));
            } else {
                // newIntent carries the chosen payee, while the primary button opens the same
                // screen with no payee; request code 1 routes the result to the payments refresh.
                final Intent intent = CustomerToCustomerCreatePayment.newIntent(payee);
                startActivityForResult(intent, 1);
            }
        };

        // setup payment adapter
        paymentsAdapter = new TransferAdapter(new ArrayList<>(0));

        // Payment rows get only a details item and have no delete action.
        paymentsAdapter.overflowMenuListener = (popupMenu, list, position) -> {
            popupMenu.getMenu().add(
                    resourceResolver.getTextValue(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        final Payment payment = list.get(position);
                        final Intent intent = new Intent(getActivity(),
                                CustomerToCustomerReviewPayment.class);
                        intent.putExtra(
                                "com.dortevik.extra.PAYMENT", payment);
                        // The activity starts without a request code, so returning from payment
                        // review refreshes nothing.
                        startActivity(intent);
                        return true;
                    });
            popupMenu.show();
        };
        paymentsAdapter.itemClickListener = (list, position) -> {
            final Payment payment = list.get(position);
            final Intent intent = new Intent(getActivity(),
                    CustomerToCustomerReviewPayment.class);
            intent.putExtra(
                    "com.dortevik.extra.PAYMENT", payment);
            startActivity(intent);
        };
    }

    @Override
    public void initData() {
        // Display a payee tab, based on config:
        if (ResourceResolver.instance.getBoolean2(R.string.alias_is_c2c_payees_enabled)) {
            // The payee tab exists only when this config flag is on, and hideSecondaryButton
            // checks the same flag.
            final TabEntry payeeTab = new TabEntry<>(
                    ResourceResolver.instance.getTextValue(R.string.alias_c2c_payees_tab_title_txt),
                    payeesAdapter);
            // Pull-to-refresh reloads payees through startFlow, so a refresh made while a payee
            // load is still pending sends nothing.
            payeeTab.refreshListener = this::startPayeeFlow;
            tabs.add(payeeTab);
        }

        final TabEntry paymentTab = new TabEntry<>(
                ResourceResolver.instance.getTextValue(R.string.alias_c2c_history_tab_title_txt),
                paymentsAdapter);
        // The payment tab is always added, after the payee tab when that tab exists, so its
        // position depends on the config flag.
        paymentTab.refreshListener = () -> startFlow(new LoadPaymentsRequest());
        tabs.add(paymentTab);
    }

    /**
     * Loads the dialogs and start the request call
     */
    @Override
    public void onCreate(final Bundle endState) {
        super.onCreate(endState);
        // load delete popup
        final FragmentManager fragmentManager = getFragmentManager();
        final ConfirmDialogBuilder builder;
        (builder = new ConfirmDialogBuilder()).cancelable = true;
        DialogHelper.setTexts(builder,
                R.string.alias_io_form_delete_payee_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        // The row menu's delete action uses this field, so it has to be assigned here before that
        // action can work.
        deleteConfirmDialog = ConfirmDialog.newInstance(
                fragmentManager, "confirm_delete_payee", builder);

        final ResultListener<ConfirmDialog.DialogResult> deleteDialogResultListener = result -> {
            final PayeeInfo payeeToDelete = (PayeeInfo) deleteConfirmDialog.getPayload();

            // Only the result whose ordinal is 0 deletes the payee; every other result leaves it
            // in place.
            final int ordinal = result.ordinal();
            if (ordinal == 0) {
                final AccountId id = payeeToDelete.getId();
                // The delete goes straight to the call manager and bypasses pendingFlows. The
                // payee reload is sent immediately after it, without waiting for the delete's
                // result.
                getCallManager().executeCall(
                        false, new DeleteC2cPayeeRequest(id), false);
                startPayeeFlow();
            }
        };

        deleteConfirmDialog.resultsFor(this)
                .setListener(deleteDialogResultListener);

        final PayeeDirectory payeeDirectory = getAccountData();

        // A true flag means the list still needs loading and causes a request to be sent.
        final boolean payeesFetched = payeeDirectory.payees.loadOnDemand;
        final boolean transfersFetched = payeeDirectory.payments.loadOnDemand;

        // request whichever lists are flagged for loading
        final SamiCall<ApiResponse2> request;
        // For example, payees true and payments false sends only LoadPayeesRequest. Both true
        // sends the single LoadAccountsRequest, whose class is cleared from pendingFlows under
        // call id 4.
        if (payeesFetched && transfersFetched) {
            request = new LoadAccountsRequest();
            startFlow(request);
            // payees only
        } else if (payeesFetched) {
            request = new LoadPayeesRequest();
            startFlow(request);
            // payments only
        } else if (transfersFetched) {
            request = new LoadPaymentsRequest();
            startFlow(request);

        } else {
            // nothing to request: show the data already present
            updatePayees(payeeDirectory);
            // stopRefreshing is needed here because no call result will arrive to end the refresh.
            paymentsAdapter.setItems((List) payeeDirectory.payments.items);
            stopRefreshing();
        }
    }

    /**
     * Loads and styles the primary button - for C2C its new transfer
     */
    @Override
    public void hideImageButton(final ImageButton imageButton) {
        // The button stays visible: it gets the create-transfer image, an accessibility
        // description and a click handler.
        buttonStyler.loadImage(imageButton, R.string.alias_c2c_createtransferbutton_img);
        imageButton.setContentDescription(
                ResourceResolver.instance.getTextValue(R.string.alias_c2c_largebuttonone_accessibility_txt));
        // This uses the same eligibility check as the pay action on a payee row, but the form
        // opens with no payee preselected; request code 1 sends its result to the payments
        // refresh.
        imageButton.setOnClickListener(v -> {
            UiHelper.getLogSink().logEvent(1850);
            if (App.sharedInstance.appConfig
                    .getByTypeForAll(AccountFeature.CUSTOMER_TO_CUSTOMER).isEmpty()) {
                showSnackbar(ResourceResolver.instance
                        .getTextValue(R.string.alias_c2c_erroraccounteligibility_txt));
            } else {
                final Intent intent = new Intent(getActivity(),
                        CustomerToCustomerCreatePayment.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Loads and styles the secondary button - for C2C its create new payee
     */
    @Override
    public void hideSecondaryButton(final ImageButton button) {
        // This checks the same flag as the payee tab, so with payees disabled there is neither a
        // payee tab nor a button to create a payee.
        if (ResourceResolver.instance.getBoolean2(R.string.alias_is_c2c_payees_enabled)) {
            buttonStyler.loadImage(button, R.string.alias_c2c_createpayeebutton_img);
            button.setContentDescription(
                    ResourceResolver.instance.getTextValue(R.string.alias_c2c_largebuttontwo_accessibility_txt));
            button.setOnClickListener(v -> {
                UiHelper.getLogSink().logEvent(1851);
                final Intent intent = new Intent(getActivity(),
                        CustomerToCustomerCreatePayee.class);
                // Under request code 2, a result code of 1 refreshes the payee list from stored
                // data.
                startActivityForResult(intent, 2);
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the request unless one of the same type was already sent
     */
    public final void startFlow(final SamiCall flow) {
        // Requests are deduplicated by class, not by instance. A second LoadPayeesRequest is
        // dropped while the first is still in the set, but LoadAccountsRequest and
        // LoadPayeesRequest can run at the same time.
        final Class<? extends SamiCall> flowClass = flow.getClass();
        if (!pendingFlows.add(flowClass)) {
            // Request of this type is already in progress
            return;
        }
        // The class stays in pendingFlows until onCallStartedExtras removes it under call id 4, 5
        // or 6; until then, every startFlow call with that class returns early.
        getCallManager().executeCall(false, flow, false);
    }

    public void startPayeeFlow() {
        startFlow(new LoadPayeesRequest());
    }

    @Override
    public void onCallStartedExtras(final int callId, final int responseCode, final Bundle returnMessage) {

        super.onCallStartedExtras(callId, responseCode, returnMessage);
        // The refresh indicator stops for every call id, including ids this switch ignores.
        stopRefreshing();
        switch (callId) {
            // Call id 2 removes nothing from pendingFlows. A 200 response shows the returned text
            // and reloads the payees.
            case 2:
                switch (responseCode) {
                    case 200:
                        showSnackbar(returnMessage.getString("android.intent.extra.TEXT"));
                        startPayeeFlow();
                        return;
                    // In every case, 201 breaks out of the inner switch and then the outer one,
                    // reaching showFatalError at the end. Codes other than 200 and 201 return
                    // without a message.
                    case 201:
                        break;
                    default:
                        return;
                }
                break;
            // Transfer Request
            case 5: {
                // The class is removed before the response code is checked, so the next payment
                // load is allowed after either success or failure.
                pendingFlows.remove(LoadPaymentsRequest.class);
                // Pull Transfers on Success
                switch (responseCode) {
                    case 200:
                        updatePayments(getAccountData());
                        return;
                    case 201:
                        break;
                    default:
                        return;
                }
                break;
            }
            // Payee Request
            case 6: {
                pendingFlows.remove(LoadPayeesRequest.class);
                // Pull Payees on Success
                switch (responseCode) {
                    case 200:
                        updatePayees(getAccountData());
                        return;
                    case 201:
                        break;
                    default:
                        return;
                }
                break;
            }
            // Get Payee and Payment, Data Request
            case 4:
                pendingFlows.remove(LoadAccountsRequest.class);
                // Pull Payees and Payments on Success
                switch (responseCode) {
                    case 200:
                        final PayeeDirectory payeeDirectory = getAccountData();
                        updatePayments(payeeDirectory);
                        updatePayees(payeeDirectory);
                        // forwardToActivity is called only after a combined load succeeds, and
                        // only once both adapters have been filled.
                        forwardToActivity(FeatureGroup.DepositChannel.C2C);
                        return;
                    case 201:
                        break;
                    default:
                        return;
                }
                break;
            // Unknown call ids return without an error; the only effect is that the refresh
            // stopped.
            default:
                return;
        }
        // on failure, show the error
        showFatalError(returnMessage.getString("android.intent.extra.TEXT"));
    }

    /**
     * Handles the results of the create and review screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                // Result code 1 from the payment form shows its message in the snackbar. The
                // Intent data is read only when the code matches.
                if (resultCode ==
                        1) {
                    String userMessage = data.getStringExtra("android.intent.extra.TEXT");
                    showSnackbar(userMessage);
                    // No request is sent; the list is rebuilt from whatever the shared directory
                    // holds at this moment.
                    updatePayments(getAccountData());
                }
                break;
            case 2:
                if (resultCode ==
                        1) {
                    String userMessage = data.getStringExtra("android.intent.extra.TEXT");
                    showSnackbar(userMessage);
                    updatePayees(getAccountData());
                }
                break;
            case 3:
                if (resultCode ==
                        3254) {
                    final String userMessage = data.getStringExtra("android.intent.extra.TEXT");
                    showSnackbar(userMessage);
                    // Reload the list after a delete in the review payee activity
                    forwardErrorCode(104);
                    // Unlike request codes 1 and 2, a delete sends a fresh payee request through
                    // startFlow.
                    startPayeeFlow();
                }
                break;
            default:
                // Only request codes other than 1, 2 and 3 reach the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Populate the payee list with the response data.
     */
    public final void updatePayees(final PayeeDirectory payeeDirectory) {
        payeesAdapter.setItems((List) payeeDirectory.payees.items);
        // Sorting happens after setItems, on the adapter's items list, so payees are shown in
        // PAYEE_NAME_COMPARATOR order whatever order storage held.
        Collections.sort(payeesAdapter.items, PayeeHistoryAdapter.PAYEE_NAME_COMPARATOR);
        stopRefreshing();
    }

    /**
     * Populate the payment list with the response data.
     */
    public final void updatePayments(final PayeeDirectory payeeDirectory) {
        // Payments keep their stored order; only payees are sorted.
        paymentsAdapter.setItems((List) payeeDirectory.payments.items);
        stopRefreshing();
    }
}
