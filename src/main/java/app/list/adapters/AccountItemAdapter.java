/*
 * Fills one account row of the list: BaseListAdapter inflates list_item_standard_account through
 * createView only when no row is passed in to reuse, and calls bindView for every position.
 * bindView colours every text view from ResourceResolver, then shows or hides the name, the number
 * and two balance rows depending on which AccountDetails2 fields are null. A final step can show
 * the primary row again with a not-available message when the account has no primary balance.
 */
package app.list.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import app.core.util.format.MoneyParser;

import java.util.List;

/**
 * Adapter showing accounts with their name, number and balances.
 */
public class AccountItemAdapter extends BaseListAdapter<AccountDetails2> {

    /**
     * Creates a new instance of AccountItemAdapter with the given List
     */
    public AccountItemAdapter(List<AccountDetails2> items) {
        super(items);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // Passing false for attachToRoot leaves attaching the row to the ListView, while the
        // parent still lets the root's layout params be resolved.
        return inflater.inflate(R.layout.list_item_standard_account, parent, false);
    }

    @Override
    public void bindView(View view, AccountDetails2 item) {
        final AccountDetails2 account = item;

        // The context is used only to resolve each balance's label id through getBalanceLabelId.
        final Context c = view.getContext();
        final RelativeLayout separatorView = (RelativeLayout) view.findViewById(R.id.main_view_frame);
        final TextView account_name = (TextView) view.findViewById(R.id.account_name);
        final TextView account_number = (TextView) view.findViewById(R.id.account_number);
        final TextView primary_balance_label = (TextView) view.findViewById(R.id.primary_balance_label);
        final TextView primary_balance_value = (TextView) view.findViewById(R.id.primary_balance_value);
        final TextView secondary_balance_label = (TextView) view.findViewById(R.id.secondary_balance_label);
        final TextView secondary_balance_value = (TextView) view.findViewById(R.id.secondary_balance_value);

        ResourceResolver rr = ResourceResolver.instance;
        int visible = View.VISIBLE;

        //colours
        separatorView.setBackgroundColor(rr.getColor2(R.string.alias_account_even_cell_backgroundcolor_txt));
        account_name.setTextColor(rr.getColor2(R.string.alias_dashboard_accountnamecolor_txt));
        account_number.setTextColor(rr.getColor2(R.string.alias_dashboard_accountidcolor_txt));
        primary_balance_label.setTextColor(rr.getColor2(R.string.alias_dashboard_balance1color_txt));
        primary_balance_value.setTextColor(rr.getColor2(R.string.alias_dashboard_balance2color_txt));
        secondary_balance_label.setTextColor(rr.getColor2(R.string.alias_dashboard_balance1color_txt));
        secondary_balance_value.setTextColor(rr.getColor2(R.string.alias_dashboard_balance2color_txt));

        //set name
        String name = account.displayName;
        // Each branch sets visibility explicitly because the row may be a recycled view, so a null
        // name after a named account would otherwise leave the old name on screen.
        if (name == null) {
            account_name.setVisibility(View.GONE);
        } else {
            account_name.setVisibility(View.VISIBLE);
            account_name.setText(name);
        }

        //set id
        String id = account.internalId;
        if (id == null) {
            account_number.setVisibility(View.GONE);
        } else {
            account_number.setVisibility(View.VISIBLE);
            account_number.setText(id);
        }

        //set primary balance
        AccountBalance balance = account.accountMap.primary;
        // Example: a null primary balance gives GONE, so neither label nor value is filled and
        // both are hidden below; a present balance keeps them VISIBLE.
        int vis = balance == null ? View.GONE : visible;

        if (balance != null) {
            // The balance picks a label resource id from the context, the resolver turns that id
            // into display text, and MoneyParser formats the amount separately.
            primary_balance_label.setText(rr.getTextValue(balance.getBalanceLabelId(c)));
            String formatted = MoneyParser.formatMoney(balance.balance);
            primary_balance_value.setText(formatted);
        }

        primary_balance_label.setVisibility(vis);
        primary_balance_value.setVisibility(vis);

        //secondary
        balance = account.accountMap.secondary;
        // The same variables are reused for the secondary balance, so its visibility is worked out
        // again from accountMap.secondary alone.
        vis = balance == null ? View.GONE : visible;

        if (balance != null) {
            secondary_balance_label.setText(rr.getTextValue(balance.getBalanceLabelId(c)));
            secondary_balance_value.setText(MoneyParser.formatMoney(balance.balance));
        }

        secondary_balance_label.setVisibility(vis);
        secondary_balance_value.setVisibility(vis);

        // This check has to run after the primary visibility was set, because it overrides the
        // GONE from a null primary balance: when the resolver's boolean is true the row is shown
        // with a blank label and the not-available text as its value.
        if((account.accountMap.primary == null) &&
                (rr.getBoolean2(R.string.alias_is_hide_balance_display_na))){
            primary_balance_label.setVisibility(visible);
            // Clearing the label matters on a recycled row, which could still hold an earlier
            // account's balance label.
            primary_balance_label.setText("");
            primary_balance_value.setVisibility(visible);
            primary_balance_value.setText(rr.getTextValue(R.string.alias_accountdetails_not_available_label_txt));
        }


    }


}
