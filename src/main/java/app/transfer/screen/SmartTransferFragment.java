/*
 * Adds a second tab of smart transfers to the transfer history screen, filled by a sweep-transfers
 * call and shown through adapter5. Tapping an item, or choosing details from its menu, opens the
 * review activity with request code 4. The second button opens the create activity with code 3. An
 * OK result from either screen reloads the smart list. Cancelling an item shows a confirm dialog,
 * and a positive answer issues a delete call. The pending flag allows only one sweep load at a
 * time, until a call result with code 4 clears it.
 */
package app.transfer.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.transfer.smart.activity.SmartTransferCreateActivity;
import com.dortevik.app.transfer.smart.activity.SmartTransferReviewActivity;
import com.dortevik.firstunited.R;

import app.image.ImageLoader;
import app.requests.DeleteSweepTransferRequest;
import app.requests.SweepTransfersRequest;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountFeature;
import app.schedule.entry.ScheduleBundle;
import app.schedule.entry.ScheduleEditModel;
import app.schedule.query.ScheduleDetails;
import app.ui.util.UiHelper;
import app.transfer.history.TransferHistoryAdapter;
import app.transfer.scheduled.ScheduledTransferAdapter;
import app.core.data.store.DataStore;
import app.dialog.ConfirmDialog.DialogResult;
import app.dialog.ConfirmDialogBuilder;
import app.ui.dialog.DialogLauncher;
import app.ui.dialog.DialogLauncherFactory;
import app.ui.dialog.DialogRouter;
import app.history.tab.TabEntry;
import app.util.DialogHelper;

import rx.functions.Action3;

import java.util.ArrayList;

public class SmartTransferFragment extends TransferFragment {

    /**
     * Set when a sweep call is issued and cleared only when a call result with request code 4
     * arrives. While it is true, loadSmartTransfers returns at once, so repeated refreshes cannot
     * stack up calls.
     */
    public boolean pending;

    /**
     * Created in initTabs, so refreshAccounts and onCallStartedExtras rely on initTabs having run
     * before them.
     */
    public TransferHistoryAdapter adapter5;

    /**
     * Assigned in onActivityCreated, so the cancel menu action works only after that point.
     */
    public DialogLauncher<SmartTransferDialog, SmartTransferFragment> confirmDialog;

    @Override
    public void initTabs() {

        // The parent builds adapter4, which initData below puts on the first tab.
        super.initTabs();

        // Starts empty. Items arrive through setItems once the service selection data has loaded.
        adapter5 = new TransferHistoryAdapter(new ArrayList<ScheduleEditModel>());
        adapter5.itemClickListener = (items, position) -> {

            final ScheduleEditModel item = items.get(position);

            Intent intent = new Intent(getActivity(), SmartTransferReviewActivity.class);
            intent.putExtra("com.dortevik.intent.extra.SMART_TRANSFER", item);
            // Request code 4 is handled by this class's onActivityResult, not by the parent, which
            // handles codes 1 and 2.
            startActivityForResult(intent, 4);
        };

        adapter5.itemMenuBuilder = (popupMenu, items, position)-> {

            MenuItem detailsItem = popupMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt));
            detailsItem.setOnMenuItemClickListener(menuItem -> {

                final ScheduleEditModel item = items.get(position);

                Intent intent = new Intent(getActivity(), SmartTransferReviewActivity.class);
                intent.putExtra("com.dortevik.intent.extra.SMART_TRANSFER", item);
                startActivityForResult(intent, 4);

                return true;
            });

