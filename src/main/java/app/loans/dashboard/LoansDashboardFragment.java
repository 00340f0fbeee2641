/*
 * Shows a tab of scheduled loan transfers and lets the user review, edit, create and cancel them.
 * initTabs builds the list adapter with its row-click and popup-menu handlers, and initData wraps
 * that adapter in a refreshable tab. onStart fills the list from the shared appConfig store or
 * requests fresh data, then prepares four cancel confirmation dialogs and subscribes to their
 * results. A menu choice puts the selected bill into one of those dialogs, and a confirmed result
 * sends a CancelTransferRequest through the call manager. Call outcomes come back through
 * onCallStartedExtras, which reloads the list, and screens started from here report back through
 * onActivityResult.
 */
package app.loans.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.app.loans.activity.LoansReviewActivity;
import com.dortevik.firstunited.R;

import app.ui.util.UiHelper;
import app.data.feature.FeatureGroup;
import app.loans.model.PaymentSetup;
import app.loans.model.ScheduledBill;
import app.main.features.loans.adapter.LoansAdapter;
import app.image.ImageLoader;
import app.requests.CancelTransferRequest;
import app.requests.LoanTransfersRequest;
import app.resources.ResourceResolver;
import app.core.data.store.DataStore;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.util.DialogHelper;
import rx.functions.Action1;

import java.text.ParseException;
import java.util.ArrayList;

public class LoansDashboardFragment extends AbstractHistoryFragment {

    /**
     * Canonical class name, kept as a constant tag for this fragment.
     */
    public static final String TAG = LoansDashboardFragment.class.getCanonicalName();

    /**
     * Created in initTabs and shared with the tab entry built in initData. onStart and successful
     * call results replace its items.
     */
    public LoansAdapter loansAdapter;
    /**
     * The four cancel dialogs stay null until onStart assigns them, so the Cancel menu item relies
     * on onStart having run. Which dialog the menu uses depends on the bill's active flag and the
     * current PaymentSetup.
     */
    public ConfirmDialog oneTimeCancelDialog;
    public ConfirmDialog recurringCancelDialog;
    public ConfirmDialog seriesCancelDialog;
    public ConfirmDialog nextInstanceCancelDialog;

