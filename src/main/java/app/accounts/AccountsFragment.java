/*
 * Drives a two-tab list screen from App.sharedInstance.appConfig.payments. Each resume reads those
 * settings and reloads them when they are missing or stale. Each finished call or returning child
 * screen either redraws the adapters or starts a new load. Two separate code spaces meet here.
 * Activity request codes come back through onActivityResult. Call codes from the call manager
 * arrive in onCallStartedExtras, where result code 200 leads to an update and 201 to an error
 * message.
 */
package app.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.a2a.activity.AccountToAccountCreateExternalAccount;
import com.dortevik.app.a2a.activity.AccountToAccountCreateTransfer;
import com.dortevik.app.a2a.activity.AccountToAccountReviewTransfer;
import com.dortevik.firstunited.R;

import app.a2a.dialog.AccountActivateDialog;
import app.core.data.model.external.ExternalAccount;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.image.ImageLoader;
import app.requests.ActivateAccountRequest;
import app.requests.DeleteExternalAccountRequest;
import app.requests.TransfersRequest2;
import app.resources.ResourceResolver;
import app.transfers.list.PayeeAdapter;
import app.transfers.list.TransferAdapter;
import core.banking.data.model.transfers.Payee;
import core.model.transfers.TransferSettings;

import java.util.ArrayList;

/**
 * The account-to-account (A2A) screen: tab 0 lists the scheduled A2A transfers, tab 1 the
 * external accounts. Both come from {@link TransfersRequest2} (call 6), which stores them in
 * {@code appConfig.payments}. A tapped transfer opens its review (request 2); the primary button
 * creates a transfer (request 1), the secondary adds an external account (request 3). An external
 * account's action verifies it with its two trial deposits (call 1), its menu deletes it (call 2).
 */
public class AccountsFragment extends AbstractHistoryFragment {

    public static final String TAG = AccountsFragment.class.getCanonicalName();

    public TransferAdapter transfersAdapter;
    public PayeeAdapter accountsAdapter;
    public final ImageLoader imageHelper = new ImageLoader();

    @Override
    public String getScreenName() {
        return ResourceResolver.instance.getTextValue(R.string.alias_sidebar_a2abutton_txt);
    }

