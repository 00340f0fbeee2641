/*
 * Shows bill-pay data in two tabs, payees and payment history, and handles creating, reviewing and
 * deleting payments and payees from those lists. Both lists are read from the shared cached
 * settings in App.sharedInstance.appConfig. initTabs builds the two adapters and their tap, select
 * and popup-menu handlers, and initData wraps the adapters in tabs whose refresh listeners call
 * fetchData. onStart builds the three confirmation dialogs, wires their results to delete
 * requests, then calls refreshLists, which refetches when the settings are marked stale and
 * otherwise shows the cached lists. Every confirmed delete sets that stale flag, so the next
 * refreshLists goes to the server instead of the cache.
 */
package app.core.screens.billpay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.raltevia.activity.RalteViaCreatePayment;
import com.dortevik.app.raltevia.activity.RalteViaReviewPayment;
import com.dortevik.firstunited.R;

import app.history.AbstractHistoryFragment;
import app.image.ImageLoader;
import app.payhistory.adapter.PayeeHistoryAdapter;
import app.payhistory.adapter.TransferHistoryAdapter;
import app.requests.AddPayeeTypeRequest;
import app.requests.BillPaymentsRequest;
import app.requests.DeleteBillPaymentRequest2;
import app.requests.DeletePayee;
import app.requests.ItemsRepository;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.util.DialogHelper;
import app.core.data.store.DataStore;
import app.data.feature.FeatureGroup;
import e.f.f.j.bills.BillPayInfo;
import e.f.f.j.bills.BillPayment;
import e.f.f.j.bills.Payee;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.history.tab.TabEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass of a tabbed item history fragment,
 * this class is responsible for:
 * - bill payments history
 * - creating payees and deleting payments/payees
 */

public class BillPayFragment extends AbstractHistoryFragment
{
    public static final String TAG = BillPayFragment.class.getCanonicalName();

    public PayeeHistoryAdapter payeesAdapter;
    public TransferHistoryAdapter historyAdapter;
    /**
     * These dialogs are built anew in onStart, and the menu handlers from initTabs read these
     * fields only when clicked, so a menu must not be used before onStart has run.
     */
    public ConfirmDialog deleteSingleDialog;
    public ConfirmDialog deleteNextDialog;
    public ConfirmDialog deletePayeeDialog;

    /**
     * Loads the images for the two action buttons and supplies the string resources that name
     * those images.
     */
    public final ImageLoader buttonHelper;

    public BillPayFragment()
    {
        buttonHelper = new ImageLoader();
    }

