package app.cards.control;

import com.dortevik.App;

import java.util.ArrayList;
import java.util.List;

import app.model.account.Statement;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import rx.Observable;

/**
 * The user's cards, built once from the card data of the loaded accounts and dropped on logout.
 */
public class BankCardRepository {

    private static final BankCardRepository instance = new BankCardRepository();

    /** The accounts the cards were built from. */
    public List<AccountDetails2> accountList;
    public List<Item> cardList;

    public static BankCardRepository getInstance() {
        return instance;
    }

    /** The cards, built from the accounts' card data on first use. */
    public Observable<List<Item>> loadCards() {
        return Observable.fromCallable(() -> {
            if (cardList == null) {
                final List<AccountDetails2> accounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL);
                final List<Item> cards = new ArrayList<>();
                for (AccountDetails2 account : accounts) {
                    for (Statement card : account.statements) {
                        cards.add(Item.fromCard(account, card));
                    }
                }
                accountList = accounts;
                cardList = cards;
            }
            return cardList;
        });
    }
}
