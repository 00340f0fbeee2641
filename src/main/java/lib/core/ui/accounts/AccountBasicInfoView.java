/*
 * Wraps one row's view group and finds its name, number, balance and menu views by id once. bind
 * fills those views from an account, and setStyle and setShowActions change the background and the
 * menu visibility on request.
 */
package lib.core.ui.accounts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.core.util.format.MoneyParser;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountDetails2;

/**
 * The basic information of one account, shown in a group that holds its name, number, balance
 * and action views.
 */
public class AccountBasicInfoView {

    /**
     * SELECTED picks the selected-cell background colour; UNSELECTED uses the even-cell colour.
     */
    public enum Style { SELECTED, UNSELECTED }

    public final ViewGroup group;
    public final TextView nameText;
    public final TextView numberText;
    public final TextView balanceText;
    public final View actionsView;

    public AccountBasicInfoView(ViewGroup group) {
        this.group = group;
        nameText = group.findViewById(R.id.account_name);
        numberText = group.findViewById(R.id.account_number);
        balanceText = group.findViewById(R.id.primary_balance_value);
        actionsView = group.findViewById(R.id.btn_account_menu);
    }

    public void setStyle(Style style) {
        group.setBackgroundColor(ResourceResolver.instance.getColor2(style == Style.SELECTED
                ? R.string.alias_account_selected_cell_backgroundcolor_txt : R.string.alias_account_even_cell_backgroundcolor_txt));
    }

    /**
     * GONE also frees the menu's space in the layout, unlike INVISIBLE.
     */
    public void setShowActions(boolean show) {
        actionsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void bind(AccountDetails2 account) {
        // Falls back to the display name only when the nickname is null; an empty nickname is
        // shown as it is.
        setNickname(account.nickname != null ? account.nickname : account.displayName);
        numberText.setText(account.internalId);
        // A null primary balance leaves the text empty instead of being formatted.
        balanceText.setText(account.getPrimaryBalance() == null ? "" : MoneyParser.format(account.getPrimaryBalance()));
    }

    public void setNickname(String nickname) {
        nameText.setText(nickname);
    }
}
