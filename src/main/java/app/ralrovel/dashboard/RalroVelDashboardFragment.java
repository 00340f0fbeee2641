/*
 * Shows a tabbed history of payments, plus a customers tab when the shared status object in
 * App.instance.appConfig.statusHolder is flagged, and drives loading, search, filtering and
 * per-item actions for both lists. Requests go out through getCallManager(), and their outcomes
 * come back through onCallStartedExtras, which switches on tag and result code to update
 * merchantData, the shared status object and the adapters. Paging is split between
 * paymentsTab.pagingState and the offset and pageSize in filterData, and the refresh paths clear
 * merchantData.payments, reset paging and call loadPayments. Most navigation methods reset the
 * shared status before starting an activity, and OK results for request codes 1 and 6 trigger a
 * reload.
 */
package app.ralrovel.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.result.ResultListener;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.history.AbstractHistoryFragment;
import app.history.HistoryPagerAdapter;
import app.history.listener.ItemClickListener;
import app.history.listener.PageLoader;
import app.history.listener.PopupMenuCallback;
import app.history.tab.TabEntry;
import app.image.ImageLoader;
import app.ralrovel.dashboard.adapter.CustomersAdapter;
import app.ralrovel.dashboard.adapter.PaymentsAdapter;
import app.ralrovel.dashboard.filter.CustomerFilter;
import app.ralrovel.dashboard.filter.FilterHost;
import app.requests.CancelPaymentRequest;
import app.requests.FavoriteRequest;
import app.requests.LoadPayees;
import app.requests.RalroVelImageRequest;
import app.requests.RalrovelCustomersRequest;
import app.requests.RalrovelPaymentsRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.app.ralrovel.activity.RalroVelCreatePayment;
import com.dortevik.app.ralrovel.activity.RalroVelCreateUserInfo;
import com.dortevik.app.ralrovel.activity.RalroVelReviewPayment;
import com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant;
import com.dortevik.app.ralrovel.activity.RalroVelViewCustomerDetails;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.SlidingTabLayout;

import e.f.f.j.payments.Contact;
import e.f.f.j.payments.Payment;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementLimits;
import e.f.f.j.payments.StatementPreferences;

import io.form.filter.FilterDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>Fragment</code> showing RalroVel payments and, when enabled, customers in tabs.
 */
public class RalroVelDashboardFragment extends AbstractHistoryFragment implements FilterDialog.FilterListener
{
    public static final String TAG = RalroVelDashboardFragment.class.getCanonicalName();
    /**
     * Bundle key for merchantData; it is written in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private static final String SAVED_BUNDLE = "bundle";
    /**
     * Bundle key for filterData, paired with SAVED_BUNDLE in the same two methods.
     */
    private static final String SAVED_FILTER = "filter";

    /**
     * Created in initTabs; its rows open customer details, and its filtering flag and backupItems
     * are managed by the customers search listener.
     */
    public CustomersAdapter customersAdapter;
    /**
     * Created in initTabs with the popup menu and click callbacks; the search and filter code
     * swaps its contents between backupItems and allItems.
     */
    public PaymentsAdapter paymentsAdapter;
    /**
     * Built in initData around paymentsAdapter; its pagingState is reset or rolled back by every
     * refresh, filter and load-failure path.
     */
    public TabEntry<Payment> paymentsTab;
    /**
     * Holds the loaded statements and payments; it is replaced from the call result bundle on
     * success, saved across restarts, and created empty before the first LoadPayees call.
     */
    public StatementPreferences merchantData;
    /**
     * Kept so the popup menu's cancel action can store the chosen payment in its arguments and
     * show it again.
     */
    public ConfirmDialog cancelDialog;
    /**
     * Carries the paging window and the filter sent with RalrovelPaymentsRequest; it stays null
     * until the first load or filter selection, and loadPayments then creates it with a page size
     * of 20.
     */
    public StatementLimits filterData;

    /**
     * Set by hideSearchView; applySearchMode and onSelected dereference it, so it must be set
     * before they run.
     */
    public SearchView searchView;
    /**
     * Set by hideFilterButton; it may still be null when applySearchMode runs, hence the null
     * checks there.
     */
    public ImageButton filterButton;

