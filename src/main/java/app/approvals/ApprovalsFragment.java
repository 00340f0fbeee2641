/*
 * Lists transactions from the shared transaction list that need approval. From a row the user can
 * open details, or approve or deny through the row popup. The menu changes the sort order and a
 * dialog edits the filter. initTabs must run before initData and updateFilterSummary, because both
 * use adapter2. The filter field is the shared state: it stays null until updateFilterSummary
 * builds a default, getSortedApprovals returns nothing while it is null, the dialog edits a copy,
 * and onActivityResult or restored instance state replaces it. A dialog result, a 200 response for
 * request id 1 and a resume with fresh data all end in updateFilterSummary, which redraws the
 * summary and refills adapter2.
 */
package app.approvals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dortevik.App;
import com.dortevik.app.approval.activity.ApprovalDetailsActivity;
import com.dortevik.firstunited.R;

import app.filter.dialog.FilterDialogFragment;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.model.filter.FilterCriteria;
import e.f.f.j.transaction.Transaction;
import e.f.f.j.transaction.TransactionList;
import app.ralrovel.html.HtmlContentAdapter;
import app.requests.ApprovalActionRequest;
import app.requests.ReloadRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Single-tab list of transactions awaiting approval. It filters and sorts
 * App.instance.appConfig.branches.value using the filter kept in this fragment.
 */
public class ApprovalsFragment extends AbstractHistoryFragment
{
    /***********************************************************************************************
     * STATIC PROPERTIES
     **********************************************************************************************/

    // The name of this class
    public final static String TAG = ApprovalsFragment.class.getCanonicalName();

    /***********************************************************************************************
     * INSTANCE MEMBERS
     **********************************************************************************************/

    // Adapter for transactions waiting for approval
    public HtmlContentAdapter adapter2;

    // Summary of filter currently applied
    public TextView summaryView;

    // Filter criteria currently in effect
    public FilterCriteria filter;

    // Filter dialog, once created
    public FilterDialogFragment filterDialog;
    
    /***********************************************************************************************
     * INITIALIZATION
     **********************************************************************************************/

    @Override
    public void initTabs()
    {
        // Create transactions adapter
        adapter2 = new HtmlContentAdapter(new ArrayList<>());
        // A row tap logs event 1745, then opens ApprovalDetailsActivity with the tapped
        // transaction as a Serializable extra under request code 103.
        adapter2.onItemClick = (items, position) -> {
            UiHelper.getInstanceOrDefault().logEvent(1745);

            // Launch details activity
            final Intent intent = new Intent(getActivity(), ApprovalDetailsActivity.class);
            intent.putExtra("com.dortevik.extra.ITEM", (Serializable) items.get(position));
            // onActivityResult handles only request code 1, so the result for 103 falls to its
            // default branch and goes to the superclass.
            startActivityForResult(intent, 103);
        };
        // Builds the popup for one row: a details entry always, then approve and deny entries
        // depending on how many elements transaction.items holds. The popup is shown at the end.
        adapter2.onItemMenu = (popupMenu, items, position) -> {
            // Add details menu item
            final Transaction transaction = items.get(position);
            // The details entry repeats the row-tap action, with the same event id, extra key and
            // request code 103.
            popupMenu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt)).
                    setOnMenuItemClickListener(item -> {
                UiHelper.getInstanceOrDefault().logEvent(1745);

                // Launch details activity
                final Intent intent = new Intent(getActivity(), ApprovalDetailsActivity.class);
                intent.putExtra("com.dortevik.extra.ITEM", transaction);
                startActivityForResult(intent, 103);

                return true;
            });

            // Add approve menu item
            if (transaction.items.size() >= 2)
            {
                // The approve entry takes its label from the first element of transaction.items
                // and needs at least two elements. With two or more, approve uses element 0 and
                // deny uses the last, so the two labels never come from the same element.
                popupMenu.getMenu().add(transaction.items.get(0).value).
                        setOnMenuItemClickListener(item -> {
                            // The entry only logs event 1746 and starts an ApprovalActionRequest
                            // with true; it does not change adapter2 itself.
                            UiHelper.getInstanceOrDefault().logEvent(1746);

                            // Request approval
                            getCallManager().startCall(false, new ApprovalActionRequest(transaction, true), false);

                            return true;
                        });
            }

