/*
 * Holds the views of one account row and fills them from an AccountDetails2. It colors the row
 * background from color resources according to whether the row is selected, odd or even.
 */
package app.accounts.details;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.core.util.format.MoneyParser;
import app.resources.ResourceResolver;
import e.f.f.j.account.AccountDetails2;

/**
 * One row of the account list on the account screen: name, number, balance and a menu button.
 */
public class AccountRowHolder {

	public enum RowState { SELECTED, UNSELECTED_ODD, UNSELECTED_EVEN }

	public final View itemView;
	public final TextView nameText;
	public final TextView numberText;
	public final TextView balanceText;
	public final ImageButton menuButton;
	public final View menuAnchor;

	public AccountRowHolder(View itemView) {
		this.itemView = itemView;
		nameText = itemView.findViewById(R.id.account_name);
		numberText = itemView.findViewById(R.id.account_number);
		balanceText = itemView.findViewById(R.id.primary_balance_value);
		menuButton = itemView.findViewById(R.id.btn_account_menu);
		menuAnchor = menuButton;
	}

	public void setState(RowState state) {
		int colorKey;
		// SELECTED and UNSELECTED_ODD each pick their own color key. The default branch covers
		// UNSELECTED_EVEN.
		switch (state) {
			case SELECTED:
				colorKey = R.string.alias_account_selected_cell_backgroundcolor_txt;
				break;
			case UNSELECTED_ODD:
				colorKey = R.string.alias_account_odd_cell_backgroundcolor_txt;
				break;
			default:
				colorKey = R.string.alias_account_even_cell_backgroundcolor_txt;
		}
		itemView.setBackgroundColor(ResourceResolver.instance.getColor2(colorKey));
		// setSelected is true only for SELECTED, so every other state clears the flag on a reused
		// row.
		itemView.setSelected(state == RowState.SELECTED);
	}

	public void bind(AccountDetails2 account) {
		nameText.setText(account.displayName);
		numberText.setText(account.internalId);
		// A null primary balance shows as empty text rather than a formatted amount.
		balanceText.setText(account.getPrimaryBalance() == null ? "" : MoneyParser.format(account.getPrimaryBalance()));
	}

	public void setMenuEnabled(boolean enabled) {
		// GONE rather than INVISIBLE, so a hidden menu button takes no room in the row.
		menuButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
}