    @Override
    public String getScreenName()
    {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlebillpay_txt);
    }

    @Override
    public void initTabs()
    {
        // Starts empty; populateLists later fills it from the cached payees.
        payeesAdapter = new PayeeHistoryAdapter(new ArrayList<Payee>());
        // The payee menu has one delete item, which stores the chosen payee on the payee dialog as
        // its payload so the onStart result handler can read it back.
        payeesAdapter.menuListener = (v, items, pos) -> {
            PopupMenu menu = v;
            v.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_delete_payee_txt)).setOnMenuItemClickListener(i -> {
                deletePayeeDialog.setPayload(items.get(pos));
                deletePayeeDialog.show(getFragmentManager());
                return true;
            });
            menu.show();
        };
        // Tapping a payee runs an ItemsRepository call built from that payee, while selecting it
        // opens payment creation with that payee preset.
        payeesAdapter.clickListener = (items, pos) -> {
            Payee payee = items.get(pos);
            getCallManager().execute(false, new ItemsRepository(payee), false);
        };
        payeesAdapter.selectListener = (items, pos) -> startCreatePayment(items.get(pos));


        historyAdapter = new TransferHistoryAdapter(new ArrayList<>());
        historyAdapter.menuListener = (v, items, pos) -> {
            PopupMenu menu = v;
            menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(i -> {
                startReviewPayment(items.get(pos));
                return true;
            });
            // Cancel is offered only for pending payments. A recurring payment whose next payment
            // is deletable gets the two-choice next-or-all dialog, and every other pending payment
            // gets the plain confirm dialog.
            if (items.get(pos).pending)
            {
                menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_cancel_payment_txt)).setOnMenuItemClickListener(item -> {
                    BillPayment payment = items.get(pos);
                    if (payment.recurring && payment.nextPaymentDeletable)
                    {
                        // The payment is put into the dialog's arguments under the payload key
                        // before the dialog is shown.
                        deleteNextDialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", payment);
                        deleteNextDialog.show(getFragmentManager());
                    } else
                    {
                        deleteSingleDialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", payment);
                        deleteSingleDialog.show(getFragmentManager());
                    }
                    return true;
                });
            }

            menu.show();
        };
        historyAdapter.clickListener = (items, pos) -> startReviewPayment(items.get(pos));
    }

    @Override
    public void initData()
    {
        // Tabs are added in order, payees first and history second, and both refresh through the
        // same fetchData call.
        TabEntry payees = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payees_tab_title_txt), payeesAdapter);
        payees.refreshListener = this::fetchData;
        tabs.add(payees);

        TabEntry history = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_billpay_history_tab_title_txt), historyAdapter);
        history.refreshListener = this::fetchData;
        tabs.add(history);
    }

    public void populateLists()
    {
        // Reads only the cache and makes no network call, so the adapters show whatever the
        // settings currently hold.
        List<BillPayment> data = App.sharedInstance.appConfig.settings.value.billPayments;
        historyAdapter.setItems(data);

        List<Payee> payees = App.sharedInstance.appConfig.settings.value.payees;
        payeesAdapter.setItems(payees);
    }

    public void refreshLists()
    {

        // The flag is set after deletes and after a request-code-4 success; while it is set the
        // data is refetched, otherwise the cached lists are shown at once.
        final boolean needsRefresh = App.sharedInstance.appConfig.settings.stale;

        if (needsRefresh)
        {
            fetchData();
        } else if (!needsRefresh)
        {
            populateLists();
        }
    }

    public void fetchData()
    {
        // Sends a BillPaymentsRequest through the call manager; this method does not touch the
        // adapters itself.
        getCallManager().execute(false, new BillPaymentsRequest(), false);
    }


    @Override
    public int getButtonLayoutOption()
    {
        // Returns a string resource id, not a layout id.
        return R.string.alias_background_fullbill_pay_button_img;
    }

    @Override
    public void hideImageButton(ImageButton button)
    {
        // Sets up the main button: the add-payment image, its accessibility text, and a click that
        // opens payment creation with no preset payee.
        buttonHelper.loadImage(button, buttonHelper.resources.getString(R.string.alias_add_new_fullbill_pay_button_img));
        button.setContentDescription(ResourceResolver.instance.getTextValue(R.string
                .alias_raltevia_largebuttonone_accessibility_txt));

        button.setOnClickListener(i -> startCreatePayment((Payee) null));
    }

    @Override
    public void hideSecondaryButton(ImageButton button)
    {
        // Sets up the second button with the add-payee image and its accessibility text; a click
        // sends an AddPayeeTypeRequest of type "BILLPAY".
        buttonHelper.loadImage(button, buttonHelper.resources.getString(R.string.alias_add_new_fullbill_payee_button_img));
        button.setContentDescription(ResourceResolver.instance.getTextValue(R.string
                .alias_raltevia_largebuttontwo_accessibility_txt));

        button.setOnClickListener((item) -> getCallManager().execute(false, new AddPayeeTypeRequest("BILLPAY"), false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes 1 and 2 match the launches in startCreatePayment and startReviewPayment.
        // Only result code 1 shows the returned text and refreshes the lists; other result codes
        // are ignored, and other request codes go to the superclass.
        switch (requestCode)
        {

            case 1:
                if (resultCode == 1)
                {
                    showSnackbar((String) data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                    refreshLists();
                }
                break;

            case 2:
                if (resultCode == 1)
                {
                    showSnackbar((String) data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                    refreshLists();
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Each dialog gets its own tag and a builder that is cancelable and uses style 1.
        FragmentManager fm = getFragmentManager();
        ConfirmDialogBuilder deleteSingleBuilder = new ConfirmDialogBuilder();
        deleteSingleBuilder.cancelable = true;
        deleteSingleBuilder.style = 1;
        DialogHelper.setDialogTexts(deleteSingleBuilder, R.string.alias_raltevia_dialog_delete_payment_txt, R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        deleteSingleDialog = ConfirmDialog.newInstance(fm, "dialog_delete_single", deleteSingleBuilder);

        ConfirmDialogBuilder deleteNextBuilder = new ConfirmDialogBuilder();
        deleteNextBuilder.cancelable = true;
        deleteNextBuilder.style = 1;
        // Here the two buttons are labelled next and all rather than confirm and cancel.
        DialogHelper.setDialogTexts(deleteNextBuilder, R.string.alias_raltevia_dialog_delete_next_payment_only_txt, R.string.alias_raltevia_dialog_next_label_txt, R.string.alias_raltevia_dialog_all_label_txt);
        deleteNextDialog = ConfirmDialog.newInstance(fm, "dialog_delete_next", deleteNextBuilder);

        ConfirmDialogBuilder deletePayeeBuilder = new ConfirmDialogBuilder();
        deletePayeeBuilder.cancelable = true;
        deletePayeeBuilder.style = 1;
        DialogHelper.setDialogTexts(deletePayeeBuilder, R.string.alias_raltevia_dialog_delete_payee_txt, R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        deletePayeeDialog = ConfirmDialog.newInstance(fm, "dialog_delete_payee", deletePayeeBuilder);

        // Choice ordinal 0 sends the delete for the stored payment with the flag false; any other
        // choice does nothing.
        deleteSingleDialog.observeResult(this).onResult(choice -> {
            switch (choice.ordinal())
            {
                case 0:
                    BillPayment payment = (BillPayment) deleteSingleDialog.getPayload();
                    getCallManager().execute(false, new DeleteBillPaymentRequest2(payment.billPaymentId, false), false);
                    // Marks the cache stale so the next refreshLists refetches instead of showing
                    // the deleted payment.
                    App.sharedInstance.appConfig.settings.stale = true;
                    break;

                default:
                    break;
            }
        });

        // Ordinal 0 sends the delete with the flag true and ordinal 1 with the flag false, the
        // same flag the single-payment delete uses.
        deleteNextDialog.observeResult(this).onResult(choice -> {
            switch (choice.ordinal())
            {
                case 0:
                    BillPayment payment =
                            (BillPayment) deleteNextDialog.getPayload();
                    getCallManager().execute(false, new DeleteBillPaymentRequest2(payment.billPaymentId, true), false);
                    break;
                case 1:
                    payment = (BillPayment) deleteNextDialog.getPayload();
                    getCallManager().execute(false, new DeleteBillPaymentRequest2(payment.billPaymentId, false), false);
                    break;

                default:
                    // Returns early so that dismissing the dialog leaves the stale flag unchanged.
                    return;
            }
            App.sharedInstance.appConfig.settings.stale = true;
        });

        deletePayeeDialog.observeResult(this).onResult(choice -> {
            switch (choice.ordinal())
            {
                case 0:
                    Payee payee = (Payee) deletePayeeDialog.getPayload();

                    getCallManager().execute(false, new DeletePayee(payee), false);
                    App.sharedInstance.appConfig.settings.stale = true;
                    break;

                default:
                    break;
            }
        });

        // Runs after the dialogs are built, so the lists are shown or refetched on every start.
        refreshLists();
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras)
    {
        super.onCallStartedExtras(requestCode, resultCode, extras);

        // Ends the refresh indicator for every result, including request and result codes the
        // switch does not handle.
        stopRefreshing();
        switch (requestCode)
        {
            // A 200 result fills both lists from the cache and then forwards to the bill-pay
            // deposit channel; a 201 result shows a fatal error with the text from the extras.
            case 1:
                switch (resultCode)
                {
                    case 200:
                        populateLists();
                        forwardToActivity(FeatureGroup.DepositChannel.BILL_PAY);
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;

                }
                break;
            // A 200 result forces the stale flag before refreshLists, so this path always
            // refetches through fetchData.
            case 4:
                switch (resultCode)
                {
                    case 200:
                        checkSessionTimeout();
                        App.sharedInstance.appConfig.settings.stale = true;
                        refreshLists();
                        break;
                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Codes 3, 102 and 103 are handled the same way: on 200 the lists are refreshed,
            // refetching only if already stale, and a snackbar shows the message; on 201 an error
            // message is shown.
            case 3:
                switch (resultCode)
                {
                    case 200:
                        refreshLists();
                        showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                        break;

                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;

            case 102:
                switch (resultCode)
                {
                    case 200:
                        refreshLists();
                        showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                        break;

                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;

            case 103:
                switch (resultCode)
                {
                    case 200:
                        refreshLists();
                        showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                        break;

                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }

    }


    /**
     * Starts the create payment flow, optionally for the given payee
     */
    public final void startCreatePayment(Payee payee)
    {
        // Track the create payment action
        UiHelper.getInstanceOrDefault().trackEvent(1879);
        DataStore dataStore = App.sharedInstance.appConfig;
        // verify there are eligible accounts before creating a payment
        if (dataStore.settings.value.excludeAccounts(dataStore.getAll().value).isEmpty())
        {
            showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_billpay_erroraccounteligibility_txt));
        }
        // verify that the user has an existing payee
        else if (App.sharedInstance.appConfig.settings.value.payees.isEmpty())
        {
            showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_billpay_errornopayees_txt));
        }
        // forward the user to the payment creation page
        else
        {
            Intent intent = new Intent(getActivity(), RalteViaCreatePayment.class);
            // A null payee opens the creation screen without a preset payee.
            if (payee != null)
            {
                intent.putExtra("com.dortevik.extra.PAYEE", payee);
            }
            // Request code 1 routes the result to the first case in onActivityResult.
            startActivityForResult(intent, 1);
        }
    }


    /**
     * Launches the {@link RalteViaReviewPayment "Review Payment"} flow
     *
     * @param payment the payment to pass into the review flow.
     */
    public final void startReviewPayment(BillPayment payment)
    {
        // Launch billpay flow to view more info about a payment
        UiHelper.getInstanceOrDefault().trackEvent(1881);
        Intent intent = new Intent(getActivity(), RalteViaReviewPayment.class);
        intent.putExtra("com.dortevik.extra.PAYMENT", payment);
        // Request code 2 routes the result to the second case in onActivityResult.
        startActivityForResult(intent, 2);
    }

}
