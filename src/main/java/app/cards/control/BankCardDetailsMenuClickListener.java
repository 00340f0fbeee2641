/*
 * Handles a card menu click for one control group by starting the group details screen with the
 * card's account id and the group's index. It then returns true, so the menu treats the click as
 * consumed.
 */
package app.cards.control;

import android.content.Context;
import android.view.MenuItem;

import com.dortevik.app.cards.BankCardControlGroupDetailsUi;
import com.dortevik.app.cards.BankCardListItemView;

/**
 * Card menu entry of one control group: opens that group of the card.
 */
public class BankCardDetailsMenuClickListener implements MenuItem.OnMenuItemClickListener {

    public final BankCardListItemView.CardMenuHolder holder;
    public final Item card;
    /**
     * Index of the control group within this card, passed unchanged into the details screen's
     * intent.
     */
    public final int groupIndex;
    public final Context context;

    public BankCardDetailsMenuClickListener(BankCardListItemView.CardMenuHolder holder, Item card, int groupIndex, Context context) {
        this.holder = holder;
        this.card = card;
        this.groupIndex = groupIndex;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        context.startActivity(BankCardControlGroupDetailsUi.createIntent(card.accountId, groupIndex));
        return true;
    }
}
