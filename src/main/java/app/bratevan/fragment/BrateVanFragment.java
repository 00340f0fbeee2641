/*
 * Drives a person-to-person payments screen with two tabs, payees and history, filled from the
 * cached lists in App.sharedInstance.appConfig.offers. initTabs builds the adapters and their item
 * menus, initData wraps them in tabs, and onStart builds the three confirmation dialogs that those
 * menus and buttons use. A reload starts P2pPaymentsRequest2 and sets paymentPending.
 * onCallStartedExtras, or onCancelled with status 1, clears it, and onResume only reloads or
 * redraws while no reload is pending. Menu entries and the two header buttons open the create or
 * review activities with request code 103.
 */
package app.bratevan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.bratevan.activity.FullPersonToPersonCreatePaymentActivity;
import com.dortevik.app.bratevan.activity.FullPersonToPersonReviewPaymentActivity;
import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountFeature;
import app.data.feature.FeatureGroup;
import app.core.data.model.p2p.ParsedEntry;
import app.core.data.model.p2p.Payee;
import app.core.data.model.p2p.PayeeList;
import app.core.data.model.p2p.RecipientType;
import app.ui.util.UiHelper;
import app.p2p.list.PayeeAdapter;
import app.p2p.list.SendReceiveAdapter;
import app.p2p.list.TransferAdapter;
import app.navigation.BaseActivity;
import app.image.ImageLoader;
import app.requests.CancelP2pPaymentRequest;
import app.requests.DeleteP2pPayeeRequest2;
import app.requests.P2pPaymentsRequest2;
import app.resources.ResourceResolver;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;

import rx.functions.Action1;

import java.util.ArrayList;

public class BrateVanFragment extends AbstractHistoryFragment {

    public static final String TAG = BrateVanFragment.class.getCanonicalName();

    /**
     * Request code for the payment screens
     */
    private static final int CREATE_PAYMENT_CODE = 103;

    /**
     * Payee adapter
     */
    public PayeeAdapter payeeAdapter;

    /**
     * History adapter
     */
    public TransferAdapter historyAdapter;

    /**
     * Object for fetching images for ImageButtons
     */
    public final ImageLoader imageButtonHelper;

    /**
     * Dialog to confirm payment deletion
     */
    public ConfirmDialog paymentDeleteDialog;

    /**
     * Dialog to confirm payee deletion
     */
    public ConfirmDialog payeeDeleteDialog;

    /**
     * Indicates a payments refresh call is in progress
     */
    public boolean paymentPending;

    /**
     * Shown instead of the create screen when no account has the feature that the tapped button
     * checks. Built in onStart.
     */
    public ConfirmDialog eligibilityDialog;

    { imageButtonHelper = new ImageLoader(); }

