/*
 * Shows a searchable list of payees, each with a dropdown menu for details, paying and favoriting,
 * and starts the payment flow for the chosen one. initTabs builds the adapter, initData wraps it
 * in the single tab, and onResume either rebinds a saved StatementPreferences or creates an empty
 * one and calls loadMerchants. Server responses come back through onCallStartedExtras, where a
 * successful load swaps merchantState for the shared App status store and a successful favorite
 * change reloads the list. merchantState is written to the saved-instance bundle and read back in
 * onViewStateRestored, so a recreated fragment rebinds it without a new load.
 */
package com.dortevik.app.ralrovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.dortevik.App;
import com.dortevik.app.ralrovel.activity.RalroVelCreatePayment;
import com.dortevik.app.ralrovel.activity.RalroVelCreateUserInfo;
import com.dortevik.firstunited.R;

import e.f.f.j.address.Address2;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementPreferences;
import app.requests.FavoriteRequest;
import app.requests.LoadPayees;
import app.resources.ResourceResolver;
import ralrovel.ui.MerchantDetailsFragment;
import core.app.ui.moxpay.filter.MerchantFilter;
import core.app.ui.moxpay.list.MerchantAdapter;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;

import java.util.ArrayList;

/**
 * The Merchant's fragment displays a list of all the merchants (Payees) and allows the user to choose a merchant and add a favorite.
 */
public class RalroVelMerchantFragment extends AbstractHistoryFragment implements MerchantDetailsFragment.MerchantHost {

    /**
     * Intent extra key for the selected merchant
     */
    public static final String EXTRA_MERCHANT = RalroVelMerchantFragment.class.getCanonicalName() + "EXTRA_MERCHANT";

    /**
     * List of merchants
     */
    public StatementPreferences merchantState;
    /**
     * Holds the merchant list; it is created in initTabs, and search swaps its items between the
     * full list and a filtered one.
     */
    public MerchantAdapter merchantAdapter;

