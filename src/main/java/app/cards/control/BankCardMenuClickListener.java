package app.cards.control;

import android.view.MenuItem;

import com.dortevik.app.cards.BankCardListItemView;

/**
 * Card menu entry that switches the card on or off: hands the card to the menu holder's card
 * stream, which asks for confirmation first.
 */
public class BankCardMenuClickListener implements MenuItem.OnMenuItemClickListener {

    public final BankCardListItemView.CardMenuHolder holder;
    public final Item card;

    public BankCardMenuClickListener(BankCardListItemView.CardMenuHolder holder, Item card) {
        this.holder = holder;
        this.card = card;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        holder.cardMapper.onNext(card);
        return true;
    }
}