            // Add deny menu item
            if (transaction.items.size() >= 1)
            {
                // The deny entry uses the last element of transaction.items. A transaction with
                // one element gets details and deny; one with two or more gets details, approve
                // and deny; an empty one gets only details.
                popupMenu.getMenu().add(transaction.items.get(transaction.items.size() - 1).value).
                        setOnMenuItemClickListener(item -> {
                            // Same call as approval but with false as the request's second
                            // argument, logged as event 1747.
                            UiHelper.getInstanceOrDefault().logEvent(1747);

                            // Request denial
                            getCallManager().startCall(false, new ApprovalActionRequest(transaction, false), false);

                            return true;
                        });
            }

            // A PopupMenu displays nothing until show is called, so this comes after every entry
            // has been added.
            popupMenu.show();
        };
    }

    /**
     * Registers the only tab, with an empty title, around adapter2, so adapter2 must already
     * exist. The tab's refresh listener calls requestRefresh.
     */
    @Override
    public void initData()
    {
        // Add default tab
        final TabEntry entry = new TabEntry<>("", adapter2);
        entry.refreshListener = this::requestRefresh;
        tabs.add(entry);
    }

    /***********************************************************************************************
     * IMPLEMENTATION
     **********************************************************************************************/

    /**
     * Updates the summary view based on the currently applied filter.
     */
    public void updateFilterSummary()
    {
        // Load up status options
        final TransactionList transactionList = App.instance.appConfig.branches.value;
        // On the first call, builds a default filter with status filtering on and only the list's
        // groupId selected.
        if (filter == null)
        {
            filter = new FilterCriteria();
            filter.statusEnabled = true;
            filter.selectedStatuses.add(transactionList.groupId);

            // Disable status if no active transactions
            List<Transaction> active = transactionList.transactions;
            // Counts the transactions that the new default filter accepts, to decide whether the
            // status criterion stays enabled.
            int activeCount = 0;
            for (Transaction transaction : active)
            {
                if (filter.matches(transaction))
                {
                    ++activeCount;
                }
            }

            // A count of 0 clears statusEnabled, so the summary does not list status. Any positive
            // count keeps it.
            if (activeCount <= 0)
            {
                filter.statusEnabled = false;
            }
        }

        // Populate the summary text view
        if (filter.amountEnabled || filter.dateEnabled || filter.statusEnabled || filter.typeEnabled)
        {
            // The text is the prefix, ": ", and then the label of each enabled criterion followed
            // by ", ", in the order amount, date, status, type.
            StringBuilder buf = new StringBuilder(ResourceResolver.instance.getTextValue(R.string.alias_filter_summary_prefix_txt));
            buf.append(": ");
            if (filter.amountEnabled)
            {
                buf.append(ResourceResolver.instance.getTextValue(R.string.alias_filter_summary_amount_txt)).append(", ");
            }
            if (filter.dateEnabled)
            {
                buf.append(ResourceResolver.instance.getTextValue(R.string.alias_filter_summary_date_txt)).append(", ");
            }
            if (filter.statusEnabled)
            {
                buf.append(ResourceResolver.instance.getTextValue(R.string.alias_filter_summary_status_txt)).append(", ");
            }
            if (filter.typeEnabled)
            {
                buf.append(ResourceResolver.instance.getTextValue(R.string.alias_filter_summary_type_txt)).append(", ");
            }
            // The outer condition guarantees that at least one label was added, so the two
            // characters removed are always the final ", ". With amount and date enabled, the text
            // ends right after the date label.
            buf.setLength(buf.length() - 2);
            summaryView.setText(buf);
        }
        else
        {
            // With no criterion enabled, the summary is the prefix followed by ": ...", the same
            // text hideTextView sets at first.
            summaryView.setText(ResourceResolver.instance.getTextValue(R.string
                    .alias_filter_summary_prefix_txt).concat(": ..."));
        }

        // Ask for filtered approvals by default date descending
        final List<Transaction> approvals = getSortedApprovals(false, false);
        // Replaces the adapter content in date-descending order, so any sort chosen earlier from
        // the menu is not kept.
        adapter2.setItems(approvals);
    }

    /**
     * Requests a reload of this fragment's resources
     */
    public void requestRefresh()
    {
        // Starts a ReloadRequest through the call manager with both flags false, the same call
        // onResume makes when the data is stale.
        getCallManager().startCall(false, new ReloadRequest(), false);
    }

    /**
     * Returns a sorted list of the filtered transactions pending approval
     *
     * @param sortByAmount  <code>true</code> to sort by transaction amounts or <code>false</code>
     *                      to sort by date
     * @param asc           <code>true</code> to sort ascending or <code>false</code> to sort
     *                      descending
     * @return The sorted list of the filtered transactions pending approval
     */
    public final List<Transaction> getSortedApprovals(final boolean sortByAmount, final boolean asc)
    {
        // Populate the list of filtered transactions
        final List<Transaction> approvals = new ArrayList<>();
        // Nothing is listed until filter has been built.
        if (filter == null)
        {
            // An empty list also reaches the adapter when a sort entry is chosen before the first
            // updateFilterSummary.
            return approvals;
        }
        // Reads the shared list at call time, so each call reflects whatever the latest load
        // stored there.
        for (Transaction m : App.instance.appConfig.branches.value.transactions)
        {
            if (filter.matches(m))
            {
                approvals.add(m);
            }
        }

        // Sort by ascending amount
        Comparator<Transaction> comp;
        // Picks one comparator for each pair of flags: (true, true) is amount ascending, (true,
        // false) amount descending, (false, true) date ascending, and (false, false) date
        // descending.
        if (sortByAmount && asc)
        {
            comp = (o1, o2) ->
            {
                // Ascending: totals compare in natural order, a transaction with no total sorts
                // after any that has one, and two missing totals are equal. Example: totals 5,
                // null, 2 sort to 2, 5, null.
                if (o1.total != null && o2.total != null)
                {
                    return o1.total.compareTo(o2.total);
                }
                else if (o1.total != null)
                {
                    return -1;
                }
                else if (o2.total != null)
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            };
        }
        // Sort by descending amount
        else if (sortByAmount)
        {
            // Descending reverses both the natural order and where nulls go, so missing totals
            // come first. Example: 5, null, 2 become null, 5, 2.
            comp = (o1, o2) ->
            {
                if (o1.total != null && o2.total != null)
                {
                    return o2.total.compareTo(o1.total);
                }
                else if (o1.total != null)
                {
                    return 1;
                }
                else if (o2.total != null)
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            };
        }
        // Sort by ascending date
        else if (asc)
        {
            // Dates follow the same rule as totals: in ascending order, undated transactions sort
            // last.
            comp = (o1, o2) ->
            {
                if (o1.date != null && o2.date != null)
                {
                    return o1.date.compareTo(o2.date);
                }
                else if (o1.date != null)
                {
                    return -1;
                }
                else if (o2.date != null)
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            };
        }
        // Sort by descending date
        else
            {
            // Descending puts undated transactions first, then goes from newest to oldest. This is
            // the order updateFilterSummary shows.
            comp = (o1, o2) ->
            {
                if (o1.date != null && o2.date != null)
                {
                    return o2.date.compareTo(o1.date);
                }
                else if (o1.date != null)
                {
                    return 1;
                }
                else if (o2.date != null)
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            };
        }

        // Collections.sort is stable, so transactions that compare equal, such as two with no
        // date, keep their order from the shared list.
        Collections.sort(approvals, comp);

        return approvals;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reload data if needed
        if(App.instance.appConfig.branches.stale)
        {
            // Stale data is reloaded rather than drawn; this branch does not call
            // updateFilterSummary.
            getCallManager().startCall(false, new ReloadRequest(), false);
        }
        // Otherwise refresh the filter summary from the loaded data
        else
        {
            // Also runs while the adapter is still empty.
            updateFilterSummary();
        }
    }

    @Override
    public String getScreenName()
    {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleapprovals_txt);
    }

    @Override
    public void hideTextView(TextView view)
    {
        // updateFilterSummary writes into summaryView, so this method must run before the first
        // summary update.
        summaryView = view;
        summaryView.setText(ResourceResolver.instance.getTextValue(R.string
                .alias_filter_summary_prefix_txt).concat(": ..."));
    }

    @Override
    public void hideMenuButton(ImageButton button, PopupMenu menu)
    {
        // Adds four sort entries. Each one recomputes the filtered list from the shared data and
        // replaces adapter2's items. None of them stores the choice, so the next
        // updateFilterSummary goes back to date descending.
        menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_sort_by_date_descending_button_txt)).
                setOnMenuItemClickListener(item -> {
                    final List<Transaction> approvals = getSortedApprovals(false, false);
                    adapter2.setItems(approvals);
                    return true;
                });
        menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_sort_by_date_ascending_button_txt)).
                setOnMenuItemClickListener(item -> {
                    final List<Transaction> approvals = getSortedApprovals(false, true);
                    adapter2.setItems(approvals);
                    return true;
                });
        menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_sort_by_amount_descending_button_txt)).
                setOnMenuItemClickListener(item -> {
                    final List<Transaction> approvals = getSortedApprovals(true, false);
                    adapter2.setItems(approvals);
                    return true;
                });
        menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_sort_by_amount_ascending_button_txt)).
                setOnMenuItemClickListener(item -> {
                    final List<Transaction> approvals = getSortedApprovals(true, true);
                    adapter2.setItems(approvals);
                    return true;
                });
    }

    public void showFilterDialog()
    {
        // Initialize the filter dialog
        filterDialog = (FilterDialogFragment) getFragmentManager().findFragmentByTag("filter_dialog");
        // A dialog is created only when none is attached under the tag and a filter exists, so the
        // filter button does nothing before the first summary update. A dialog found by tag is
        // still kept in filterDialog, so onSaveInstanceState can record whether it is visible.
        if (filterDialog == null && filter != null)
        {
            filterDialog = new FilterDialogFragment();
            // The dialog gets a copy, so edits it discards leave the active filter untouched. Only
            // onActivityResult replaces that filter.
            FilterCriteria c = filter.copy();
            final Bundle args = new Bundle();
            args.putSerializable("com.dortevik.extra.FILTER", c);
            filterDialog.setArguments(args);

            // Show the filter dialog
            filterDialog.show(getFragmentManager(), "filter_dialog");
            // Target request code 1 sends the dialog's result to the case 1 branch of
            // onActivityResult.
            filterDialog.setTargetFragment(this, 1);
        }
    }

    @Override
    public void onCallStartedExtras(int requestId, int responseCode, Bundle extras)
    {
        super.onCallStartedExtras(requestId, responseCode, extras);

        // For request id 1, code 200 refreshes the summary and list and 201 shows a fatal error
        // using the extras text. For request id 2, 200 shows a snackbar and 201 an error message.
        // Other ids and codes get only the superclass handling above.
        switch (requestId)
        {
            case 1:
                switch (responseCode)
                {
                    case 200:
                        updateFilterSummary();
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            case 2:
                switch (responseCode)
                {
                    case 200:
                        showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                        break;
                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }

    @Override
    public void hideFilterButton(ImageButton filterButton)
    {
        // Initialize filter button listener
        filterButton.setOnClickListener(v -> {
            // Launch the filter dialog
            UiHelper.getInstanceOrDefault().logEvent(1742);
            // Logs event 1742 first. showFilterDialog can still show nothing when a dialog is
            // already attached or no filter exists yet.
            showFilterDialog();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                // Only result code 1 carries a new filter. Any other result for request 1 leaves
                // the filter as it is and does not reach the superclass.
                if (resultCode == 1)
                {
                    // The returned filter replaces the active one outright, then the summary and
                    // the list are rebuilt from it.
                    filter = (FilterCriteria) data.getSerializableExtra("com.dortevik.extra.FILTER");
                    updateFilterSummary();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The filter is saved even when it is null, and onViewStateRestored then ignores it. The
        // visibility flag is written only when a dialog was created or found.
        outState.putSerializable("com.dortevik.extra.FILTER", filter);
        if(filterDialog != null) {
            outState.putBoolean("com.dortevik.extra.IS_FILTER_SHOWING", filterDialog.isVisible());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {
            // A saved null leaves the current filter in place. The restored filter shows only at
            // the next updateFilterSummary, for example when onResume finds the data not stale.
            if(savedInstanceState.getSerializable("com.dortevik.extra.FILTER") != null) {
                filter = (FilterCriteria) savedInstanceState.getSerializable("com.dortevik.extra.FILTER");
            }
            // Reopens the dialog if it was visible when state was saved. showFilterDialog first
            // looks for it by tag, so a dialog the fragment manager has already restored is not
            // shown a second time.
            if(savedInstanceState.getBoolean("com.dortevik.extra.IS_FILTER_SHOWING", false)) {
                showFilterDialog();
            }
        }
    }
}
