/*
 * Shows scheduled transfers in a history tab, lets the user review, create or cancel them, and
 * reloads the list when calls or child screens report back. Items open the review activity with
 * code 2. The first button opens the create activity with code 1, after an account eligibility
 * check. OK results from either screen reload the list. Cancelling picks one of four confirm
 * dialogs, built and wired in onStart, based on the item's recurring flag and the roster's
 * next-occurrence and series settings. Call results return through onCallStartedExtras: code 1
 * fills the list, and code 3 shows the outcome and reloads.
 */
package app.transfer.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.app.transfer.standard.activity.TransferReviewActivity;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.image.ImageLoader;
import app.requests.DeleteFutureTransferRequest;
import app.requests.TransfersRequest;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import app.data.feature.FeatureGroup;
import app.ui.util.UiHelper;
import app.schedule.query.ScheduleDetails;
import app.transfer.scheduled.ScheduledTransferAdapter;
import app.core.data.store.DataStore;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog.DialogResult;
import app.dialog.ConfirmDialogBuilder;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.util.DialogHelper;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class TransferFragment extends AbstractHistoryFragment {

    public static final String TAG = TransferFragment.class.getCanonicalName();

    /**
     * Backs the activity tab. Created in initTabs and refilled from the data store's sorted
     * messages.
     */
    public ScheduledTransferAdapter adapter4;

    /**
     * All four cancel dialogs are recreated and rewired on every onStart. Each dialog holds the
     * item it was opened for through setItem, and its listener reads it back with getItem.
     */
    public ConfirmDialog cancelOneTimeDialog;

    public ConfirmDialog cancelRecurringDialog;

    public ConfirmDialog cancelSeriesDialog;

    public ConfirmDialog cancelNextInstanceDialog;

    /**
     * Result of checkTransferEligibility. The first button maps each value either to a snackbar or
     * to the create screen.
     */
    public enum TransferEligibility {
        TRANSFERS_UNSUPPORTED,
        INSUFFICIENT_ELIGIBLE_ACCOUNTS,
        TRANSFERS_ELIGIBLE
    }

    @Override
    public final String getScreenName() {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitletransfers_txt);
    }

    @Override
    public void initTabs() {

        // Starts empty. refreshAccounts or a code 1 call result fills it.
        adapter4 = new ScheduledTransferAdapter(new ArrayList<ScheduleDetails>());

        // Transfers can be reviewed
        adapter4.itemClickListener = (items, position) -> {

            final ScheduleDetails item = items.get(position);

            Intent intent = new Intent(getActivity(), TransferReviewActivity.class);
            intent.putExtra("com.dortevik.extra.TRANSFER", item);
            startActivityForResult(intent, 2);
        };

        // Transfers can be cancelled
        adapter4.itemMenuBuilder = (popupMenu, items, position) -> {

            MenuItem detailsItem = popupMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt));
            detailsItem.setOnMenuItemClickListener(menuItem -> {

                final ScheduleDetails item = items.get(position);

                Intent intent = new Intent(getActivity(), TransferReviewActivity.class);
                intent.putExtra("com.dortevik.extra.TRANSFER", item);
                startActivityForResult(intent, 2);

                return true;
            });

            // Only pending transfers can be cancelled
            if (items.get(position).pending && (!items.get(position).recurring || App.sharedInstance.appConfig.serviceRoster.value.isNextOccurrence() || App.sharedInstance.appConfig.serviceRoster.value.isSeries())) {
                MenuItem cancelItem = popupMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_cancel_transfer_txt));
                cancelItem.setOnMenuItemClickListener((menuItem -> {

                    UiHelper.getLogSink().logEvent(1165);
                    ConfirmDialog cancelDialog;

                    // Choose cancel dialog based on recurring status of selection
                    if (items.get(position).recurring) {
                        if (App.sharedInstance.appConfig.serviceRoster.value.isNextOccurrence() && App.sharedInstance.appConfig.serviceRoster.value.isSeries()) {
                            cancelDialog = cancelRecurringDialog;
                        } else if (App.sharedInstance.appConfig.serviceRoster.value.isNextOccurrence()) {
                            cancelDialog = cancelNextInstanceDialog;
                        } else {
                            cancelDialog = cancelSeriesDialog;
                        }
                    } else {
                        cancelDialog = cancelOneTimeDialog;
                    }

                    // Stored on the dialog so that its result listener from onStart can read the
                    // item back.
                    cancelDialog.setItem(items.get(position));
                    // The dialogs exist only after onStart has run.
                    cancelDialog.show(getFragmentManager());

                    return true;
                }));
            }

            popupMenu.show();

        };

    }

    @Override
    public void initData() {

        // Only one tab is added here. SmartTransferFragment overrides this method and adds a
        // second.
        final TabEntry<ScheduleDetails> newTransfers = new TabEntry<>("activity", adapter4);
        newTransfers.refreshListener = () -> loadTransfers();
        tabs.add(newTransfers);

    }

    public final void loadTransfers() {
        // Unlike loadSmartTransfers, this has no in-flight guard, so every call issues a new
        // request.
        getCallManager().executeCall(false, new TransfersRequest(), false);
    }

    /******** Transfer Deletion Dialogs ********/

    public final void cancelTransfer(final ScheduleDetails item, final boolean deleteSeries) {
        // The listeners pass true for one-time and series cancels, and false for cancels of a
        // single occurrence. The request is built from item.fromAccount.
        getCallManager().executeCall(false, new DeleteFutureTransferRequest(item.fromAccount, deleteSeries), false);
    }

    @Override
    public void onStart() {

        super.onStart();

        // Dispatches to the overriding refreshAccounts when this is a SmartTransferFragment, so
        // both tabs are refreshed on start.
        refreshAccounts(App.sharedInstance.appConfig);

        final FragmentManager fm = getFragmentManager();

        final ConfirmDialogBuilder d1 = new ConfirmDialogBuilder();
        {
            d1.cancelable = true;

            DialogHelper.configureDialog(d1,
                    R.string.alias_dashboard_usermsgtitlecanceltransfer_txt,
                    R.string.alias_global_usermsgbuttonconfirm_txt,
                    R.string.alias_global_usermsgbuttoncancel_txt);
        }
        // Each dialog gets its own fragment manager tag, so the four can be told apart.
        cancelOneTimeDialog = ConfirmDialog.create(fm, "confirm_delete_one_time", d1);

        final ConfirmDialogBuilder d2 = new ConfirmDialogBuilder();
        {
            d2.cancelable = true;
            d2.setTitle(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_txt);
            d2.setSpecificOccurrenceLabel(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_specificOccurencetxt);
            d2.setDismissLabel(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_dissmissDialogue_txt);
            d2.setAllFutureLabel(R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_allfuturetransfer_txt);
        }
        cancelRecurringDialog = ConfirmDialog.create(fm, "confirm_delete_recurring", d2);

        final ConfirmDialogBuilder d3 = new ConfirmDialogBuilder();
        {
            d3.cancelable = true;

            DialogHelper.configureDialog(d3,
                    R.string.alias_io_form_cancel_entire_series_dialog_message_txt,
                    R.string.alias_global_usermsgbuttonconfirm_txt,
                    R.string.alias_global_usermsgbuttoncancel_txt);
        }
        cancelSeriesDialog = ConfirmDialog.create(fm, "confirm_delete_series", d3);

        final ConfirmDialogBuilder d4 = new ConfirmDialogBuilder();
        {
            d4.cancelable = true;

            DialogHelper.configureDialog(d4,
                    R.string.alias_io_form_cancel_next_instance_dialog_message_txt,
                    R.string.alias_global_usermsgbuttonconfirm_txt,
                    R.string.alias_global_usermsgbuttoncancel_txt);
        }
        cancelNextInstanceDialog = ConfirmDialog.create(fm, "confirm_delete_next_instance", d4);

        // These listeners read the item back from their own dialog field, so they act on whatever
        // item was set when that dialog was shown.
        Action1<DialogResult> handleCancelOneTime = (result) -> {

            final ScheduleDetails item = (ScheduleDetails) cancelOneTimeDialog.getItem();

            switch (result) {
            case POSITIVE:
                cancelTransfer(
                        item,
                        true);
                break;
            default:
                break;
            }

        };

        Action1<DialogResult> handleCancelRecurring = (result) -> {

            final ScheduleDetails item = (ScheduleDetails) cancelRecurringDialog.getItem();

            boolean deleteSeries = true;

            // Switches on the ordinal. Ordinal 0 clears deleteSeries and falls through to the call
            // in case 2, where ordinal 2 keeps it true. Example: ordinal 0 gives
            // cancelTransfer(item, false), and ordinal 2 gives cancelTransfer(item, true). Any
            // other ordinal cancels nothing.
            switch (result.ordinal()) {
            case 0:
                // Specific occurrence only
                deleteSeries = false;
            // Case 0 has no break, so both choices share this single call.
            case 2:
                // All future transfers
                cancelTransfer(
                        item,
                        deleteSeries);
                break;
            default:
                break;
            }

        };
        Action1<DialogResult> handleCancelSeries = (result) -> {

            final ScheduleDetails item = (ScheduleDetails) cancelSeriesDialog.getItem();

            switch (result) {
            case POSITIVE:
                cancelTransfer(
                        item,
                        true);
                break;
            default:
                break;
            }

        };

        Action1<DialogResult> handleCancelNextInstance = (result) -> {

            final ScheduleDetails item = (ScheduleDetails) cancelNextInstanceDialog.getItem();

            switch (result) {

            case POSITIVE:
                cancelTransfer(item, false);
                break;
            default:
                break;
            }
        };

        // Listeners are attached on every start, together with the freshly created dialogs.
        cancelOneTimeDialog.attachTo(this).addResultListener(handleCancelOneTime);
        cancelRecurringDialog.attachTo(this).addResultListener(handleCancelRecurring);
        cancelSeriesDialog.attachTo(this).addResultListener(handleCancelSeries);
        cancelNextInstanceDialog.attachTo(this).addResultListener(handleCancelNextInstance);
    }

    public void refreshAccounts(DataStore dataStore) {

        // A stale roster triggers a reload. Otherwise the adapter is refilled from the store only
        // when it reports that it needs a refresh.
        if (dataStore.serviceRoster.stale) {
            loadTransfers();
        }

        else if (adapter4.needsRefresh()) {
            adapter4.setItems(dataStore.getSortedMessages());
        }

    }

    /**
     * Needs at least one from account and one to account, and a single from account that equals
     * the single to account is not enough. Without the extra check, that is all. With it, some
     * from and to pair must share a type and differ in account number. Example: from [checking 1]
     * and to [checking 1, savings 2] passes the first test. Under the check, however, the only
     * same-type pair shares number 1, so the result is INSUFFICIENT_ELIGIBLE_ACCOUNTS.
     */
    public final TransferEligibility checkTransferEligibility(boolean checkSeparateCustomerNumbers) {

        final List<AccountDetails2> fromAccounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.TRANSFER_FROM);
        final List<AccountDetails2> toAccounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.TRANSFER_TO);

        if (fromAccounts.isEmpty() || toAccounts.isEmpty()) {
            return TransferEligibility.TRANSFERS_UNSUPPORTED;
        }
        else if (fromAccounts.size() == 1 && toAccounts.size() == 1 && fromAccounts.get(0).equals(toAccounts.get(0))) {
            return TransferEligibility.INSUFFICIENT_ELIGIBLE_ACCOUNTS;
        }

        if(!checkSeparateCustomerNumbers)
            return TransferEligibility.TRANSFERS_ELIGIBLE;

        for (final AccountDetails2 fromAccount : fromAccounts) {
            for (final AccountDetails2 toAccount : toAccounts) {
                if (fromAccount.type.equals(toAccount.type) && !fromAccount.accountNumber.equals(toAccount.accountNumber)) {
                    return TransferEligibility.TRANSFERS_ELIGIBLE;
                }
            }
        }

        return TransferEligibility.INSUFFICIENT_ELIGIBLE_ACCOUNTS;

    }

    @Override
    public int getButtonLayoutOption() {
        return R.string.alias_background_money_transfer_button_img;
    }

    @Override
    public final void hideImageButton(ImageButton buttonOne) {

        final ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadImage(buttonOne, R.string.alias_create_money_transfer_button_img);
        buttonOne.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_transfers_largebuttonone_accessibility_txt));

        buttonOne.setOnClickListener(v -> {

            UiHelper.getLogSink().logEvent(1164);

            TransferEligibility eligibility;
            // When the setting allows transfers across customers (it defaults to false when
            // absent), only the basic account check runs. Otherwise the stricter pair check runs
            // as well.
            if (ResourceResolver.instance.getBooleanOr(R.string.alias_are_transfersacrosscustomers_allowed, false))
            {
                eligibility = checkTransferEligibility(false);
            }
            else {
                eligibility = checkTransferEligibility(true);
            }

            switch (eligibility) {

            case TRANSFERS_UNSUPPORTED:
                showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_erroraccounteligibility_txt));
                break;

            case INSUFFICIENT_ELIGIBLE_ACCOUNTS:
                showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_errormultipleaccountsrequired_txt));
                break;

            case TRANSFERS_ELIGIBLE:
                startActivityForResult(new Intent(getActivity(), TransferCreateActivity.class), 1);
                break;

            }

        });

    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras) {

        super.onCallStartedExtras(requestCode, resultCode, extras);

        // Stops the refresh indicator for every call result, whatever its code.
        stopRefreshing();

        final String message = extras.getString(Intent.EXTRA_TEXT);

        // What call?
        switch (requestCode) {

        case 1:

            switch (resultCode) {

            // 200 refills the list from the sorted messages and forwards to the transfers channel,
            // and 201 is fatal. Any other result is ignored.
            case 200:

                adapter4.setItems(App.sharedInstance.appConfig.getSortedMessages());
                forwardToActivity(FeatureGroup.DepositChannel.TRANSFERS);
                break;

            case 201:
                showFatalError(message);
                break;

            }

            break;

            // On success, shows the call's message and reloads. On failure, shows an ordinary
            // error rather than a fatal one.
            case 3:

                switch (resultCode) {

                case 200:
                    showSnackbar(message);
                    loadTransfers();
                    break;

                case 201:
                    showErrorMessage(message);
                    break;

                }

                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

        case 1:
        case 2:

            switch (resultCode) {

            // Only RESULT_OK is acted on, so a cancelled child screen changes nothing.
            case Activity.RESULT_OK:

                final String message = data.getStringExtra(Intent.EXTRA_TEXT);

                showSnackbar(message);

                loadTransfers();
                // Also refreshes the hosting screen, which the smart transfer handler does not do.
                refreshActivity();

                break;

            }

            break;

        default:
            // Any other code goes to the parent history fragment.
            super.onActivityResult(requestCode, resultCode, data);
            break;

        }

    }

}