    @Override
    public void initTabs() {
        // Both adapters start empty; updateAdapters fills them once the stored settings are
        // available.
        transfersAdapter = new TransferAdapter(new ArrayList());
        accountsAdapter = new PayeeAdapter(new ArrayList());
        // The review screen receives the tapped item as a Serializable extra and answers under
        // request code 2.
        transfersAdapter.itemClickListener = (items, position) -> {
            Intent intent = new Intent(getActivity(), AccountToAccountReviewTransfer.class);
            intent.putExtra("com.dortevik.extra.TRANSFER", (java.io.Serializable) items.get(position));
            startActivityForResult(intent, 2);
        };
        accountsAdapter.actionListener = (items, position) -> {
            Payee account = (Payee) items.get(position);
            // The dialog opens only for an account that is activatable and whose status is not
            // "active" in any letter case. A tap on any other account does nothing.
            if (account.activatable && !account.status.equalsIgnoreCase("active")) {
                Bundle args = new Bundle();
                args.putString(AccountActivateDialog.ARG_ACCT_ID, account.accountNumber);
                // The listener travels inside the Bundle as a Serializable. The target fragment
                // set below is how it finds this screen again.
                args.putSerializable(AccountActivateDialog.ARG_LISTENER, new ActivateAccount());
                AccountActivateDialog dialog = new AccountActivateDialog();
                dialog.setArguments(args);
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "activate_account");
            }
        };
        // Each item menu gets one Delete entry. The delete call needs only the account's number,
        // routing number and type, which are copied into a new ExternalAccount.
        accountsAdapter.itemMenuBuilder = (popupMenu, items, position) -> popupMenu.getMenu()
                .add(ResourceResolver.instance.getTextValue(R.string.alias_global_delete_button_label_txt))
                .setOnMenuItemClickListener(item -> {
                    Payee account = (Payee) items.get(position);
                    ExternalAccount external = new ExternalAccount();
                    external.accountNumber = account.accountNumber;
                    external.routingNumber = account.routingNumber;
                    external.accountType = account.accountType;
                    getCallManager().execute(false, new DeleteExternalAccountRequest(external), false);
                    return true;
                });
    }

    /** Sends the two deposit amounts of the dialog's account from the screen that showed it. */
    public static final class ActivateAccount implements AccountActivateDialog.ActivateListener {
        /**
         * The dialog's target fragment, set when the dialog was shown, must be an
         * AccountsFragment. This class holds no fragment reference of its own.
         */
        @Override
        public void onAccountActivated(AccountActivateDialog dialog, String acctId, String amount1, String amount2) {
            ((AccountsFragment) dialog.getTargetFragment()).getCallManager()
                    .execute(false, new ActivateAccountRequest(acctId, amount1, amount2), false);
        }
    }

    @Override
    public void initData() {
        // Both tabs share one refresh listener, so pulling either tab reloads transfers and
        // accounts together.
        SwipeRefreshLayout.OnRefreshListener listener = this::reloadTransfers;
        TabEntry transfersTab = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_a2a_tab_transfers_txt), transfersAdapter);
        transfersTab.refreshListener = listener;
        tabs.add(transfersTab);
        TabEntry accountsTab = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_a2a_tab_accounts_txt), accountsAdapter);
        accountsTab.refreshListener = listener;
        tabs.add(accountsTab);
    }

    /** Fills both tabs from the stored A2A settings, or loads them when absent or stale. */
    public void refresh() {
        // A reload happens when no settings object exists, when it holds no value, or when it is
        // marked stale. Otherwise the stored lists are shown without a call.
        if (App.sharedInstance.appConfig.payments == null
                || App.sharedInstance.appConfig.payments.value == null
                || App.sharedInstance.appConfig.payments.stale) {
            reloadTransfers();
        } else {
            updateAdapters();
        }
    }

    public void reloadTransfers() {
        getCallManager().execute(false, new TransfersRequest2(), false);
    }

    public void updateAdapters() {
        // Expects payments and its value to be set, as refresh checks and as holds after a
        // successful call 6.
        TransferSettings settings = App.sharedInstance.appConfig.payments.value;
        transfersAdapter.setItems(settings.transfers);
        accountsAdapter.setItems(settings.externalAccounts);
    }

    @Override
    public void hideImageButton(ImageButton button) {
        // Sets up the create-transfer button: its image and description come from resources, and a
        // tap opens the transfer editor marked as new under request code 1.
        imageHelper.loadImage(button, imageHelper.context.getString(R.string.alias_a2a_add_transfer_button_img));
        button.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlea2a_createtransfer_txt));
        button.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AccountToAccountCreateTransfer.class);
            intent.putExtra("com.dortevik.extra.NEW_TRANSFER", true);
            startActivityForResult(intent, 1);
        });
    }

    @Override
    public void hideSecondaryButton(ImageButton button) {
        imageHelper.loadImage(button, imageHelper.context.getString(R.string.alias_a2a_add_account_button_img));
        button.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_a2a_user_msg_button_add_account));
        // Unlike the primary button, this one is made visible here. Its add-account screen answers
        // under request code 3.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), AccountToAccountCreateExternalAccount.class), 3));
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras) {
        super.onCallStartedExtras(requestCode, resultCode, extras);
        // Every finished call stops the refresh indicator and checks the session timeout, whatever
        // its code.
        stopRefreshing();
        checkSessionTimeout();
        // Call 6 is the transfers load: 200 redraws both tabs from the stored settings, and 201
        // shows the error text. Any other result code does nothing more.
        if (requestCode == 6) {
            if (resultCode == 200) {
                updateAdapters();
            } else if (resultCode == 201) {
                showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
            }
        } else if (requestCode == 1 || requestCode == 2) {
            // An external account verified (its message is shown) or deleted.
            if (resultCode == 200) {
                if (requestCode == 1) {
                    showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                }
                // A successful verify or delete reloads the lists so the changed account shows its
                // new state.
                reloadTransfers();
            } else if (resultCode == 201) {
                showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 to 3 belong to the three screens this fragment opens. For any result
        // code, including a cancel, a returned message is shown and the lists reload. Other codes
        // go to the base class.
        if (requestCode >= 1 && requestCode <= 3) {
            if (data != null && data.getStringExtra(Intent.EXTRA_TEXT) != null) {
                showSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));
            }
            reloadTransfers();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reruns refresh, so coming back to the screen shows the stored data or
        // reloads stale data.
        refresh();
    }
}