    /**
     * A <code>OnPageChangeListener</code> to switch between search modes.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, final float positionOffset, final int positionOffsetPx)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Page 0 selects payment search, and any other page selects customer search.
            applySearchMode(position);
        }
    };

    @Override
    public void initData()
    {
        // The tab takes whatever paymentsAdapter holds at this point; that instance is created in
        // initTabs.
        paymentsTab = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_payments_tab_label_txt), paymentsAdapter);
        paymentsTab.refreshListener = new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh restarts from page 0: paging state, cached payments and the
                // request offset are all cleared before the reload.
                paymentsTab.pagingState.reset();

                if (merchantData != null)
                {
                    merchantData.payments.clear();
                }
                if (filterData != null)
                {
                    filterData.offset = 0;
                }

                loadPayments();
            }
        };
        paymentsTab.pageLoader = new PageLoader()
        {
            @Override
            public void load(int page, int pageSize)
            {
                // While a refresh is in progress, page requests are ignored so the refresh's own
                // first-page load is not disturbed.
                if (isRefreshing())
                {
                    return;
                }

                if (filterData == null)
                {
                    filterData = new StatementLimits();
                }

                // The page index becomes a row offset; for example, page 2 with pageSize 20 gives
                // offset 40.
                filterData.pageSize = pageSize;
                filterData.offset = page * pageSize;

                // By precedence this reads "no data yet, or (too few rows and end not reached)".
                // Continuing the example, it loads when fewer than 60 payments are cached and
                // merchantData.endReached is false.
                if (merchantData == null || merchantData.payments.size() < filterData.offset + filterData.pageSize &&
                        merchantData.endReached == false)
                {
                    loadPayments();
                }
            }
        };
        // Paging starts clean each time the tabs are built.
        paymentsTab.pagingState.reset();

        tabs.add(paymentsTab);

        // The customers tab exists only when the shared RalroVel state is flagged. The same check
        // gates customer search and loading below.
        if (App.instance.appConfig.statusHolder.value.isFlagged())
        {
            // This tab is added only here and in the tag 4 success branch, which adds it when the
            // pager has fewer than two pages.
            TabEntry<Contact> tab = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_customers_tab_label_txt),
                    customersAdapter);
            tabs.add(tab);
        }
    }

    @Override
    public void hideSearchView(SearchView searchView)
    {
        // The view is kept for later mode switches and is shown with payment search active.
        this.searchView = searchView;
        this.searchView.setVisibility(View.VISIBLE);

        applySearchMode(0);
    }

    @Override
    public void hideFilterButton(final ImageButton filterButton)
    {
        // Stored so applySearchMode can hide it on the customers tab and show it again on the
        // payments tab.
        this.filterButton = filterButton;

        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Any filter dialog already open under the same tag is dismissed first, so
                // repeated taps replace it rather than stack a second one.
                DialogFragment instance = (FilterHost) getChildFragmentManager().findFragmentByTag(
                        "filter_dialog");
                if (instance != null)
                {
                    instance.dismiss();
                }

                // The dialog receives the current filter and loaded data; its choice returns
                // through onSelected.
                FilterHost.newInstance(filterData, merchantData).show(getChildFragmentManager(), "filter_dialog");
            }
        });
    }

    @Override
    public void hideImageButton(ImageButton imageButton)
    {
        // Shows the new-payment button with its image resource, logs a tracking event on each tap
        // and then calls startNewPayment.
        imageButton.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadImage(imageButton, imageLoader.resources.getString(R.string.alias_ralrovel_new_payment_button_img));
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                UiHelper.getInstanceOrDefault().trackEvent(2124);
                startNewPayment();
            }
        });
    }

    @Override
    public void initTabs()
    {
        // Sets up the cancel confirmation and both list adapters; the adapters must exist before
        // initData wraps them in tabs.
        final FragmentManager fm = getFragmentManager();
        final ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        builder.cancelable = true;
        builder.message = ResourceResolver.instance.getTextValue(R.string.alias_moxpaycancelpaymentconfirmationdialog_txt);
        builder.negativeText = ResourceResolver.instance.getTextValue(R.string.alias_io_form_dialog_negative_button_txt);
        builder.positiveText = ResourceResolver.instance.getTextValue(R.string.alias_moxpaycancelpayment_positive_btn_txt);

        cancelDialog = ConfirmDialog.show(fm, "cancel_dialog", builder);
        cancelDialog.setTarget(this).setResultListener(new ResultListener()
        {
            @Override
            public void onResult(final Object result)
            {
                // Only ordinal 0 of the dialog result cancels. The payment comes from the payload
                // that the popup menu's cancel item stored in the dialog arguments, and a null
                // payload does nothing.
                if (((ConfirmDialog.DialogResult) result).ordinal() == 0)
                {
                    final Payment payment = (Payment) cancelDialog.getPayload();
                    if (payment != null)
                    {
                        getCallManager().execute(false, new CancelPaymentRequest(payment), false);
                    }
                }
            }
        });

        // Each adapter starts with an empty list; content arrives later through replaceItems in
        // restoreSearchState.
        customersAdapter = new CustomersAdapter(new ArrayList<Contact>());
        customersAdapter.itemClickListener = new ItemClickListener<Contact>()
        {
            @Override
            public void onItemClick(List<Contact> list, int position)
            {
                openCustomerDetails(list.get(position));
            }
        };
        paymentsAdapter = new PaymentsAdapter(new ArrayList<Payment>());
        paymentsAdapter.popupMenuCallback = new PopupMenuCallback<Payment>()
        {
            @Override
            public void onCreatePopupMenu(final PopupMenu popupMenu, final List<Payment> items, final int position)
            {
                popupMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem)
                            {
                                reviewPayment(items.get(position));
                                return true;
                            }
                        });

                // Pay again needs at least one transaction on the statement and no merchant
                // selected in the shared status.
                if (!items.get(position).statement.transactions.isEmpty() &&
                        !App.instance.appConfig.statusHolder.value.merchantSelected)
                {
                    popupMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_payagain_btn_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            startCreatePayment(items.get(position).statement);
                            return true;
                        }
                    });
                }

                if (App.instance.appConfig.statusHolder.value.merchantSelected == false)
                {
                    // The label depends on statement.closed: closed shows the unfavorite text,
                    // otherwise the favorite text. Both labels call the same
                    // toggleMerchantFavorite.
                    final String label = items.get(position).statement.closed ?
                            ResourceResolver.instance.getTextValue(R.string.alias_moxpaymerchantdetails_unfavorite_txt) :
                            ResourceResolver.instance.getTextValue(R.string.alias_moxpaymerchantdetails_favorite_txt);
                    popupMenu.getMenu().add(label).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(final MenuItem menuItem)
                        {
                            toggleMerchantFavorite(items.get(position).statement);
                            return true;
                        }
                    });
                }

                // Edit and cancel items appear only for scheduled payments, and their labels
                // depend on whether the schedule is one-time or recurring.
                if (items.get(position).scheduled)
                {
                    final String editLabel, cancelLabel;
                    if (!items.get(position).schedule.frequency.oneTime)
                    {
                        editLabel = ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_editrecurring_btn_txt);
                        cancelLabel = ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_cancelrecurring_btn_txt);
                    }
                    else
                    {
                        editLabel = ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_editonetime_btn_txt);
                        cancelLabel = ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_cancelpayment_btn_txt);
                    }

                    // Edit is offered only when isCancellable() is true, but the cancel item is
                    // added for every scheduled payment.
                    if (items.get(position).isCancellable())
                    {
                        popupMenu.getMenu().add(editLabel).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem)
                            {
                                editPayment(items.get(position));
                                return true;
                            }
                        });
                    }
                    popupMenu.getMenu().add(cancelLabel).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            // The payment is stashed in the dialog's arguments under the payload
                            // key, and the result listener set in initTabs reads it back from
                            // cancelDialog.
                            cancelDialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", items.get(position));
                            cancelDialog.show(getFragmentManager());
                            return true;
                        }
                    });
                }
                // The menu is shown only after all items have been added.
                popupMenu.show();
            }
        };
        paymentsAdapter.itemClickListener = new ItemClickListener<Payment>()
        {
            @Override
            public void onItemClick(List<Payment> payments, int position)
            {
                reviewPayment(payments.get(position));
            }
        };
    }

    /**
     * Sends the current filterData. Its offset and pageSize decide which page is fetched, and the
     * result comes back under tag 4 in onCallStartedExtras.
     */
    public void loadPayments()
    {
        // Only a missing filter gets the default page size of 20; an existing filter keeps
        // whatever page size and offset it already holds.
        if (filterData == null)
        {
            filterData = new StatementLimits();
            filterData.pageSize = 20;
        }

        getCallManager().execute(false, new RalrovelPaymentsRequest(filterData), false);
    }

