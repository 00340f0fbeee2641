/*
 * Drives a two-tab screen of person-to-person payments and payees, with row menus that open
 * review, create and edit activities or confirm cancellations and deletions. Data comes from a
 * shared PaymentsState in the app config. refreshContent checks each part's stale flag and starts
 * at most one network call, and onCallStartedExtras later copies the refreshed state into the two
 * adapters. shownFragmentTypes allows one outstanding call per request class: showFragment adds
 * the class and the result handler removes it. Child activities report back through
 * onActivityResult, which shows their message and reloads the affected tab.
 */
package app.transfers.internalp2p;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayee;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonCreatePayment;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonReviewPayee;
import com.dortevik.app.internalpersontoperson.activity.InternalPersonToPersonReviewPayment;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.transfer.persontoperson.adapter.PayeeListAdapter;
import app.transfer.persontoperson.adapter.TransferListAdapter;
import app.requests.PayeeDeleteRequest;
import app.requests.InternalP2pRequest;
import app.requests.PayeesRequest;
import app.requests.LoadPaymentsRequest2;
import app.requests.CancelP2pPaymentRequest2;
import app.resources.ResourceResolver;
import app.image.ImageLoader;
import app.sami.calls.SamiCall;
import app.payments.model.Payee;
import app.payments.model.ScheduledPayment;
import app.payments.model.PaymentsState;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.EmptyAccountSummary;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.util.DialogHelper;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows transfer history list and Payees tabs.
 */
public class InternalPersonToPersonFragment extends AbstractHistoryFragment {

    public static final String TAG = InternalPersonToPersonFragment.class.getCanonicalName();
    /**
     * Classes of calls started through showFragment that are still outstanding. A class stays here
     * until onCallStartedExtras removes it for codes 20, 21 or 22, and while it is present any
     * further call of that class is dropped.
     */
    public final Set<Class<? extends SamiCall>> shownFragmentTypes = new HashSet<>();
    public final ImageLoader imageButtonHelper = new ImageLoader();

    /**
     * Looks the state up in the config on every call instead of keeping a reference in the
     * fragment.
     */
    public static PaymentsState getPaymentSettings() {
        return App.sharedInstance.appConfig.journal;
    }

    /**
     * Both adapters are assigned in initTabs and then read by initData, refreshContent and the
     * update methods.
     */
    public PayeeListAdapter payeesAdapter;
    public TransferListAdapter historyAdapter;

    /**
     * Both dialogs are replaced each time a row menu is built. Their result listeners read the
     * field when they fire, so they use whichever dialog the field holds at that moment.
     */
    public ConfirmDialog payeeDeleteDialog;
    public ConfirmDialog paymentDeleteDialog;

