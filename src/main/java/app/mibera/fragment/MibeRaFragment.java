/*
 * Drives a two-tab bill-pay history screen: one tab lists payees (Transfer items) and the other
 * lists payments, each backed by a list adapter whose row, action and popup-menu callbacks open
 * other activities or confirmation dialogs. Data comes from the shared app configuration's
 * locations state, whose stale flag decides whether loadData fills the adapters from cache or
 * sends a refresh request through the call manager. Request outcomes return through
 * onCallStartedExtras, where success either fills the adapters or marks the cache stale and
 * reloads, which in turn starts a new refresh. The refreshPending flag stops onResume from
 * reloading while a refresh is in flight. The three confirmation dialogs are built in onStart and
 * carry the selected payee or payment as a payload that their result listeners read back.
 */
package app.mibera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.mibera.activity.MibeRaCreatePayeeActivity;
import com.dortevik.app.mibera.activity.MibeRaCreatePaymentActivity;
import com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity;
import com.dortevik.app.mibera.activity.MibeRaReviewPayeeActivity;
import com.dortevik.app.mibera.activity.MibeRaReviewPaymentActivity;
import com.dortevik.firstunited.R;

import app.core.features.payees.views.history.PayeeListAdapter;
import app.core.features.payees.views.history.TransferListAdapter;
import app.image.ImageLoader;
import app.requests.BillPayPayeeDeleteRequest;
import app.requests.CancelPaymentRequest2;
import app.requests.CancelRecurrenceRequest;
import app.requests.RefreshRequest;
import app.resources.ResourceResolver;
import app.core.data.model.BillPayState;
import app.data.feature.FeatureGroup;
import e.f.f.j.transfers.AccountData;
import e.f.f.j.transfers.Payment;
import e.f.f.j.transfers.Transfer;
import app.ui.util.UiHelper;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.util.DialogHelper;
import app.result.ResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited tabs list, call manager, snackbar, error display and forwarding helpers
 * used below.
 */
public class MibeRaFragment extends AbstractHistoryFragment {

    public static final String TAG = MibeRaFragment.class.getCanonicalName();

    /**
     * Adapter for the payee tab; created empty in initTabs and filled from the cached transfers in
     * populateAdapters.
     */
    public PayeeListAdapter     payeeAdapter;

    /**
     * Adapter for the payment tab; filled from the cached payments list in populateAdapters.
     */
    public TransferListAdapter  paymentAdapter;
    /**
     * Set by requestRefresh and cleared by a 200 result or a cancellation of request type 1; while
     * set, onResume skips loadData so a second refresh is not queued on top of the running one.
     */
    public boolean              refreshPending;
    /**
     * The three dialogs are only created in onStart, so the menu handlers that show them depend on
     * onStart having run; each is shown with its payload placed in its arguments bundle.
     */
    public ConfirmDialog        deletePayeeDialog;
    public ConfirmDialog        cancelRecurringDialog;
    public ConfirmDialog        cancelPaymentDialog;

