/*
 * Shows a two-tab screen, one tab of payees and one of bill payments, and wires each row's tap and
 * popup menu to server requests, confirmation dialogs or detail activities. The adapters are built
 * in initTabs and registered as tabs in initData. The four delete dialogs are built in onStart and
 * must exist before a menu action calls setItem on them. List data is read from the shared profile
 * in the app config: loadIfReady either requests a fresh load when the profile is stale or pushes
 * the cached lists into the adapters. Replies come back through onCallStartedExtras, keyed by
 * request code and result 200 or 201, and through onActivityResult, keyed by the codes passed to
 * startActivityForResult. Most successful replies end in a reload and a snackbar.
 */
package app.billpay.ipay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment;
import com.dortevik.app.billpayipay.activity.BillPayIpayReviewPayee;
import com.dortevik.app.billpayipay.activity.BillPayIpayReviewPayment;
import com.dortevik.firstunited.R;

import app.billpay.history.PayeeHistoryAdapter;
import app.billpay.history.PaymentHistoryAdapter;
import app.util.DialogHelper;
import app.data.feature.FeatureGroup;
import app.core.api.model.billpay.BillPayConfig;
import app.core.api.model.billpay.BillPayIpayPayee;
import app.core.api.model.billpay.BillPayment;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.core.util.format.DateFormatter;
import app.image.ImageLoader;
import app.requests.BillPayPayeesSsoRequest;
import com.dortevik.app.sso.SsoWebViewActivity;
import app.requests.DeleteBillPayRequest;
import app.requests.DeletePayeeRequest2;
import app.requests.LoadBillPayRequest;
import app.requests.UpdatePayeeRequest;
import app.requests.BillPaymentDetailsRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class to display the iPay summary screen.
 */
public class BillPayIpayFragment extends AbstractHistoryFragment {

    public static final String TAG = BillPayIpayFragment.class.getCanonicalName();

    /**
     * Both adapters are created in initTabs and then read by initData, refreshData and
     * loadIfReady, so initTabs must run before any of those.
     */
    public PayeeHistoryAdapter payeeAdapter;
    public PaymentHistoryAdapter transferAdapter;
    /**
     * Each dialog is created in onStart; a menu action stores the selected payment or payee on it
     * with setItem, and the dialog's result listener reads it back with getItem.
     */
    public ConfirmDialog deleteSingleDialog;
    public ConfirmDialog deleteSeriesDialog;
    public ConfirmDialog deleteNextDialog;
    public ConfirmDialog deletePayeeDialog;
    /**
     * Created once in the constructor and shared by both large buttons; its context also resolves
     * the image resource strings they load.
     */
    public final ImageLoader buttonHelper;

    /**
     * Constructor
     */
    public BillPayIpayFragment() {
        super();
        DateFormatter.init();
        buttonHelper = new ImageLoader();
    }