    /**
     * Builds both adapters and attaches their tap and long-press menu callbacks. This must run
     * before initData, which wraps these adapters in tabs and would otherwise get null.
     */
    @Override
    public void initTabs() {
        final ResourceResolver res = ResourceResolver.instance;

        historyAdapter = new TransferListAdapter(new ArrayList<>(0));

        // History adapter callbacks

        historyAdapter.menuCallback = (callback, list, adapterPosition) -> {
            // selected is fixed when the menu opens and is what edit and cancel act on, while the
            // details item looks the row up again at click time.
            final ScheduledPayment selected = list.get(adapterPosition);

            callback.getMenu().add(res.getTextValue(R.string.alias_history_item_action_details_txt))
                  .setOnMenuItemClickListener(item -> {
                      ScheduledPayment payment = list.get(adapterPosition);
                      Intent reviewPaymentIntent = new Intent(getActivity(), InternalPersonToPersonReviewPayment.class);
                      reviewPaymentIntent.putExtra("com.dortevik.extra.PAYMENT", payment);
                      startActivityForResult(reviewPaymentIntent, 5);
                      return true;
                  });

            // Edit and cancel appear only for active payments. The one-time flag chooses
            // single-payment or series wording for both labels and, below, for the confirmation
            // message.
            if (selected.isActive()) {
                MenuItem edit;
                MenuItem cancel;
                if (selected.getFrequency().oneTime) {
                    edit = callback.getMenu()
                          .add(res.getTextValue(R.string.alias_internal_person_to_person_edit_payment_message_txt));
                    cancel = callback.getMenu()
                          .add(res.getTextValue(R.string.alias_internal_person_to_person_cancel_payment_txt));

                } else {
                    edit = callback.getMenu()
                          .add(res.getTextValue(R.string.alias_internal_person_to_person_edit_series_message_txt));
                    cancel = callback.getMenu()
                          .add(res.getTextValue(R.string.alias_internal_person_to_person_cancel_series_txt));
                }

                // If there is no bank account, hide edit action
                if (selected.getBankAccount() instanceof EmptyAccountSummary) {
                    edit.setVisible(false);
                }

                edit.setOnMenuItemClickListener(editItem -> {
                    // Eligibility check: if no account in the config has the internal
                    // person-to-person feature, an error is shown instead of opening the editor.
                    if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.INTERNAL_PERSON_TO_PERSON)
                          .isEmpty()) {
                        showErrorMessage(res.getTextValue(R.string.alias_internal_person_to_person_erroraccounteligibility_txt));
                    } else {
                        // The editor opens in edit mode with the payment attached. Request code 4
                        // sends its result to onActivityResult, where status 7 reloads history.
                        Intent editIntent = new Intent(getActivity(), InternalPersonToPersonCreatePayment.class);
                        Bundle args = new Bundle();
                        args.putBoolean("com.dortevik.extra.IS_THIS_AN_EDIT", true);
                        args.putParcelable("com.dortevik.extra.PAYMENT_FOR_EDIT",
                              selected);
                        editIntent.putExtras(args);
                        startActivityForResult(editIntent, 4);
                    }
                    return true;
                });

                String message;
                if (selected.getFrequency().oneTime) {
                    message = res.getTextValue(R.string.alias_internal_person_to_person_cancel_payment_message_txt);
                } else {
                    message = res.getTextValue(R.string.alias_internal_person_to_person_cancel_series_message_txt);
                }

                // A fresh confirm dialog is created every time this menu opens and overwrites
                // paymentDeleteDialog, so only the most recent menu's dialog can be reached
                // through the field.
                FragmentManager fm = getFragmentManager();

                ConfirmDialogBuilder builder = new ConfirmDialogBuilder();

                builder.cancelable = true;
                builder.message = message;
                builder.setConfirmButton(R.string.alias_global_usermsgbuttonconfirm_txt);
                builder.setCancelButton(R.string.alias_global_usermsgbuttoncancel_txt);

                paymentDeleteDialog = ConfirmDialog.create(fm, "confirm_delete_payment", builder);

                rx.functions.Action1<ConfirmDialog.DialogResult> resultListener = result -> {
                    // The payment is read back from the dialog payload rather than captured. The
                    // listener therefore sees whatever the cancel item stored as its payload
                    // before showing the dialog.
                    ScheduledPayment payment = (ScheduledPayment) paymentDeleteDialog.getPayload();
                    // Ordinal 0: the user confirmed
                    if (result.ordinal() == 0) {
                        // The cancel call goes straight to the call manager rather than through
                        // showFragment, so it is not subject to the per-class check.
                        UiHelper.getLogSink().logEvent(2371);
                        getCallManager().executeCall(false,
                              new CancelP2pPaymentRequest2(payment),
                              false);
                    }
                };

                paymentDeleteDialog.setTarget(InternalPersonToPersonFragment.this)
                      .setResultListener(resultListener);

                cancel.setOnMenuItemClickListener(cancelItem -> {
                          // Stored as the dialog payload, which
                          // the result listener reads back on confirm.
                          paymentDeleteDialog
                                .setPayload(selected);
                          paymentDeleteDialog.show(getFragmentManager());
                          return true;
                      });

            }