    @Override
    public final String getScreenName() {
        // The title comes from the localized string resources through ResourceResolver.
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleloans_txt);
    }

    @Override
    public void initTabs() {
        // Starts empty; onStart or a successful call result fills it.
        loansAdapter = new LoansAdapter(new ArrayList<>());
        // Tapping a row opens the review screen for that bill with request code 2, and
        // onActivityResult handles its OK result.
        loansAdapter.onItemClick = (list, position) -> {
            UiHelper.getLogSink().logEvent(2247);

            ScheduledBill loan = list.get(position);

            Intent intent = new Intent(getActivity(), LoansReviewActivity.class);
            // ScheduledBill is Serializable, since the menu also stores it in dialog arguments
            // with putSerializable, so it can travel as an intent extra under this key.
            intent.putExtra("com.dortevik.extra.LOAN", loan);

            startActivityForResult(intent, 2);
        };
        // Rebuilds the row's popup menu each time it is requested. Details is always added, and
        // Edit and Cancel are added only when their conditions hold.
        loansAdapter.menuListener = (menu, list, position) -> {
            ResourceResolver r = ResourceResolver.instance;
            ScheduledBill loan = list.get(position);

            menu.getMenu().add(r.getTextValue(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(item -> {
                UiHelper.getLogSink().logEvent(2247);

                Intent intent = new Intent(getActivity(), LoansReviewActivity.class);
                intent.putExtra("com.dortevik.extra.LOAN", loan);

                startActivityForResult(intent, 2);

                return true;
            });

            // This value is read once, when the menu is built. The Cancel click below reads the
            // store again, so the dialog is chosen from the setup that is current at click time.
            PaymentSetup paymentSetup = App.sharedInstance.appConfig.weatherState.value;

            // Edit is offered only for bills whose paid flag is set. It opens the create screen
            // prefilled from the bill, with request code 3.
            if (loan.paid) {
                menu.getMenu().add(r.getTextValue(R.string.alias_global_edit_button_label_txt)).setOnMenuItemClickListener(item -> {
                    startActivityForResult(LoansCreateActivity.createIntent(loan), 3);
                    return true;
                });
            }

            // Cancel appears only for recurring bills, and then only when the bill is inactive or
            // the setup allows cancelling the next occurrence or the series. Example: an active
            // recurring bill where neither isNextOccurrence nor isSeries holds gets no Cancel
            // item.
            if (loan.recurring && (!loan.active || paymentSetup.isNextOccurrence() || paymentSetup.isSeries())) {
                menu.getMenu().add(r.getTextValue(R.string.alias_history_item_action_cancel_transfer_txt)).setOnMenuItemClickListener(item -> {
                    UiHelper.getLogSink().logEvent(2245);

                    ConfirmDialog dialog;

                    // Active bills pick a dialog by what the setup allows. Both options give the
                    // two-choice recurring dialog, next occurrence alone gives the single-instance
                    // dialog, and anything else gives the series dialog. Inactive bills use the
                    // one-time dialog.
                    if (loan.active) {
                        PaymentSetup currentSetup = App.sharedInstance.appConfig.weatherState.value;

                        if (currentSetup.isNextOccurrence() && currentSetup.isSeries()) {
                            dialog = recurringCancelDialog;
                        } else if (currentSetup.isNextOccurrence()) {
                            dialog = nextInstanceCancelDialog;
                        } else {
                            dialog = seriesCancelDialog;
                        }
                    } else {
                        dialog = oneTimeCancelDialog;
                    }

                    // The bill is stored in the chosen dialog's arguments so that its result
                    // listener in onStart can read it back through getPayload and knows which
                    // transfer to cancel.
                    dialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", loan);
                    dialog.show(getFragmentManager());

                    return true;
                });
            }

            menu.show();
        };
    }

    @Override
    public void initData() {
        // Depends on initTabs having created loansAdapter first. The tab's refresh listener calls
        // reloadTransfers.
        TabEntry entry = new TabEntry<>("activity", loansAdapter);
        entry.refreshListener = this::reloadTransfers;

        tabs.add(entry);
    }

    /**
     * Requests the loan transfer list again through the call manager. Both flag arguments are
     * false, the same as in every other call in this class.
     */
    public final void reloadTransfers() {
        getCallManager().executeCall(false, new LoanTransfersRequest(), false);
    }

    /**
     * full is passed to CancelTransferRequest unchanged. The listeners in onStart pass true to
     * cancel the whole transfer or series and false to cancel a single occurrence.
     */
    public final void submitLoanRequest(ScheduledBill item, boolean full) {
        getCallManager().executeCall(false, new CancelTransferRequest(item.id, full), false);
    }

    @Override
    public void onStart() {
        super.onStart();

        DataStore store = App.sharedInstance.appConfig;
        // A stale cache triggers a fresh transfer request. Otherwise the cached bills are shown,
        // but only while the adapter is still empty, so coming back to the screen keeps the list
        // already shown.
        if (store.weatherState.stale) {
            getCallManager().executeCall(false, new LoanTransfersRequest(), false);
        } else {
            if (loansAdapter.isEmpty()) {
                loansAdapter.setItems(store.weatherState.value.getAllBills());
            }
        }

        FragmentManager fm = getFragmentManager();

        // Each dialog gets its own new builder, so settings from one dialog do not carry into the
        // next.
        ConfirmDialogBuilder args = new ConfirmDialogBuilder();
        args.cancelable = true;
        DialogHelper.setupConfirmDialog(args, R.string.alias_dashboard_usermsgtitlecanceltransfer_txt, R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);

        // Each dialog is obtained under its own fragment tag, which keeps the four dialogs apart
        // in the fragment manager.
        oneTimeCancelDialog = ConfirmDialog.obtain(fm, "confirm_delete_one_time", args);

        fm = getFragmentManager();
        args = new ConfirmDialogBuilder();
        args.cancelable = true;
        // This is the only dialog with three buttons. The specific-occurrence label goes on the
        // first button, the all-future label on the second and the dismiss label on the neutral
        // one.
        args.setTitle(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_txt);
        args.setButton1Text(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_specificOccurencetxt);
        args.setNeutralText(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_dissmissDialogue_txt);
        args.setButton2Text(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_allfuturetransfer_txt);

        recurringCancelDialog = ConfirmDialog.obtain(fm, "confirm_delete_recurring", args);

        fm = getFragmentManager();
        args = new ConfirmDialogBuilder();
        args.cancelable = true;
        DialogHelper.setupConfirmDialog(args, R.string.alias_io_form_cancel_entire_series_dialog_message_txt, R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);

        seriesCancelDialog = ConfirmDialog.obtain(fm, "confirm_delete_series", args);

        fm = getFragmentManager();
        args = new ConfirmDialogBuilder();
        args.cancelable = true;
        DialogHelper.setupConfirmDialog(args, R.string.alias_io_form_cancel_next_instance_dialog_message_txt, R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);

        nextInstanceCancelDialog = ConfirmDialog.obtain(fm, "confirm_delete_next_instance", args);

        // POSITIVE cancels the whole transfer, and NEGATIVE closes the dialog without a request.
        Action1<ConfirmDialog.DialogResult> oneTimeListener = result -> {
            // Reads back the bill stored by the Cancel menu click. This dialog is shown only for
            // inactive recurring bills.
            ScheduledBill item = (ScheduledBill) oneTimeCancelDialog.getPayload();

            switch (result) {
                case POSITIVE:
                    submitLoanRequest(item, true);
                    break;
                case NEGATIVE:
                    break;
            }
        };

        // POSITIVE cancels the chosen occurrence only and NEGATIVE all future transfers. NEUTRAL
        // closes the dialog without a request.
        Action1<ConfirmDialog.DialogResult> repeatingListener = result -> {
            // This dialog is shown for active bills whose setup allows both next-occurrence and
            // series cancelling.
            ScheduledBill item = (ScheduledBill) recurringCancelDialog.getPayload();

            switch (result) {
                case POSITIVE:
                    submitLoanRequest(item, false);
                    break;
                case NEUTRAL:
                    break;
                case NEGATIVE:
                    submitLoanRequest(item, true);
                    break;
            }
        };

        // The series dialog serves active bills when the next occurrence cannot be cancelled.
        // Confirming sends a full cancel, and NEGATIVE sends nothing.
        Action1<ConfirmDialog.DialogResult> seriesListener = result -> {
            ScheduledBill item = (ScheduledBill) seriesCancelDialog.getPayload();

            switch (result) {
                case POSITIVE:
                    submitLoanRequest(item, true);
                    break;
                case NEGATIVE:
                    //do nothing
                    break;
            }
        };

        // The next-instance dialog serves active bills whose setup allows only the next
        // occurrence. Confirming cancels just that occurrence, with full set to false.
        Action1<ConfirmDialog.DialogResult> instanceListener = result -> {
            ScheduledBill item = (ScheduledBill) nextInstanceCancelDialog.getPayload();

            switch (result) {
                case POSITIVE:
                    submitLoanRequest(item, false);
                    break;
                case NEGATIVE:
                    //do nothing
                    break;
            }
        };

        // Each listener reads the payload of its own dialog only. The dialogs and these
        // subscriptions are created again every time onStart runs.
        oneTimeCancelDialog.observeResults(this).subscribe(oneTimeListener);
        recurringCancelDialog.observeResults(this).subscribe(repeatingListener);
        seriesCancelDialog.observeResults(this).subscribe(seriesListener);
        nextInstanceCancelDialog.observeResults(this).subscribe(instanceListener);
    }

    @Override
    public int getButtonLayoutOption() {
        // Returns a string resource id that names an image, not a layout id.
        return R.string.alias_background_loans_button_img;
    }

    @Override
    public final void hideImageButton(ImageButton buttonToHide) {
        // Sets up the button rather than hiding it: it loads the create-transfer image, sets the
        // accessibility text, and makes a tap check whether a new loan transfer can be set up.
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadImage(buttonToHide, R.string.alias_create_loans_transfer_button_img);
        buttonToHide.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_loans_largebuttonone_accessibility_txt));
        buttonToHide.setOnClickListener(view -> {
            UiHelper.getLogSink().logEvent(2246);

            PaymentSetup paymentSetup = App.sharedInstance.appConfig.weatherState.value;
            PaymentSetup.TransferEligibility eligibilty;

            // Eligibility comes from the shared PaymentSetup and is checked in order. First an
            // empty source or destination list, then a single identical account on both sides,
            // then the mix of flags across the two lists.
            if (paymentSetup.accounts.isEmpty() || paymentSetup.otherAccounts.isEmpty()) {
                eligibilty = PaymentSetup.TransferEligibility.TRANSFERS_UNSUPPORTED;
            } else if ((paymentSetup.accounts.size() == 1 &&
                    paymentSetup.otherAccounts.size() == 1)
                    && paymentSetup.accounts.get(0).accountNumber.equals(paymentSetup.otherAccounts.get(0).accountNumber)) {
                // Example: if accounts holds only account number A and otherAccounts holds only
                // number A, there is nothing distinct to transfer between, so this case is chosen.
                eligibilty = PaymentSetup.TransferEligibility.INSUFFICIENT_ELIGIBLE_ACCOUNTS;
            } else {
                // A ready setup skips the flag checks and is eligible at once.
                boolean keepChecking = paymentSetup.ready;

                if (!keepChecking) {
                    boolean allAccountsIsLoan = paymentSetup.allHaveFlag(paymentSetup.accounts, true);
                    boolean allAccountsIsNotLoan = paymentSetup.allHaveFlag(paymentSetup.accounts, false);

                    boolean allOtherAccountsIsceLoan = paymentSetup.allHaveFlag(paymentSetup.otherAccounts, true);
                    boolean allOtherAccountsIsNotLoan = paymentSetup.allHaveFlag(paymentSetup.otherAccounts, false);

                    // keepChecking stays true unless both lists are entirely flagged true or both
                    // are entirely flagged false. Example: when every entry in both lists is
                    // flagged true, the first term is false and keepChecking is false. When
                    // accounts mixes true and false entries, both terms are true and keepChecking
                    // is true.
                    keepChecking = (!allAccountsIsLoan || !allOtherAccountsIsceLoan) && (!allAccountsIsNotLoan || !allOtherAccountsIsNotLoan);
                }

                if (!keepChecking) {
                    // This line is reached only when one of the two uniform cases held, and both
                    // lists are non-empty here, so checking accounts alone tells the cases apart.
                    // All true gives LOAN_ACCOUNTS_ONLY and all false gives
                    // NON_LOAN_ACCOUNTS_ONLY.
                    boolean allLoan = paymentSetup.allHaveFlag(paymentSetup.accounts, true);
                    if (allLoan) {
                        eligibilty = PaymentSetup.TransferEligibility.LOAN_ACCOUNTS_ONLY;
                    } else {
                        eligibilty = PaymentSetup.TransferEligibility.NON_LOAN_ACCOUNTS_ONLY;
                    }
                } else {
                    eligibilty = PaymentSetup.TransferEligibility.TRANSFERS_ELIGIBLE;
                }
            }

            ResourceResolver res = ResourceResolver.instance;
            // The eligible case returns after starting the create screen with request code 1. Each
            // of the other four cases sets the message shown in the snackbar.
            String message = "";

            switch (eligibilty) {
                case TRANSFERS_ELIGIBLE:
                    startActivityForResult(new Intent(getActivity(), LoansCreateActivity.class), 1);
                    return;
                case TRANSFERS_UNSUPPORTED:
                    message = res.getTextValue(R.string.alias_scheduleloans_erroraccounteligibility_txt);
                    break;
                case INSUFFICIENT_ELIGIBLE_ACCOUNTS:
                    message = res.getTextValue(R.string.alias_scheduleloans_errormultipleaccountsrequired_txt);
                    break;
                case LOAN_ACCOUNTS_ONLY:
                    message = res.getTextValue(R.string.alias_scheduleloans_errorloanaccountsonly_txt);
                    break;
                case NON_LOAN_ACCOUNTS_ONLY:
                    message = res.getTextValue(R.string.alias_scheduleloans_errornonloanaccountsonly_txt);
                    break;
            }

            showSnackbar(message);
        });
    }

    @Override
    public void onCallStartedExtras(int id, int responseCode, Bundle extras) {
        super.onCallStartedExtras(id, responseCode, extras);
        
        // Refreshing stops on every call result, before the id is examined.
        stopRefreshing();

        // The text carried in the extras under EXTRA_TEXT is what the branches below show.
        String message = extras.getString(Intent.EXTRA_TEXT);

        switch (id) {
            // For call id 1, response 200 rebuilds the labels and bills from the shared store and
            // 201 shows a fatal error. Other codes do nothing.
            case 1:
                switch (responseCode) {
                    case 200:
                        ResourceResolver res = ResourceResolver.instance;
                        PaymentSetup setup = App.sharedInstance.appConfig.weatherState.value;

                        // Registers localized labels for all twelve payment types on the shared
                        // setup before the bills are resolved and shown.
                        setup.addPaymentType(PaymentSetup.PaymentType.regular, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_regular_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.principal_only, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_principal_only_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.percent_of_balance, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_percent_of_balance_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.escrow, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_escrow_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.minimum_payment, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_minimum_payment_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.payoff_loan, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_payoff_loan_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.bring_loan_current, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_bring_loan_current_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.dividend, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_dividend_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.pay_finance_charge, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_pay_finance_change_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.pay_only_over_limit_amount, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_pay_over_limit_amount_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.flat, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_flat_txt));
                        setup.addPaymentType(PaymentSetup.PaymentType.pay_to_zero, res.getTextValue(R.string.alias_loanstransfer_createtransfertype_payto_zero_txt));

                        setup = App.sharedInstance.appConfig.weatherState.value;
                        // References are resolved only when typeInfo is present. A bill that
                        // throws ParseException is left as it is and the loop moves on, so one bad
                        // bill does not stop the list from loading.
                        if (setup.typeInfo != null) {
                            // The cast through the raw ArrayList lets the result of getAllBills be
                            // iterated as ScheduledBill. Any other element type would fail with
                            // ClassCastException.
                            for (ScheduledBill bill : (ArrayList<ScheduledBill>) (ArrayList) setup.getAllBills()) {
                                try {
                                    bill.resolveReferences(setup.accountsById, setup.accountsByName, setup.typeInfo);
                                } catch (ParseException ignored) {

                                }
                            }
                        }

                        loansAdapter.setItems(App.sharedInstance.appConfig.weatherState.value.getAllBills());
                        // Once the list is updated, the activity is forwarded to the TRANSFERS
                        // deposit channel.
                        forwardToActivity(FeatureGroup.DepositChannel.TRANSFERS);
                        break;

                    case 201:
                        showFatalError(message);
                        break;
                }
                break;

            // For call id 4, response 200 shows the returned message and reloads the transfer list
            // so the change appears, while 201 shows a non-fatal error message.
            case 4:
                switch (responseCode) {
                    case 200:
                        showSnackbar(message);
                        getCallManager().executeCall(false, new LoanTransfersRequest(), false);
                        break;
                    case 201:
                        showErrorMessage(message);
                        break;
                }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        // These request codes match the screens started here: 1 from the create button, 2 from
        // review and 3 from edit. An OK result shows the message the screen returned and
        // refreshes; any other result code is ignored.
        switch (reqCode) {
            case 2:
            case 1:
            case 3:
                if (resCode == Activity.RESULT_OK) {
                    String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                    showSnackbar(message);
                    refreshActivity();
                }
                break;
            default:
                super.onActivityResult(reqCode, resCode, intent);
        }
    }

}