            MenuItem cancelItem = popupMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_cancel_payment_txt));
            cancelItem.setOnMenuItemClickListener((menuItem -> {

                UiHelper.getLogSink().logEvent(2143);

                // The listener is a static class. It gets the fragment and the item through
                // DialogRouter.of when the dialog answers, so the dialog callback does not capture
                // this fragment.
                final Action3 listener = new ConfirmDeleteListener();
                // Taken when the menu action fires, so the dialog keeps this item even if the list
                // is refilled while the dialog is open.
                final Object item = items.get(position);

                confirmDialog.showDialog(
                        SmartTransferDialog.CONFIRM_DELETE,
                        (result, host) -> DialogRouter.of(listener, item, result, host));

                return true;
            }));

            popupMenu.show();

        };

    }

    @Override
    public void initData() {

        // super.initData is not called, so the activity tab is added here. The resulting order is
        // the activity tab first, then smart transfers.
        TabEntry<ScheduleDetails> userTransfers = new TabEntry<>("activity", adapter4);
        userTransfers.refreshListener = () -> loadTransfers();
        tabs.add(userTransfers);

        TabEntry<ScheduleEditModel> smartTransfers =
                new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_transfers_smart_transfers_tab_txt), adapter5);
        smartTransfers.refreshListener = () -> loadSmartTransfers();
        tabs.add(smartTransfers);

    }
    public final void loadSmartTransfers() {

        // A load is already in flight, and its result will refresh the list.
        if (pending)
            return;

        pending = true;

        // The result of this call returns later through onCallStartedExtras, where pending is
        // cleared.
        getCallManager().executeCall(false, new SweepTransfersRequest(), false);

    }

    /**
     * Shows the second button by setting it VISIBLE and makes it open smart transfer creation.
     */
    @Override
    public void hideSecondaryButton(ImageButton buttonTwo) {

        final ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadImage(buttonTwo, R.string.alias_transfers_create_smart_transfer_button_img);
        buttonTwo.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_transfers_largebuttontwo_accessibility_txt));

        buttonTwo.setVisibility(View.VISIBLE);

        buttonTwo.setOnClickListener(v -> {

            UiHelper.getLogSink().logEvent(2141);

            //Guard
            if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.SMART_TRANSFER).size() < 2) {
                showSnackbar(ResourceResolver.instance
                        .getTextValue(R.string.alias_smarttransfers_errormultipleaccountsrequired_txt));
                return;
            }

            final Intent intent = new Intent(getActivity(), SmartTransferCreateActivity.class);
            startActivityForResult(intent, 3);

        });

    }

    @Override
    public void refreshAccounts(DataStore dataStore) {

        // The parent reloads or rebinds the activity tab from serviceRoster. This method then does
        // the same for the smart tab from serviceSelection.
        super.refreshAccounts(dataStore);

        // Stale data triggers a reload, which is skipped if one is already pending. Otherwise the
        // adapter is refilled only when it reports that it needs a refresh.
        if (dataStore.serviceSelection.stale) {
            loadSmartTransfers();
        }

        else if (adapter5.needsRefresh()) {
            adapter5.setItems(App.sharedInstance.appConfig.serviceSelection.value.entries);
        }
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras) {

        // The parent handles call codes 1 and 3 and stops the refresh indicator, so only codes 5
        // and 4 are handled here.
        super.onCallStartedExtras(requestCode, resultCode, extras);

        final String message = extras.getString(Intent.EXTRA_TEXT);

        // What call?
        switch (requestCode) {

        case 5:

            switch (resultCode) {

            // For both codes, 200 takes the success path and 201 takes the failure path. Any other
            // result code is ignored.
            case 200:

                showSnackbar(message);
                loadSmartTransfers();
                break;

            case 201:
                showErrorMessage(message);
                break;

            }

            break;

        case 4:

            // Cleared before the result code is checked, so a failed sweep load still allows a
            // later reload.
            pending = false;

            switch (resultCode) {

            case 200:
                adapter5.setItems(App.sharedInstance.appConfig.serviceSelection.value.entries);
                break;

            case 201:
                // A failed sweep load is shown as fatal, unlike a failed code 5 call, which shows
                // an ordinary error.
                showFatalError(message);
                break;

            }

            break;

        }

    }

    /******** Transfer Deletion Dialog********/

    public static void cancelTransfer(final SmartTransferFragment self, final ScheduleEditModel item) {
        // Deletes by the item's scheduleId through the same call manager used for loads. The list
        // is not changed here.
        self.getCallManager().executeCall(false, new DeleteSweepTransferRequest(item.scheduleId), false);
    }

    /**
     * Static, so a dialog answer can be handled without a reference held from creation time. The
     * fragment and item arrive as plain objects and are cast here.
     */
    public static final class ConfirmDeleteListener implements Action3 {

        @Override
        public void call(Object resultObject, Object selfObject, Object itemObject) {
            DialogResult result = (DialogResult) resultObject;
            SmartTransferFragment self = (SmartTransferFragment) selfObject;
            ScheduleEditModel item = (ScheduleEditModel) itemObject;
            // Only a positive answer deletes. Any other result does nothing.
            switch (result) {
                case POSITIVE:
                    cancelTransfer(self, item);
                    break;
            }
        }

    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // From this point on, the cancel menu action can show dialogs.
        confirmDialog = DialogLauncherFactory.create(this);

    }

    /**
     * Dialog types this fragment can show through confirmDialog. Each constant builds its own
     * dialog configuration.
     */
    public enum SmartTransferDialog implements DialogRouter.DialogType {

        @SuppressWarnings("unused")
        CONFIRM_DELETE {

            @Override
            public ConfirmDialogBuilder getConfig() {

                final ConfirmDialogBuilder builder = new ConfirmDialogBuilder();

                // Cancelable, so the user can back out without choosing to delete.
                builder.cancelable = true;

                DialogHelper.configureDialog(builder,
                        R.string.alias_smarttransfers_confirm_delete_dialog_message_txt,
                        R.string.alias_global_usermsgbuttonconfirm_txt,
                        R.string.alias_global_usermsgbuttoncancel_txt);

                return builder;

            }

        };

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

        // Code 3 comes from the create screen and code 4 from the review screen. On OK, either one
        // shows the returned message and reloads smart transfers.
        case 3:
        case 4:

            switch (resultCode) {

            case Activity.RESULT_OK:

                // An OK result is expected to return an intent, and its EXTRA_TEXT becomes the
                // snackbar text.
                final String message = data.getStringExtra(Intent.EXTRA_TEXT);

                showSnackbar(message);

                loadSmartTransfers();

                break;

            }

            break;

        default:
            // Codes 1 and 2, from the standard transfer screens, are handled by the parent.
            super.onActivityResult(requestCode, resultCode, data);
            break;

        }

    }

}