    @Override
    public String getScreenName() {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlefullp2p_txt);
    }

    @Override
    public void initTabs() {
        ResourceResolver resolver = ResourceResolver.instance;

        // With the request feature flag on, history rows use SendReceiveAdapter, otherwise
        // TransferAdapter. Both start empty and only get items from refreshLists.
        historyAdapter = resolver.getBoolean2(R.string.alias_is_full_p2p_request_enabled) ? new SendReceiveAdapter(new ArrayList<>(0)) : new TransferAdapter(new ArrayList<>(0));

        // The listener gets the row's popup, the adapter's list and the tapped index. Each entry
        // reads list.get(i) when it is clicked, so it relies on the list still holding that index
        // at that moment.
        historyAdapter.menuListener = (menu, list, i) -> {
            menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(item -> {
                showReviewPayment(list.get(i));
                return true;
            });

            // Only payments flagged cancellable get the cancel entry. The entry stores the payment
            // as the dialog payload so that the result listener built in onStart can read it back
            // on confirm.
            if (list.get(i).cancellable) {
                menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_cancel_payment_txt)).setOnMenuItemClickListener(item -> {
                    // Only the confirmation dialog appears here. The cancel request itself is sent
                    // only on a positive dialog result.
                    UiHelper.getLogSink().logEvent(1818);
                    paymentDeleteDialog.setPayload(list.get(i));
                    paymentDeleteDialog.show(getFragmentManager());

                    return true;
                });
            }

            menu.show();
        };

        historyAdapter.itemClickListener = (list, i) -> showReviewPayment(list.get(i));

        payeeAdapter = new PayeeAdapter(new ArrayList(0));

        payeeAdapter.menuListener = (menu, list, i) -> {
            menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_delete_payee_txt)).setOnMenuItemClickListener(item -> {
                // The payee reaches the delete result listener as the dialog payload. Nothing is
                // removed until the user confirms.
                payeeDeleteDialog.setPayload(list.get(i));
                payeeDeleteDialog.show(getFragmentManager());

                return true;
            });

            // One listener serves both the send and receive entries, and the item id given below
            // becomes TRANSACTION_TYPE. For example, tapping the receive entry (id 1) opens the
            // create screen with this payee and type 1. Tapping send (id 0) passes type 0.
            MenuItem.OnMenuItemClickListener onMenuItemClickListener = item -> {
                int transactionType = item.getItemId();
                Payee payee = list.get(i);
                UiHelper.getLogSink().logEvent(1812);
                Intent intent = new Intent(getActivity(), FullPersonToPersonCreatePaymentActivity.class);
                intent.putExtra("com.dortevik.extra.PAYEE", payee);
                intent.putExtra("com.dortevik.extra.TRANSACTION_TYPE", transactionType);
                startActivityForResult(intent, CREATE_PAYMENT_CODE);
                return true;
            };

            menu.getMenu().add(0, 0, 0, ResourceResolver.instance.getTextValue(R.string.alias_full_p2p_transaction_type_dialog_send_txt)).setOnMenuItemClickListener(onMenuItemClickListener);

            // The receive entry is added only when the request feature flag is on, the same flag
            // that the secondary button checks.
            if (ResourceResolver.instance.getBoolean2(R.string.alias_is_full_p2p_request_enabled)) {
                menu.getMenu().add(0, 1, 0, ResourceResolver.instance.getTextValue(R.string.alias_full_p2p_transaction_type_dialog_receive_txt)).setOnMenuItemClickListener(onMenuItemClickListener);
            }

            menu.show();
        };
    }

    @Override
    public void initData() {
        ResourceResolver resolver = ResourceResolver.instance;

        // Reads both adapters, so initTabs must have assigned them first. The payee tab is added
        // before the history tab, so payees come first in tabs.
        TabEntry<PayeeAdapter> payeeTab = new TabEntry(resolver.getTextValue(R.string.alias_bratevan_filterpayeesbutton_txt), payeeAdapter);

        tabs.add(payeeTab);

        // Both tabs route their refresh to the same method, which marks paymentPending and starts
        // P2pPaymentsRequest2.
        payeeTab.refreshListener = this::showCreatePaymentScreen;

        TabEntry<TransferAdapter> historyTab = new TabEntry(resolver.getTextValue(R.string.alias_bratevan_filterhistorybutton_txt), historyAdapter);

        tabs.add(historyTab);

        historyTab.refreshListener = this::showCreatePaymentScreen;
    }

    /**
     * Replaces both adapters' items with the cached payments and payees. It fetches nothing, so
     * the current cache contents show until a reload completes.
     */
    public void refreshLists() {
        // Load data into adapters
        historyAdapter.setItems(App.sharedInstance.appConfig.offers.value.payments);
        payeeAdapter.setItems(App.sharedInstance.appConfig.offers.value.payees);
    }

    /**
     * Sets paymentPending before starting the request, so a resume during the call skips
     * onResume's own reload and redraw.
     */
    public void showCreatePaymentScreen() {
        paymentPending = true;
        getCallManager().executeCall(false, new P2pPaymentsRequest2(), false);
    }

    /**
     * Configures the primary header button: it loads the create image, sets its accessibility text
     * and opens the create screen with TRANSACTION_TYPE 0.
     */
    @Override
    public void hideImageButton(ImageButton imageButton) {
        ResourceResolver resolver = ResourceResolver.instance;

        imageButtonHelper.loadImage(imageButton, R.string.alias_bratevan_createbutton_img);

        imageButton.setContentDescription(resolver.getTextValue(R.string.alias_bratevan_largebuttonone_accessibility_txt));

        imageButton.setOnClickListener(v -> {
            UiHelper.getLogSink().logEvent(1813);

            // Check to see if any account is eligible
            if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PERSON_TO_PERSON_FROM).isEmpty()) {
                // If no account has PERSON_TO_PERSON_FROM, only the eligibility dialog is shown
                // and no activity starts.
                eligibilityDialog.show(getFragmentManager());
            } else {
                Intent intent = new Intent(getActivity(), FullPersonToPersonCreatePaymentActivity.class);
                // Unlike the payee menu, no payee extra is added, so the create screen opens with
                // only the transaction type.
                intent.putExtra("com.dortevik.extra.TRANSACTION_TYPE", 0);
                startActivityForResult(intent, CREATE_PAYMENT_CODE);
            }
        });
    }

    /**
     * Configures the secondary button only when the request flag is on. It checks
     * PERSON_TO_PERSON_TO rather than FROM and passes TRANSACTION_TYPE 1. With the flag off, the
     * button is hidden with GONE and gets no listener.
     */
    @Override
    public void hideSecondaryButton(ImageButton imageButton) {
        ResourceResolver resolver = ResourceResolver.instance;

        if (resolver.getBoolean2(R.string.alias_is_full_p2p_request_enabled)) {
            imageButtonHelper.loadImage(imageButton, R.string.alias_bratevan_requestbutton_img);

            imageButton.setContentDescription(resolver.getTextValue(R.string.alias_bratevan_largebuttontwo_accessibility_txt));

            imageButton.setOnClickListener(v -> {
                UiHelper.getLogSink().logEvent(3000);

                // Check to see if any account is eligible
                if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PERSON_TO_PERSON_TO).isEmpty()) {
                    eligibilityDialog.show(getFragmentManager());
                } else {
                    Intent intent = new Intent(getActivity(), FullPersonToPersonCreatePaymentActivity.class);
                    intent.putExtra("com.dortevik.extra.TRANSACTION_TYPE", 1);
                    startActivityForResult(intent, CREATE_PAYMENT_CODE);
                }
            });
        } else {
            imageButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a reload is pending nothing happens. Otherwise a stale cache leads to
        // forwardErrorCode(104) and a new reload, and a current cache is just drawn into the
        // adapters.
        if (!paymentPending) {

            if (App.sharedInstance.appConfig.offers.stale) {
                forwardErrorCode(104);

                showCreatePaymentScreen();
            } else if (!App.sharedInstance.appConfig.offers.stale) {
                refreshLists();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilds all three dialogs and reattaches their result listeners on every start. The
        // dialog fields used by menus and buttons are only set once the first onStart has run.
        FragmentManager fragmentManager = getFragmentManager();

        ConfirmDialogBuilder paymentDeleteBuilder = new ConfirmDialogBuilder();
        paymentDeleteBuilder.style = 1;
        // Neither delete confirmation can be dismissed without choosing a button. The eligibility
        // notice further down can be dismissed and has only an acknowledge button.
        paymentDeleteBuilder.cancelable = false;
        paymentDeleteBuilder.setMessageById(R.string.alias_bratevan_usrmsgconfirmcancel_txt);
        paymentDeleteBuilder.setPositiveButtonById(R.string.alias_global_usermsgbuttonconfirm_txt);
        paymentDeleteBuilder.setNegativeButtonById(R.string.alias_global_usermsgbuttoncancel_txt);
        paymentDeleteDialog = ConfirmDialog.create(fragmentManager, "payment_delete_confirm", paymentDeleteBuilder);

        FragmentManager payeeFragmentManager = getFragmentManager();
        ConfirmDialogBuilder payeeDeleteBuilder = new ConfirmDialogBuilder();
        payeeDeleteBuilder.style = 1;
        payeeDeleteBuilder.cancelable = false;
        payeeDeleteBuilder.setMessageById(R.string.alias_full_p2p_user_msg_confirm_delete_payee_txt);
        payeeDeleteBuilder.setPositiveButtonById(R.string.alias_global_usermsgbuttonconfirm_txt);
        payeeDeleteBuilder.setNegativeButtonById(R.string.alias_global_usermsgbuttoncancel_txt);
        payeeDeleteDialog = ConfirmDialog.create(payeeFragmentManager, "payee_delete_confirm", payeeDeleteBuilder);

        FragmentManager eligibilityFragmentManager = getFragmentManager();
        ConfirmDialogBuilder eligibilityBuilder = new ConfirmDialogBuilder();
        eligibilityBuilder.style = 1;
        eligibilityBuilder.cancelable = true;
        eligibilityBuilder.setMessageById(R.string.alias_bratevan_erroraccounteligibility_txt);
        eligibilityBuilder.setPositiveButtonById(R.string.alias_global_usermsgbuttonacknowledge_txt);
        eligibilityDialog = ConfirmDialog.create(eligibilityFragmentManager, "account_eligibility_dialog", eligibilityBuilder);

        Action1<ConfirmDialog.DialogResult> paymentDeleteResultListener = result -> {
            switch (result) {
                case POSITIVE:
                    // The history menu set this payload just before showing the dialog. The cast
                    // assumes it is a ParsedEntry.
                    ParsedEntry payment = (ParsedEntry) paymentDeleteDialog.getPayload();
                    getCallManager().executeCall(false, new CancelP2pPaymentRequest(payment), false);
                    break;

                // Declining leaves the payment untouched and sends no request.
                case NEGATIVE:
                case NEUTRAL:
                    //no-op
            }
        };

        paymentDeleteDialog.attach(this).setResultListener(paymentDeleteResultListener);

        Action1<ConfirmDialog.DialogResult> payeeDeleteResultListener = result -> {
            switch (result) {
                case POSITIVE:
                    Payee payee2 = (Payee)payeeDeleteDialog.getPayload();
                    // The payee leaves the shared cached list before the delete call is sent, so
                    // the cache lacks it while the request runs. remove(Object) matches by equals
                    // and leaves the list unchanged when nothing matches.
                    App.sharedInstance.appConfig.offers.value.payees.remove(payee2);
                    getCallManager().executeCall(false, new DeleteP2pPayeeRequest2(payee2), false);
                    break;

                case NEGATIVE:
                case NEUTRAL:
                    //no-op
            }
        };

        payeeDeleteDialog.attach(this).setResultListener(payeeDeleteResultListener);

        // Sets display labels on the RecipientType enum constants, which every user of the enum
        // sees. Only EMAIL and PHONE get a label here; any other constant keeps its current one.
        for (RecipientType recipientType : RecipientType.values()) {
            switch (recipientType) {
                case EMAIL:
                    recipientType.label = ResourceResolver.instance.getTextValue(R.string.alias_bratevan_transfermethodemail_txt);
                    break;

                case PHONE:
                    recipientType.label = ResourceResolver.instance.getTextValue(R.string.alias_bratevan_transfermethodphone_txt);
                    break;
            }
        }
    }

    /**
     * Every result first stops the refresh indicator and clears paymentPending, whatever the call
     * type, so a later onResume may reload or redraw again.
     */
    @Override
    public void onCallStartedExtras(int callType, int resultCode, Bundle data) {
        super.onCallStartedExtras(callType, resultCode, data);

        stopRefreshing();
        paymentPending = false;

        switch (callType) {
            // For call type 1, code 200 draws the cached lists and forwards to the FULL_P2P
            // deposit channel. Code 201 shows the returned text as a fatal error, and other codes
            // do nothing.
            case 1:
                switch (resultCode) {
                    case 200:
                        // Load data into adapters
                        refreshLists();

                        forwardToActivity(FeatureGroup.DepositChannel.FULL_P2P);
                        break;
                    case 201:
                        showFatalError(data.getString("android.intent.extra.TEXT"));
                        break;
                }
                break;

            // For call types 3 and 4, code 200 shows the returned text and reloads the lists. On
            // 201, type 3 shows an error dialog and type 4 an error message and reloads the lists.
            case 3:
                switch (resultCode) {
                    case 200:
                        showSnackbar(data.getString("android.intent.extra.TEXT"));

                        // Reload lists
                        forwardErrorCode(104);
                        showCreatePaymentScreen();
                        break;
                    // The cast needs the host activity to be a BaseActivity. Intent.EXTRA_TEXT is
                    // the same key as the literal string read elsewhere in this method.
                    case 201:
                        (((BaseActivity) getActivity())).showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;

            case 4:
                switch (resultCode) {
                    case 200:
                        showSnackbar(data.getString("android.intent.extra.TEXT"));

                        //Reload lists
                        forwardErrorCode(104);
                        showCreatePaymentScreen();
                        break;
                    case 201:
                        showErrorMessage(data.getString("android.intent.extra.TEXT"));

                        // Reload lists
                        forwardErrorCode(104);
                        showCreatePaymentScreen();
                        break;
                }
                break;
        }
    }

    /**
     * Returns a string alias id that names the button background image, not a layout resource id.
     */
    @Override
    public int getButtonLayoutOption() {
        return R.string.alias_background_full_p2p_button_img;
    }

    /**
     * Brings up the {@link FullPersonToPersonReviewPaymentActivity} to review payment details
     *
     * @param item The {@link ParsedEntry} to pass to the Activity
     */
    public final void showReviewPayment(ParsedEntry item) {
        UiHelper.getLogSink().logEvent(1810);

        // The whole entry goes into the Intent, so ParsedEntry must be a type putExtra accepts,
        // such as Parcelable or Serializable.
        Intent intent = new Intent(getActivity(), FullPersonToPersonReviewPaymentActivity.class);
        intent.putExtra("com.dortevik.intent.extra.payment", item);

        startActivityForResult(intent, CREATE_PAYMENT_CODE);
    }

    @Override
    public void onCancelled(int statusCode) {
        // Only status 1 clears paymentPending. Any other status leaves it set, so onResume keeps
        // skipping until a call result arrives.
        if (statusCode == 1) {
            paymentPending = false;
            return;
        }
    }
}
