package app.cards.control;

import android.content.Context;
import android.view.MenuItem;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;
import com.dortevik.app.cards.BankCardListItemView;

/**
 * Card menu entry that opens the alert groups of this card, found by the last four digits of its
 * number (the card_number_ending of the alert groups).
 */
public class BankCardAlertsMenuClickListener implements MenuItem.OnMenuItemClickListener {

    public final BankCardListItemView.CardMenuHolder holder;
    public final Context context;
    public final Item card;

    public BankCardAlertsMenuClickListener(BankCardListItemView.CardMenuHolder holder, Context context, Item card) {
        this.holder = holder;
        this.context = context;
        this.card = card;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        String digits = card.cardNumber == null ? "" : card.cardNumber.replaceAll("\\D", "");
        String ending = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
        context.startActivity(AlertGroupsDisplayActivity.createIntent(context, ending.isEmpty() ? null : ending));
        return true;
    }
}