    private void openCustomerDetails(Contact customer)
    {
        final Intent intent = new Intent(getActivity(), RalroVelViewCustomerDetails.class);
        intent.putExtra("com.dortevik.intent.extra.CUSTOMER", customer);
        startActivity(intent);
    }

    /**
     * Request code 1 is used here, so an OK result reloads payments in onActivityResult.
     */
    private void startNewPayment()
    {
        final StatementPreferences preferences = App.instance.appConfig.statusHolder.value;

        // With a merchant selected in the shared status, exactly one loaded statement is required;
        // otherwise this throws an AssertionError. That single statement becomes the merchant
        // passed to user info entry.
        if (preferences.merchantSelected)
        {
            if (merchantData.statements.size() != 1)
            {
                throw new AssertionError("Merchant data was not provided!");
            }
            Statement merchant = merchantData.statements.get(0);
            App.instance.appConfig.statusHolder.value.reset();

            final Intent intent = new Intent(getActivity(), RalroVelCreateUserInfo.class);
            intent.putExtra(RalroVelMerchantFragment.EXTRA_MERCHANT, merchant);
            startActivityForResult(intent, 1);
        }
        else
        {
            // Without a selected merchant, the shared status is reset and the user picks a
            // merchant first.
            preferences.reset();
            startActivityForResult(new Intent(getActivity(), RalroVelSelectMerchant.class), 1);
        }
    }

