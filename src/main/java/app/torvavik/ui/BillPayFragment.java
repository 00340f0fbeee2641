/*
 * Runs a bill pay screen with two tabs, payees and payment history, both filled from the cached
 * contacts data held in the app config. Row taps and popup menu entries start review or create
 * activities with request code 103. Delete and cancel entries open confirm dialogs, and the user's
 * answer issues a request through the call manager. Every request's outcome comes back through
 * onCallStartedExtras. A successful change marks the cache stale, which leads to a
 * PayBillPaymentsRequest whose success copies fresh payees and payments into both adapters. The
 * refreshing flag stops fetchPayees and refreshIfNeeded from issuing a second reload while one is
 * outstanding.
 */
package app.torvavik.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.torvavik.activity.TorvaVikCreatePayeeActivity;
import com.dortevik.app.torvavik.activity.TorvaVikCreatePaymentActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewImageActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewPayeeActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewPaymentActivity;
import com.dortevik.firstunited.R;

import app.payments.payee.PayeeAdapter;
import app.payments.payee.TransferAdapter;
import app.navigation.BaseActivity;
import app.navigation.PermissionType;
import app.requests.CancelBillPayScheduleRequest;
import app.requests.DeleteBillPaymentRequest;
import app.requests.DeletePayeeRequest;
import app.requests.EbillPresentmentRequest;
import app.requests.PayBillPaymentsRequest;
import app.resources.ResourceResolver;
import app.image.ImageLoader;
import app.webview.WebDialogFragment;
import app.model.note.Note;
import app.ui.util.UiHelper;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import e.f.f.j.account.AccountFeature;
import app.data.feature.FeatureGroup;
import app.model.payee.FeatureFlags;
import app.model.payee.Payee;
import app.model.payee.Payment;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import rx.functions.Action1;

import java.util.ArrayList;

public class BillPayFragment extends AbstractHistoryFragment {
    public static final String TAG = BillPayFragment.class.getCanonicalName();

    public PayeeAdapter payeeAdapter;
    public TransferAdapter historyAdapter;

    /**
     * These three dialogs are assigned in onStart and are only shown by the menu and cancel
     * handlers, so they stay null until onStart has run.
     */
    public ConfirmDialog cancelRecurrenceDialog;
    public ConfirmDialog deletePayeeDialog;
    public ConfirmDialog deletePaymentDialog;

    /**
     * Set just before a PayBillPaymentsRequest is issued. It is cleared by onCallFinished, by
     * onCancelled for call id 1, and by the success branch for call id 1.
     */
    public boolean refreshing;

    @Override
    public String getScreenName() {
        return ResourceResolver.instance.getString(R.string.alias_allied_billpay_screentitle_txt);
    }