    @Override
    public String getScreenName() {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlebillpay_txt);
    }

    @Override
    public void initTabs() {
        // payee list
        payeeAdapter = new PayeeHistoryAdapter(new ArrayList<>());
        // Builds the popup for one payee row; both items are added before menu.show() so the popup
        // opens complete.
        payeeAdapter.menuListener = (menu, from, position) -> {
            // view details
            menu.getMenu().add(
                    ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(menuitem -> {
                        // The payee is read from the list only when the item is picked, using the
                        // position captured when the menu was opened.
                        final BillPayIpayPayee payee = from.get(position);
                        Intent payeeIntent = new Intent(getActivity(), BillPayIpayReviewPayee.class);
                        payeeIntent.putExtra("com.dortevik.extra.PAYEE", payee);
                        // Request code 3 routes the activity's result to case 3 of
                        // onActivityResult, which handles result codes 2, 3 and 4.
                        startActivityForResult(payeeIntent, 3);

                        return true;

                    });

            // delete payee
            menu.getMenu().add(
                    ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(menuitem -> {
                        // Relies on onStart having already created deletePayeeDialog; its POSITIVE
                        // result then sends the delete request for this payee.
                        deletePayeeDialog.setItem(from.get(position));
                        deletePayeeDialog.show(getFragmentManager());

                        return true;

                    });

            menu.show();
        };
        // Tapping a payee row sends an UpdatePayeeRequest for it straight away, with no dialog in
        // between.
        payeeAdapter.clickListener = (from, position) -> {
            // send update request
            BillPayIpayPayee updatePayee = from.get(position);
            getCallManager().call(false, new UpdatePayeeRequest(updatePayee), false);
        };

        // payment list
        transferAdapter = new PaymentHistoryAdapter(new ArrayList<>());
        // Tapping a payment row sends a details request for it, the same request that the menu's
        // details item sends.
        transferAdapter.clickListener = (from, position) -> {
            // view payment details
            final BillPayment payment = from.get(position);
            getCallManager().executeCall(false, new BillPaymentDetailsRequest(payment), false);
        };
        transferAdapter.menuListener = (menu, from, position) -> {
            menu.getMenu().add(
                    ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(menuitem -> {
                        // send details request
                        final BillPayment payment = from.get(position);
                        getCallManager().executeCall(false, new BillPaymentDetailsRequest(payment), false);

                        return true;
                    });

            // The cancel item appears only for payments flagged cancelable; otherwise the menu
            // holds just the details item.
            if (from.get(position).cancelable) {
                menu.getMenu().add(ResourceResolver.instance
                                           .getTextValue(R.string.alias_history_item_action_cancel_payment_txt))
                        .setOnMenuItemClickListener(menuitem -> {
                            // Picks the dialog from two flags: recurring and nextPaymentDeletable
                            // gives the dialog that offers all or next only, recurring alone gives
                            // the series dialog, and a one-off payment gives the single dialog.
                            // For example, a recurring payment whose next occurrence cannot be
                            // deleted opens deleteSeriesDialog.
                            if (from.get(position).recurring && from.get(position).nextPaymentDeletable) {
                                // show a dialog to delete just the next occurrence, or the series
                                deleteNextDialog.setItem(from.get(position));
                                deleteNextDialog.show(getFragmentManager());

                            } else if (from.get(position).recurring) {
                                // show a dialog to delete just the entire series
                                deleteSeriesDialog.setItem(from.get(position));
                                deleteSeriesDialog.show(getFragmentManager());

                            } else {
                                // show a dialog to delete this single occurrence
                                deleteSingleDialog.setItem(from.get(position));
                                deleteSingleDialog.show(getFragmentManager());
                            }

                            return true;
                        });
            }

            menu.show();
        };
    }

    @Override
    public void initData() {
        // payee list
        TabEntry<BillPayIpayPayee> payeeTab = new TabEntry<>(
                ResourceResolver.instance.getTextValue(R.string.alias_sidebar_billpayipaybutton_manage_payee_txt),
                payeeAdapter);
        // Pulling to refresh on either tab sends the same LoadBillPayRequest through
        // openManagePayees.
        payeeTab.refreshListener = this::openManagePayees;
        tabs.add(payeeTab);

        // payment list
        TabEntry<BillPayment> paymentTab = new TabEntry<>(
                ResourceResolver.instance.getTextValue(R.string.alias_sidebar_billpaybutton_history_txt),
                transferAdapter);
        paymentTab.refreshListener = this::openManagePayees;
        tabs.add(paymentTab);
    }

    /**
     * Pushes the cached payment history and payees from the profile into the two adapters, then
     * ends any refresh indicator.
     */
    public void refreshData() {
        // payment list
        List<BillPayment> payments = App.sharedInstance.appConfig.profile.value.history;
        transferAdapter.setItems(payments);

        // payee list
        List<BillPayIpayPayee> payees = App.instance.appConfig.profile.value.payees;
        payeeAdapter.setItems(payees);
        stopRefreshing();
    }

    /**
     * Three outcomes: a stale profile triggers a new load request; otherwise the lists are
     * refreshed only once both adapters report loaded; if neither holds, nothing happens.
     */
    public void loadIfReady() {
        // load bill pay request, if needed
        if (App.instance.appConfig.profile.stale) {
            getCallManager().call(false, new LoadBillPayRequest(), false);

        } else if (payeeAdapter.isLoaded() && transferAdapter.isLoaded()) {
            refreshData();
        }
    }

    /**
     * Send a load bill pay request.
     */
    public void openManagePayees() {
        getCallManager().call(false, new LoadBillPayRequest(), false);
    }

    /**
     * Send a delete bill pay request.
     *
     * @param payment BillPayment selected.
     */
    public void openPayment(BillPayment payment) {
        // Sends the delete with flag false. The "next payment only" choice in onStart sends the
        // same request with true.
        getCallManager().call(false, new DeleteBillPayRequest(false, payment), false);
    }

    @Override
    public int getButtonLayoutOption() {
        return R.string.alias_background_billpayipay_button_img;
    }

    @Override
    public void hideSecondaryButton(ImageButton button) {
        // Sets the button's image, accessibility text and a click action that opens the payee
        // single sign-on web page.
        buttonHelper.loadImage(button, buttonHelper.context.getString(R.string.alias_add_new_billpayipayee_button_img));
        // accessibility
        button.setContentDescription(
                ResourceResolver.instance.getTextValue(R.string.alias_ipay_largebuttontwo_accessibility_txt));
        button.setOnClickListener(v -> {
            // payees are managed on the partner page (payees single sign-on)
            startActivity(SsoWebViewActivity.createTypeIntent(R.string.alias_ipay_largebuttontwo_accessibility_txt, "BILLPAY_PAYEES_SSO"));
        });
    }

    @Override
    public void hideImageButton(ImageButton button) {
        buttonHelper.loadImage(button, buttonHelper.context.getString(R.string.alias_add_new_billpayipay_button_img));
        // accessibility
        button.setContentDescription(
                ResourceResolver.instance.getTextValue(R.string.alias_ipay_largebuttonone_accessibility_txt));
        // The click runs two guards in turn: no accounts shows an eligibility snackbar, and no
        // payees shows a no-payees snackbar. Only when both lists are non-empty does it open
        // payment creation, with request code 1, which case 1 of onActivityResult handles.
        button.setOnClickListener(v -> {
            UiHelper.getInstanceOrDefault().trackEvent(2102);
            boolean accountEligible =
                    !App.instance.appConfig.profile.value.accounts.isEmpty();

            if (!accountEligible) {
                showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_billpay_erroraccounteligibility_txt));
                return;
            }

            // a payment needs at least one payee
            if (App.instance.appConfig.profile.value.payees.isEmpty()) {
                showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_billpay_errornopayees_txt));

            } else {
                startActivityForResult(new Intent(getActivity(), BillPayIpayCreatePayment.class), 1);
            }
        });
    }

    /**
     * Creates the four confirmation dialogs, each cancelable with button type 1 and registered
     * under its own tag. It then attaches their result listeners and finally calls loadIfReady, so
     * data loads only after the dialogs that menu actions need are in place.
     */
    @Override
    public void onStart() {
        super.onStart();
        // delete single alert dialog
        FragmentManager fragmentManager = getFragmentManager();
        ConfirmDialogBuilder singleBuilder = new ConfirmDialogBuilder();
        singleBuilder.cancelable = true;
        singleBuilder.buttonType = 1;
        DialogHelper.setLabels(singleBuilder, R.string.alias_billpayipay_dialog_delete_payment_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        deleteSingleDialog = ConfirmDialog.create(fragmentManager, "delete_single_dialog", singleBuilder);

        // delete series alert dialog
        fragmentManager = getFragmentManager();
        ConfirmDialogBuilder seriesBuilder = new ConfirmDialogBuilder();
        seriesBuilder.cancelable = true;
        seriesBuilder.buttonType = 1;
        DialogHelper.setLabels(seriesBuilder, R.string.alias_billpayipay_dialog_delete_entire_series_only_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        deleteSeriesDialog = ConfirmDialog.create(fragmentManager, "delete_series_dialog", seriesBuilder);

        // delete next payment only alert dialog
        fragmentManager = getFragmentManager();
        ConfirmDialogBuilder nextBuilder = new ConfirmDialogBuilder();
        nextBuilder.cancelable = true;
        nextBuilder.buttonType = 1;
        DialogHelper.setLabels(nextBuilder, R.string.alias_billpayipay_dialog_delete_next_payment_only_txt,
                R.string.alias_billpayipay_dialog_all_label_txt, R.string.alias_billpayipay_dialog_next_label_txt);
        deleteNextDialog = ConfirmDialog.create(fragmentManager, "delete_next_dialog", nextBuilder);

        // delete payee alert dialog
        fragmentManager = getFragmentManager();
        ConfirmDialogBuilder payeeBuilder = new ConfirmDialogBuilder();
        payeeBuilder.cancelable = true;
        payeeBuilder.buttonType = 1;
        DialogHelper.setLabels(payeeBuilder, R.string.alias_billpayipay_dialog_delete_payee_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        deletePayeeDialog = ConfirmDialog.create(fragmentManager, "delete_payee_dialog", payeeBuilder);

        // delete single payment alert dialog listener
        deleteSingleDialog.listenTo(this).onResult(resultId -> {
            BillPayment deletePayment = (BillPayment) deleteSingleDialog.getItem();

            switch (resultId) {
                case POSITIVE:
                    openPayment(deletePayment);
                    break;
            }

        });

        // delete series alert dialog listener
        deleteSeriesDialog.listenTo(this).onResult(resultId -> {
            BillPayment deletePayment = (BillPayment) deleteSeriesDialog.getItem();

            switch (resultId) {
                case POSITIVE:
                    openPayment(deletePayment);
                    break;
            }

        });

        // delete next series alert dialog listener
        deleteNextDialog.listenTo(this).onResult(resultId -> {
            BillPayment deletePayment = (BillPayment) deleteNextDialog.getItem();

            switch (resultId) {
                case POSITIVE:
                    openPayment(deletePayment);
                    break;
                case NEGATIVE:
                    // send delete request for the next payment only
                    getCallManager().call(false, new DeleteBillPayRequest(true, deletePayment), false);
                    break;
            }

        });

        // delete payee alert dialog listener
        deletePayeeDialog.listenTo(this).onResult(resultId -> {
            BillPayIpayPayee deletePayee = (BillPayIpayPayee) deletePayeeDialog.getItem();

            switch (resultId) {
                case POSITIVE:
                    // send delete request
                    getCallManager().executeCall(false, new DeletePayeeRequest2(deletePayee), false);
                    break;
            }

        });

        // Runs after the dialogs and listeners exist, so a reload triggered here cannot reach a
        // menu action before its dialog is built.
        loadIfReady();
    }

    @Override
    public void onCallStartedExtras(int request, int result, Bundle extras) {
        super.onCallStartedExtras(request, result, extras);

        // Stopped before the switch so any reply, including an unhandled request code, clears the
        // pull-to-refresh indicator.
        stopRefreshing();

        switch (request) {
            case 1:
                // Result 200 refreshes the lists from the profile and then tries to forward to the
                // bill pay channel; 201 shows the extras' text as a fatal error.
                if (result == 200) {
                    // data may have changed
                    refreshData();

                    // forward to bill pay, if possible
                    forwardToActivity(FeatureGroup.DepositChannel.BILL_PAY);

                } else if (result == 201) {
                    showFatalError(extras.getString(Intent.EXTRA_TEXT));
                }
                break;
            case 2:
                // A 200 reply must carry a payment in the extras; if it is null the method returns
                // without updating the list or opening any screen.
                if (result == 200) {
                    BillPayment payment = (BillPayment) extras.getSerializable(
                            "com.dortevik.intent.extra.PAYMENT");

                    // verify results as expected
                    if (payment == null) {
                        return;
                    }

                    List<BillPayment> payments =
                            App.sharedInstance.appConfig.profile.value.history;

                    // replace the old payment with the newly loaded one
                    for (BillPayment old : payments) {

                        // find old payment, we have a matching payment id?
                        if (payment.id.equals(old.id)) {
                            // grab offset, remove old item
                            int offset = payments.indexOf(old);
                            payments.remove(old);

                            // add new payment at the same offset, reload
                            payments.add(offset, payment);
                            refreshData();
                            break;
                        }
                    }

                    // open payment summary activity
                    Intent detailIntent = new Intent(getActivity(), BillPayIpayReviewPayment.class);
                    detailIntent.putExtra("com.dortevik.extra.PAYMENT", payment);
                    // Request code 2 routes the review screen's result to case 2 of
                    // onActivityResult.
                    startActivityForResult(detailIntent, 2);

                } else if (result == 201) {
                    showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                }
                break;
            // Request codes 5, 6, 7 and 10 share one handler: 200 shows the reply's text,
            // reloading first for every code except 6; 201 shows it as an error.
            case 5:
            case 6:
            case 7:
            case 10:
                // handle finish result by showing snackbar
                if (result == 200) {
                    // request 6 does not reload the data
                    if (request != 6) {
                        loadIfReady();
                    }
                    showSnackbar(extras.getString(Intent.EXTRA_TEXT));

                } else if (result == 201) {
                    showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent payload) {
        // Handles request codes 1, 2 and 3, which were passed to startActivityForResult in this
        // class, and hands any other code to the superclass.
        switch (requestCode) {
            case 1:

                // handle result by showing the snackbar message, reloading as needed
                if (resultCode == 1) {
                    String successMessage =
                            (String) payload.getSerializableExtra("com.dortevik.extra.RESULT_TEXT");
                    showSnackbar(successMessage);

                    // reload page
                    loadIfReady();
                }
                break;

            case 3:

                // Result codes 2 and 4 read the standard EXTRA_TEXT, while 3 reads RESULT_TEXT.
                // Code 2 reloads before showing the message and the others reload after it; any
                // other code does nothing.
                switch (resultCode) {
                    case 2:
                        // handle result by reloading and showing the message provided by the intent
                        loadIfReady();
                        String resultTextFinish = payload.getStringExtra(Intent.EXTRA_TEXT);
                        showSnackbar(resultTextFinish);
                        break;

                    case 3:
                        // handle result by showing the message provided by the intent and reloading
                        String resultTextFail = (String) payload.getSerializableExtra(
                                "com.dortevik.extra.RESULT_TEXT");
                        showSnackbar(resultTextFail);
                        loadIfReady();
                        break;

                    case 4:
                        // handle result by showing the message provided by the intent and reloading
                        String resultTextError = payload.getStringExtra(Intent.EXTRA_TEXT);
                        showSnackbar(resultTextError);
                        loadIfReady();
                        break;
                }
                break;

            case 2:
                // handle result by showing the snackbar message
                if (resultCode == 1) {
                    String resultText = (String) payload.getSerializableExtra(
                            "com.dortevik.extra.RESULT_TEXT");
                    showSnackbar(resultText);

                    // reload page
                    loadIfReady();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, payload);
                break;
        }

    }
}