    /**
     * Opens the payment form with both the merchant and the existing payment, so the form can
     * update that payment; request code 1 reloads on OK.
     */
    private void editPayment(Payment payment)
    {
        App.instance.appConfig.statusHolder.value.reset();
        final Intent intent = new Intent(getActivity(), RalroVelCreatePayment.class);
        intent.putExtra(RalroVelMerchantFragment.EXTRA_MERCHANT, payment.statement);
        intent.putExtra(RalroVelCreatePayment.PAYMENT_TO_UPDATE_EXTRA, payment);
        startActivityForResult(intent, 1);
    }

    /**
     * Resets the shared RalroVel state first, like the other navigation methods here.
     */
    public final void reviewPayment(Payment payment)
    {
        App.instance.appConfig.statusHolder.value.reset();

        // A payment with an image goes through RalroVelImageRequest first. The review screen opens
        // directly only for payments without one.
        if (payment.hasImage)
        {
            if (payment.hasImage)
            {
                getCallManager().execute(false, new RalroVelImageRequest(payment), false);
            }
        }
        else
        {
            final Intent intent = new Intent(getActivity(), RalroVelReviewPayment.class);
            intent.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", payment);
            startActivityForResult(intent, 6);
        }
    }

    /**
     * Pay again opens the create form for the statement alone, with no existing payment attached.
     */
    private void startCreatePayment(Statement merchant)
    {
        App.instance.appConfig.statusHolder.value.reset();
        final Intent intent = new Intent(getActivity(), RalroVelCreatePayment.class);
        intent.putExtra(RalroVelMerchantFragment.EXTRA_MERCHANT, merchant);
        startActivityForResult(intent, 1);
    }

