package app.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberCreatePayment;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberReviewPayment;
import com.dortevik.firstunited.R;

import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.image.ImageLoader;
import app.navigation.BaseActivity;
import app.transfer.adapter.TransferAdapter;
import app.ui.util.UiHelper;
import app.requests.P2pPaymentsRequest;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountFeature;
import app.core.data.model.BillPayState;
import app.data.feature.FeatureGroup;
import app.data.p2p.P2pPayment;
import app.data.p2p.P2pPayments;

import java.util.ArrayList;

/**
 * Implementation of PersonToPersonFragment class
 */
public class PersonToPersonFragment extends AbstractHistoryFragment {
    /**
     * Member Attributes
     */
    public final ImageLoader viewHelper = new ImageLoader();
    public TransferAdapter paymentAdapter;
    /**
     * This stays true from the moment a payments request is sent until the reply for request id 1
     * clears it, so repeated refreshes send only one request.
     */
    public boolean loadRequested;
    /**
     * Long.MIN_VALUE ensures the first state is applied, whatever its timestamp.
     */
    public long lastPaymentsTimestamp = Long.MIN_VALUE;
    /** The state last shown; a state object replaced by a newer load is shown again. */
    public BillPayState<P2pPayments> lastPaymentsState;

    /**
     * The canonical class name
     */
    public static final String TAG =
            PersonToPersonFragment.class.getCanonicalName();


    /*
     * (non-Javadoc)
     * @see app.history.AbstractHistoryFragment#getScreenName()
     */
    @Override
    public final String getScreenName() {

        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlep2p_txt);
    }

    /* (non-Javadoc)
     * @see app.history.AbstractHistoryFragment#initTabs()
     */
    @Override
    public void initTabs() {
        // initData wraps paymentAdapter in the activity tab, so it has to be created here first.
        paymentAdapter = new TransferAdapter(new ArrayList<>());

        // Add handler for item clicks
        paymentAdapter.clickListener = (items, index) -> {
            P2pPayment payment = items.get(index);
            Intent intent = new Intent(getActivity(), MemberToMemberReviewPayment.class);
            // The long-press "details" action below uses the same extra key.
            intent.putExtra("com.dortevik.extra.PAYMENT", payment);
            startActivity(intent);
        };

        // Add handler for long clicks
        paymentAdapter.menuBuilder = (popup, items, index) -> {
            popup.getMenu()
                    .add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        // The payment is looked up when the menu item is clicked, using the index
                        // captured when the popup was built.
                        P2pPayment p2Payment = items.get(index);
                        Intent intent = new Intent(getActivity(), MemberToMemberReviewPayment.class);
                        intent.putExtra("com.dortevik.extra.PAYMENT", p2Payment);
                        startActivity(intent);
                        return true;
                    });
            popup.show();
        };
    }

    /* (non-Javadoc)
     * @see app.history.AbstractHistoryFragment#initData()
     */
    @Override
    public void initData() {

        TabEntry activityTab = new TabEntry<>("activity", paymentAdapter);
        activityTab.refreshListener = this::onRefresh;
        tabs.add(activityTab);
    }

    /**
     * Load (or refresh) the list of payments from the responses data from server.
     */
    public final void loadPayments() {
        // Load if needed
        if (!loadRequested) {
            loadRequested = true;
            // If a request is already outstanding, this call does nothing.
            getCallManager().executeCall(false, new P2pPaymentsRequest(), false);
        }
    }

    /**
     * Show the list of payments.
     */
    public final void applyPayments(BillPayState<P2pPayments> state) {

        // Only a strictly newer state replaces the list. Equal or older timestamps are ignored, so
        // each onResume does not reset the adapter.
        if (state != null && state != lastPaymentsState) {
            paymentAdapter.setItems(state.value.payments);
            lastPaymentsState = state;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get the data state
        BillPayState<P2pPayments> state = App.sharedInstance.appConfig.currencies;

        // If needed, load the data
        if (state == null || state.stale) {
            // A state that needs loading triggers a request, and the list is filled when its reply
            // arrives. Otherwise the cached state is shown at once.
            loadPayments();
        } else {
            applyPayments(state);
        }
    }

    /*
     * (non-Javadoc)
     * @see app.history.AbstractHistoryFragment#hideImageButton(android.widget.ImageButton)
     */
    @Override
    public final void hideImageButton(ImageButton button) {

        // Set the button image
        viewHelper.loadImage(button, R.string.alias_p2p_makepaymentbutton_img);

        // Set the button's click listener
        button.setOnClickListener(v ->

                startPaymentActivity(createPaymentIntent())
        );
    }

    /**
     * Starts the activity for creating a payment, first making sure there is
     * at least one source account.
     *
     * @param intent The intent to launch
     */
    public final void startPaymentActivity(Intent intent) {

        // Log the event
        UiHelper.getLogSink().logEvent(1719);

        // Make sure there is at least one source account
        if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PERSON_TO_PERSON_FROM).isEmpty()) {
            // No eligible accounts, show an error
            showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_p2p_erroraccounteligibility_txt));
        } else {


            // Request code 1 is matched in onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    /*
     * (non-Javadoc)
     * @see app.history.AbstractHistoryFragment#onCallStartedExtras(int, int, android.os.Bundle)
     */
    @Override
    public void onCallStartedExtras(int requestId, int resultCode, final Bundle data) {
        super.onCallStartedExtras(requestId, resultCode, data);

        // Refreshing stops on every reply, whatever its request id.
        stopRefreshing();

        // Extract the message (may be null)
        String message = data.getString(Intent.EXTRA_TEXT);

        // Handle the result based on the request
        switch (requestId) {
            case 1:
                loadRequested = false;
                switch (resultCode) {
                    // On 200 the payments are applied before forwarding. A 201 shows a fatal
                    // error. Any other code only clears loadRequested.
                    case 200:
                        // Grab the payments
                        applyPayments(App.sharedInstance.appConfig.currencies);
                        // Navigate forward
                        forwardToActivity(FeatureGroup.DepositChannel.C2C);
                        break;

                    case 201:
                        showFatalError(message);
                        break;

                }
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see app.history.AbstractHistoryFragment#getButtonLayoutOption()
     */
    @Override
    public final int getButtonLayoutOption() {

        return R.string.alias_background_p2p_button_img;
    }

    /**
     * Creates the intent for sending a payment.
     * Subclasses should override this to create the appropriate intent instance.
     *
     * @return The initialized intent object
     */
    public Intent createPaymentIntent() {

        // Subclasses override this to target another payment screen.
        return new Intent(getActivity(), MemberToMemberCreatePayment.class);
    }

    /**
     * Handle refresh, refresh list of payments
     */
    public void onRefresh() {

        loadPayments();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The default branch comes first but still catches every code other than 1.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK, data must be non-null. The host activity must be a
                    // BaseActivity.
                    showSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));

                    ((BaseActivity) getActivity()).refreshSami();

                }
                break;
        }
    }
}