    /**
     * Runs before initData, which wraps merchantAdapter in a TabEntry; the adapter starts empty
     * and is filled by updateItems once merchants arrive.
     */
    @Override
    public void initTabs() {

        merchantAdapter = new MerchantAdapter(new ArrayList<>());
        // Builds a per-row menu: "details" appears only when the row's summary city is non-null
        // and non-empty, "pay now" is always added, and the favorite toggle appears only when
        // merchantState.hasPayer is true. For a row with a null summary and hasPayer false, the
        // menu holds just "pay now".
        merchantAdapter.menuBuilder = (dropdownMenu, items, i) -> {
            Address2 address2 = items.get(i).summary;
            if(address2 != null) {
                String address = address2.city;
                if(address != null && !address.isEmpty()) {
                    dropdownMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(item -> {
                        showDetails(items.get(i));
                        return true;
                    });
                }
            }
            dropdownMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_moxpaymerchantdetails_paynow_btn_txt)).setOnMenuItemClickListener(item -> {
                startPayment(items.get(i));
                return true;
            });
            // merchantState must already be non-null here; onResume sets it before any rows exist.
            if(merchantState.hasPayer) {
                Statement favoriteItem = items.get(i);
                // A row whose closed flag is true gets the unfavorite label; otherwise it gets
                // favorite.
                dropdownMenu.getMenu().add(ResourceResolver.instance.getTextValue(favoriteItem.closed ?
                        R.string.alias_moxpaymerchantdetails_unfavorite_txt : R.string.alias_moxpaymerchantdetails_favorite_txt)).setOnMenuItemClickListener(item -> {
                    // The result arrives in onCallStartedExtras, where a 200 reloads the whole
                    // list.
                    getCallManager().execute(false, new FavoriteRequest(favoriteItem), false);
                    return true;
                });
            }
            dropdownMenu.show();
        };
        // A plain tap opens details under the same non-empty city check as the menu; otherwise the
        // tap does nothing.
        merchantAdapter.clickListener = (items, i) -> {
            Address2 address2 = items.get(i).summary;
            if(address2 != null) {
                String address = address2.city;
                if(address != null && !address.isEmpty()) {
                    showDetails(items.get(i));
                }
            }
		};
    }

    @Override
    public void initData() {
        tabs.add(
                new TabEntry<>(merchantAdapter)
        );
    }

    /**
     * Fetches the list of all possible merchants supported by RalroVel.
     */
    public void loadMerchants() {
        // Fire-and-forget; the merchant list is applied only when the response reaches
        // onCallStartedExtras.
        getCallManager().execute(false, new LoadPayees(), false);
    }

    /**
     * Despite the name, this leaves the search view visible, sets its hint and wires text changes
     * to merchant filtering.
     */
    @Override
    public void hideSearchView(SearchView searchView) {

        searchView.setVisibility(View.GONE);
        searchView.setQueryHint(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_search_merchants_txt));
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change posts its own task 500 ms later and no earlier task is removed,
                // so a quick burst of typing runs one filter pass per change.
                new Handler().postDelayed(() -> {
                    // restore the unfiltered list before applying the new query
                    if (merchantAdapter.filtered) {
                        merchantAdapter.updateItems(merchantAdapter.originalItems);
                    }
                    merchantAdapter.filtered = false;
                    // Snapshots the current items before filtering, so the next pass can restore
                    // the full list first.
                    merchantAdapter.originalItems = new ArrayList<>(merchantAdapter.items);
                    new MerchantFilter(merchantAdapter, merchantAdapter.items).filter(newText);
                    merchantAdapter.filtered = true;
                }, 500L);
                return true;
            }
        });
    }

    /**
     * Starts a new payment or user info confirmation depending on if the payments are enabled
     * @param merchant The merchant to make a payment to
     */
    public final void startPayment(Statement merchant) {
        // Clears the shared status store before a new payment flow starts.
        App.instance.appConfig.statusHolder.value.reset();
        Intent intent;
        // With payments enabled the flow goes straight to payment creation; otherwise it collects
        // user info first.
        if (merchantState.hasPayer) {
            intent = new Intent(getActivity(), RalroVelCreatePayment.class);
        } else {
            intent = new Intent(getActivity(), RalroVelCreateUserInfo.class);
        }
        intent.putExtra(EXTRA_MERCHANT, merchant);
        // Request code 1 is the case onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    public final void showDetails(Statement statement) {
        DialogFragment detail = MerchantDetailsFragment.newInstance(statement);
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // Enter and exit animations are set, with no pop-enter animation and the exit animation
        // reused on pop.
        t.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, 0, R.animator.fragment_exit);
        detail.show(t, "merchant_details");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
                // The host activity receives the same result whatever happens next.
                getActivity().setResult(resultCode, data);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Reads hasPayer from the shared store, which the payment flow may have
                        // changed, not from merchantState.
                        if(!App.instance.appConfig.statusHolder.value.hasPayer) {
                            if (data != null) {
                                showSnackbar(data.getStringExtra("com.dortevik.extra.SNACKBAR_TEXT"));
                            }
                            return;
                        }
                        getActivity().finish();
                        break;
                    // This result code also closes the host activity, without a snackbar.
                    case 444:
                        getActivity().finish();
                    break;
                }
            break;
            default:
                //we didn't handle the request
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A restored fragment keeps the state read in onViewStateRestored and rebinds it without
        // a load.
        if (this.isRestored() && merchantState != null) {
            // A restored fragment rebinds without loading.
            merchantAdapter.updateItems(merchantState.statements);
            return;
        }

        //If there exists no previous state, load merchants from the server. Otherwise, use persisted state.
        if (merchantState == null) {
            // An empty state makes later resumes skip the load while the response is pending.
            merchantState = new StatementPreferences();
            loadMerchants();
        } else {
            merchantAdapter.updateItems(merchantState.statements);
        }
    }

    @Override
    public void onCallStartedExtras(int callId, int statusCode, Bundle extras) {
        super.onCallStartedExtras(callId, statusCode, extras);
        // Refresh stops and the session check runs for every call id, before the id is looked at.
        stopRefreshing();

        checkSessionTimeout();

        switch (callId) {

            case 2: {
                switch (statusCode) {
                    case 200: {
                        // On success the shared RalroVel store holds the loaded merchants; it
                        // replaces the local state so later saves persist it.
                        merchantState = App.instance.appConfig.statusHolder.value;
                        merchantAdapter.updateItems(merchantState.statements);
                        // Resets the flag so the next search query does not restore a stale
                        // originalItems list.
                        merchantAdapter.filtered = false;
                    }
                    break;

                    case 201: {
                        // Failure text comes from the extras' Intent.EXTRA_TEXT.
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                    }
                }
            }
            break;
            case 3:
                switch (statusCode) {

                    case 200: {
                        //reload merchants only if success
                        loadMerchants();
                    }
                    break;

                    case 201: {
                        // This failure gets a non-fatal message, unlike the load failure above.
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                    }
                    break;
                }
                break;
        }

    }

    @Override
    public String getScreenName() {
        // Empty screen name.
        return "";
    }

    @Override
    public void onPayMerchant(Statement statement) {
        startPayment(statement);
    }

    @Override
    public void onFavoriteChanged() {
        //just reload all the merchants
        loadMerchants();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored under the key "bundle", which onViewStateRestored reads back.
        bundle.putSerializable("bundle", merchantState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // True only when a saved bundle exists, which sends onResume down its restored path.
        restored = savedInstanceState != null;

        if(savedInstanceState != null) {
            merchantState = (StatementPreferences) savedInstanceState.getSerializable("bundle");
        }
    }

    /** Whether the fragment's state came back from a saved instance (set in onViewStateRestored). */
    public boolean restored;

    public boolean isRestored() {
        return restored;
    }
}