    /**
     * The outcome arrives via onCallStartedExtras; the menu label for the next opening depends on
     * statement.closed in the refreshed data.
     */
    private void toggleMerchantFavorite(Statement merchant)
    {
        getCallManager().execute(false, new FavoriteRequest(merchant), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Both request codes handled here reload payments on OK. The result Intent's snackbar text
        // is shown, cached payments are cleared and paging restarts; any other request code goes
        // to the base class.
        if (requestCode == 1 || requestCode == 6)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                showSnackbar(data.getStringExtra("com.dortevik.extra.SNACKBAR_TEXT"));
                if (merchantData != null)
                {
                    merchantData.payments.clear();
                }
                paymentsTab.pagingState.reset();
                loadPayments();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getScreenName()
    {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlemoxpay_txt);
    }

    /**
     * Sets the search hint, filter button and query listener for the given tab.
     */
    public final void applySearchMode(final int mode)
    {
        searchView.setQuery("", true);

        switch (mode)
        {
            case 0:
                searchView.setQueryHint(ResourceResolver.instance.getTextValue(R.string.alias_account_details_search_hint_txt));
                if (filterButton != null)
                {
                    filterButton.setVisibility(View.VISIBLE);
                }
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {
                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(final String query)
                    {
                        // Each text change posts its own runnable 500 ms later, and none is
                        // cancelled, so every change is applied once its delay passes, using the
                        // query it captured.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Restores the list before applying the new query: backupItems
                                // when only a search is active, or allItems when a filter is also
                                // active. Then the searching flag is cleared.
                                if (paymentsAdapter.searching && !paymentsAdapter.filtered)
                                {
                                    paymentsAdapter.replaceItems(paymentsAdapter.backupItems);
                                }
                                else if (paymentsAdapter.searching)
                                {
                                    paymentsAdapter.replaceItems(paymentsAdapter.allItems);
                                }

                                paymentsAdapter.searching = false;
                                // An empty query leaves the restored list as it is.
                                if (!query.isEmpty())
                                {
                                    paymentsAdapter.setSearchQuery(query);
                                }
                            }
                        }, 500);
                        return true;
                    }
                });
                break;

            default:
                searchView.setQueryHint(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_search_customers_hint_txt));
                if (filterButton != null)
                {
                    filterButton.setVisibility(View.GONE);
                }
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {
                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(final String query)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The customer list is restored from backupItems if a previous
                                // search is active. For a non-empty query, a fresh copy of
                                // allItems is taken as the backup, CustomerFilter narrows the
                                // adapter and filtering is set again.
                                if (customersAdapter.filtering)
                                {
                                    customersAdapter.replaceItems(customersAdapter.backupItems);
                                }
                                customersAdapter.filtering = false;

                                if (!query.isEmpty())
                                {
                                    customersAdapter.backupItems = new ArrayList<>(customersAdapter.allItems);
                                    new CustomerFilter(customersAdapter.allItems, customersAdapter).filter(query);
                                    customersAdapter.filtering = true;
                                }
                            }
                        }, 500);
                        return true;
                    }
                });
                break;
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // The shared status is reset on every restore, before flag checks, saved data or
        // restoreSearchState read it.
        App.instance.appConfig.statusHolder.value.reset();

        if (savedInstanceState != null)
        {
            merchantData = ((StatementPreferences) savedInstanceState.getSerializable(SAVED_BUNDLE));
            filterData = ((StatementLimits) savedInstanceState.getSerializable(SAVED_FILTER));
        }

        // Customer search and tab switching are wired only when the RalroVel state is flagged.
        if (App.instance.appConfig.statusHolder.value.isFlagged())
        {
            pager.addOnPageChangeListener(pageChangeListener);
            applySearchMode(getSelectedTabIndex());
        }

        // With no saved data, an empty holder is created and LoadPayees runs; otherwise the saved
        // data repopulates the adapters directly.
        if (merchantData == null)
        {
            merchantData = new StatementPreferences();
            getCallManager().execute(false, new LoadPayees(), false);
        }
        else
        {
            restoreSearchState();
        }
    }

    /**
     * Refills the adapters from the held data and reapplies the current filter and search text.
     * This keeps the visible lists consistent after a restore or a returned call.
     */
    public void restoreSearchState()
    {
        paymentsAdapter.replaceItems(merchantData.payments);
        if (filterData != null)
        {
            paymentsAdapter.setFilter(filterData);
        }
        if (searchView != null)
        {
            paymentsAdapter.setSearchQuery(searchView.getQuery());
        }

        if (App.instance.appConfig.statusHolder.value.isFlagged())
        {
            // Customer rows come from the shared status object's contacts, not from merchantData.
            customersAdapter.replaceItems(App.instance.appConfig.statusHolder.value.contacts);
        }
    }

    @Override
    public int getButtonLayoutOption()
    {
        // Returns a string resource id, not a layout id; the base class decides how it is used.
        return R.string.alias_ralrovel_actionbuttons_background_button_img;
    }

    @Override
    public void onCallStartedExtras(int tag, int resultCode, Bundle extras)
    {
        // The base class handles the call first. The cases below then act on result 200 with data
        // from extras and, on 201, show the error text found in Intent.EXTRA_TEXT.
        super.onCallStartedExtras(tag, resultCode, extras);

        switch (tag)
        {
            case 2:
                if (resultCode == 200)
                {
                    // On success, merchantData is replaced from the bundle, and its statements and
                    // paging counters are copied into the shared status object before payments are
                    // requested.
                    merchantData = (StatementPreferences) extras.getSerializable("com.dortevik.intent.extra.RALROVEL_DATA_BUNDLE");
                    final StatementPreferences preferences = App.instance.appConfig.statusHolder.value;
                    preferences.statements = merchantData.statements;
                    preferences.totalCount = merchantData.totalCount;
                    preferences.lastPage = merchantData.lastPage;
                    preferences.nextOffset = merchantData.nextOffset;

                    loadPayments();
                }
                else if (resultCode == 201)
                {
                    // On failure, merchantData becomes the shared status object itself, so the two
                    // share one instance until the next success replaces merchantData.
                    merchantData = App.instance.appConfig.statusHolder.value;
                    showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                    restoreSearchState();
                }
                break;

            case 3:
                if (resultCode == 200)
                {
                    // A 200 result here leads to another LoadPayees call, whose result is handled
                    // under tag 2.
                    getCallManager().execute(false, new LoadPayees(), false);
                }
                else if (resultCode == 201)
                {
                    showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                }
                break;

            case 4:
                if (resultCode == 200)
                {
                    // On success, the new data decides whether paging has reached the end, and the
                    // loading flag is cleared so the next page can be requested.
                    merchantData = ((StatementPreferences) extras.getSerializable("com.dortevik.intent.extra.RALROVEL_DATA_BUNDLE"));
                    paymentsTab.pagingState.allLoaded = merchantData.endReached;
                    paymentsTab.pagingState.loading = false;

                    if (App.instance.appConfig.statusHolder.value.isFlagged())
                    {
                        if (pager.getAdapter().getCount() < 2)
                        {
                            final TabEntry<Contact> tab = new TabEntry<>(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_customers_tab_label_txt), customersAdapter);
                            if (tabs.size() >= tabs.size())
                            {
                                tabs.add(tab);
                            }
                            else
                            {
                                tabs.add(tabs.size(), tab);
                            }

                            // A new pager adapter is built over the extended tab list. The local
                            // tabs below is the SlidingTabLayout, which shadows the list field; it
                            // is reattached to the pager and its strip is hidden when only one
                            // page exists.
                            adapter = new HistoryPagerAdapter(tabs);
                            pager.setAdapter(adapter);

                            if (getView() != null)
                            {
                                SlidingTabLayout tabs = (SlidingTabLayout) getView().findViewById(R.id.sliding_tabs);
                                tabs.setViewPager(pager);
                                tabs.setVisibility(adapter.getCount() == 1 ? View.GONE : View.VISIBLE);
                            }

                            pager.addOnPageChangeListener(pageChangeListener);
                        }

                        // With the flag set, customers are requested and the adapters are refilled
                        // when that result arrives under tag 11. Otherwise they are refilled right
                        // away.
                        getCallManager().execute(false, new RalrovelCustomersRequest(), false);
                    }
                    else
                    {
                        restoreSearchState();
                    }
                }
                else if (resultCode == 201)
                {
                    // On failure, the page advance from PageLoader.load is rolled back. For
                    // example, offset 40 with pageSize 20 returns to 20, while an offset of 10
                    // stays at 10. A pageSize of 0 is treated as 20 for this step.
                    if (filterData != null)
                    {
                        int pageSize = filterData.pageSize > 0 ? filterData.pageSize : 20;
                        if (filterData.offset >= pageSize)
                        {
                            filterData.offset -= pageSize;
                        }
                    }
                    if (paymentsTab.pagingState != null)
                    {
                        paymentsTab.pagingState.loading = false;
                        // currentPage is moved back one page but never below 0, so the same page
                        // can be requested again.
                        if (paymentsTab.pagingState.currentPage > 0)
                        {
                            paymentsTab.pagingState.currentPage -= 1;
                        }
                    }

                    paymentsTab.adapter.setLoading(false);
                    showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false, this, 7);
                }
                break;

            case 7:
                if (resultCode == 200)
                {
                    showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                    // The cancel marks the list stale: it is loaded again from the first page.
                    paymentsTab.pagingState.reset();
                    if (merchantData != null)
                    {
                        merchantData.payments.clear();
                    }
                    if (filterData != null)
                    {
                        filterData.offset = 0;
                    }
                    loadPayments();
                }
                else if (resultCode == 201)
                {
                    showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                }
                break;
            // On success, the adapters are refilled from the held data.
            case 11:
                if (resultCode == 200)
                {
                    restoreSearchState();
                }
                else if (resultCode == 201)
                {
                    showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                }
                break;
            case 12:
                // On success, the lists are refilled and the payment carried in extras is passed
                // to reviewPayment again.
                if (resultCode == 200)
                {
                    restoreSearchState();
                    reviewPayment((Payment) extras.getSerializable("com.dortevik.intent.extra.PAYMENT"));
                }
                else if (resultCode == 201)
                {
                    showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                }
                break;
            default:
        }
    }

    @Override
    public void onCallStarted(final int tag, final int resultCode)
    {
        switch (tag)
        {
            case 4:
                // For tag 4, the base class's handling is skipped once paymentsAdapter reports it
                // is loaded; otherwise control falls through to the default case.
                if (paymentsAdapter.isLoaded())
                {
                    // skip the default handling once payments are loaded
                    break;
                }
            default:
                super.onCallStarted(tag, resultCode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both are stored as Serializable, so StatementPreferences and StatementLimits must stay
        // serializable for the restore in onViewStateRestored.
        outState.putSerializable(SAVED_BUNDLE, merchantData);
        outState.putSerializable(SAVED_FILTER, filterData);
    }

    @Override
    public void onSelected(Serializable filter)
    {
        // The chosen filter replaces filterData, and paging is reset with allLoaded taken from the
        // current merchantData.endReached. merchantData must be non-null here.
        filterData = (StatementLimits) filter;

        paymentsTab.pagingState.reset();
        paymentsTab.pagingState.allLoaded = merchantData.endReached;
        paymentsTab.pagingState.loading = false;

        // Any active search or filter view is undone from backupItems before the new filter is
        // applied, and both flags are cleared.
        if (paymentsAdapter.filtered || paymentsAdapter.searching)
        {
            paymentsAdapter.replaceItems(paymentsAdapter.backupItems);
        }
        paymentsAdapter.filtered = false;
        paymentsAdapter.searching = false;
        paymentsAdapter.setFilter(filterData);

        // Passing false clears the query text without submitting it.
        searchView.setQuery("", false);
    }

    /** Whether a tab's list is being refreshed (= isAnyRefreshing). */
    public boolean isRefreshing() {
        return isAnyRefreshing();
    }
}
