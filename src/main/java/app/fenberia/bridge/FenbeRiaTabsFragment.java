/*
 * Shows a three-tab payments screen (payees, an optional batch tab, and a history list of tax
 * bills plus scheduled payments), all filled from the shared session data in
 * App.sharedInstance.appConfig.sessions. A pull-to-refresh, a stale session on resume, or a
 * successful create, edit or delete sends RetailPaymentsRequest; when request 3310 returns 200,
 * loadPaymentData copies the session lists into the three adapters. The refreshing flag lets only
 * one such request run at a time. Child screens are started with request codes 0, 1 and 1000,
 * which onActivityResult handles here, and 103, which goes to the superclass.
 */
package app.fenberia.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.util.DialogHelper;
import app.core.util.errors.UnknownCategoryException;
import app.data.feature.FeatureGroup;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.image.ImageLoader;
import app.model.bill.IdentifiedBill;
import app.navigation.BaseActivity;
import app.requests.DeleteRetailBatchRequest;
import app.requests.DeleteRetailPayeeRequest;
import app.requests.RetailPaymentsRequest;
import app.resources.ResourceResolver;
import app.fenberia.bridge.adapter.ApprovalsAdapter;
import app.fenberia.bridge.adapter.PayeeAdapter;
import app.fenberia.payment.type.PaymentTypeDialog;
import app.core.data.store.DataStore;
import app.ui.util.UiHelper;

import com.dortevik.App;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayee;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment;
import com.dortevik.app.fenberia.tax.activity.TaxPaymentCreateActivity;
import com.dortevik.app.fenberia.tax.activity.TaxPaymentReviewActivity;
import com.dortevik.firstunited.R;

import payments.model.Payee;
import payments.model.Payment;
import payments.model.PaymentData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The superclass calls initTabs, initData and the two button hooks; initTabs must run before
 * initData, because initData hands the adapters to the tab entries.
 */