            // Called after all items are added, so the menu already holds details and, for active
            // payments, edit and cancel with edit's visibility set.
            callback.show();
        };

        // A plain tap opens the same review screen as the details item, also under request code 5.
        historyAdapter.clickListener = (list, adapterPosition) -> {
            ScheduledPayment payment = list.get(adapterPosition);
            Intent reviewPaymentIntent = new Intent(getActivity(), InternalPersonToPersonReviewPayment.class);
            reviewPaymentIntent.putExtra("com.dortevik.extra.PAYMENT", payment);
            startActivityForResult(reviewPaymentIntent, 5);
        };

        // Payees Adapter callbacks

        payeesAdapter = new PayeeListAdapter(new ArrayList<>());

        // Payee menus always get four items: details, pay again, edit and delete, with no
        // active-state condition.
        payeesAdapter.menuCallback = (callback, list, position) -> {

            callback.getMenu()
                  .add(res.getTextValue(R.string.alias_history_item_action_details_txt))
                  .setOnMenuItemClickListener(item -> {
                      Payee selectedPayee = list.get(position);
                      Intent reviewPayeeIntent = new Intent(getActivity(), InternalPersonToPersonReviewPayee.class);
                      reviewPayeeIntent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) selectedPayee);
                      startActivityForResult(reviewPayeeIntent, 3);
                      return true;
                  });

            callback.getMenu()
                  .add(res.getTextValue(R.string.alias_internal_person_to_person_pay_again_txt))
                  .setOnMenuItemClickListener(item -> {
                      Payee selectedPayee = list.get(position);
                      if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.INTERNAL_PERSON_TO_PERSON)
                            .isEmpty()) {
                          showErrorMessage(res.getTextValue(R.string.alias_internal_person_to_person_erroraccounteligibility_txt));
                      } else {
                          // Pay again uses request code 1, the same code as the main create
                          // button, so its result also ends in refreshContent.
                          UiHelper.getLogSink().logEvent(2372);
                          // Start a create payment activity with populated data
                          Intent payAgainIntent = InternalPersonToPersonCreatePayment.newIntent(selectedPayee);
                          startActivityForResult(payAgainIntent, 1);
                      }
                      return true;
                  });

            callback.getMenu()
                  .add(res.getTextValue(R.string.alias_history_item_action_edit_txt))
                  .setOnMenuItemClickListener(item -> {
                      Payee selectedPayee = list.get(position);
                      if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.INTERNAL_PERSON_TO_PERSON)
                            .isEmpty()) {
                          showErrorMessage(res.getTextValue(R.string.alias_internal_person_to_person_erroraccounteligibility_txt));
                      } else {
                          // Opens the payee form in edit mode. Code 12 handles statuses 11 and 30
                          // the same way as the review screen's code 3.
                          Intent createPayeeIntent = new Intent(getActivity(), InternalPersonToPersonCreatePayee.class);
                          createPayeeIntent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) selectedPayee);
                          createPayeeIntent.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                          startActivityForResult(createPayeeIntent, 12);
                      }
                      return true;
                  });

            FragmentManager fm = getFragmentManager();
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
            builder.cancelable = true;
            DialogHelper.configure(builder,
                  R.string.alias_io_form_delete_payee_dialog_message_txt,
                  R.string.alias_global_usermsgbuttonconfirm_txt,
                  R.string.alias_global_usermsgbuttoncancel_txt
            );

            // As with payments, a new dialog is created per menu and stored in the field that the
            // listener reads.
            payeeDeleteDialog = ConfirmDialog.create(fm, "confirm_delete_payee", builder);

            rx.functions.Action1<ConfirmDialog.DialogResult> resultListener = result -> {
                // The payee is read from the dialog's payload when the user answers, not captured
                // from the menu.
                Payee payeeToDelete = (Payee) payeeDeleteDialog.getPayload();
                // Ordinal 0: the user confirmed
                if (result.ordinal() == 0) {
                    // Delete the payee
                    AccountId payeeId = payeeToDelete.getId();
                    UiHelper.getLogSink().logEvent(2375);
                    // The delete runs directly through the call manager. showPayeesTab then goes
                    // through showFragment, so the reload is skipped if a PayeesRequest is already
                    // outstanding.
                    getCallManager().executeCall(false, new PayeeDeleteRequest(payeeId), false);
                    // re-fetch the payees
                    showPayeesTab();
                }
            };

            payeeDeleteDialog.setTarget(InternalPersonToPersonFragment.this)
                  .setResultListener(resultListener);

            callback.getMenu()
                  .add(res.getTextValue(R.string.alias_history_item_action_delete_payee_txt))
                  .setOnMenuItemClickListener(item -> {
                      // The row is looked up at click time, using the position captured when the
                      // menu was built.
                      payeeDeleteDialog.setPayee(list.get(position));
                      payeeDeleteDialog.show(getFragmentManager());
                      return true;
                  });

            callback.show();
        };

        // A plain tap on a payee opens the review screen under request code 3, like the details
        // item.
        payeesAdapter.clickListener = (list, adapterPosition) -> {
            Payee selectedPayee = list.get(adapterPosition);
            Intent reviewPayeeIntent = new Intent(getActivity(), InternalPersonToPersonReviewPayee.class);
            reviewPayeeIntent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) selectedPayee);
            startActivityForResult(reviewPayeeIntent, 3);
        };
    }

    @Override
    public String getScreenName() {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitle_internal_person_to_person_txt);
    }

    /**
     * Adds the history tab first and then the payees tab. Each tab's refresh listener starts the
     * matching single-resource load rather than the combined one.
     */
    @Override
    public void initData() {
        String title = ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_history_tab_title_txt);
        TabEntry<?> historyTabEntry = new TabEntry<>(title, historyAdapter);
        historyTabEntry.refreshListener = this::showHistoryTab;
        tabs.add(historyTabEntry);

        title = ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_payees_tab_title_txt);
        final TabEntry<?> payeesTabEntry = new TabEntry<>(title, payeesAdapter);
        payeesTabEntry.refreshListener = this::showPayeesTab;
        tabs.add(payeesTabEntry);
    }

    /**
     * Display the payments or refresh the current list based on requested resources.
     */
    public final void refreshContent(){
        // The stale flags choose the request. If both are stale the combined InternalP2pRequest
        // runs. If only payees are stale PayeesRequest runs, and if only scheduled payments are
        // stale LoadPaymentsRequest2 runs. If neither is stale, no call is made.
        final PaymentsState paymentSettings = getPaymentSettings();
        final boolean arePayeesLoaded = paymentSettings.payees.stale;
        final boolean arePaymentsLoaded = paymentSettings.scheduledPayments.stale;

        SamiCall<ApiResponse2> fragment;

        if (arePayeesLoaded && arePaymentsLoaded) {
            fragment = new InternalP2pRequest();
        } else if (arePayeesLoaded) {
            fragment = new PayeesRequest();
        } else if (arePaymentsLoaded) {
            fragment = new LoadPaymentsRequest2();
        } else {
            // Nothing stale: both adapters take the cached values directly. This branch writes to
            // both adapters, so it needs initTabs to have run.
            payeesAdapter.setItems(paymentSettings.payees.value);
            stopRefreshing();
            updatePayments(paymentSettings);
            return;
        }

        // Goes through showFragment, so it does nothing if a call of the same class is still
        // outstanding.
        showFragment(fragment);
    }

    public final void updatePayees(PaymentsState paymentSettings) {
        payeesAdapter.setItems(paymentSettings.payees.value);
        stopRefreshing();
    }

    public final void updatePayments(PaymentsState paymentSettings) {
        // Copies the scheduled payments into a new list and then appends the pending ones, so
        // scheduled rows come first. For example, 3 scheduled and 2 pending give 5 rows, with
        // pending at positions 3 and 4. Copying keeps addAll from changing the state's own list.
        final List<ScheduledPayment> payments = new ArrayList<>(paymentSettings.scheduledPayments.value);
        payments.addAll(paymentSettings.pendingPayments.value);

        historyAdapter.setItems(payments);
        stopRefreshing();
    }

    public final void showFragment(SamiCall<ApiResponse2> fragment) {
        // Set.add returns false when the class is already present. A second PayeesRequest sent
        // while the first is outstanding therefore returns here unexecuted. The check is by class
        // only, so calls of different classes can run side by side.
        if (!shownFragmentTypes.add(fragment.getClass())) {
            return;
        }
        getCallManager().executeCall(false, fragment, false);
    }

    /**
     * Sets up the primary button with its image, accessibility text and a click handler. The click
     * opens payment creation under request code 1 only when an eligible account exists.
     */
    @Override
    public void hideImageButton(ImageButton button) {
        imageButtonHelper.loadImage(button, R.string.alias_internal_person_to_person_createtransferbutton_img);

        String accessibilityText;

        accessibilityText =
              ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_largebuttonone_accessibility_txt);

        button.setContentDescription(accessibilityText);

        button.setOnClickListener(v -> {
            if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.INTERNAL_PERSON_TO_PERSON)
                  .isEmpty()) {
                showErrorMessage(ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_erroraccounteligibility_txt));
            } else {
                Intent createPaymentIntent = new Intent(getActivity(), InternalPersonToPersonCreatePayment.class);
                startActivityForResult(createPaymentIntent, 1);
            }
        });
    }

    /**
     * The secondary button opens payee creation under request code 2 without the
     * account-eligibility check the primary button makes.
     */
    @Override
    public void hideSecondaryButton(ImageButton button) {
        imageButtonHelper.loadImage(button, R.string.alias_internal_person_to_person_createpayeebutton_img);

        String accessibilityText;

        accessibilityText =
              ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_largebuttontwo_accessibility_txt);

        button.setContentDescription(accessibilityText);

        button.setOnClickListener(v -> {
            Intent createPayeeIntent = new Intent(getActivity(), InternalPersonToPersonCreatePayee.class);
            startActivityForResult(createPayeeIntent, 2);
        });
    }

    @Override
    public int getButtonLayoutOption() {
        return R.string.alias_internal_person_to_person_background_button_img;
    }

    /**
     * Ignores the stale flags and always requests fresh payees, subject only to showFragment's
     * per-class check.
     */
    public void showPayeesTab() {
        showFragment(new PayeesRequest());
    }

    /**
     * Same as showPayeesTab, but for the payment history.
     */
    public final void showHistoryTab() {
        showFragment(new LoadPaymentsRequest2());
    }

    @Override
    public void onCallStartedExtras(int requestCode, int status, Bundle extras) {
        // Every reported call stops the refresh indicator first, whatever its code.
        super.onCallStartedExtras(requestCode, status, extras);
        stopRefreshing();

        // Codes 20, 21 and 22 end the three loads started through showFragment. Each clears its
        // class from shownFragmentTypes before the status is checked, so even a failed load can be
        // started again. Status 200 copies the refreshed state into the adapters, 201 shows a
        // fatal error with the text from extras, and other statuses do nothing more.
        switch (requestCode) {
            case 20:
                shownFragmentTypes.remove(InternalP2pRequest.class);
                switch (status) {
                    case 200:
                        // The combined load refreshes both adapters from the same state.
                        updatePayments(getPaymentSettings());
                        updatePayees(getPaymentSettings());
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                shownFragmentTypes.remove(LoadPaymentsRequest2.class);
                switch (status) {
                    case 200:
                        updatePayments(getPaymentSettings());
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                shownFragmentTypes.remove(PayeesRequest.class);
                switch (status) {
                    case 200:
                        updatePayees(getPaymentSettings());
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                    default:
                        break;
                }
                break;
            // Codes 18 and 24 show the returned message on success, then reload payees (18) or
            // history (24).
            case 18:
                switch (status) {
                    case 200:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        showPayeesTab();
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (status) {
                    case 200:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        showHistoryTab();
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                    default:
                        break;
                }
                break;
            // Code 23 reloads payees on success without showing a message.
            case 23:
                if (status == 200) {
                    showPayeesTab();
                } else if (status == 201) {
                    showFatalError(extras.getString(Intent.EXTRA_TEXT));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int status, Intent data) {
        // The request codes match those passed to startActivityForResult in this class. Any other
        // code goes to the superclass.
        switch (requestCode) {
            // Code 1 covers create payment and pay again. It calls refreshContent whatever the
            // status, and shows a message only when the activity returned data.
            case 1:
                if (data != null) {
                    showErrorMessage(data.getStringExtra(Intent.EXTRA_TEXT));
                }
                refreshContent();
                break;
            case 3:
                // Payee review: statuses 11 and 30 show the returned message, forward code 104 and
                // reload payees. Any other status leaves the screen unchanged.
                if (status == 11 || status == 30) {
                    showErrorMessage(data.getStringExtra(Intent.EXTRA_TEXT));
                    forwardErrorCode(104);
                    showPayeesTab();
                }
                break;
            case 4:
                // Payment edit: status 7 shows the message, forwards 104 and reloads history.
                if (status == 7) {
                    showErrorMessage(data.getStringExtra(Intent.EXTRA_TEXT));
                    forwardErrorCode(104);
                    showHistoryTab();
                }
                break;
            case 5:
                // Payment review handles statuses 7 and 13 identically: message, forward 104,
                // reload history.
                if (status == 7) {
                    showErrorMessage(data.getStringExtra(Intent.EXTRA_TEXT));
                    forwardErrorCode(104);
                    showHistoryTab();
                } else if (status == 13) {
                    showErrorMessage(data.getStringExtra(Intent.EXTRA_TEXT));
                    forwardErrorCode(104);
                    showHistoryTab();
                }
                break;
            case 2:
                // Payee creation: status 14 shows the message and reloads payees, without
                // forwarding a code.
                if (status == 14) {
                    showErrorMessage(data.getStringExtra(Intent.EXTRA_TEXT));
                    showPayeesTab();
                }
                break;
            case 12:
                if (status == 11 || status == 30) {
                    showErrorMessage(data.getStringExtra(Intent.EXTRA_TEXT));
                    forwardErrorCode(104);
                    showPayeesTab();
                }
                break;
            default:
                super.onActivityResult(requestCode, status, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts as soon as the fragment is created, following whatever the stale flags
        // say at that moment.
        refreshContent();
    }
}