    @Override
    public String getScreenName () {
        return ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_screen_title_txt);
    }

    @Override
    public void initTabs () {

        // Adapters start with empty lists; real items arrive only through setItems in
        // populateAdapters.
        payeeAdapter = new PayeeListAdapter(new ArrayList<Transfer>());
        paymentAdapter = new TransferListAdapter(new ArrayList<Payment>());

        // Tapping a payee row opens the payee review screen; like every child activity started
        // here it uses request code 103.
        payeeAdapter.onItemClickListener = new PayeeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick (List<Transfer> xferList, int position) {
                // Analytics event
                UiHelper.getInstanceOrDefault().trackEvent(2152);

                Intent intent = new Intent(getActivity(), MibeRaReviewPayeeActivity.class);
                intent.putExtra("com.dortevik.extra.PAYEE", xferList.get(position));
                startActivityForResult(intent, 103);
            }
        };

        payeeAdapter.onActionClickListener = new PayeeListAdapter.OnActionClickListener() {
            @Override
            public void onActionClick (final List<Transfer> xferList, int position) {
                final Transfer payee = xferList.get(position);

                // Analytics event
                UiHelper.getInstanceOrDefault().trackEvent(2151);

                // Paying needs at least one account in the cached state; with an empty list the
                // user only sees the eligibility snackbar and no screen opens.
                AccountData accountData = App.sharedInstance.appConfig.locations.value;

                if (accountData.accounts.isEmpty()) {
                    showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt)
                    );
                } else {
                    Intent intent = new Intent(getActivity(), MibeRaCreatePaymentActivity.class);
                    // The create-payment and rule screens read the payee under "extra.PAYEE",
                    // while the review screen uses "com.dortevik.extra.PAYEE". The key must match
                    // the screen being opened.
                    intent.putExtra("extra.PAYEE", payee);
                    startActivityForResult(intent, 103);
                }
            }
        };

        // Builds the payee popup menu each time it opens: Details first, then rule entries chosen
        // from the payee's installments, then Delete, and finally shows it.
        payeeAdapter.onItemMenuListener = new PayeeListAdapter.OnItemMenuListener() {
            @Override
            public void onItemMenu (PopupMenu menu, List<Transfer> xferList, int position) {
                final Transfer payee = xferList.get(position);

                menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick (MenuItem item) {
                                // Analytics event
                                UiHelper.getInstanceOrDefault().trackEvent(2152);

                                Intent intent = new Intent(getActivity(), MibeRaReviewPayeeActivity.class);
                                intent.putExtra("com.dortevik.extra.PAYEE", payee);
                                startActivityForResult(intent, 103);
                                return true;
                            }
                        });

                // With no installments the menu offers adding a recurrence or a reminder.
                // Otherwise only the first installment is checked: manual gives Edit reminder,
                // else recurring gives Edit recurrence, and a first installment that is neither
                // gets no rule entry.
                if (payee.installments.isEmpty()) {
                    menu.getMenu()
                        .add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_add_recurrence_txt))
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick (MenuItem item) {

                                // Each rule entry repeats the same account check as the pay action
                                // before opening the rule screen with its own RuleType.
                                AccountData accountData = App.sharedInstance.appConfig.locations.value;

                                if (accountData.accounts.isEmpty()) {
                                    showSnackbar(
                                            ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt)
                                    );
                                } else {
                                    openRuleScreen(payee, MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE);
                                }
                                return true;
                            }
                        });

                    menu.getMenu()
                        .add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_add_reminder_txt))
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick (MenuItem item) {

                                AccountData accountData = App.sharedInstance.appConfig.locations.value;

                                if (accountData.accounts.isEmpty()) {
                                    showSnackbar(
                                            ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt)
                                    );
                                } else {
                                    openRuleScreen(payee, MibeRaCreateRuleActivity.RuleType.CREATE_REMINDER);
                                }
                                return true;
                            }
                        });
                } else {
                    // For example, a payee whose first installment reports isManual true gets Edit
                    // reminder even if later installments differ.
                    if (payee.installments.get(0).isManual()) {
                        menu.getMenu()
                            .add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_edit_reminder_txt))
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick (MenuItem item) {

                                    AccountData accountData = App.sharedInstance.appConfig.locations.value;

                                    if (accountData.accounts.isEmpty()) {
                                        showSnackbar(
                                                ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt)
                                        );
                                    } else {
                                        openRuleScreen(payee, MibeRaCreateRuleActivity.RuleType.EDIT_REMINDER);
                                    }
                                    return true;
                                }
                            });
                    } else if (payee.installments.get(0).isRecurring()) {
                        menu.getMenu()
                            .add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_edit_recurrence_txt))
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick (MenuItem item) {

                                    AccountData accountData = App.sharedInstance.appConfig.locations.value;

                                    if (accountData.accounts.isEmpty()) {
                                        showSnackbar(
                                                ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt)
                                        );
                                    } else {
                                        openRuleScreen(payee, MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE);
                                    }
                                    return true;
                                }
                            });
                    }
                }

                menu.getMenu()
                    .add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick (MenuItem item) {
                            // The payee goes into the dialog's arguments so
                            // deletePayeeResultListener can read it back with getPayload once the
                            // user answers.
                            deletePayeeDialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", payee);
                            deletePayeeDialog.show(getFragmentManager());
                            return true;
                        }
                    });

                menu.show();

            }
        };

        // Tapping a payment row opens the payment review screen with the selected Payment.
        paymentAdapter.onItemClickListener = new TransferListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick (List<Payment> payList, int position) {

                // Analytics event
                UiHelper.getInstanceOrDefault().trackEvent(2153);

                Intent intent = new Intent(getActivity(), MibeRaReviewPaymentActivity.class);
                intent.putExtra("com.dortevik.extra.PAYMENT", payList.get(position));

                startActivityForResult(intent, 103);
            }
        };

        paymentAdapter.onItemMenuListener = new TransferListAdapter.OnItemMenuListener() {
            @Override
            public void onItemMenu (PopupMenu menu, List<Payment> payList, int position) {

                // The payment menu always starts with Details and is shown at the end, after any
                // conditional entries are added.
                final Payment payment = payList.get(position);

                menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick (MenuItem item) {

                                // Analytics event
                                UiHelper.getInstanceOrDefault().trackEvent(2153);

                                Intent intent = new Intent(getActivity(), MibeRaReviewPaymentActivity.class);
                                intent.putExtra("com.dortevik.extra.PAYMENT", payment);

                                startActivityForResult(intent, 103);

                                return true;
                            }
                        });

                if (payment.cancelled) {
                    menu.getMenu()
                        .add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_cancel_payment_txt))
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick (MenuItem item) {

                                // Approved payments get the recurring dialog with series, once and
                                // cancel choices; others get the plain cancel-payment dialog. Both
                                // receive the payment as payload.
                                if (payment.approved) {
                                    cancelRecurringDialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", payment);
                                    cancelRecurringDialog.show(getFragmentManager());
                                } else {
                                    cancelPaymentDialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", payment);
                                    cancelPaymentDialog.show(getFragmentManager());
                                }

                                return true;
                            }
                        });
                }

                menu.show();

            }
        };
    }

    @Override
    public void initData () {

        // Tab order follows insertion: payees first, then payments. This uses the adapters, so
        // initTabs must already have created them.
        final TabEntry<Transfer> payeeTabEntry = new TabEntry<Transfer>(
                ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_payees_tab_title_txt),
                payeeAdapter);
        // Both tabs' refresh listeners call requestRefresh, so refreshing either tab reloads the
        // whole shared state.
        payeeTabEntry.refreshListener = () -> requestRefresh();
        tabs.add(payeeTabEntry);

        TabEntry<Payment> paymentTabEntry = new TabEntry<Payment>(
                ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_activity_tab_title_txt),
                paymentAdapter);
        paymentTabEntry.refreshListener = () -> requestRefresh();
        tabs.add(paymentTabEntry);
    }

    /**
     * Fills both adapters from the shared cached state: payees from its transfers list and
     * payments from its payments list.
     */
    public void populateAdapters () {
        // load the adapters with the cached data set
        BillPayState billPayState = App.sharedInstance.appConfig.locations;
        // A stale cache is left untouched, so the adapters keep whatever they last showed.
        if (!billPayState.stale) {
            payeeAdapter.setItems(((AccountData) billPayState.value).transfers);
            paymentAdapter.setItems(App.sharedInstance.appConfig.locations.value.payments);
        }
    }

    /**
     * Chooses between network and cache. For example, stale true sends a refresh; stale false with
     * both adapters loaded refills them from cache; stale false with either adapter not loaded
     * does nothing.
     */
    public void loadData () {

        if (App.sharedInstance.appConfig.locations.stale) {
            requestRefresh();
        } else if (paymentAdapter.isLoaded() && payeeAdapter.isLoaded()) {

            populateAdapters();
        }
    }

    /**
     * The flag is set before executing so an onResume during the call skips loadData; the outcome
     * arrives in onCallStartedExtras or onCancelled.
     */
    public void requestRefresh () {
        refreshPending = true;
        getCallManager().execute(false, new RefreshRequest(), false);
    }

    /**
     * Cancels a single payment; used by the cancel-payment dialog's positive result and by the
     * recurring dialog's negative result.
     */
    public final void cancelPayment (Payment payment) {
        // Analytics event
        UiHelper.getInstanceOrDefault().trackEvent(2158);

        getCallManager().execute(
                false, new CancelPaymentRequest2(payment), false);
    }

    @Override
    public void onStart () {
        // Dialogs are rebuilt on every start and stored in the fields, each under its own tag in
        // the fragment manager.
        super.onStart();

        // configure and create confirmation dialogs

        FragmentManager fm = getFragmentManager();
        // Delete-payee dialog: dismissible, with a message plus confirm and cancel buttons.
        ConfirmDialogBuilder deletePayeeBuilder = new ConfirmDialogBuilder();
        deletePayeeBuilder.cancelable = true;
        DialogHelper.configureConfirmDialog(
                deletePayeeBuilder,
                R.string.alias_io_form_delete_payee_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt
        );
        deletePayeeDialog = ConfirmDialog.create(fm, "confirm_delete_payee", deletePayeeBuilder);

        // The cancel-payment dialog takes its whole builder from UiHelper.
        cancelPaymentDialog = ConfirmDialog.create(getFragmentManager(), "confirm_delete_payment", UiHelper.createCancelPaymentDialog());

        fm = getFragmentManager();
        // The recurring dialog has separate series and once buttons in addition to cancel, so its
        // listener handles two different actions.
        ConfirmDialogBuilder cancelRecurringBuilder = new ConfirmDialogBuilder();
        cancelRecurringBuilder.cancelable = true;
        cancelRecurringBuilder.setMessage(R.string.alias_io_form_cancel_recurrence_dialog_message_txt);
        cancelRecurringBuilder.setSeriesButton(R.string.alias_io_form_dialog_cancel_series_button_txt);
        cancelRecurringBuilder.setOnceButton(R.string.alias_io_form_dialog_cancel_once_button_txt);
        cancelRecurringBuilder.setCancelButton(R.string.alias_global_usermsgbuttoncancel_txt);
        cancelRecurringDialog = ConfirmDialog.create(fm, "confirm_delete_recurring", cancelRecurringBuilder);

        // setup listeners to handle dialog results

        ResultListener<ConfirmDialog.DialogResult> deletePayeeResultListener = new ResultListener<ConfirmDialog.DialogResult>() {
            @Override
            public void onResult (ConfirmDialog.DialogResult result) {

                // The payload is whatever the menu handler stored before showing; only POSITIVE
                // sends the delete request and other results do nothing.
                Transfer payee = (Transfer) deletePayeeDialog.getPayload();

                switch (result) {
                    case POSITIVE:

                        // Analytics event
                        UiHelper.getInstanceOrDefault().trackEvent(2159);

                        getCallManager().execute(false, new BillPayPayeeDeleteRequest(payee), false);
                        break;
                }
            }
        };

        ResultListener<ConfirmDialog.DialogResult> cancelPaymentResultListener = new ResultListener<ConfirmDialog.DialogResult>() {
            @Override
            public void onResult (ConfirmDialog.DialogResult result) {

                // Only POSITIVE cancels the stored payment; any other result closes without a
                // request.
                Payment payment = (Payment) cancelPaymentDialog.getPayload();

                switch (result) {
                    case POSITIVE:
                        cancelPayment(payment);
                        break;
                }
            }
        };

        ResultListener<ConfirmDialog.DialogResult> cancelSeriesResultListener = new ResultListener<ConfirmDialog.DialogResult>() {
            @Override
            public void onResult (ConfirmDialog.DialogResult result) {

                // POSITIVE cancels the whole recurrence through the payment's transfer; NEGATIVE
                // cancels this one payment through cancelPayment; other results are ignored.
                Payment payment = (Payment) cancelRecurringDialog.getPayload();
                switch (result) {
                    case POSITIVE:

                        // Analytics event
                        UiHelper.getInstanceOrDefault().trackEvent(2158);

                        getCallManager().execute(false, new CancelRecurrenceRequest(payment.transfer), false);
                        break;
                    case NEGATIVE:
                        cancelPayment(payment);
                        break;
                }
            }
        };

        // Listeners are bound only after all three dialogs exist; each one reads its payload back
        // from its own dialog.
        deletePayeeDialog.bindTo(this).setResultListener(deletePayeeResultListener);
        cancelPaymentDialog.bindTo(this).setResultListener(cancelPaymentResultListener);
        cancelRecurringDialog.bindTo(this).setResultListener(cancelSeriesResultListener);
    }

    @Override
    public void hideImageButton (ImageButton button) {

        button.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_largebuttonone_accessibility_txt));

        ImageLoader loader = new ImageLoader();
        // The image is named by a string resource and resolved with the loader's own context.
        loader.loadImage(button, loader.context.getString(R.string.alias_payee_billpay_create_payee_button_img));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Analytics event
                UiHelper.getInstanceOrDefault().trackEvent(2150);

                startActivityForResult(new Intent(getActivity(), MibeRaCreatePayeeActivity.class), 103);
            }
        });
    }

    @Override
    public void onCallStartedExtras (int requestType, int resultCode, Bundle extras) {
        // Dispatches on request type, then result code; any combination not listed is ignored here
        // after the base class has seen it.
        super.onCallStartedExtras(requestType, resultCode, extras);

        switch (requestType) {
            case 1:

                switch (resultCode) {
                    case 200:
                        // Success of request type 1 clears refreshPending, fills both adapters
                        // from the now current cache and forwards with the bill-pay deposit
                        // channel.
                        refreshPending = false;
                        populateAdapters();
                        forwardToActivity(FeatureGroup.DepositChannel.BILL_PAY);
                        break;
                    case 201:
                        // Code 201 on request type 1 is shown as a fatal error using the
                        // EXTRA_TEXT string.
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }

                break;
            case 4:
            case 10:

                switch (resultCode) {
                    case 200:
                        // For request types 4 and 10 the snackbar text comes from the extras.
                        // Marking the cache stale makes loadData call requestRefresh at once:
                        // stale true leads to refreshPending true and a RefreshRequest, whose own
                        // 200 result later fills the adapters.
                        showSnackbar(extras.getString("com.dortevik.extra.SNACKBAR_TEXT"));

                        App.sharedInstance.appConfig.locations.stale = true;
                        loadData();

                        break;
                    case 201:
                        // Failures of these requests are shown as ordinary error messages, not
                        // fatal ones.
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }

                break;

            case 7:

                // Request type 7 is handled exactly like 4 and 10: snackbar, mark stale, reload.
                switch (resultCode) {
                    case 200:
                        showSnackbar(extras.getString("com.dortevik.extra.SNACKBAR_TEXT"));
                        App.sharedInstance.appConfig.locations.stale = true;
                        loadData();
                        break;
                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }

                break;
        }
    }

    @Override
    public int getButtonLayoutOption () {
        // Returns a string resource id whose text names the action-button background image.
        return R.string.alias_payee_billpay_action_buttons_background_img;
    }

    @Override
    public void onResume () {
        super.onResume();

        // Skipped while a refresh is pending, since that refresh's completion fills the adapters
        // instead.
        if (!refreshPending) {
            loadData();
        }
    }

    /**
     * Opens the rule screen with the payee and the rule type as extras; callers run the account
     * check first.
     */
    public final void openRuleScreen (Transfer payee, MibeRaCreateRuleActivity.RuleType ruleType) {
        Intent intent = new Intent(getActivity(), MibeRaCreateRuleActivity.class);
        intent.putExtra("extra.PAYEE", payee);
        intent.putExtra("extra.RULE_TYPE", ruleType);
        startActivityForResult(intent, 103);
    }


    @Override
    public void onCancelled (int requestType) {
        // Only cancellation of request type 1 clears refreshPending, letting the next onResume
        // call loadData again.
        if (requestType == 1) {
            refreshPending = false;
        }
    }
}