public class FenbeRiaTabsFragment extends AbstractHistoryFragment
        implements PaymentTypeDialog.PaymentTypeListener {

    public static final String TAG = FenbeRiaTabsFragment.class.getCanonicalName();

    /* - - Image Loader - - */
    public final ImageLoader imageLoader = new ImageLoader();

    /* - - Tabs - - */
    public PayeeAdapter payeeAdapter;
    /**
     * Lists batches wrapped as Payee objects, so it reuses PayeeAdapter and the same edit and
     * delete flow as the payee tab.
     */
    public PayeeAdapter batchAdapter;
    /**
     * Holds tax bills first, then scheduled payments; see loadPaymentData for the order.
     */
    public ApprovalsAdapter historyAdapter;

    /* - - Requests - - */
    public boolean refreshing;

    /* - - Dialogs - - */
    public ConfirmDialog deletePayeeDialog;
    /**
     * Each dialog field holds only the most recently created dialog of its kind and is replaced on
     * every menu tap.
     */
    public ConfirmDialog deleteBatchDialog;
    public ConfirmDialog addPayeeDialog;

    @Override
    public String getScreenName() {
        return ResourceResolver.instance
                .getTextValue(R.string.alias_dashboard_screentitleretailplus_txt);
    }

    /**
     * The adapters start empty and stay empty until loadPaymentData fills them. Every listener
     * captures the adapter's list and the tapped position and reads the item only when the user
     * acts.
     */
    @Override
    public void initTabs() {

        this.payeeAdapter = new PayeeAdapter(new ArrayList<>());
        this.batchAdapter = new PayeeAdapter(new ArrayList<>());
        this.historyAdapter = new ApprovalsAdapter(new ArrayList<>());

        // A tap on a payee opens its edit screen only when the session's payeeManagement option is
        // on; otherwise a snackbar shows the eligibility message. The fixed id 1866 is passed to
        // UiHelper.dpToPx before that check on every path.
        payeeAdapter.itemClickListener = (payees, position) -> {
            final int PAYEE_DETAIL_EVENT_ID = 1866;
            UiHelper.getInstanceOrDefault().dpToPx(PAYEE_DETAIL_EVENT_ID);
            if (App.sharedInstance.appConfig.sessions.value.options.payeeManagement) {
                Intent createPayee = new Intent(getActivity(),
                        FenbeRiaCreatePayee.class);
                createPayee.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                createPayee.putExtra("com.dortevik.extra.PAYEE", payees.get(position));
                // Request code 1000 comes back to onActivityResult in this class, which shows the
                // result text and refreshes the lists.
                startActivityForResult(createPayee, 1000);
            } else {
                showSnackbar(ResourceResolver.instance
                        .getTextValue(R.string.alias_fenberia_errorusereligibility_txt));
            }
        };

        // The popup gets two items: details, which repeats the tap behaviour above, and delete
        // payee. The popup is shown only after both are added.
        payeeAdapter.menuListener = (popup, payees, position) -> {
            popup.getMenu()
                    .add(ResourceResolver.instance.getTextValue(
                            R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        final int PAYEE_DETAIL_EVENT_ID = 1866;
                        UiHelper.getInstanceOrDefault().dpToPx(PAYEE_DETAIL_EVENT_ID);
                        if (App.sharedInstance.appConfig.sessions.value.options.payeeManagement) {
                            Intent createPayee = new Intent(getActivity(),
                                    FenbeRiaCreatePayee.class);
                            createPayee.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                            createPayee.putExtra("com.dortevik.extra.PAYEE", payees.get(position));
                            startActivityForResult(createPayee, 1000);
                        } else {
                            showSnackbar(ResourceResolver.instance
                                    .getTextValue(R.string.alias_fenberia_errorusereligibility_txt));
                        }
                        return true;
                    });

            // Deleting asks for confirmation first. Nothing is sent until the dialog reports
            // POSITIVE.
            popup.getMenu()
                    .add(ResourceResolver.instance.getTextValue(
                            R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(item -> {
                        FragmentManager fm =
                                this.getFragmentManager();

                        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
                        builder.cancelable = true;
                        DialogHelper.configure(builder,
                                R.string.alias_fenberia_usermsgtitledeletepayee_txt,
                                R.string.alias_global_usermsgbuttonconfirm_txt,
                                R.string.alias_global_usermsgbuttoncancel_txt);
                        deletePayeeDialog = ConfirmDialog.create(fm, "confirm_delete_payee",
                                builder);

                        // Any result other than POSITIVE, such as cancel, falls through the switch
                        // with no effect.
                        deletePayeeDialog.setTargetFragment(this).setOnResultListener(result -> {
                            switch (result) {
                                case POSITIVE:
                                    Payee payee = payees.get(position);
                                    getCallManager().call(false,
                                            new DeleteRetailPayeeRequest(payee), false);
                                    break;

                            }
                        });

                        // The dialog was created with a FragmentManager fetched a moment earlier
                        // and is shown with a fresh getFragmentManager call; both calls return
                        // this fragment's manager.
                        deletePayeeDialog.show(this.getFragmentManager());
                        return true;
                    });

            popup.show();
        };

        // Same edit-or-snackbar flow as the payee tab. A wrapped batch is passed as the PAYEE
        // extra to the payee edit screen.
        batchAdapter.itemClickListener = (payees, position) -> {
            final int PAYEE_DETAIL_EVENT_ID = 1866;
            UiHelper.getInstanceOrDefault().dpToPx(PAYEE_DETAIL_EVENT_ID);
            if (App.sharedInstance.appConfig.sessions.value.options.payeeManagement) {
                Intent createPayee = new Intent(getActivity(),
                        FenbeRiaCreatePayee.class);
                createPayee.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                createPayee.putExtra("com.dortevik.extra.PAYEE",
                        payees.get(position));
                startActivityForResult(createPayee, 1000);
            } else {
                showSnackbar(ResourceResolver.instance
                        .getTextValue(R.string.alias_fenberia_errorusereligibility_txt));
            }
        };

        // Same two-item popup as the payee tab, but the confirm dialog uses the delete-group title
        // and sends DeleteRetailBatchRequest instead.
        batchAdapter.menuListener = (popup, payees, position) -> {
            popup.getMenu()
                    .add(ResourceResolver.instance.getTextValue(
                            R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        final int PAYEE_DETAIL_EVENT_ID = 1866;
                        UiHelper.getInstanceOrDefault().dpToPx(PAYEE_DETAIL_EVENT_ID);
                        if (App.sharedInstance.appConfig.sessions.value.options.payeeManagement) {
                            Intent createPayee = new Intent(getActivity(),
                                    FenbeRiaCreatePayee.class);
                            createPayee.putExtra("com.dortevik.extra.EDIT_PAYEE",
                                    true);
                            createPayee.putExtra("com.dortevik.extra.PAYEE",
                                    payees.get(position));
                            startActivityForResult(createPayee,
                                    1000);
                        } else {
                            showSnackbar(ResourceResolver.instance.getTextValue(
                                    R.string.alias_fenberia_errorusereligibility_txt));
                        }
                        return true;
                    });

            popup.getMenu()
                    .add(ResourceResolver.instance.getTextValue(
                            R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(item -> {
                        FragmentManager fm =
                                this.getFragmentManager();

                        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
                        builder.cancelable = true;
                        DialogHelper.configure(builder,
                                R.string.alias_fenberia_usermsgtitledeletegroup_txt,
                                R.string.alias_global_usermsgbuttonconfirm_txt,
                                R.string.alias_global_usermsgbuttoncancel_txt);
                        deleteBatchDialog = ConfirmDialog.create(fm, "confirm_delete_batch",
                                builder);

                        // Batches are shown as Payee objects, so the batch id sent for deletion is
                        // taken from the wrapped batch.
                        deleteBatchDialog.setTargetFragment(this).setOnResultListener(result -> {
                            switch (result) {
                                case POSITIVE:
                                    String batchId = payees.get(position).request.paymentId;
                                    getCallManager().call(false,
                                            new DeleteRetailBatchRequest(batchId), false);
                                    break;

                            }
                        });

                        deleteBatchDialog.show(this.getFragmentManager());
                        return true;
                    });

            popup.show();
        };

        historyAdapter.itemClickListener = (history, position) -> {
            // The cached bills wrapped in loadPaymentData carry a bill as their
            // recurrence (isScheduled is a payment's is_credit) and open the tax review with code 1, which
            // onActivityResult handles here. All other entries use request code 103, which is
            // passed on to the superclass.
            if (history.get(position).recurrence != null) {
                Intent taxReview = TaxPaymentReviewActivity.createIntent(
                        history.get(position).recurrence);
                startActivityForResult(taxReview, 1);
            } else {
                final int PAYMENT_DETAIL_EVENT_ID = 1863;
                UiHelper.getInstanceOrDefault().dpToPx(PAYMENT_DETAIL_EVENT_ID);
                Intent reviewPayment = new Intent(getActivity(),
                        FenbeRiaReviewPayment.class);
                reviewPayment.putExtra("com.dortevik.extra.PAYMENT", history.get(position));
                // Code 103 is not one of the codes onActivityResult handles here, so the result
                // goes to AbstractHistoryFragment.
                startActivityForResult(reviewPayment,
                        103);
            }
        };

        // The details item mirrors the tap behaviour. A pay-again item is added only when the
        // condition below holds.
        historyAdapter.menuListener = (popup, history, position) -> {
            popup.getMenu()
                    .add(ResourceResolver.instance.getTextValue(
                            R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        if (history.get(position).recurrence != null) {
                            Intent taxReview = TaxPaymentReviewActivity.createIntent(
                                    history.get(position).recurrence);
                            startActivityForResult(taxReview, 1);
                        } else {
                            final int PAYMENT_DETAIL_EVENT_ID = 1863;
                            UiHelper.getInstanceOrDefault().dpToPx(PAYMENT_DETAIL_EVENT_ID);
                            Intent reviewPayment = new Intent(getActivity(),
                                    FenbeRiaReviewPayment.class);
                            reviewPayment.putExtra("com.dortevik.extra.PAYMENT",
                                    history.get(position));
                            startActivityForResult(reviewPayment,
                                    103);
                        }
                        return true;
                    });

            // Pay again is offered only when the resource flag is on, the entry is not a wrapped
            // tax bill (recurrence is null), it is not locked, and it has either a note or a
            // payment request. For example, a locked scheduled payment with a note gets no
            // pay-again item.
            if (
                    ResourceResolver.instance.getBoolean2(R.string.alias_is_pay_again_enabled) &&
                            history.get(position).recurrence == null &&
                            !history.get(position).isLocked &&
                            (history.get(position).note != null || history.get(position)
                                    .hasPaymentRequest())
                    ) {
                popup.getMenu()
                        .add(ResourceResolver.instance.getTextValue(
                                R.string.alias_history_item_label_pay_again))
                        .setOnMenuItemClickListener(item -> {
                            final int PAYMENT_AGAIN_EVENT_ID = 1863;
                            UiHelper.getInstanceOrDefault().dpToPx(PAYMENT_AGAIN_EVENT_ID);
                            // Entries with a payment request reopen the batch payment screen; the
                            // others reopen the standard payment screen. Both receive the whole
                            // entry as the PAYAGAIN extra.
                            Intent paymentAgainActivity = new Intent(getActivity(),
                                    history.get(position).hasPaymentRequest() ?
                                            FenbeRiaCreateBatchPayment.class :
                                            FenbeRiaCreatePayment.class);
                            paymentAgainActivity.putExtra(
                                    "com.dortevik.extra.IS_PAYAGAIN ", true);
                            paymentAgainActivity.putExtra(
                                    "com.dortevik.extra.PAYAGAIN",
                                    history.get(position));
                            startActivityForResult(paymentAgainActivity,
                                    103);
                            return true;
                        });
            }

            // The popup shows details, plus pay again when it applies.
            popup.show();
        };
    }

    /**
     * Tabs are added in a fixed order: payees, batches only when the ACH batch flag is on, then
     * history. Turning the flag off therefore moves history from index 2 to index 1.
     */
    @Override
    public void initData() {

        // All tabs share one refresh listener, so pulling any tab reloads the payments data behind
        // all three.
        SwipeRefreshLayout.OnRefreshListener listener = this::requestPayeeRefresh;

        TabEntry<Payee> payeeTab = new TabEntry<>(ResourceResolver.instance.getTextValue(
                R.string.alias_retail_plus_payees_tab_title_txt),
                this.payeeAdapter);
        payeeTab.refreshListener = listener;
        tabs.add(payeeTab);

        if(ResourceResolver.instance.getBoolean2(R.string.alias_is_ach_batch_enabled)) {
            TabEntry<Payee> batchTab = new TabEntry<>(ResourceResolver.instance.getTextValue(
                    R.string.alias_retail_plus_batches_tab_title_txt),
                    this.batchAdapter);
            batchTab.refreshListener = listener;
            tabs.add(batchTab);
        }

        TabEntry<Payment> historyTab = new TabEntry<>(ResourceResolver.instance.getTextValue(
                R.string.alias_retail_plus_history_tab_title_txt),
                this.historyAdapter);
        historyTab.refreshListener = listener;
        tabs.add(historyTab);
    }

    /**
     * Reads only cached session data and makes no network call. Callers get fresh lists by calling
     * requestPayeeRefresh first, whose 200 reply brings them back here.
     */
    public final void loadPaymentData() {
        payeeAdapter.setItems(App.sharedInstance.appConfig.sessions.value.payees);

        // Every batch is wrapped in a Payee so the batch tab can reuse PayeeAdapter. Its
        // request later gives the batch id for deletion.
        batchAdapter.setItems(App.sharedInstance.appConfig.sessions.value.batches.stream().map(Payee::new)
                .collect(Collectors.toList()));

        // With no tax payments, bills stays the empty ArrayList. Otherwise each bill is wrapped in
        // a new Payment marked isScheduled, with the bill held in recurrence, which the history
        // listeners later test.
        List<Payment> bills = new ArrayList<>();
        if(App.sharedInstance.appConfig.sessions.value.taxPayments.size() > 0) {
            bills = App.sharedInstance.appConfig.sessions.value.taxPayments.stream()
                    .map(bill -> {
                        Payment payment = new Payment();
                        payment.isScheduled = true;
                        payment.recurrence = bill;
                        return payment;
                    }).collect(Collectors.toList());
        }

        // addAll copies the scheduled payments after the tax entries. For example, 2 tax bills and
        // 3 scheduled payments give a 5-item list with the tax entries at positions 0 and 1. The
        // unmodifiable wrapper only guards the session list, because bills receives copies of its
        // element references.
        bills.addAll(Collections.unmodifiableList(
                App.sharedInstance.appConfig.sessions.value.scheduledPayments));
        historyAdapter.setItems(bills);
    }

    /**
     * Returns at once while a refresh is in flight, so repeated pulls or resumes send at most one
     * RetailPaymentsRequest. The flag is cleared only when request 3310 reports back in
     * onCallStartedExtras.
     */
    public void requestPayeeRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        getCallManager().call(false, new RetailPaymentsRequest(), false);
    }

    /**
     * Returns true when at least one account from getByTypeForAll(ALL) has eligible set; an empty
     * account list gives false.
     */
    public final boolean hasEligibleAccounts() {
        List<AccountDetails2> accounts = new ArrayList<>();
        for (AccountDetails2 a : App.sharedInstance.appConfig
                .<AccountDetails2>getByTypeForAll(AccountFeature.ALL)) {
            if (a.eligible) {
                accounts.add(a);
            }
        }
        return accounts.size() != 0;
    }

    /**
     * Despite the name, this loads the create-payment image into the button and makes it open
     * PaymentTypeDialog. The user's choice returns through onTypeSelected, because this fragment
     * is set as the dialog's target.
     */
    @Override
    public void hideImageButton(ImageButton button) {
        imageLoader.loadImage(button,
                imageLoader.resources.getString(R.string.alias_retail_plus_create_payment_button_img));
        button.setOnClickListener(v -> {
            PaymentTypeDialog paymentTypeDialog = new PaymentTypeDialog();
            // The request code -1 only registers this fragment as the target; the choice comes
            // back through the PaymentTypeListener callback.
            paymentTypeDialog.setTargetFragment(this, -1);
            paymentTypeDialog.show(this.getFragmentManager(), "select_payment_type_dialog");
        });
    }

    /**
     * Loads the create-payee image, makes the button visible, and decides on each click what
     * creating a payee means.
     */
    @Override
    public void hideSecondaryButton(ImageButton button) {
        imageLoader.loadImage(button,
                imageLoader.resources.getString(R.string.alias_retail_plus_create_payee_button_img));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // With ACH batches enabled and payee management allowed, a dialog offers a recipient
            // (POSITIVE) or a batch (NEUTRAL). Without the batch feature, the payee screen opens
            // directly. Every path that opens a screen uses request code 1000.
            if(ResourceResolver.instance.getBoolean2(R.string.alias_is_ach_batch_enabled)){
                if(App.sharedInstance.appConfig.sessions.value.options.payeeManagement){
                    FragmentManager fm = this.getFragmentManager();

                    ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
                    builder.cancelable = true;
                    builder.setTitle(
                            R.string.alias_retail_plus_create_recipient_dialog_title_txt);
                    builder.setRecipientLabel(R.string.alias_retail_plus_create_recipient_dialog_recipient_label_txt);
                    builder.setBatchLabel(R.string.alias_retail_plus_create_recipient_dialog_batch_label_txt);
                    builder.setCancelLabel(R.string.alias_global_usermsgbuttoncancel_txt);
                    addPayeeDialog = ConfirmDialog.create(fm, "add_payee", builder);

                    // Both choices open FenbeRiaCreatePayee. Only the batch choice adds
                    // IS_BATCH=true. Dismissing with any other result opens nothing.
                    addPayeeDialog.setTargetFragment(this).setOnResultListener(result -> {
                        Intent intent;
                        switch (result) {
                            case POSITIVE:
                                final int CREATE_RECEPIENT_EVENT_ID = 1864;
                                UiHelper.getInstanceOrDefault().dpToPx(CREATE_RECEPIENT_EVENT_ID);
                                intent = new Intent(getActivity(),
                                        FenbeRiaCreatePayee.class);
                                startActivityForResult(intent,
                                        1000);
                                break;
                            case NEUTRAL:
                                final int CREATE_BATCH_EVENT_ID = 1864;
                                UiHelper.getInstanceOrDefault().dpToPx(CREATE_BATCH_EVENT_ID);
                                intent = new Intent(getActivity(),
                                        FenbeRiaCreatePayee.class);
                                intent.putExtra("com.dortevik.extra.IS_BATCH", true);
                                startActivityForResult(intent,
                                        1000);
                                break;
                        }
                    });
                    addPayeeDialog.show(this.getFragmentManager());
                } else {
                    showSnackbar(ResourceResolver.instance
                            .getTextValue(R.string.alias_fenberia_errorusereligibility_txt));
                }
            } else {
                // Without the batch feature, the same payeeManagement check decides between
                // opening the create screen and showing the eligibility snackbar.
                if (App.sharedInstance.appConfig.sessions.value.options.payeeManagement) {
                    final int CREATE_RECEPIENT_EVENT_ID = 1864;
                    UiHelper.getInstanceOrDefault().dpToPx(CREATE_RECEPIENT_EVENT_ID);
                    Intent createPayee = new Intent(getActivity(), FenbeRiaCreatePayee.class);
                    startActivityForResult(createPayee,
                            1000);
                } else {
                    showSnackbar(ResourceResolver.instance
                            .getTextValue(R.string.alias_fenberia_errorusereligibility_txt));
                }
            }
        });
    }

    /**
     * On return to the screen, a stale session triggers a network refresh. Otherwise the cached
     * session data is reloaded into the adapters only if any of them reports needsRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (App.sharedInstance.appConfig.sessions.stale
                ) { // the tax payments come with the same reply, so sessions.stale covers them
            requestPayeeRefresh();
        } else if (this.payeeAdapter.needsRefresh() || this.batchAdapter.needsRefresh() || this.historyAdapter.needsRefresh()) {
            loadPaymentData();
        }

    }

    /**
     * Each payment type sets the screen, the request code and an event id, then checks its
     * preconditions in order; the first one that fails supplies the message. A message stops the
     * launch and is shown in the activity's settings snackbar.
     */
    @Override
    public void onTypeSelected(PaymentTypeDialog.PaymentType type) {
        ResourceResolver resolver = ResourceResolver.instance;

        Class<?> intentTarget = null;
        int requestCode = 0;
        int eventTrack = 0;

        String msg = null;
        PaymentData data = App.sharedInstance.appConfig.sessions.value;
        switch (type) {
            case STANDARD:
                requestCode = 103;
                eventTrack = 1861;
                intentTarget = FenbeRiaCreatePayment.class;
                List<AccountDetails2> accounts = App.sharedInstance.appConfig
                        .getByTypeForAll(AccountFeature.ALL);

                // Standard payments check only that some account exists, not that one is eligible.
                // They then need at least one payee and an originating id for either ACH or Wire.
                if (accounts.isEmpty()) {
                    msg = resolver
                            .getTextValue(R.string.alias_fenberia_erroraccounteligibility_txt);
                } else if (data.payees.isEmpty()) {
                    msg = resolver.getTextValue(R.string.alias_billpay_errornopayees_txt);
                } else if (data.originatingFilter.originatingFor("ACH").isEmpty() &&
                        data.originatingFilter.originatingFor("Wire").isEmpty()) {
                    msg = resolver.getTextValue(
                            R.string.alias_fenberia_errormessage_orig_id_required_std_txt);
                }
                break;
            case BATCH:
                requestCode = 103;
                eventTrack = 1910;
                intentTarget = FenbeRiaCreateBatchPayment.class;
                // A batch payment needs an eligible account, at least one batch (a null list
                // counts as none), and an ACH_BATCH originating id. For example, eligible accounts
                // with an empty batch list show the batch-eligibility message.
                if (!hasEligibleAccounts()) {
                    msg = resolver
                            .getTextValue(R.string.alias_fenberia_erroraccounteligibility_txt);
                } else if (App.sharedInstance.appConfig.sessions.value.batches == null ||
                        App.sharedInstance.appConfig.sessions.value.batches.size() == 0) {
                    msg = resolver.getTextValue(R.string.alias_fenberia_errorbatcheligibility_txt);
                } else if (data.originatingFilter.originatingFor("ACH_BATCH").isEmpty()) {
                    msg = ResourceResolver.instance.getTextValue(
                            R.string.alias_fenberia_errormessage_orig_id_required_ach_txt);
                }
                break;
            // Tax payments need an eligible account and an ACH originating id. They use request
            // code 0, which onActivityResult handles here rather than in the superclass.
            case TAX:
                requestCode = 0;
                eventTrack = 2200;
                intentTarget = TaxPaymentCreateActivity.class;
                if (!hasEligibleAccounts()) {
                    msg = resolver
                            .getTextValue(R.string.alias_fenberia_erroraccounteligibility_txt);
                } else if (data.originatingFilter.originatingFor("ACH").isEmpty()) {
                    msg = ResourceResolver.instance.getTextValue(
                            R.string.alias_fenberia_errormessage_orig_id_required_tax_txt);
                }
                break;
            // Any type not listed above throws rather than starting nothing.
            default:
                throw new UnknownCategoryException(type);
        }

        // The event id is passed to UiHelper.dpToPx even when a precondition fails and no screen
        // opens.
        UiHelper.getInstanceOrDefault().dpToPx(eventTrack);
        // getActivity is cast to BaseActivity, so this fragment must be hosted by a BaseActivity
        // for the message to show.
        if (msg != null) {
            ((BaseActivity) getActivity()).showSettingsSnackbar(msg, false);
        } else {
            // The intent is built from the application context, but the result still comes back to
            // this fragment because it is started with the fragment's startActivityForResult.
            Intent starting = new Intent(App.sharedInstance.getApplicationContext(), intentTarget);
            startActivityForResult(starting, requestCode);
        }
    }

    /**
     * The superclass sees every result first. This class then handles the refresh reply (3310) and
     * the shared handler for 27 and 17.
     */
    @Override
    public void onCallStartedExtras(int request, int response, Bundle info) {
        super.onCallStartedExtras(request, response, info);

        switch (request) {
            // response to the payments refresh
            case 3310: {
                // The flag is cleared for every response code, so even a reply other than 200 or
                // 201 re-enables refreshing.
                refreshing = false;
                switch (response) {
                    case 200: {
                        loadPaymentData();
                        // After a successful refresh, loadPaymentData fills the lists and then
                        // selectChannel hands the screen to the BUSINESS channel.
                        selectChannel(FeatureGroup.DepositChannel.BUSINESS);
                        break;
                    }

                    case 201: {
                        showFatalError(info.getString(Intent.EXTRA_TEXT));
                        break;
                    }
                }
                break;
            }
            case 27:
            case 17: {
                switch (response) {
                    case 200: {
                        // Marking the session stale keeps the data marked as out of date even when
                        // requestPayeeRefresh returns early because a refresh is already running;
                        // the next onResume then refreshes again.
                        App.sharedInstance.appConfig.sessions.stale = true;
                        requestPayeeRefresh();
                        showSnackbar(info.getString(Intent.EXTRA_TEXT));
                        break;
                    }

                    case 201: {
                        showErrorMessage(info.getString(Intent.EXTRA_TEXT));
                        break;
                    }
                }

                break;

            }
        }
    }

    /**
     * Returns a string resource id that names the screen's background image.
     */
    @Override
    public int getButtonLayoutOption() {
        return R.string.alias_retail_plus_screen_background_img;
    }

    /**
     * Codes 0 (tax create), 1 (tax review) and 1000 (payee create or edit) are handled here; every
     * other code, such as 103, goes to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == 0 ||
                requestCode == 1 ||
                requestCode == 1000) {
            // Both RESULT_OK (-1) and 200 count as success. On success the screen's message is
            // shown and the data refreshed; any other result, such as cancel, changes nothing.
            if(resultCode == Activity.RESULT_OK || resultCode == 200){
                showSnackbar(resultMessage(data));
                requestPayeeRefresh();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Hands the screen on to the given channel's activity (= forwardToActivity). */
    public void selectChannel(FeatureGroup.DepositChannel channel) {
        // Used after a successful refresh with the BUSINESS channel.
        forwardToActivity(channel);
    }

    /**
     * The text a closed screen hands back: the payee screens put it under com.dortevik.extra.MESSAGE,
     * the tax screens under com.dortevik.extra.RESULT_TEXT or android.intent.extra.TEXT.
     */
    public static String resultMessage(Intent data) {
        // A screen closed without returning an intent yields null, which is passed straight to
        // showSnackbar.
        if (data == null) {
            return null;
        }
        // The extras are checked in a fixed order: MESSAGE, then RESULT_TEXT, then EXTRA_TEXT. For
        // example, an intent with only RESULT_TEXT "Saved" returns "Saved", and one with none of
        // the three returns null.
        String text = data.getStringExtra("com.dortevik.extra.MESSAGE");
        if (text == null) {
            text = data.getStringExtra("com.dortevik.extra.RESULT_TEXT");
        }
        return text != null ? text : data.getStringExtra(Intent.EXTRA_TEXT);
    }
}