    @Override
    public void setupViews() {
        // The SSO e-bill toolbar button appears only when this resource flag is true. Its
        // EbillPresentmentRequest reports back through onCallStartedExtras like every other
        // request here.
        if (ResourceResolver.instance.getBoolean(R.string.alias_is_sso_ebill_enabled)) {
            ImageButton button = UiHelper.configureActionBarButtonOne(getActivity(), R.string.alias_allied_billpay_sso_ebill_button_img, ResourceResolver.instance.getString(R.string.alias_toolbar_account_allied_billpay_sso_ebill_accessibility_txt));
            button.setOnClickListener(v -> {
                UiHelper.getInstanceOrDefault().logEvent(2181);
                getCallManager().execute(false, new EbillPresentmentRequest(), false);
            });
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTabs() {
        // Both adapters start empty and receive data only through refreshHistory, once the cached
        // contacts are not stale.
        payeeAdapter = new PayeeAdapter(new ArrayList<>());
        historyAdapter = new TransferAdapter(new ArrayList<>());

        payeeAdapter.clickListener = (v, position) -> {
            UiHelper.getInstanceOrDefault().logEvent(2173);

            Intent intent = new Intent(getActivity(), TorvaVikReviewPayeeActivity.class);
            intent.putExtra("com.dortevik.extra.PAYEE", v.get(position));
            startActivityForResult(intent, 103);
        };

        payeeAdapter.actionListener = (v, position) -> {
            final Payee payee = v.get(position);
            UiHelper.getInstanceOrDefault().logEvent(2172);

            // An empty PICTURE_PAYMENT list means no account offers the feature, so a snackbar is
            // shown instead of the create screen. The same test guards each create entry point in
            // this fragment.
            if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty()) {
                showSnackbar(ResourceResolver.instance.getString(R.string.alias_allied_billpay_error_account_eligibility_txt));
            } else {
                Intent intent = new Intent(getActivity(), TorvaVikCreatePaymentActivity.class);
                // This activity reads "extra.PAYEE", while the review activities read
                // "com.dortevik.extra.PAYEE". Each key must match what its receiving activity
                // expects.
                intent.putExtra("extra.PAYEE", payee);
                startActivityForResult(intent, 103);
            }
        };

        // The payee popup always offers details and delete, plus exactly one of edit recurrence or
        // add recurrence.
        payeeAdapter.menuBuilder = (popup, payees, position) -> {
            final Payee payee = payees.get(position);

            popup.getMenu().add(ResourceResolver.instance.getString(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(item -> {
                UiHelper.getInstanceOrDefault().logEvent(2173);

                Intent intent = new Intent(getActivity(), TorvaVikReviewPayeeActivity.class);
                intent.putExtra("com.dortevik.extra.PAYEE", payee);
                startActivityForResult(intent, 103);

                return true;
            });

            // The payee's existing payment is looked up in the cached contacts. Edit recurrence is
            // offered only when the payee reports a recurrence and such a payment exists.
            // Otherwise add recurrence starts the create screen from the payee itself.
            FeatureFlags state = App.sharedInstance.appConfig.contacts.value;
            Payment payment = state.findPaymentByPayeeId(payee.id);

            if (payee.hasRecurrence() && payment != null) {
                popup.getMenu().add(ResourceResolver.instance.getString(R.string.alias_history_item_action_edit_recurrence_txt)).setOnMenuItemClickListener(item -> {
                    // Unlike the other ineligible paths, this one shows the hosting activity's
                    // schedule-transfer snackbar with 302 rather than the eligibility message.
                    if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty()) {
                        ((BaseActivity)getActivity()).showScheduleTransferSnackbar(302);
                    } else {
                        Intent intent = new Intent(getActivity(), TorvaVikCreatePaymentActivity.class);
                        intent.putExtra("extra.PAYMENT", payment);
                        startActivityForResult(intent, 103);
                    }

                    return true;
                });
            } else {
                popup.getMenu().add(ResourceResolver.instance.getString(R.string.alias_history_item_action_add_recurrence_txt)).setOnMenuItemClickListener(item -> {
                    if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty()) {
                        showSnackbar(ResourceResolver.instance.getString(R.string.alias_allied_billpay_error_account_eligibility_txt));
                    } else {
                        Intent intent = new Intent(getActivity(), TorvaVikCreatePaymentActivity.class);
                        intent.putExtra("extra.PAYEE", payee);
                        startActivityForResult(intent, 103);
                    }

                    return true;
                });
            }

            popup.getMenu().add(ResourceResolver.instance.getString(R.string.alias_history_item_action_delete_payee_txt)).setOnMenuItemClickListener(item -> {
                // The payee rides in the dialog's arguments under the payload key. The listener
                // wired in onStart reads it back through getPayload when the user answers.
                deletePayeeDialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", payee);
                deletePayeeDialog.show(getFragmentManager());

                return true;
            });

            popup.show();
        };

        historyAdapter.clickListener = (v, position) -> {
            UiHelper.getInstanceOrDefault().logEvent(2174);

            Intent intent = new Intent(getActivity(), TorvaVikReviewPaymentActivity.class);
            intent.putExtra("com.dortevik.extra.PAYMENT", v.get(position));
            startActivityForResult(intent, 103);
        };

        // The row's own cancel button (a payment with a cancel link) asks as its menu's cancel entry does.
        historyAdapter.cancelListener = (payments, position) -> {
            Payment payment = payments.get(position);
            // A recurring payment gets the three-choice dialog (cancel the series, cancel once, or
            // back out). Any other payment gets the plain confirm-delete dialog.
            ConfirmDialog dialog = payment.isRecurring() ? cancelRecurrenceDialog : deletePaymentDialog;
            dialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", payment);
            dialog.show(getFragmentManager());
        };

        historyAdapter.menuBuilder = (popup, payments, position) -> {
            Payment payment = payments.get(position);

            popup.getMenu().add(ResourceResolver.instance.getString(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(item -> {
                UiHelper.getInstanceOrDefault().logEvent(2174);

                Intent intent = new Intent(getActivity(), TorvaVikReviewPaymentActivity.class);
                intent.putExtra("com.dortevik.extra.PAYMENT", payment);
                startActivityForResult(intent, 103);

                return true;
            });

            // The attached-image entry appears only when the payment has an imageId. It uses
            // startActivity, not startActivityForResult, so no result with code 103 comes back
            // from it.
            if (payment.imageId != null) {
                popup.getMenu().add(ResourceResolver.instance.applyPlaceholders(ResourceResolver.instance.context.getString(R.string.alias_accountpane_review_attached_image_txt), null))
                        .setOnMenuItemClickListener(item -> {
                            Intent intent = new Intent(getActivity(),
                                    TorvaVikReviewImageActivity.class);
                            intent.putExtra("com.dortevik.extra.ID", payment.imageId);
                            startActivity(intent);

                            return true;
                        });
            }

            if (payment.cancellable) {
                popup.getMenu().add(ResourceResolver.instance.getString(R.string.alias_history_item_action_cancel_payment_txt)).setOnMenuItemClickListener(item -> {
                    // This entry hands the same list and position to cancelListener, so the choice
                    // between recurrence and plain delete dialogs is made in one place.
                    historyAdapter.cancelListener.onItemClick(payments, position);

                    return true;
                });
            }

            popup.show();
        };
    }

    @Override
    public void initData() {
        // Payees is added as the first tab and history as the second. Both refresh listeners call
        // fetchPayees, because a single reload response fills both adapters.
        TabEntry<Payee> payees = new TabEntry<>(ResourceResolver.instance.getString(R.string.alias_allied_billpay_tabtitle_payees_txt), payeeAdapter);
        payees.refreshListener = () -> fetchPayees();
        tabs.add(payees);

        TabEntry<Payment> history = new TabEntry<>(ResourceResolver.instance.getString(R.string.alias_allied_billpay_tabtitle_history_txt), historyAdapter);
        history.refreshListener = () -> fetchPayees();

        tabs.add(history);
    }

    /**
     * Nothing is copied while the cache is stale, so the adapters keep their old rows until a
     * reload succeeds. Payees come from value.payees and history from getPayments().
     */
    public void refreshHistory() {
        if (!App.sharedInstance.appConfig.contacts.stale) {
            payeeAdapter.setItems(App.sharedInstance.appConfig.contacts.value.payees);
            historyAdapter.setItems(App.sharedInstance.appConfig.contacts.value.getPayments());
        }
    }

    /**
     * With a stale cache, a reload is issued unless one is already pending. With a fresh cache,
     * the cached data is copied into the adapters, but only after both adapters report isLoaded.
     */
    public void refreshIfNeeded() {
        if (App.sharedInstance.appConfig.contacts.stale) {
            if (!refreshing) {
                refreshing = true;
                getCallManager().execute(false, new PayBillPaymentsRequest(), false);
            }
        } else if (historyAdapter.isLoaded() && payeeAdapter.isLoaded()) {
            refreshHistory();
        }
    }

    /**
     * Unlike refreshIfNeeded, this reloads even when the cache is fresh. It is skipped only while
     * a reload is already outstanding.
     */
    public void fetchPayees() {
        if (refreshing) {
            return;
        }

        refreshing = true;
        getCallManager().execute(false, new PayBillPaymentsRequest(), false);
    }

    @Override
    public void hideImageButton(ImageButton button) {
        ImageLoader loader = new ImageLoader();
        loader.loadImage(button, loader.context.getString(R.string.alias_allied_billpay_createfrompicture_button_img));

        button.setContentDescription(ResourceResolver.instance.getString(R.string.alias_picpay_largebuttonone_accessibility_txt));
        button.setOnClickListener(v -> {
            UiHelper.getInstanceOrDefault().logEvent(2170);
            if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                showSnackbar(ResourceResolver.instance.getString(R.string.alias_camera_usermsgerrorcameranotfound_txt));
                return;
            } else if (!App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty()) {
                // The create-from-image screen starts at once only when requestPermission returns
                // true. On false, nothing in this handler starts it.
                if (((BaseActivity)getActivity()).requestPermission(PermissionType.CAMERA, R.id.btn_allied_billpay_create_payment)) {
                    startCreatePaymentFromImage();
                }
            } else {
                showSnackbar(ResourceResolver.instance.getString(R.string.alias_allied_billpay_error_account_eligibility_txt));
            }
        });
    }

    @Override
    public void hideSecondaryButton(ImageButton button) {
        ImageLoader loader = new ImageLoader();
        loader.loadImage(button, loader.context.getString(R.string.alias_allied_billpay_addpayee_button_img));

        button.setContentDescription(ResourceResolver.instance.getString(R.string.alias_picpay_largebuttontwo_accessibility_txt));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            UiHelper.getInstanceOrDefault().logEvent(2171);

            if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty()) {
                showSnackbar(ResourceResolver.instance.getString(R.string.alias_allied_billpay_error_account_eligibility_txt));
            } else {
                startActivityForResult(new Intent(getActivity(), TorvaVikCreatePayeeActivity.class), 103);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The three confirm dialogs are looked up or built under fixed tags on every start, and
        // then their result listeners are attached.
        final FragmentManager fragmentManager = getFragmentManager();
        ConfirmDialogBuilder payeeBuilder = new ConfirmDialogBuilder();
        payeeBuilder.cancelable = true;
        payeeBuilder.setMessage(R.string.alias_io_form_delete_payee_dialog_message_txt);
        payeeBuilder.setOkButton(R.string.alias_global_usermsgbuttonconfirm_txt);
        payeeBuilder.setCancelButton(R.string.alias_global_usermsgbuttoncancel_txt);
        deletePayeeDialog = ConfirmDialog.findOrCreate(fragmentManager, "confirm_delete_payee", payeeBuilder);

        deletePaymentDialog = ConfirmDialog.findOrCreate(getFragmentManager(),"confirm_delete_payment", UiHelper.createCancelPaymentDialog());

        final FragmentManager fragmentManager1 = getFragmentManager();
        ConfirmDialogBuilder recurringBuilder = new ConfirmDialogBuilder();
        recurringBuilder.cancelable = true;
        recurringBuilder.setMessage(R.string.alias_io_form_cancel_recurrence_dialog_message_txt);
        recurringBuilder.setOkButton(R.string.alias_io_form_dialog_cancel_series_button_txt);
        recurringBuilder.setOnceButton(R.string.alias_io_form_dialog_cancel_once_button_txt);
        recurringBuilder.setCancelButton(R.string.alias_global_usermsgbuttoncancel_txt);
        cancelRecurrenceDialog = ConfirmDialog.findOrCreate(fragmentManager1,"confirm_delete_recurring", recurringBuilder);

        // Result ordinal 0 is the first (confirming) button, 1 the second one
        Action1<ConfirmDialog.DialogResult> deletePayeeListener = result -> {
            Payee payee = (Payee) deletePayeeDialog.getPayload();
            if (result.ordinal() == 0) {
                UiHelper.getInstanceOrDefault().logEvent(2178);
                getCallManager().execute(false, new DeletePayeeRequest(payee.id), false);
            }
        };

        Action1<ConfirmDialog.DialogResult> deletePaymentListener = result -> {
            Payment payment = (Payment) deletePaymentDialog.getPayload();
            if (result.ordinal() == 0) {
                getCallManager().execute(false, new DeleteBillPaymentRequest(payment.id), false);
            }
        };

        Action1<ConfirmDialog.DialogResult> cancelRecurrenceListener = result -> {
            Payment payment = (Payment) cancelRecurrenceDialog.getPayload();
            // The series button yields 0 and cancels the whole schedule by templateId. The once
            // button yields 1 and deletes only this payment by its id, as the plain delete dialog
            // does. Any other result sends nothing.
            switch (result.ordinal()) {
                case 0: {
                    getCallManager().execute(false, new CancelBillPayScheduleRequest(payment.templateId), false);
                }
                break;
                case 1: {
                    getCallManager().execute(false, new DeleteBillPaymentRequest(payment.id), false);
                }
                break;
            }
        };

        // Listeners are attached with observe(this) after every dialog exists. A dialog answered
        // before onStart has run therefore has no listener from this fragment.
        deletePayeeDialog.observe(this).setResultListener(deletePayeeListener);
        deletePaymentDialog.observe(this).setResultListener(deletePaymentListener);
        cancelRecurrenceDialog.observe(this).setResultListener(cancelRecurrenceListener);
    }

    @Override
    public void onCallStartedExtras(int callId, int resultCode, Bundle extras) {
        super.onCallStartedExtras(callId, resultCode, extras);

        // These two steps run for every call id before the switch, including ids the switch does
        // not handle.
        stopRefreshing();
        checkSessionTimeout();

        // Result code 200 carries a success, 201 a failure
        switch (callId) {
            // Call id 1 is the reload. On success it clears the flag, updates the activity and
            // both adapters from the now fresh cache, and then forwards to the PICTURE_PAY
            // channel.
            case 1:
                switch (resultCode) {
                    case 200:
                        refreshing = false;
                        refreshActivity();
                        refreshHistory();

                        forwardToActivity(FeatureGroup.DepositChannel.PICTURE_PAY);
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Call ids 6, 7 and 11 share one handler. On success the server message is shown and
            // the cache is marked stale, so refreshIfNeeded issues a reload unless one is already
            // pending. For example, confirming a payee delete leads to a success here, then a
            // PayBillPaymentsRequest, then call id 1.
            case 6:
            case 7:
            case 11: {
                switch (resultCode) {
                    case 200:
                        showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                        App.sharedInstance.appConfig.contacts.stale = true;
                        refreshIfNeeded();
                        break;
                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
            }
            break;
            case 14: {
                switch (resultCode) {
                    case 200:
                        // The note's text is resolved against ResourceResolver's baseUri, so a
                        // relative path becomes a full URL for the web dialog.
                        Note note = (Note) extras.getSerializable("com.dortevik.intent.extra.EXTRA_SSO_EBILL");
                        String noteUrl = note.text;
                        String title = ResourceResolver.instance.getString(R.string.alias_allied_billpay_screentitle_txt);
                        WebDialogFragment webViewDialogFragment = new WebDialogFragment();
                        Bundle arguments = new Bundle();

                        arguments.putString("URL",
                                ResourceResolver.resolveUri(ResourceResolver.instance.baseUri, noteUrl).toString());

                        arguments.putByteArray("POST_DATA", null);
                        arguments.putString("TITLE", title);
                        arguments.putBoolean("MIXED_CONTENT", false);

                        webViewDialogFragment.setArguments(arguments);
                        webViewDialogFragment.show(getFragmentManager(), "webViewDialogFragment");
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;

                }
            }
            break;
        }
    }

    @Override
    public int getButtonLayoutOption() {
        return R.string.alias_allied_billpay_background_button_img;
    }

    /**
     * Only sets the FROM_IMAGE flag. The camera and eligibility checks are left to the caller, as
     * in the primary button handler.
     */
    public void startCreatePaymentFromImage() {
        Intent intent = new Intent(getActivity(), TorvaVikCreatePaymentActivity.class);
        intent.putExtra("extra.FROM_IMAGE", true);
        startActivityForResult(intent, 103);
    }

    /**
     * Only the reload (call id 1) clears the refreshing flag on cancel. Cancelling other calls
     * leaves it unchanged.
     */
    @Override
    public void onCancelled(int callId) {
        switch (callId) {
            case 1:
                refreshing = false;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume, a stale cache triggers a reload, or fresh cached data is copied into
        // the adapters.
        if (!refreshing) {
            refreshIfNeeded();
        }
    }

    @Override
    public void onCallFinished() {
        super.onCallFinished();

        // The flag is cleared after any call finishes, not only after the reload, so the next
        // refreshIfNeeded or fetchPayees can issue a new reload.
        refreshing = false;
    }
}
